package kiv

package object fileio {
  /** The rebuild function of a convertLoad: the loaded fields to the object. */
  type FunType = Array[AnyRef] => Any

  /** The messages of an error caught as any Throwable: a Kiverror's own, else the message. */
  implicit class ThrowableErrorstrings(e : Throwable) {
    def errorstringlist : List[String] = e match {
      case k : kiv.basic.Kiverror => k.errorstringlist.map(String.valueOf(_))
      case _ => List(String.valueOf(e.getMessage))
    }
  }
}
