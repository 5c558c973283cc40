/*
 * Checks the Java method, constructor and static-initializer bodies in theorem goals for
 * arithmetic that needs values wider than short, in a mode given as a string ("full", "cap" or
 * another value such as "best"). Control runs from Devinfo through lemma infos, type declarations,
 * member declarations and statements down to expressions; each level ORs its children's results,
 * and true means a violation was found. real_result_type computes the narrowest of byte, short or
 * int that an integer expression needs, and short_arith_jkexpr uses it together with an insidep
 * flag saying whether the enclosing operator tolerates an int-sized intermediate. Violating
 * members become signature strings that are formatted per theorem, printed and reported, after
 * which the entry point ends with fail.
 */
package kiv.java

import kiv.basic.Usererror
import kiv.expr.Expr
import kiv.kivstate.Devinfo
import kiv.lemmabase.{Lemmainfo, Lemmabase, LemmainfoList}
import kiv.printer.prettyprint
import kiv.util.{basicfuns, primitive, stringfuns}

import basicfuns.{fail, kivthrow, orl, print_info, show_info, throwable2KIVerror}
import primitive.FlatMap
import javafct.is_junkjktd
import literalize.asg2binopandsort
import prettyprint.lformat
import shortarith.{is_always_short_cast_binop_right, is_short_cast_binop_left, is_short_cast_binop_right, next_numeral_type, short_arith_jktype, short_arith_term}

object shortarith {

  /**
   * Operators whose left or right operand may be int-sized inside a narrowing context; the shifts
   * in the third list always let their right operand be checked with insidep true, whatever the
   * outer flag is.
   */
  def is_short_cast_binop_left(o : String) : Boolean = List("+", "-", "*", "&", "|", "^", "<<").contains(o)
  def is_short_cast_binop_right(o : String) : Boolean = List("+", "-", "*", "&", "|", "^", "<<", ">>", ">>>").contains(o)
  def is_always_short_cast_binop_right(o : String) : Boolean = List("<<", ">>", ">>>").contains(o)


  /**
   * True means the sort is treated as int-like; "int" gives true, "short" gives false, and any
   * sort name not listed (for example "long") also gives true.
   */
  def short_arith_sort(so_str : String) : Boolean = !( List("reference", "javavalue", "byte", "short", "bool").contains(so_str))
  def short_arith_term(e : Expr) : Boolean = {val so = e.typ.toSort.sortsym.name; shortarith.short_arith_sort(so)}
  def short_arith_terms(es : List[Expr]) : Boolean = es.exists(short_arith_term)
  def short_arith_jktype(jk_ty : Jktype) : Boolean =  {val so_str = jk_ty.jktype2sortname; shortarith.short_arith_sort(so_str)}

  /**
   * Used for unary minus: negating the byte value -128 gives 128, which needs short, and negating
   * a short can likewise need int.
   */
  def next_numeral_type(ty : String) : String =
    if ("byte" == ty) "short"
    else
      "int"

}

trait ShortarithExpr {
  this: Expr =>

  /**
   * Only "byte" and "short" are accepted as ty; e.g. 200 fits short but not byte. For a
   * non-integer literal, fail sends orl to its second argument, so the result is false.
   */
  def literal_fits (ty : String) : Boolean =
    orl (
      (if (numintp) {
        val bigintval = numint
        val fitsp =
          ty match {
            case "byte" => {
              -128 <= bigintval && bigintval < 128
            }
            case "short" => {
              -32768 <= bigintval && bigintval < 32768
            }
            case _ => kivthrow("literal-fits: unexpected type.")
          }
        // Traces every check to standard output.
        println (lformat ("literal-fits: ~A fits in ~A = ~A", this, ty, fitsp))
        fitsp
      }
      else  //literal is no integer literal
      fail) ,
      false)
}

trait ShortarithJkexpression {
  this: Jkexpression =>


  /**
   * The result depends on the real_result_type of the subexpressions, so a whole tree is walked
   * bottom-up.
   */
  def real_result_type : String =
    //for this expression determine which sort it would have if all casts >> and casts << are ignored (but these operations still be performed)
    //the result can be byte/short/int
  { val sty = jktype.jktype2sortname
  // Only byte, short and int expressions are refined; every other sort is returned unchanged.
  if (List("byte", "short", "int").contains(sty)) {
    this match {
      case Jkparenthesizedexpr(ex, _) => ex.real_result_type
      case Jkliteralexpr(expr, _) => {
        orl (
          ( if (expr.numintp) { //literal is an integer literal

            val bigintval = expr.numint
            // Examples: 100 gives "byte", 200 gives "short", 40000 gives "int"; a non-integer
            // literal falls back to the declared sort through orl.
            if (-128 <=  bigintval && bigintval < 128) "byte"
            else if (-32768 <= bigintval && bigintval < 32768) "short"
            else "int"
          }
          else fail),
          sty)
      }

      case Jkunaryexpr(o, ex, _) => {
        o match {
          case "+" => ex.real_result_type
          case "-" => next_numeral_type(ex.real_result_type);
          case "~" => ex.real_result_type;
          case _ => kivthrow("real-result-type")
        }
      }
      // A cast never makes the real type wider than its operand: an operand needing byte stays
      // byte; an operand needing short gives short when the cast targets int and the cast's sort
      // otherwise; anything else takes the cast's sort.
      case Jkprimcast(_, jkexpr, _) => {
        val rty = jkexpr.real_result_type
        if ("byte" == rty) rty
        else if ("short" == rty) {
          if ("int" == sty) rty
          else sty
        }
        else sty //rty is int
      }
      case Jkbinaryexpr(ex1, o, ex2, _) => {val rty1 = ex1.real_result_type
      val rty2 = ex2.real_result_type

        // Result of a bitwise operator: the wider of the two operand types. Examples: byte & short
        // gives short, short & int gives int, int & short gives int.
        def real_result_typeXXbitw : String = //helper function
            if ("byte" == rty1) rty2 //byte op int
            else if ("byte" == rty2) rty1 //int op byte
            else if ("short" == rty1) rty2 //short op int
            else "int"                            //int op short or int op int

          o  match

          {
            // byte + byte gives short because 127 + 127 = 254 fits short; every other combination
            // is taken as int.
            case "+" | "-" | "*" => {if ("byte" == rty1 && "byte" == rty2) "short"
            else "int"
            }
            case "&" | "|" | "^" => real_result_typeXXbitw
            // An arithmetic right shift cannot widen its left operand, so the left type is kept.
            case ">>" => rty1
            case _ => sty   // / % >>> << && || etc.
          }
      }
      case Jkexbinexpr(ex1, o, ex2, _) => {val rty1 = ex1.real_result_type
        val rty2 = ex2.real_result_type

        // byte / byte needs short because -128 / -1 = 128; the magnitude of a remainder is below
        // that of the divisor, so % takes the right operand's type.
        o match  {case "/" => if ("byte" == rty1) "short" else "int"
          case "%" => rty2
          case _ => kivthrow("real-result-type")
        }
      }
      // Only the two branch values decide the type; the condition is not consulted.
      case Jkcondexpr(ex1, ex2, ex3, _) =>{val rty1 = ex2.real_result_type
        val rty2 = ex3.real_result_type

        if ("byte" == rty1)  rty2
        else if ("byte" == rty2) rty1 //int op byte
        else if ("short" == rty1) rty2 //short op int
        else "int" //int op short or int op int
      }
      case _ => sty
    }
  }
  else sty}   //for strange types assume the worst

  /**
   * A byte-sized result is accepted for any requested type.
   */
  def fits_in_type (ty : String) : Boolean = {
    val realty = real_result_type
    ( ty == realty ||
      "byte" == realty)
  }

  /**
   * Returns true when the expression breaks the rule for mode ty. insidep is true when an
   * enclosing operator or cast would make an int-sized intermediate harmless, so only unprotected
   * int-valued results are reported.
   */
  def short_arith_jkexpr (ty : String, insidep : Boolean) : Boolean =  {
    def fits_in_typeXXhlp (ty : String) : Boolean =
    //helper function
      this.fits_in_type (ty)

    // In "cap" mode only +, ! and ~ pass protection down to the operand; in other modes every
    // unary operator does.
    def short_arith_jkexprXXunop(o : String, ex : Jkexpression, jk_ty : Jktype) : Boolean ={
      val oks = List("+", "!", "~")
      val okp =
        if (oks.contains(o))
          true //+ ! ~ can be ignored inside
          else "cap" != ty //anything else is ok inside unless ty is cap
      val intp = short_arith_jktype(jk_ty)
      // In "full" mode any int-like result is a violation by itself; an unprotected result that
      // needs more than short is also reported without looking at the operand.
      if (intp && "full" == ty) true
      else if (!intp || insidep || fits_in_typeXXhlp ("short")) {
        if (ex.short_arith_jkexpr(ty, okp)) true
        else false
      }
      else  true //result type is int, but only short legal allowed
    }


    // For "+" the left operand gets insidep && true, so it stays protected only if the whole
    // expression was; for "<<" the right operand is always protected because alrokp is true.
    def short_arith_jkexprXXbinop(ex1 : Jkexpression, o : String, ex2 : Jkexpression, jk_ty : Jktype) : Boolean ={
      val lokp = is_short_cast_binop_left(o)
      val rokp = is_short_cast_binop_right(o)
      val alrokp = is_always_short_cast_binop_right(o)
      val intp = short_arith_jktype(jk_ty)
      // String concatenation is not arithmetic and never counts.
      if ("+string" == o) false
      else        if (intp && "full" == ty) true
      else if (!intp || insidep || fits_in_typeXXhlp ("short")) {
        if ((ex1.short_arith_jkexpr(ty, (insidep && lokp)) ||
          ex2.short_arith_jkexpr(ty,  ( alrokp || (insidep && rokp)))))
          true
        else false
      }
      else true}

    // Division and remainder never pass protection down: both operands are checked with insidep
    // false.
    def short_arith_jkexprXXexbinop(ex1 : Jkexpression, ex2 : Jkexpression) : Boolean ={
      if ("full" == ty || !insidep && !fits_in_typeXXhlp ("short") ||
        ex1.short_arith_jkexpr(ty, false) ||
        ex2.short_arith_jkexpr(ty, false))
        true
      else false  //result type int, but only short legal allowed
    }

    // The condition is checked unprotected, the branches inherit insidep because their value
    // becomes the result.
    def short_arith_jkexprXXcondexpr(ex1 : Jkexpression, ex2 : Jkexpression, ex3 : Jkexpression) : Boolean ={
      (ex1.short_arith_jkexpr(ty, false) ||
        ex2.short_arith_jkexpr(ty, insidep) ||
        ex3.short_arith_jkexpr(ty, insidep))
    }

    val  res : Boolean =

      this match {
        case Jkparenthesizedexpr(ex, _) => ex.short_arith_jkexpr(ty, insidep)
        case Jkqualifiedthis(_, _, _) => false
        // In "full" mode every integer literal is a violation; in other modes only an unprotected
        // literal outside the short range is.
        case Jkliteralexpr(literal, _) => {
          if (short_arith_term(literal)){
            if ("full" == ty) true else
              //ty is cap, only consider short case-literals ok
              !insidep && ! (literal.literal_fits ("short"))}
          else  //literal is no integer literal
          {println(lformat ("literal: ~A is not an int but a ~A", this, literal.typ.toSort.sortsym.name)  )
            false}
        }
        case Jkunaryexpr(o, ex, jk_ty) => (short_arith_jkexprXXunop(o, ex, jk_ty))
        case Jkprimcast(jkcasttype, jkexpr, jk_ty)  => {
          // Full mode: a cast to an int-like type is reported at once; otherwise the operands of
          // the cast's argument are checked unprotected, and a literal argument is never reported.
          if ("full" == ty )                                 //trying to find reals cast-> no cast found yet
            if ( short_arith_jktype(jkcasttype))  true //cast short found -> done
            else                                          //no cast short so far
            {val se :  Jkexpression = jkexpr
            if (se.jkliteralexprp)  //the cast is applied to a literal, never subst here
              false
            else if (se.jkunaryexprp)
            se.jkexpr.short_arith_jkexpr (ty, false)
            else if (se.jkbinaryexprp) //10+2 (cast "short" int) ->subst
            se.jkexpr1.short_arith_jkexpr (ty, false) ||  se.jkexpr2.short_arith_jkexpr(ty, false)
            else if  (se.jkexbinexprp) //10/2 (cast "short" int) ->subst
            se.jkexpr1.short_arith_jkexpr (ty, false) || se.jkexpr2.short_arith_jkexpr(ty, false)
            else
              se.short_arith_jkexpr (ty, false)
            }
          else  { // ty is int short byte etc.
            val ty1 = jk_ty.jktype2sortname
            if (ty1 == "int" || !short_arith_jktype(jk_ty))
              jkexpr.short_arith_jkexpr(ty1, if (insidep) true else ty1 != "int")
            else true //casts like byte->short are good in capjack
          }
        }
        case Jkrefcast(_, jk_ex, _) => {  //downcasts, can only appear in full-jack, allowed here since only 1 reference arg possible
          (jk_ex.short_arith_jkexpr(ty, false))
        }

        case Jkinstanceexpr(jk_ex, _, _) => (jk_ex.short_arith_jkexpr(ty, false))            //13+5+1 instanceof foo   --> jk_ex = 13+5+1, insidep should be nil but cannot be sure

        case Jkcondexpr(ex1, ex2, ex3, _) => (short_arith_jkexprXXcondexpr(ex1, ex2, ex3))
        case Jkcondbinexpr(ex1, _, ex2, _) => (ex1.short_arith_jkexpr(ty, false) ||
          ex2.short_arith_jkexpr(ty, false)
          )
        case Jkbinaryexpr(ex1, o, ex2, jk_ty) => (short_arith_jkexprXXbinop(ex1, o, ex2, jk_ty))
        case Jkexbinexpr(ex1, _, ex2, _) => (short_arith_jkexprXXexbinop(ex1, ex2))


        // Reading a variable or static field cannot introduce wider arithmetic by itself, so it is
        // never reported.
        case Jklocvaraccess(_, _)  => {
             false
          //access to local method variable can only be full int
        }
          case Jksfieldaccess(_, _) => false
          case Jksifieldaccess(jk_ex, _, _) => (jk_ex.short_arith_jkexpr(ty, false))
          case Jkfieldaccess(jk_ex, _, _) => (jk_ex.short_arith_jkexpr(ty, false))
          case Jkarrayaccess(jk_ex1, jk_ex2, _) => (jk_ex1.short_arith_jkexpr(ty, false) ||
          jk_ex2.short_arith_jkexpr(ty, false)
          )
          case Jklocvarassign(_, jk_ex, _) => (jk_ex.short_arith_jkexpr(ty, false))
          case Jksfieldassign(_, jk_ex, _) => (jk_ex.short_arith_jkexpr(ty, false))
          case Jksifieldassign(jk_ex1, _, jk_ex2, _) => (jk_ex1.short_arith_jkexpr(ty, false) ||
          jk_ex2.short_arith_jkexpr(ty, false)
          )
          case Jkfieldassign(jk_ex1, _, jk_ex2, _) => (jk_ex1.short_arith_jkexpr(ty, false) ||
          jk_ex2.short_arith_jkexpr(ty, false)
          )
          case Jkarrayassign(jk_ex1, jk_ex2, jk_ex3, _) => (jk_ex1.short_arith_jkexpr(ty, false) ||
          jk_ex2.short_arith_jkexpr(ty, false) ||
          jk_ex3.short_arith_jkexpr(ty, false)
          )
          // Increment or decrement counts when the variable's type is int-like, otherwise its
          // operand is checked.
          case Jkincdecexpr(_, jk_ex, jk_ty) => (short_arith_jktype(jk_ty) ||
          jk_ex.short_arith_jkexpr(ty, false))
          // The compound operator is split into its binary operator and sort; a sort other than
          // boolean, byte or short counts at once, and the right-hand side is protected only for
          // operators that tolerate int-sized right operands.
          case Jkcompassign(jk_ex1, o, jk_ex2, jk_ty) => {
            val  (bo, so) =  asg2binopandsort(o)
            val okopp = is_short_cast_binop_right(bo)
            short_arith_jktype(jk_ty) ||
              (!(List("boolean", "byte", "short").contains(so)) ||
                (jk_ex1.short_arith_jkexpr(ty, false) ||
                  jk_ex2.short_arith_jkexpr(ty, okopp)))
          }

          // Object creation, array creation and calls check every argument and qualifier
          // unprotected.
          case Jknewexpr(_, exs, _, _) => {
            exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jkqualifiednewexpr(jk_ex, _, exs, _, _) => {
            jk_ex.short_arith_jkexpr (ty,  false) ||
              exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jkanonnewexpr(_, exs, _, _, _, _) => {
            exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jkqualifiedanonnewexpr(jk_ex, _, exs, _, _, _, _) => {
            jk_ex.short_arith_jkexpr (ty,  false) ||
              exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jklocalnewexpr(_, exs, _, _, _, _) => {
            exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jkqualifiedlocalnewexpr(jk_ex, _, exs, _, _, _, _) => {
            jk_ex.short_arith_jkexpr (ty,  false) ||
              exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jknewarrayexpr(_, exs, _, _) => {
            exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jkvarinitarray(exs, _) => {
            exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jkconstrcall(jk_ex, _, exs, _, _) => {
            jk_ex.short_arith_jkexpr (ty,  false) ||
              exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jkqualifiedconstrcall(_, jk_ex, _, _, exs, _, _, _, _) => {
            jk_ex.short_arith_jkexpr (ty,  false) ||
              exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }
          case Jkmethodcall(jk_ex, _, _, exs, _, _) => {
            jk_ex.short_arith_jkexpr (ty,  false) ||
              exs.exists(ex => ex.short_arith_jkexpr (ty,  false))
          }

      }
    res
  }
}


trait ShortarithJkstatement  {
  this: Jkstatement =>

  /**
   * A statement violates the rule if any contained expression or substatement does. If the match
   * itself fails, orl falls back to kivthrow.
   */
  def short_arith_jkstm (ty : String) : Boolean =   orl (
    (this match {

      case Jkblock(stmlist) => {
        stmlist.exists(jkstm => jkstm.short_arith_jkstm(ty))
      }

      case Jklocvardeclstm(_, jk_ty, _, jk_ex) => short_arith_jktype(jk_ty) || jk_ex.short_arith_jkexpr (ty, false)

      case Jklocalclassstm(tn) => false

      case Jkexprstatement(ex) => ex.short_arith_jkexpr(ty, false)


      case Jkif(ex, st1, st2) => (ex.short_arith_jkexpr (ty, false) ||
        st1.short_arith_jkstm (ty) ||
        st2.short_arith_jkstm (ty))

      case Jklabel(js, st) =>  st.short_arith_jkstm (ty)
      case Jkwhile(ex, st) => (ex.short_arith_jkexpr (ty, false) || st.short_arith_jkstm (ty))

      case Jkdo(st, ex) =>  (ex.short_arith_jkexpr (ty, false) || st.short_arith_jkstm (ty))

      case Jkfor(ex1, exs2, st1) => {
        (ex1.short_arith_jkexpr (ty, false)
          || exs2.exists(ex => ex.short_arith_jkexpr (ty, false))
          || st1.short_arith_jkstm (ty))
      }


      case Jkswitch(ex, st) => (ex.short_arith_jkexpr (ty, false) || st.short_arith_jkstm (ty))

      case Jkswitchlabel(exsopt) => {
        exsopt.exists(exopt => exopt.short_arith_jkexpr (ty, false))
      }

      case Jkbreak(l) => false
      case Jkcontinue(l) => false
      case Jkreturn => false
      case Jkreturnexpr(ex) => ex.short_arith_jkexpr (ty, false)

      case Jkthrow(ex) => ex.short_arith_jkexpr (ty, false)

      case Jktry(st1, jkcatchlist, st2) => {
        (st1.short_arith_jkstm (ty) ||
          jkcatchlist.exists(jkcatch => jkcatch.jkstm.short_arith_jkstm (ty)) ||
          st2.short_arith_jkstm (ty))
      }

      case Jkcatches(catches) => {
        catches.exists(jkcatch => jkcatch.jkstm.short_arith_jkstm (ty))
      }


      case Jkstatic(tn) => false
      case Jkendstatic(tn) => false

      case Jktarget(jk_tn) => false
      case Jktargetexpr(e, jk_ty) => false

      case Jkfinally(stm) => stm.short_arith_jkstm (ty)
      case Jkendfinally(stm) => false

      // Synchronized statements are always reported, without inspecting their parts.
      case Jksyncstatement(ex, stm) => true //fail safe

      case _ => kivthrow(lformat ("short-arith-jkstm: unknown statement ~A", this))
    }),
    kivthrow(lformat ("short-arith-jkstm: type check failed for ~A", this))
  )
}

trait ShortarithJkmemberdeclaration {
  this: Jkmemberdeclaration =>

  /**
   * Returns Nil when the method passes; otherwise a signature string "name(types)" followed by any
   * messages about illegal types. c only appears in the printed message.
   */
  def short_arith_methoddecl[A] (ty : String, c : A) : List[String] =
    {

      //compute errs1
      val (stmp, errs1) =
        // A Usererror during the body check counts as a violation, and its messages are kept for
        // the printed report.
        try
        {(jkmd_block.short_arith_jkstm (ty), Nil)
        }
        catch {
          case e : Usererror =>
            (true, throwable2KIVerror (e).errorstringlist)
        }                                //handle a serious short-arith-jkstm error gracefully

      //compute errs2
      val jktype = jkmd_type
      // The return type and every parameter type are checked; any int-like one is reported
      // separately from the body.
      val jk_tys =  (jktype: Jktype) :: (for (jkparam <- jkmd_params) yield jkparam.jkparamtype)
      val tysp = jk_tys.exists(shortarith.short_arith_jktype)
      val errs2 =
        if (tysp){
          List[String] (lformat ("short-arith-methoddecl: method ~A has illegal types.", jkmd_name))}
        else Nil



      //compute strs
      var strs =
        if (stmp)
          List[String] (lformat ("short-arith-methoddecl: short-arith check (type ~A) failed for method ~A ~A~A in class ~A:~%~A~%", ty, jkmd_type, jkmd_name,
            if (jkmd_params.isEmpty) "()" else lformat("~A", jkmd_params), c, errs1))
        else Nil
      strs = strs ::: errs2
      // Only the first message is printed; the returned list carries the signature and errs2.
      if (strs != Nil) println(strs.head)

      if (stmp || tysp) List[String] (lformat ("~A(~{~A~^, ~})", jkmd_name,  (for (jkparam <- jkmd_params) yield jkparam.jkparamtype))) ::: errs2
      else Nil}
  //end of shortarithmethoddecl


  def short_arith_constrdecl[A] (ty : String, c : A) : List[String] =
    {
      // Same scheme as for methods, but constructors have no return type, so only the body is
      // checked.
      val (stmp, errs1) =
        try {
          (jkcd_block.short_arith_jkstm (ty), Nil)
        }
        catch {
          case e: Usererror =>
            //handle a serious short-arith-jkstm error gracefully
            (true, throwable2KIVerror (e).errorstringlist)
        }

      val strs =
        if (stmp) { List[String] (lformat("short-arith-methoddecl: short-arith check (type ~A) failed for constructor ~A~A in class ~A.~%", ty, jkcd_name,
             if (jkcd_params == Nil)
               "()"
             else lformat("~A", jkcd_params),
          c))
        }
        else Nil
      if (strs != Nil) println(strs.head)
      if (stmp) List[String] (lformat ("~A(~{~A~^, ~})", jkcd_name,  (for (jkparam <- jkcd_params) yield jkparam.jkparamtype)))
      else Nil}

  //end of shortarithconstrdecl


  def short_arith_statinit[A] (ty : String, c : A) : List[String] =
    {val (stmp, errs1) =
    try
    {(jkstaticinitializer.short_arith_jkstm (ty), Nil)
    }
    catch {
      case e : Usererror =>
        //handle a serious short-arith-jkstm error gracefully
        (true, throwable2KIVerror (e).errorstringlist)
    }

  /**
   * Unlike methods and constructors, a static initializer returns its full message instead of a
   * signature, since it has none.
   */
  val strs= if (stmp) {List[String] (lformat("short-arith-methoddecl: short-arith check (type ~A) failed for static initializer in class ~A.~%", ty, c))}
  else Nil
    if (strs != Nil) println(strs.head)
    strs}

  /**
   * Fields and member class declarations give Nil; an unknown kind of member throws.
   */
  def short_arith_md[A] (ty : String, c : A) : List[String] =
    this match {
      case Jkfielddeclaration(mods, jk_ty, jk_symbol, init) => Nil
      case Jkmethoddeclaration(mods, jk_ty, symbol, jk_paramdfs, thr, jk_stm) => short_arith_methoddecl (ty, c)
      case Jkconstructordeclaration(mods, symbol, jk_paramdfs, thr, jk_stm) => short_arith_constrdecl (ty, c)
      case Jkstaticinitializer(block) => short_arith_statinit (ty, c)
      case Jkmemberdeclclass(jk_td) => Nil
      case _ => kivthrow(lformat("short-arith-md: unknown member declaration ~A.", this))
    }

}

//end of shortarithmemberdecl

trait ShortarithJkmemberdeclarationList {
  this: JkmemberdeclarationList =>

  /**
   * Concatenates the result lists of all members in order.
   */
  def short_arith_mds[A](ty: String, c: A): List[String] =
    FlatMap(
      {
        (md : Jkmemberdeclaration) => md.short_arith_md(ty, c)
      }, jkmemberdeclarationlist)
}

//end of shortarithmemberdeclarationlist

trait ShortarithJktypedeclaration {
  this: Jktypedeclaration =>

  def short_arith_td(ty: String): List[String] = {
    // The class or interface name is passed as the context c used in the messages.
    try {
      this match {
      case Jkclassdeclaration(mods, name, superclass, interfaces, body) => JkmemberdeclarationList.toJkmemberdeclarationList(body).short_arith_mds(ty, name)
      case Jkinnerclassdeclaration(mods, name, superclass, interfaces, body) => JkmemberdeclarationList.toJkmemberdeclarationList(body).short_arith_mds(ty, name)
      case Jklocalclassdeclaration(mods, name, superclass, interfaces, locals, body) => JkmemberdeclarationList.toJkmemberdeclarationList(body).short_arith_mds(ty, name)
      case Jkanonclassdeclaration(mods, name, superclass, interfaces, locals, body) => JkmemberdeclarationList.toJkmemberdeclarationList(body).short_arith_mds(ty, name)
      case Jkinterfacedeclaration(mods, name, interfaces, body) => JkmemberdeclarationList.toJkmemberdeclarationList(body).short_arith_mds(ty, name)
      case Jkinnerinterfacedeclaration(mods, name, interfaces, body) => JkmemberdeclarationList.toJkmemberdeclarationList(body).short_arith_mds(ty, name)
      case Jklocalinterfacedeclaration(mods, name, interfaces, locals, body) => JkmemberdeclarationList.toJkmemberdeclarationList(body).short_arith_mds(ty, name)
      // Declarations recognised by is_junkjktd are skipped; any other unknown kind throws and is
      // caught below.
      case _ => if (is_junkjktd(this)) Nil else {
        kivthrow(lformat("short-arith-td: unknown type declaration ~A", this))
      }

    }
    }
    catch {
      // An error anywhere in one type declaration is printed and shown, and that declaration then
      // contributes Nil, so the other declarations are still checked.
      case e : Usererror => {
        {val str = lformat("~A", e)
          println(str)
          show_info (str)
            Nil
          }
        }
      }
    }
}

//end of shortarithtypedeclaration

trait ShortarithJktypedeclarationList {
  this: JktypedeclarationList =>

  /**
   * Collects the violation strings of all type declarations of one goal.
   */
  def short_arith_tds (ty : String) : List[String] =
    FlatMap((td : Jktypedeclaration) => td.short_arith_td (ty), jktypedeclarationlist)}


trait ShortarithLemmainfo {
  this: Lemmainfo =>

  /**
   * Yields "" when nothing is violated, so concatenating the results of several theorems adds text
   * only for the failing ones. devinfo is not used.
   */
  def analyse_linfo_javacard_short_arith[A] (ty : String, devinfo : A): String =
    //returns the concatenation of all messages relative to conformance to shortarithmetic
      {val jk_tds = lemmagoal.goaltds.jktypedecls
      val mems = JktypedeclarationList.toJktypedeclarationList(jk_tds).short_arith_tds (ty)
      if (mems != Nil)
        lformat("Theorem ~A violates short arithmetic (type ~A) in methods~%~{~20T ~A~%~}", lemmaname, ty, mems)
      else ""}
}

trait ShortarithDevinfo {
  this: Devinfo =>

  /**
   * Looks up the named lemmas in the current lemma base, concatenates their reports, prints them
   * and passes them to print_info.
   */
  def analyse_theorem_javacard_short_arith (ty : String, lem_names : List[String]) : Nothing =
  {val base : Lemmabase = devinfobase
    val linfos = LemmainfoList.toLemmainfoList(base.thelemmas).get_some_lemmas(lem_names)
    val  all_messes =
      for (linfo <- linfos) yield
        linfo.analyse_linfo_javacard_short_arith(ty, this)
    val str = stringfuns.concat (all_messes)

    println  (str)
    print_info ("analyse-theorem-javacard-short-arith", str)
    // Always ends by failing, as the result type Nothing requires, even when no violation was
    // found.
    fail
  }

  def analyse_theorem_javacard_short_arith_full (lem_names : List[String]) : Nothing =
    analyse_theorem_javacard_short_arith ("full", lem_names)

  def analyse_theorem_javacard_short_arith_cap (lem_names : List[String]) : Nothing =
    analyse_theorem_javacard_short_arith ("cap", lem_names)

  /**
   * "best" is never compared by name, so it behaves like any mode other than "full" and "cap": for
   * example, unary operators always pass protection down to their operand.
   */
  def analyse_theorem_javacard_short_arith_best (lem_names : List[String]) : Nothing =
    analyse_theorem_javacard_short_arith ("best", lem_names)
}
