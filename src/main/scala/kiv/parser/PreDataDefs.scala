package kiv.parser

import kiv.expr.Xov
import kiv.prog.Anydeclaration
import kiv.signature.Csignature
import kiv.spec.Spec
import kiv.expr.Expr
import kiv.util.KivType

/** A selector of a data type constructor. */
case class PreSelector(selectorsym : Symbol, pretype : PreType, prioint : Int, selectorcomment : String) extends KivType

/** A constructor of a data type declaration; only constructors with a symbol have selectors. */
abstract class PreConstructorDef extends KivType {
  def preselectorlist : List[PreSelector] = Nil
}

/** An ASM specification as read, before the rule procedure is turned into the ASM. */
case class PreASMspec(asmprocsym : Symbol, speclist : List[Spec], csignature : Csignature, inputvarlist : List[Xov],
                      statevarlist : List[Xov], initpred : Expr, finalpred : Expr, asmrulesym : Symbol,
                      predecllist : List[Anydeclaration], speccomment : String) extends KivType
