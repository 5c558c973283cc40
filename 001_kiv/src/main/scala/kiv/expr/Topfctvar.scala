/*
 * Walks an access path in a pattern or expression down to its root variable, and can also build a
 * nested update term along the way. At each step the walk enters the first argument of an outfix
 * operator or of a priority-1 operator named ".…", or else the function of a non-operator
 * application. A variable ends the walk, and any other shape fails.
 */
package kiv.expr
import kiv.mvmatch.{PatAp, PatExpr}
import kiv.signature.globalsig
import kiv.util.basicfuns._
import kiv.util.stringfuns._

trait TopfctvarPatExpr
{self:PatExpr =>
  /**
   * For x.a.b, the selector .b leads into x.a and .a leads into x, so x is returned; for f(y), f
   * is returned.
   */
  def top_fctpatvar:PatExpr =
    if (varp)
      this
    else
      self match {
        case _:PatAp =>
          if (patfct.anyopp) {
            val selop = patfct
            if (selop.outfixopp) {
              val seltype = selop.typ
              seltype.typelist
              pattermlist.head.top_fctpatvar
            } else {
              if (patfct.prioint != 1)
                fail
              val selfct = patfct
              val selfromarg = pattermlist.head
              val selname = selfct.opsym.name
              if (substring(selname,1,1) != ".")   // ".a" only = fn a => x.a
                fail
              selfromarg.top_fctpatvar
            }
          } else
            patfct.top_fctpatvar
        case _ =>
          fail
      }

  /**
   * Works like top_fctpatvar, but the top step requires opp, and the recursive calls go through
   * top_fctpatvar.
   */
  def xtop_fctpatvar:PatExpr =
     if (varp)
       self
     else
       self match {
         case _:PatAp =>
           if (patfct.opp) {
             val selop = patfct
             if (selop.outfixopp)
               pattermlist.head.top_fctpatvar
             else {
               if (patfct.prioint != 1)
                 fail
               val selfct = patfct
               val selfromarg = pattermlist.head
               val selname = selfct.opsym.name
               if (substring(selname,1,1) != ".")   // ".a" only = fn a => x.a
                 fail
               selfromarg.top_fctpatvar
             }
           } else
             patfct.top_fctpatvar
         case _ =>
           fail
       }


  /**
   * Pairs the root variable with finexpr wrapped once per step. Example: x.a.b with v gives
   * .b:=(x.a, v) at the first step, then (x, .a:=(x, .b:=(x.a, v))).
   */
  def xshift_patvar_term(finexpr:PatExpr):(PatExpr,PatExpr) =
    if (varp)
        (self,finexpr)
      else
        self match {
          case _:PatAp =>
            if (patfct.anyopp) {
              if (outfixsym.outfixsymp(patfct.opsym)) {
                val selop = patfct
                // POp patterns with popp keep their symbol in popsym, not in opsym.
                val selopsym = selop match {case p:POp if p.popp => p.popsym case _ => selop.opsym}
                val seltype =  selop.typ
                val funvar_args = pattermlist
                val funvar = funvar_args.head
                val funvar_arg_types = seltype.typelist
                // The built operator takes the original arguments plus a value of the result type
                // and returns the first argument's type.
                val constr_op = opxovconstrs.makeop(selopsym,  globalsig.mkfuntype(funvar_arg_types:::List(seltype.typ), funvar_arg_types.head))
                funvar.xshift_patvar_term(PatAp(constr_op,funvar_args:::List(finexpr)))
              } else {
                if (patfct.prioint != 1)
                  fail
                val selfct = patfct
                val selfctsym = selfct match {case p:POp if p.popp => p.popsym case _ => selfct.opsym}
                val seltype =  selfct.typ
                val selfromarg = pattermlist.head
                val selname = selfctsym.name
                if (!substring(selname,1,1).equals("."))   // ".a" only = fn a => x.a
                  fail
                // The modifier maps (record, new field value) to the record type and stays a pop
                // when the selector was one.
                val modname = selname+":="
                val modop =
                  if (selfct.popp)
                    opxovconstrs.makepop( Symbol(modname),
                                          globalsig.mkfuntype(List(seltype.typelist.head,seltype.typ), seltype.typelist.head))
                  else
                    opxovconstrs.makeop(Symbol(modname),
                                        globalsig.mkfuntype(List(seltype.typelist.head,seltype.typ), seltype.typelist.head))
                selfromarg.xshift_patvar_term(PatAp(modop,List(selfromarg,finexpr)))
              }
            } else
              self match {
                case _:PatAp =>
                  // For a non-operator f(args), modfun_op is applied to f, args and finexpr, and
                  // the walk then continues into f.
                  patfct.xshift_patvar_term(PatAp(globalsig.modfun_op, patfct :: pattermlist ::: List(finexpr)))
                case _ =>
                  fail
              }
          case _ =>
            fail
        }

}
trait TopfctvarExpr
{self:Expr =>
  /**
   * This is the expression counterpart of top_fctpatvar; the variable case is cast to Xov.
   */
  def top_fctvar:Xov =
    if (varp)
       this.asInstanceOf[Xov]
     else if (!app)
       fail
     else if (fct.anyopp) {
       val selop = fct
       if (selop.outfixopp)
         termlist.head.top_fctvar
       else {
         if (fct.prioint != 1)
           fail
         val selfct = fct
         val selfromarg = termlist.head
         val selname = selfct.opsym.name
         if (substring(selname,1,1) != ".")   // ".a" only = fn a => x.a
           fail
         selfromarg.top_fctvar
       }
     } else
       fct.top_fctvar

  /**
   * Works like top_fctvar but returns a plain Expr, and its recursion goes through top_fctvar.
   */
  def xtop_fctvar:Expr =
    if (varp) self else
    if (!app)
      fail
    else if (fct.anyopp) {
        val selop = fct
        if (selop.outfixopp)
          termlist.head.top_fctvar
        else {
          if (fct.prioint != 1)
            fail
          val selfct = fct
          val selfromarg = termlist.head
          val selname = selfct.opsym.name
          if (substring(selname,1,1) != ".")   // ".a" only = fn a => x.a
            fail
          selfromarg.top_fctvar
        }
      } else
      fct.top_fctvar

  /**
   * Lambdas and numeric wrappers count as terms only when their inner expression is one.
   */
  def termp:Boolean = opp || popp || xovp || fcttermp || termmvp || xmvp ||
                      (lambdap && lambdaexpr.termp) || numintp ||
                      numstringp || (numexprp && numexpr.termp)
  /**
   * An application is a term when its function and every argument are terms.
   */
  def fcttermp = app && fct.termp && termlist.forall(_.termp)

}
