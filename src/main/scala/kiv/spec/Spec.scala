package kiv.spec

import kiv.basic.Typeerror
import kiv.expr.{Expr, Op, Xov}
import kiv.latex.LatexSpecificationSpec
import kiv.lemmabase.SpeclemmabasesFctSpec
import kiv.prog.{Anydeclaration, Proc}
import kiv.proof.Seq
import kiv.signature.{Anycsignature, Anysignature, Signature}
import kiv.util.primitive.{detunion, detunionmap}
import kiv.util.KivType

/**
 * A specification. The kinds differ in how they are built from other specifications; all of them
 * give their parameter part and their whole part as a signature, axioms and declarations.
 */
abstract class Spec extends KivType with SpeclemmabasesFctSpec with LatexSpecificationSpec {
  def basicspecp = false
  def genspecp = false
  def enrichedspecp = false
  def unionspecp = false
  def actualizedspecp = false
  def instantiatedspecp = false
  def renamedspecp = false
  def basicdataspecp = false
  def gendataspecp = false
  def newasmspecp = false
  def rulespecp = false
  def dataasmspecp = false
  def complexspecp = false

  private def undef(acc : String) = throw new Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def speclist : List[Spec] = undef("speclist")
  def usedspeclist : List[Spec] = undef("usedspeclist")
  def parameterspec : Spec = undef("parameterspec")
  def parameterspeclist : List[Spec] = undef("parameterspeclist")
  def parameterizedspec : Spec = undef("parameterizedspec")
  def actualspeclist : List[Spec] = undef("actualspeclist")
  def renspec : Spec = undef("renspec")
  def morphism : Morphism = undef("morphism")
  def mapping : Mapping = undef("mapping")
  def csignature : Anycsignature = undef("csignature")
  def cgenlist : List[Cgen] = undef("cgenlist")
  def genlist : List[Gen] = cgenlist.map(_.gen)
  def axiomlist : List[Theorem] = undef("axiomlist")
  def theoremlist : List[Theorem] = undef("theoremlist")
  def freeaxiomlist : List[Theorem] = Nil
  def decllist : List[Anydeclaration] = undef("decllist")
  def datasortdeflist : List[Datasortdef] = undef("datasortdeflist")
  def asmproc : Proc = undef("asmproc")
  def asmruleproc : Proc = undef("asmruleproc")
  def inputvarlist : List[Xov] = undef("inputvarlist")
  def statevarlist : List[Xov] = undef("statevarlist")
  def initpred : Expr = undef("initpred")
  def finalpred : Expr = undef("finalpred")
  def speccomment : String
  /** Of a data specification: the variables, size functions and order predicates it declares, with comments. */
  def varclist : List[(Xov, String)] = undef("varclist")
  def sizefctclist : List[(Op, String)] = undef("sizefctclist")
  def lessprdclist : List[(Op, String)] = undef("lessprdclist")
  def specvarlist : List[Xov] = varclist.map(_._1)
  def sizefctlist : List[Op] = sizefctclist.map(_._1)
  def lessprdlist : List[Op] = lessprdclist.map(_._1)
  /** Of a data specification: the axioms generated for its data sorts. */
  def genaxiomlist : List[Theorem] = undef("genaxiomlist")
  /** The symbols declared by the commented signature of the specification. */
  def signature : Anysignature = Spec.csigtosig(csignature)

  /** The parameter part and the whole of the specification. */
  def specparamsignature : Anysignature
  def specparamaxioms : List[Seq]
  def specparamdecls : List[Anydeclaration]
  def specsignature : Anysignature
  def specaxioms : List[Seq]
  def specdecls : List[Anydeclaration]

  def specsorts = specsignature.sortlist
  def specconsts : List[Op] = specsignature.constlist
  def specfcts : List[Op] = specsignature.fctlist
  def specprds : List[Op] = specsignature.prdlist
  def specprocs : List[Proc] = specsignature.proclist
  def specvars : List[Xov] = specsignature.varlist
  def specparamsorts = specparamsignature.sortlist
  def specparamconsts : List[Op] = specparamsignature.constlist
  def specparamfcts : List[Op] = specparamsignature.fctlist
  def specparamprds : List[Op] = specparamsignature.prdlist
  def specparamprocs : List[Proc] = specparamsignature.proclist
  def specparamvars : List[Xov] = specparamsignature.varlist

  /** The specifications it is built from. */
  def subspeclist : List[Spec] =
    if (genspecp || gendataspecp) parameterspec :: usedspeclist
    else if (basicdataspecp) usedspeclist
    else if (actualizedspecp || instantiatedspecp) parameterizedspec :: actualspeclist
    else if (renamedspecp) List(renspec)
    else if (complexspecp) parameterspeclist ::: usedspeclist
    else if (basicspecp) Nil
    else speclist

  /** The generation principles of the specification and of those it is built from. */
  def specgens : List[Gen] = {
    val own : List[Gen] =
      if (basicspecp || genspecp || enrichedspecp) genlist
      else if (basicdataspecp || gendataspecp)
        datasortdeflist.map(d => Gen(List(d.sort), d.all_consts_alldatasortdef,
                                     d.constructordeflist.flatMap(c => if (c.selectorlist.isEmpty) Nil else c.constructoroplist), true))
      else Nil
    detunion(detunionmap((sp : Spec) => sp.specgens, subspeclist), own)
  }

  /** Whether the specification has a parameter. */
  def generic : Boolean = specparamsignature.sigentries.nonEmpty

  /** The axioms the specification itself states, with their names. */
  def top_namedaxioms(lemmabaseversion : Int) : List[Theorem] =
    if (basicspecp || genspecp || enrichedspecp) axiomlist
    else if (basicdataspecp || gendataspecp) genaxiomlist
    else Nil

  /** The symbols the specification itself declares; empty for the kinds that declare none. */
  def top_signature : Anysignature =
    if (basicspecp || genspecp || enrichedspecp || newasmspecp) Spec.csigtosig(csignature)
    else Anysignature.null_signature
}

object Spec {
  var testV21V22 = false
  /** The empty specification, the parameter of a specification without parameters. */
  val null_spec : Spec = generate.mkunionspec(Nil, "")
  /** The symbols of a commented signature, without the comments. */
  def csigtosig(csig : Anycsignature) : Anysignature =
    Signature(csig.sortcommentlist.map(_._1), csig.constcommentlist.map(_._1), csig.fctcommentlist.map(_._1),
              csig.prdcommentlist.map(_._1), csig.proccommentlist.map(_._1), csig.varcommentlist.map(_._1))
}

/*
 * The kinds built from other specifications keep, like Unionspec, their parameter part and their
 * whole part as computed when they were built (see generate).
 */
case class Enrichedspec(override val speclist : List[Spec], override val csignature : Anycsignature,
                        override val cgenlist : List[Cgen], override val axiomlist : List[Theorem],
                        override val decllist : List[Anydeclaration], override val speccomment : String,
                        specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                        specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def enrichedspecp = true
  override def theoremlist : List[Theorem] = Nil
}

case class Genspec(override val parameterspec : Spec, override val usedspeclist : List[Spec],
                   override val csignature : Anycsignature, override val cgenlist : List[Cgen],
                   override val axiomlist : List[Theorem], override val decllist : List[Anydeclaration],
                   override val speccomment : String,
                   specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                   specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def genspecp = true
  override def theoremlist : List[Theorem] = Nil
}

/** Data sorts with their constructors and selectors, size functions and order predicates, over the used specs. */
case class Basicdataspec(override val usedspeclist : List[Spec], override val datasortdeflist : List[Alldatasortdef],
                         varclist : List[(Xov, String)], sizefctclist : List[(Op, String)], lessprdclist : List[(Op, String)],
                         override val speccomment : String, override val genaxiomlist : List[Theorem],
                         specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                         specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def basicdataspecp = true
}

case class Gendataspec(override val parameterspec : Spec, override val usedspeclist : List[Spec],
                       override val datasortdeflist : List[Alldatasortdef],
                       varclist : List[(Xov, String)], sizefctclist : List[(Op, String)], lessprdclist : List[(Op, String)],
                       override val speccomment : String, override val genaxiomlist : List[Theorem],
                       specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                       specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def gendataspecp = true
}

/** The parameterized specification with its parameter replaced by the actual ones through the morphism. */
case class Actualizedspec(override val parameterizedspec : Spec, override val actualspeclist : List[Spec],
                          override val morphism : Morphism, override val speccomment : String,
                          specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                          specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def actualizedspecp = true
}

/** The parameterized specification with its parameter implemented by the actual ones through the mapping. */
case class Instantiatedspec(override val parameterizedspec : Spec, override val actualspeclist : List[Spec],
                            override val mapping : Mapping, override val speccomment : String,
                            specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                            specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def instantiatedspecp = true
}

case class Renamedspec(override val renspec : Spec, override val morphism : Morphism, override val speccomment : String,
                       specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                       specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def renamedspecp = true
}

/** Parameter specifications and internally used ones. */
case class Complexspec(override val parameterspeclist : List[Spec], override val usedspeclist : List[Spec],
                       override val speccomment : String,
                       specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                       specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def complexspecp = true
}

case class Rulespec(override val speclist : List[Spec], override val speccomment : String,
                    specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                    specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def rulespecp = true
}

case class DataASMspec(override val speclist : List[Spec], override val asmproc : Proc, override val speccomment : String,
                       specparamsignature : Anysignature, specparamaxioms : List[Seq], specparamdecls : List[Anydeclaration],
                       specsignature : Anysignature, specaxioms : List[Seq], specdecls : List[Anydeclaration]) extends Spec {
  override def dataasmspecp = true
}
