/*
 * Models QVT operational-mapping expressions as one abstract class with a case class for each
 * construct. The base class declares every accessor that any construct needs, and each of them
 * throws a Typeerror by default. A case class turns an accessor into a real field by declaring it
 * as an override val constructor parameter, so only those accessors answer on it. Fields without a
 * shared accessor are plain parameters, reachable only on the concrete type.
 */
package kiv.qvt

import kiv.basic.Typeerror
import kiv.expr.{SubstReplQvtexpression, VarsQvtexpression}
import kiv.latex.LatexJavaQvtexpression
import kiv.prog.AsgvQvtexpression
import kiv.util.KivType

/** Expressions of QVT operational mappings. */
abstract class Qvtexpression extends KivType with VarsQvtexpression with SubstReplQvtexpression
    with AsgvQvtexpression with LatexJavaQvtexpression {
  /**
   * Both case tests default to false, and Qvtvariableexp and Qvtmappingcallexp each override one
   * of them, so a true answer tells the caller which accessors are defined.
   */
  def qvtvariableexpp: Boolean = false
  def qvtmappingcallexpp: Boolean = false

  /**
   * Builds a fresh error on each call, and the message names the runtime class. For example,
   * qvtthen on a Qvtblockexp throws a Typeerror whose list holds that class's simpleClassName
   * followed by ".qvtthen undefined".
   */
  private def undef(acc: String) = new Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def qvtsource: List[Qvtexpression] = throw undef("qvtsource")
  def qvtname: String = throw undef("qvtname")
  def qvtargs: List[Qvtexpression] = throw undef("qvtargs")
  def qvtsigs: List[Qvtsignature] = throw undef("qvtsigs")
  def qvtisstrictp: Boolean = throw undef("qvtisstrictp")
  def qvtisvirtualp: Boolean = throw undef("qvtisvirtualp")
  def qvttargetvariable: Qvtvariable = throw undef("qvttargetvariable")
  def qvtexps: List[Qvtexpression] = throw undef("qvtexps")
  def qvttestexps: List[Qvtexpression] = throw undef("qvttestexps")
  def qvtvariable: Qvtvariable = throw undef("qvtvariable")
  def qvttest: Qvtexpression = throw undef("qvttest")
  def qvtthen: Qvtexpression = throw undef("qvtthen")
  def qvtelse: Qvtexpression = throw undef("qvtelse")
  def qvtiterators: List[Qvtvariabledeclaration] = throw undef("qvtiterators")
  def qvttargets: List[Qvtvariabledeclaration] = throw undef("qvttargets")
  def qvtbody: List[Qvtexpression] = throw undef("qvtbody")
  def qvtvardecl: Qvtvariabledeclaration = throw undef("qvtvardecl")
  def qvtexp: Qvtexpression = throw undef("qvtexp")
  def qvtboolean: Boolean = throw undef("qvtboolean")
  def qvtdefaults: List[Qvtexpression] = throw undef("qvtdefaults")
  /**
   * This is the only abstract member, and every case class below declares qvttype as a constructor
   * field, so it never throws.
   */
  def qvttype: Qvttype
}

case class Qvtanycallexp(override val qvtsource: List[Qvtexpression], override val qvtname: String,
                         override val qvtargs: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
/**
 * Its sources sit in the plain field qvtsourcevariables, so qvtsource still throws on a trace
 * expression.
 */
case class Qvttraceexp(qvtsourcevariables: List[Qvtvariable], override val qvtname: String, override val qvtexps: List[Qvtexpression],
                       override val qvttargetvariable: Qvtvariable, qvttype: Qvttype) extends Qvtexpression
/**
 * Carries qvtsigs like Qvtoperationcallexp, plus the strict and virtual flags, which only this
 * case defines.
 */
case class Qvtmappingcallexp(override val qvtsource: List[Qvtexpression], override val qvtname: String, override val qvtargs: List[Qvtexpression],
                             override val qvtsigs: List[Qvtsignature], override val qvtisstrictp: Boolean,
                             override val qvtisvirtualp: Boolean, qvttype: Qvttype) extends Qvtexpression {
  override def qvtmappingcallexpp = true
}
/**
 * The one, inverse and deferred flags are plain fields rather than accessor overrides, so code
 * holding a Qvtexpression must match this case to read them.
 */
case class Qvtresolveexp(override val qvtsource: List[Qvtexpression], qvtisonep: Boolean, qvtisinversep: Boolean, qvtisdeferredp: Boolean,
                         override val qvttargetvariable: Qvtvariable, override val qvttestexps: List[Qvtexpression],
                         qvttype: Qvttype) extends Qvtexpression
/**
 * qvtisnewp, qvttypes and qvtmodelextend are also plain fields, and qvttypes is a list kept apart
 * from qvttype.
 */
case class Qvtobjectexp(override val qvtvariable: Qvtvariable, qvtisnewp: Boolean, qvttypes: List[Qvttype], override val qvtargs: List[Qvtexpression],
                        override val qvtbody: List[Qvtexpression], qvtmodelextend: List[Qvtvariable], qvttype: Qvttype) extends Qvtexpression
case class Qvtblockexp(override val qvtexps: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
case class Qvtcomputeexp(override val qvtvariable: Qvtvariable, override val qvtexps: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
case class Qvtwhileexp(override val qvttest: Qvtexpression, override val qvtexps: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
/**
 * Both loop forms share qvtiterators, qvtbody and qvttestexps; only the imperative iterate below
 * adds qvttargets, which throws on a Qvtforexp.
 */
case class Qvtforexp(override val qvtsource: List[Qvtexpression], override val qvtname: String, override val qvttestexps: List[Qvtexpression],
                     override val qvtiterators: List[Qvtvariabledeclaration], override val qvtbody: List[Qvtexpression],
                     qvttype: Qvttype) extends Qvtexpression
case class Qvtimperativeiterateexp(override val qvtsource: List[Qvtexpression], override val qvtname: String,
                                   override val qvtiterators: List[Qvtvariabledeclaration], override val qvttargets: List[Qvtvariabledeclaration],
                                   override val qvtbody: List[Qvtexpression], override val qvttestexps: List[Qvtexpression],
                                   qvttype: Qvttype) extends Qvtexpression
/**
 * Both this case and Qvtassignexp keep their single flag in the shared qvtboolean accessor, so
 * what the flag means depends on the case.
 */
case class Qvtvariableinitexp(override val qvtvardecl: Qvtvariabledeclaration, override val qvtboolean: Boolean, qvttype: Qvttype) extends Qvtexpression
case class Qvtassignexp(override val qvtexp: Qvtexpression, override val qvtboolean: Boolean, override val qvtexps: List[Qvtexpression],
                        override val qvtdefaults: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
/**
 * The raised type is held in qvtraisetype, apart from qvttype, and the two are set independently.
 */
case class Qvtraiseexp(qvtraisetype: Qvttype, override val qvtexps: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
case class Qvtreturnexp(override val qvtexps: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
case class Qvtlogexp(override val qvtargs: List[Qvtexpression], override val qvttestexps: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
/**
 * The property names form a plain List[String], so no shared accessor reaches them.
 */
case class Qvtpropertycallexp(override val qvtsource: List[Qvtexpression], override val qvtname: String, qvtprops: List[String],
                              qvttype: Qvttype) extends Qvtexpression
case class Qvtoperationcallexp(override val qvtsource: List[Qvtexpression], override val qvtname: String, override val qvtargs: List[Qvtexpression],
                               override val qvtsigs: List[Qvtsignature], qvttype: Qvttype) extends Qvtexpression
case class Qvtifexp(override val qvttest: Qvtexpression, override val qvtthen: Qvtexpression, override val qvtelse: Qvtexpression,
                    qvttype: Qvttype) extends Qvtexpression
case class Qvtliteralexp(qvtliteral: Qvtliteral, qvttype: Qvttype) extends Qvtexpression
case class Qvtcollectionliteralexp(qvtcollectionkindname: String, override val qvtexps: List[Qvtexpression], qvttype: Qvttype) extends Qvtexpression
case class Qvtiteratorexp(override val qvtsource: List[Qvtexpression], override val qvtname: String,
                          override val qvtiterators: List[Qvtvariabledeclaration], override val qvtbody: List[Qvtexpression],
                          qvttype: Qvttype) extends Qvtexpression
/**
 * Overrides no accessor, so every accessor that throws by default still throws here, and only
 * qvttype and the two case tests answer.
 */
case class Qvttypeexp(qvttype: Qvttype) extends Qvtexpression
/**
 * This is the only case whose qvtvariableexpp is true, although qvtvariable is also defined on
 * object and compute expressions.
 */
case class Qvtvariableexp(override val qvtvariable: Qvtvariable, qvttype: Qvttype) extends Qvtexpression {
  override def qvtvariableexpp = true
}
