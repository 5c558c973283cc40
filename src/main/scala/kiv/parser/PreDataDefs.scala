package kiv.parser

import kiv.expr._
import kiv.basic.Typeerror
import kiv.module.Exprorproc
import kiv.prog.Anydeclaration
import kiv.signature.Csignature
import kiv.spec.Spec
import kiv.util.KivType

/** A selector of a data type constructor. */
case class PreSelector(selectorsym : Symbol, pretype : PreType, prioint : Int, selectorcomment : String) extends KivType


/** An ASM specification as read, before the rule procedure is turned into the ASM. */
case class PreASMspec(asmprocsym : Symbol, speclist : List[Spec], csignature : Csignature, inputvarlist : List[Xov],
                      statevarlist : List[Xov], initpred : Expr, finalpred : Expr, asmrulesym : Symbol,
                      predecllist : List[Anydeclaration], speccomment : String) extends KivType

/** A generation clause of a data specification: the generated sorts, their constructors, freeness. */
case class PreGen(pregensortlist : List[TyCo], pregenoplist : List[NumOp], prefreep : Boolean) extends KivType

/** A mapping of an operation, variable or procedure to expressions or procedures. */
case class Preopvarprocmap(opvarssi : SymOrStringOrInt, optionalpretype : PreType, mapexprorproclist : List[Exprorproc],
                           mapcomment : String) extends Presymmap

/** A renaming of a sort, operation or variable as read. */
abstract class PreSymren extends KivType {
  def pretotaloprenp = false
  def prepartialoprenp = false
  def prevarrenp = false
  def preexttotaloprenp = false
  def preextpartialoprenp = false
  def preextvarrenp = false
  def op : Op = throw Typeerror(List(simpleClassName + ".op undefined"))
  def vari : Xov = throw Typeerror(List(simpleClassName + ".vari undefined"))
  def renopsympriolist : List[(Symbol, Int)] = throw Typeerror(List(simpleClassName + ".renopsympriolist undefined"))
  def renvarsymlist : List[Symbol] = throw Typeerror(List(simpleClassName + ".renvarsymlist undefined"))
}

/** Auxiliary definitions that the pre-AST files of specifications import; they use none of them yet. */
object PredefAux
