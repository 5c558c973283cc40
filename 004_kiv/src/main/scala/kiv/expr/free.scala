/*
 * Builds operations and types from sort names and computes free variables of expressions and free
 * parameters of Java statement blocks. jop builds an operation through makesort and maketype, and
 * mkjkclasstype uses jop to lift a classname expression into a Java type. mkpreopvarprocmap checks
 * a mapping entry before wrapping it in a Preopvarprocmap.
 */
package kiv.expr

import kiv.basic._
import kiv.java._
import kiv.java.JavaConstrs.{mkjkparameter, mkjktype}
import kiv.expr.exprconstrs.mkfctterm
import kiv.module.Exprorproc
import kiv.parser._
import kiv.printer.prettyprint._
import kiv.signature.globalsig
import kiv.util.primitive._
import kiv.util.stringfuns.printstacktrace

object free {
  def free_exprlist(tli:List[Expr]): List[Xov] =
    // Empty input gives Nil; the free variables of each expression are merged into the accumulator
    // with detunion, from left to right.
    tli.foldLeft[List[Xov]](Nil)((x, y) => detunion(x, y.free))

  def makesort(s:String):TyCo = typefuns.mksort(Symbol(s))
  /**
   * The last name is the result sort and all earlier names are argument sorts, so List(a, b, c)
   * gives a × b → c.
   */
  def maketype(li:List[String]):Type = globalsig.mkfuntype(li.init.map(makesort(_).toType), makesort(li.last).toType)

  def jop(x:String, y:List[String]): Expr =
    // A single name gives a constant of that sort; any failure is rethrown as a Typeerror naming
    // the op and its types.
    try opxovconstrs.makeop(Symbol(x),if (1==y.length) makesort(y.head).toType else maketype(y))
    catch { case _:Throwable => throw new Typeerror(List(xformat("Can't make op ~A with types ~{~A~^ × ~} → ~A~2%~A",x,y.init,y.last,printstacktrace))) }

  def mkjkclasstype(class_expr:Expr):Jktype = mkjktype(class_expr.typ.toSort.sortsym.name match {
      case "classname" => mkfctterm(jop("mkclasstype", List("classname", "javatype")), List(class_expr))
      case _ => class_expr }, "")

  def freeparamsblock_jstms(ss:List[Jkstatement], pars:List[Jkparameter]):List[Jkparameter] = if (ss.isEmpty) Nil else
    // A local declaration's initializer sees only earlier bindings, and its variable is then added
    // to pars so later statements do not report it as free.
    if (ss.head.jklocvardeclstmp) detunion(detdifference(ss.head.jkexpr.freeparams_jexpr, pars),
      freeparamsblock_jstms(ss.tail, adjoin(mkjkparameter(ss.head.jklocvardecltype, ss.head.jkxov), pars)))
    else detunion(ss.head.freeparams_jstm(pars), freeparamsblock_jstms(ss.tail, pars))

  def mkpreopvarprocmap(opvarssi:SymOrStringOrInt, optionalpretype:PreType, mapexprorproclist:List[Exprorproc],
                        mapcomment:String):PreSymmap  = {
    if (opvarssi.asymp && (opxovconstrs.predef_opsyms++opxovconstrs.predef_varsyms).contains(opvarssi.thesym))
      throw new Typeerror(List(lformat("Predefined operations/variables cannot be renamed in mapping")))
    // unless it is an untyped renaming to variables, every mapped expression must be closed
    val preopvarprocmap = if(optionalpretype!=PreSort(Symbol("*t*")) || !mapexprorproclist.forall(x=>x.isexprp && x.expr.xovp))
      { mapexprorproclist.foreach(x => if(!x.isprocp) x.expr.free_expr_bag match {
          case None => throw new Typeerror(List(lformat("~A~% is not a legal result of mapping a variable or operation (freevars failed)", x)))
          // None means the free-variable computation failed, and both None and a non-empty result
          // reject the entry.
          case Some(fre) => if (!fre.isEmpty)
            throw new Typeerror(List(lformat("~A~% has free variables ~A, and is therefore not a legal result of mapping a variable or operation",x,fre)))})
        Preopvarprocmap(opvarssi,optionalpretype,mapexprorproclist,mapcomment) }
      else Preopvarprocmap(opvarssi,optionalpretype,mapexprorproclist,mapcomment)
    preopvarprocmap }
}
