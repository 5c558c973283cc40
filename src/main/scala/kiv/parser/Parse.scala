package kiv.parser

import kiv.basic.Parsererror
import kiv.expr._
import kiv.printer.prettyprint
import kiv.signature.globalsig
import kiv.util.basicfuns.fail

/** The state of a parse: the stack that the grammar actions (ParserStackManipulation) work on. */
class Parse extends ParseSigdefs with PrebasicdataspecParserActions with OldpregendataspecParserActions {
  var stack : List[Any] = Nil

  /** The type a resolved pretype stands for; system type variables must be substituted before. */
  def pretypetotype(pretype : PreType) : Type = pretype match {
    case PreSort(sym) => TyCo(sym, 0).toType
    case PreFuntype(tys, ty) => Funtype(tys.map(pretypetotype), pretypetotype(ty))
    case PreTyCo(tyco, tys) => TyAp(tyco, tys.map(pretypetotype))
    case PreTyOv(tyov) => tyov
    case stv : PreSysTyOv =>
      throw Parsererror(List(prettyprint.lformat("Unresolved type variable ~A", stv.pp_pretype)))
  }

  /**
   * Turns the assignment lhs := v into one to a variable: a selector access x.a becomes x := .a:=(x, v),
   * an outfix access x[t] becomes x := x[t, v] with the update operation of that symbol, a function
   * application f(t) becomes f := modfun(f, t, v); nested accesses are peeled one by one. Fails when
   * lhs is no such access.
   */
  def xshift_var_term(lhs : Expr, v : Expr) : (Expr, Expr) =
    if (lhs.varp) (lhs, v)
    else if (!lhs.app) fail()
    else if (lhs.fct.anyopp) {
      val selop = lhs.fct
      val seltype = selop.typ
      val arg = lhs.termlist.head
      if (selop.outfixopp) {
        val argtypes = seltype.typelist
        val updop = opxovconstrs.makeop(selop.opsym, globalsig.mkfuntype(argtypes ::: List(seltype.typ), argtypes.head))
        xshift_var_term(arg, Ap(updop, lhs.termlist ::: List(v)))
      } else {
        val selname = selop.opsym.name
        if (selop.prioint != 1 || !selname.startsWith(".")) fail()
        val modop = opxovconstrs.makeop(Symbol(selname + ":="),
                                        globalsig.mkfuntype(List(seltype.typelist.head, seltype.typ), seltype.typelist.head))
        xshift_var_term(arg, Ap(modop, List(arg, v)))
      }
    } else xshift_var_term(lhs.fct, Ap(globalsig.modfun_op, lhs.fct :: lhs.termlist ::: List(v)))
}

/**
 * Parsing of text over a signature, which is made the current one first; declarations in the text
 * extend the current signature. What the parser doesn't take gives a Parsererror.
 */
object Parse {
  import kiv.proof.Seq
  import kiv.prog.Prog
  import kiv.mvmatch.PatExpr
  import kiv.signature.{Currentsig, defnewsig}
  import kiv.spec.{Morphism, Theorem}
  import kiv.heuristic.Modulespecific

  private var abbreviations : List[(Symbol, List[Expr])] = Nil
  private var parserinfo : (String, String) = ("", "")

  private def parser(str : String, csig : Currentsig) : TextParser = {
    defnewsig.setcurrentsig(csig)
    new TextParser(str, abbreviations)
  }

  /** The symbols that stand for expressions in parsed text (a symbol stands for the first of its expressions: a Java class name for the class). */
  def set_parser_abbreviations(abbs : List[(Symbol, List[Expr])]) : Unit = abbreviations = abbs
  /** The text being parsed and its file name. */
  def set_parserinfo(str : String, file_name : String) : Unit = parserinfo = (str, file_name)
  def get_parserinfo : (String, String) = parserinfo

  def parse_expr(str : String, csig : Currentsig = globalsig.readcurrentsig) : Expr = {
    val p = parser(str, csig); p.finish(p.expr()) }
  def parse_patexpr(str : String) : PatExpr = parse_expr(str)
  def parse_seq(str : String, csig : Currentsig = globalsig.readcurrentsig) : Seq = {
    val p = parser(str, csig); p.finish(p.seq()) }
  def parse_prog(str : String, csig : Currentsig = globalsig.readcurrentsig) : Prog = {
    val p = parser(str, csig); p.finish(p.prog()) }
  def parse_exprlist(str : String, csig : Currentsig = globalsig.readcurrentsig) : List[Expr] = {
    val p = parser(str, csig)
    if (p.at(p.declkeywords : _*)) p.declarations().collect { case e : Expr => e } else p.finish(p.exprlist())
  }
  /** A list of expressions of the types tys. */
  def parse_typedexprlist(str : String, tys : List[Type], csig : Currentsig) : List[Expr] = {
    val res = parse_exprlist(str, csig)
    if (res.map(_.typ) != tys)
      throw Parsererror(List(prettyprint.lformat("~{~A~^, ~} are not expressions of types ~{~A~^, ~}", res, tys)))
    res
  }
  def parse_morphism(str : String, csig : Currentsig = globalsig.readcurrentsig) : Morphism = Morphism(parser(str, csig).morphism())
  /** Declarations (giving the declared entries), a sequent, a list [e, ...] or an expression. */
  def parse_any(str : String, csig : Currentsig = globalsig.readcurrentsig) : Any = {
    val p = parser(str, csig)
    if (p.at(p.declkeywords : _*)) p.declarations()
    else if (str.contains("|-") || str.contains("⊦")) p.finish(p.seq())
    else if (p.at("[") && str.trim.endsWith("]")) try p.finish(p.exprlist()) catch { case _ : kiv.basic.Kiverror => parse_expr(str) }
    else p.finish(p.expr())
  }
  /** The names of the specifications that a unit's specification text uses (enriches, unites, actualizes ...). */
  def specification_usednames(str : String) : List[String] = new TextParser(str, abbreviations).usednames()
  /** A unit's specification text into a checked Spec; usedspecs holds the installed Spec of each name the text uses. */
  def parse_specification(str : String, usedspecs : List[(String, kiv.spec.Spec)]) : kiv.spec.Spec = {
    val oldsig = globalsig.readcurrentsig
    try new TextParser(str, abbreviations).specification(usedspecs) finally defnewsig.setcurrentsig(oldsig)
  }
  /** The theorems of a sequents file, over csig extended by the declarations at its head. */
  def parse_theoremlist(str : String, csig : Currentsig) : List[Theorem] = {
    val p = parser(str, csig); located(p)(p.theoremlist())
  }
  private def located[A](p : TextParser)(a : => A) : A =
    try a catch { case e : Parsererror => throw e; case e : kiv.basic.Kiverror => p.err(prettyprint.lformat("~{~A~^ ~}", e.errorstringlist)) }
  /** The patterns file: the heuristic patterns of a unit. */
  def parse_patterns(str : String, csig : Currentsig) : Modulespecific = { val p = parser(str, csig); located(p)(p.patterns()) }
  /** The abbreviations file: symbols that stand for expressions over csig. */
  def parse_parserabbrevs(str : String, csig : Currentsig) : List[(Symbol, Expr)] = { val p = parser(str, csig); located(p)(p.parserabbrevs()) }
}
