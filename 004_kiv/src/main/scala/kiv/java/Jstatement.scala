/*
 * Defines Java statements as a sealed type: an abstract base Jstatement plus one case class or
 * case object per statement form. The base gives a predicate per form, all false except
 * jstatementp, and each subclass overrides just its own to true, so callers can test the form
 * without pattern matching. Field accessors on the base throw Typeerror, and each subclass
 * overrides only the ones it carries as constructor vals. Reading a field that a form lacks
 * therefore fails at runtime rather than at compile time. Translation, label, constant, annotation
 * and return behaviour comes in through the mixed-in traits.
 */
package kiv.java

import kiv.util.KivType
import kiv.basic.Typeerror


/**
 * Being sealed, all subclasses are in this file, so matches over Jstatement can be checked for
 * exhaustiveness.
 */
abstract sealed class Jstatement extends KivType() with Java2KivJstatement with LabelsJstatement with ConstantsJstatement with AnnotateJstatement with AnnotatePassJstatement with ReturnstmJstatement{ 
 /**
  * No subclass overrides this, so it is true for every statement.
  */
 def jstatementp = true
 def jtypedeclarationstatementp = false
 def jstatementdoccommentp = false
 def jblockp = false
 def jlocvardeclstmp = false
 def jskipp = false
 def jlabelp = false
 def jswitchp = false
 def jswitchlabelp = false
 def jexprstatementp = false
 def jifp = false
 def jwhilep = false
 def jdop = false
 def jforp = false
 def jenhancedforloopp = false
 def jbreakp = false
 def jcontinuep = false
 def jreturnp = false
 def jreturnexprp = false
 def jthrowp = false
 def jsyncstatementp = false
 def jtryp = false
 def jcatchesp = false
 def jsystemoutprintp = false
 def jsimpleassertstatementp = false
 def jassertstatementp = false
 
 /**
  * Each accessor below fails with a one-element Typeerror message made of the receiver's
  * simpleClassName followed by the field name and "undefined". For example, calling jstm on a
  * Jbreak fails this way, because Jbreak overrides only jstring.
  */
 def jtypedeclstmtypedecl : Jtypedeclaration = throw new Typeerror(List(this.simpleClassName + ".jtypedeclstmtypedecl undefined")) 
 def jdoccomment : Jdoccomment = throw new Typeerror(List(this.simpleClassName + ".jdoccomment undefined")) 
 /**
  * One accessor name serves several forms, so its meaning depends on the subclass.
  */
 def jstms: List[Jstatement] = throw new Typeerror(List(this.simpleClassName + ".jstms undefined")) 
 def jlocvardecls: List[Jlocvardecl] = throw new Typeerror(List(this.simpleClassName + ".jlocvardecls undefined")) 
 def jswitchlabels: List[Jexpression] = throw new Typeerror(List(this.simpleClassName + ".jswitchlabels undefined")) 
 def jforinit: List[Jstatement] = throw new Typeerror(List(this.simpleClassName + ".jforinit undefined")) 
 def jfortest: List[Jexpression] = throw new Typeerror(List(this.simpleClassName + ".jfortest undefined")) 
 def jforupdate: List[Jstatement] = throw new Typeerror(List(this.simpleClassName + ".jforupdate undefined")) 
 def jlocvardecl : Jlocvardecl = throw new Typeerror(List(this.simpleClassName + ".jlocvardecl undefined")) 
 /**
  * Only Jlabel, Jbreak and Jcontinue override jstring.
  */
 def jstring: String = throw new Typeerror(List(this.simpleClassName + ".jstring undefined")) 
 def jstm: Jstatement = throw new Typeerror(List(this.simpleClassName + ".jstm undefined")) 
 def jstm1: Jstatement = throw new Typeerror(List(this.simpleClassName + ".jstm1 undefined")) 
 def jstm2: Jstatement = throw new Typeerror(List(this.simpleClassName + ".jstm2 undefined")) 
 def jcatches: List[Jcatch] =  throw new Typeerror(List(this.simpleClassName + ".jcatches undefined")) 
 /**
  * Eleven forms override jexpr, while Jassertstatement carries two expressions through jexpr1 and
  * jexpr2 instead.
  */
 def jexpr: Jexpression = throw new Typeerror(List(this.simpleClassName + ".jexpr undefined")) 
 def jexpr1: Jexpression = throw new Typeerror(List(this.simpleClassName + ".jexpr1 undefined")) 
 def jexpr2: Jexpression = throw new Typeerror(List(this.simpleClassName + ".jexpr2 undefined")) 
}


case class Jtypedeclarationstatement(override val jtypedeclstmtypedecl : Jtypedeclaration) extends Jstatement{override def jtypedeclarationstatementp = true}
case class Jstatementdoccomment(override val jdoccomment: Jdoccomment) extends Jstatement{override def jstatementdoccommentp = true}
case class Jsimpleassertstatement(override val jexpr: Jexpression) extends Jstatement{override def jsimpleassertstatementp = true}
case class Jassertstatement(override val jexpr1 : Jexpression, override val jexpr2 : Jexpression) extends Jstatement{override def jassertstatementp = true}
case class Jblock(override val jstms : List[Jstatement]) extends Jstatement{override def jblockp = true}
case class Jlocvardeclstm(override val jlocvardecls: List[Jlocvardecl]) extends Jstatement{override def jlocvardeclstmp = true}
/**
 * As a case object, this is one shared instance, and its Jskip method just returns that instance.
 */
case object Jskip extends Jstatement{def Jskip: Jstatement = this; override def jskipp = true}
case class Jlabel(override val jstring: String, override val jstm: Jstatement) extends Jstatement{override def jlabelp = true}
case class Jswitch(override val jexpr: Jexpression,override val jstm: Jstatement) extends Jstatement{override def jswitchp = true}
/**
 * Jswitch holds one body statement rather than a list of cases, so labels are statements of their
 * own holding a list of expressions.
 */
case class Jswitchlabel(override val jswitchlabels: List[Jexpression]) extends Jstatement{override def jswitchlabelp = true}
case class Jexprstatement(override val jexpr: Jexpression) extends Jstatement{override def jexprstatementp = true}
/**
 * Both branches are plain statements, so an if without an else still needs some statement in
 * jstm2.
 */
case class Jif(override val jexpr: Jexpression, override val jstm1: Jstatement, override val jstm2: Jstatement) extends Jstatement{override def jifp = true}
case class Jwhile(override val jexpr: Jexpression,override val jstm: Jstatement) extends Jstatement{override def jwhilep = true}
case class Jdo(override val jstm: Jstatement, override val jexpr: Jexpression) extends Jstatement{override def jdop = true}
/**
 * Init and update are statement lists, and the test is a list too, so any of them can be empty.
 */
case class Jfor(override val jforinit: List[Jstatement], override val jfortest: List[Jexpression], override val jforupdate: List[Jstatement], override val jstm: Jstatement) extends Jstatement{override def jforp = true}
case class Jenhancedforloop(override val jlocvardecl : Jlocvardecl, override val jexpr: Jexpression, override val jstm: Jstatement) extends Jstatement{override def jenhancedforloopp = true}
case class Jbreak(override val jstring: String) extends Jstatement{override def jbreakp = true}
case class Jcontinue(override val jstring: String) extends Jstatement{override def jcontinuep = true}
/**
 * The value-less return is a singleton, while returning a value uses Jreturnexpr.
 */
case object Jreturn extends Jstatement{def Jreturn: Jstatement = this; override def jreturnp = true}
case class Jreturnexpr(override val jexpr: Jexpression) extends Jstatement{override def jreturnexprp = true}
case class Jthrow(override val jexpr: Jexpression) extends Jstatement{override def jthrowp = true}
case class Jsyncstatement(override val jexpr: Jexpression, override val jstm: Jstatement) extends Jstatement{override def jsyncstatementp = true}
/**
 * The try form keeps a statement before and after its catch list in jstm1 and jstm2.
 */
case class Jtry(override val jstm1: Jstatement, override val jcatches: List[Jcatch], override val jstm2: Jstatement) extends Jstatement{override def jtryp = true}
/**
 * This holds the same catch list as Jtry but with no statements around it.
 */
case class Jcatches(override val jcatches: List[Jcatch]) extends Jstatement{override def jcatchesp = true}
case class Jsystemoutprint(override val jexpr: Jexpression) extends Jstatement{override def jsystemoutprintp = true}
