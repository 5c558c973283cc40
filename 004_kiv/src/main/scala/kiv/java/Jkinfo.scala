/*
 * Holds eight values in one immutable record. Each setter returns a new record with only its own
 * field replaced and the other seven copied, so callers must keep the returned value.
 */
package kiv.java

import kiv.util._

case class Jkinfo(jkinewp : Boolean,jkiabstractp : Boolean,jkiclassnames : List[String],
        jkimap : List[((Symbol, String), Symbol)],jkigennewp : Boolean,jkirestype : Jktype,
        jkipd : Jpredefined,jkijktds : List[Jktypedeclaration]) extends KivType with Java2KivJkinfo{
    /**
     * Returns true for every instance, with no check of any field.
     */
    def jkinfop = true

    def setJkinewp(x : Boolean) = Jkinfo(x,jkiabstractp,jkiclassnames,jkimap,jkigennewp,
        jkirestype,jkipd,jkijktds)
    def setJkiabstractp(x : Boolean) = Jkinfo(jkinewp,x,jkiclassnames,jkimap,jkigennewp,
        jkirestype,jkipd,jkijktds)
    def setJkiclassnames(x : List[String]) = Jkinfo(jkinewp,jkiabstractp,x,jkimap,jkigennewp,
        jkirestype,jkipd,jkijktds)
    def setJkimap(x : List[((Symbol, String), Symbol)]) = Jkinfo(jkinewp,jkiabstractp,
        jkiclassnames,x,jkigennewp,jkirestype,jkipd,jkijktds)
    def setJkigennewp(x : Boolean) = Jkinfo(jkinewp,jkiabstractp,jkiclassnames,jkimap,
        x,jkirestype,jkipd,jkijktds)
    def setJkirestype(x: Jktype) = Jkinfo(jkinewp,jkiabstractp,jkiclassnames,jkimap,
        jkigennewp,x,jkipd,jkijktds)
    def setJkipd(x: Jpredefined) = Jkinfo(jkinewp,jkiabstractp,jkiclassnames,jkimap,
        jkigennewp,jkirestype,x,jkijktds)
    /**
     * Each copy passes the fields positionally in declaration order, so a misplaced Boolean would
     * still compile.
     */
    def setJkijktds(x: List[Jktypedeclaration]) = Jkinfo(jkinewp,jkiabstractp,jkiclassnames,
        jkimap,jkigennewp,jkirestype,jkipd,x)  

}
