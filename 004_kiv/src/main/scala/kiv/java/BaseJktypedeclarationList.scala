/*
 * Builds parser abbreviations for a list of Java type declarations. Declared and predefined
 * specified classes map to their class expressions. Fields get dot-prefixed names. Inner, local
 * and anonymous classes contribute the enclosing-this field spec. Any exception yields an empty
 * list.
 */
package kiv.java

import kiv.printer.prettyprint._
import kiv.expr._ 
import kiv.util._

trait BaseJktypedeclarationList { this: JktypedeclarationList =>
  // any failure yields no abbreviations at all
  def compute_parser_abbreviations: List[(Symbol, List[Expr])] = 
    (try{
      // An empty declaration list is treated as a failure; the catch below turns it into List().
      if(this.jktypedeclarationlist.isEmpty) throw basicfuns.fail
      // newp decides whether a field abbreviation is the field spec itself or a function term that
      // wraps the field spec.
      var newp = javafct.new_store_modelp 
      val pre_defs = predefinedjava.predefined_java_specified_classes
      val classes = javafct.jktdnames(this.jktypedeclarationlist)
      val inners = javafct.jktdnames(this.jktypedeclarationlist.filter(x => x.jkinnerclassdeclarationp || x.jklocalclassdeclarationp || x.jkanonclassdeclarationp))
      val cabbs1 = for (x <- classes) yield  
                    (javafct.classname_class(javafct.jkclassname_name(x)), List(x, free.mkjkclasstype(x).expr))
      val pabbs = for (x <- pre_defs) yield
                    { val c = javafct.classname2jk(x)
                      ( javafct.classname_class(x) , List(c,  free.mkjkclasstype(c).expr)) }
      // Declared classes are sorted; predefined classes are appended after them, unsorted.
      val cabbs =  listfct.sort_stringpairs(cabbs1) ::: pabbs  
      val all_fields = primitive.mk_append(for (jk_td <- this.jktypedeclarationlist) yield javafct.jkbody(jk_td).filter(_.jkfielddeclarationp))
      val field_abbrevs = for (md <- all_fields) yield 
                          { val fs = md.jkfd_fieldspec 
                            (lformat(".~A", javafct.jkfieldspec_name(fs)), List(if(newp) fs 
			                                               else exprconstrs.mkfctterm(free.jop("'", List("fieldspec", "storekey")), List(fs)))) }
      val inner_abbrevs = for (c <- inners) yield
                          { val fs = jk.enclosingthisfieldspec(c) 
                            (".this$", List(fs)) }
      // Class abbreviations come first; inner-class and field entries are sorted together after
      // them.
      val abbs = cabbs ::: listfct.sort_stringpairs(inner_abbrevs ::: field_abbrevs)
      val nams = primitive.fsts(abbs)
      // duplicate abbreviation names get fresh names
      val nns = string.new_names("bubu", nams, listfct.get_dups_once(nams))
      // map2 pairs the possibly renamed names with the expression lists by position, so nns must
      // keep the order of abbs.
      val sabbs = primitive.map2((x : String, y : (String, List[Expr])) => (Symbol(x), y._2), nns, abbs)
      sabbs
     }
    catch {case _ : Throwable => List()}) 
    
}
