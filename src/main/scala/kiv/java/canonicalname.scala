package kiv.java

import kiv.util.basicfuns.fail

object canonicalname {
  /**
   * The class name of a dotted import name: the name itself if it is a class, else a package
   * prefix (or the default package) followed by the class and its inner classes joined by "$",
   * e.g. "p.A.B" gives "p.A$B". Fails if no such class exists.
   */
  def canonical_classname(imp : String, all_classes : List[String], all_packages : List[String]) : String =
    if (all_classes.contains(imp)) imp
    else {
      val segs = imp.split('.').toList
      val cands = (0 until segs.length).toList.reverse.map(n => (segs.take(n).mkString("."), segs.drop(n).mkString("$")))
      cands.collectFirst {
        case (pre, cla) if (pre == "" || all_packages.contains(pre)) && all_classes.contains(javafct.jqualify(cla, pre)) =>
          javafct.jqualify(cla, pre)
      }.getOrElse(fail())
    }
}
