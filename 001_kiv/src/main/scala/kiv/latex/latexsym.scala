/*
 * Renders expressions, symbols, types and procedures as LaTeX text, and proof trees as LaTeX
 * picture environments. Text rendering escapes characters through the _replist_ table in rep.
 * latex_term walks an expression recursively, passing an outer priority and a prefix/postfix flag
 * down so each level decides whether it needs parentheses. Tree rendering first lays the tree out
 * with painttree, using fixed parameters from init_params that get_init_size shrinks when the tree
 * is too large. It then emits \put commands for each node circle, each label and each edge, and
 * compute_line_vals splits edges into at most two segments whose slopes come from legal_list.
 */
package kiv.latex

import kiv.basic._
import kiv.communication.{TreeData, LineData, NodeData}
import kiv.expr._
import kiv.expr.FormulaPattern.{Neg, Con, Dis, Imp, Equiv, FunctionModification}
import kiv.gui.{PTParams, PTSupport, painttree}
import kiv.module.{Isproc, Isexpr, Exprorproc}
import kiv.printer.prettyprint
import kiv.prog.Proc
import kiv.proof._
import kiv.signature.globalsig
import kiv.util.{basicfuns, listfct, primitive, stringfuns}


object latexsym {

  // symbol translation
  val _replist_ = List(('%' , "\\%"),
			       ('#' , "\\#"),
			       ('_' , "\\_"),
			       ('$' , "\\$"),
			       ('&' , "\\&"),
			       ('{' , "\\{"),
			       ('}' , "\\}"),
			       ('\\' , "$\\backslash$"),
			       ('<' , "$<$"),
			       ('*' , "$*$"),
			       ('>' , "$>$"),
			       ('|' , "$|$"),
			       ('~' , "$\\tildesym$"),
			       ('^' , "$\\hatsym$"),
			       ('○' , "$\\circ$"),
			       ('□' , "$\\Box$"),
			       ('◇' , "$\\Diamond$"),
			       ('⊧' , "$\\models$"),
			       ('⊦' , "$\\vdash$"),
			       ('⟦' , "$\\Lsem$"),
			       ('⟧' , "$\\Rsem$"),
			       ('≤' , "$\\le$"),
			       ('≥' , "$\\ge$"),
			       ('⊆' , "$\\subseteq$"),
			       ('⊇' , "$\\supseteq$"),
			       ('⊂' , "$\\subset$"),
			       ('⊃' , "$\\supset$"),
			       ('←' , "$\\leftarrow$"),
			       ('→' , "$\\to$"),
			       ('↑' , "$\\uparrow$"),
			       ('↓' , "$\\downarrow$"),
			       ('↔' , "$\\leftrightarrow$"),
			       ('∋' , "$\\ni$"),
			       ('∀' , "$\\forall$"),
			       ('∃' , "$\\exists$"),
			       ('¬' , "$\\neg$"),
			       ('∪' , "$\\cup$"),
			       ('∩' , "$\\cap$"),
			       ('∧' , "$\\wedge$"),
			       ('∨' , "$\\vee$"),
			       ('⊤' , "$\\top$"),
			       ('⊥' , "$\\bot$"),
			       ('⇐' , "$\\Leftarrow$"),
			       ('⇒' , "$\\Rightarrow$"),
			       ('∫' , "$\\int$"),
			       ('∞' , "$\\infty$"),
			       ('∈' , "$\\in$"),
			       ('⌈' , "$\\lceil$"),
			       ('⌉' , "$\\rceil$"),
			       ('Δ' , "$\\Delta$"),
			       ('≡' , "$\\equiv$"),
			       ('Φ' , "$\\Phi$"),
			       ('Γ' , "$\\Gamma$"),
			       ('⌊' , "$\\lfloor$"),
			       ('⌋' , "$\\rfloor$"),
			       ('≪' , "$\\ll$"),
			       ('≫' , "$\\gg$"),
			       ('Λ' , "$\\Lambda$"),
			       ('⊓' , "$\\sqcap$"),
			       ('⊔' , "$\\sqcup$"),
			       ('Ω' , "$\\Omega$"),
			       ('Π' , "$\\Pi$"),
			       ('∥' , "$\\parallel$"),
			       ('△' , "$\\Delta$"),
			       ('Σ' , "$\\Sigma$"),
			       ('×' , "$\\times$"),
			       ('⦉' , "$\\langle\\!\\mid$"),
			       ('⊑' , "$\\sqsubseteq$"),
			       ('⊒' , "$\\sqsupseteq$"),
			       ('Ξ' , "$\\Xi$"),
			       ('Ψ' , "$\\Psi$"),
			       ('⇔' , "$\\Leftrightarrow$"),
			       ('〈' , "$\\langle$"),
			       ('≠' , "$\\neq$"),
			       ('〉' , "$\\rangle$"),
			       ('⊏' , "$\\sqsubset$"),
			       ('⊐' , "$\\sqsupset$"),
			       ('∅' , "$\\emptyset$"),
			       ('α' , "$\\alpha$"),
			       ('β' , "$\\beta$"),
			       ('χ' , "$\\chi$"),
			       ('δ' , "$\\delta$"),
			       ('ε' , "$\\varepsilon$"),
			       ('φ' , "$\\varphi$"),
			       ('γ' , "$\\gamma$"),
			       ('η' , "$\\eta$"),
			       ('ι' , "$\\iota$"),
			       ('●' , "$\\bullet$"),
			       ('κ' , "$\\kappa$"),
			       ('λ' , "$\\lambda$"),
			       ('μ' , "$\\mu$"),
			       ('ν' , "$\\nu$"),
			       ('ω' , "$\\omega$"),
			       ('π' , "$\\pi$"),
			       ('θ' , "$\\theta$"),
			       ('ρ' , "$\\rho$"),
			       ('σ' , "$\\sigma$"),
			       ('τ' , "$\\tau$"),
			       ('⦊' , "$\\rangle\\!\\mid$"),
			       ('⌜' , "$\\ulcorner$"),
			       ('⌝' , "$\\urcorner$"),
			       ('ξ' , "$\\xi$"),
			       ('ψ' , "$\\psi$"),
                   ('ζ' , "$\\zeta$"),
                   ('⊕'  , "$\\oplus$"),
                   ('⊖'  , "$\\ominus$"),
                   ('⊗'  , "$\\otimes$"),
                   ('⊘'  , "$\\odiv$"),
                   ('⊙'  , "$\\odot$"));

  /**
   * Lookup table from a symbol name to its LaTeX text, handed to orl by latex_symbol ahead of the
   * param-based rendering; it is declared empty.
   */
  val _symreplist_ : List[(String,String)] = List[(String,String)]();
  /**
   * Lookup table from an applied symbol's name to an xformat string over the rendered arguments,
   * handed to orl in latex_term's Ap case ahead of the generic rendering; it is declared empty.
   */
  val _termreplist_ : List[(String,String)] = List[(String,String)]();


   // Renders a whole tree with no extra node labels; the three-argument form adds, per node
   // number, a string printed after that number.
   def latex(tree:Tree,ginfos:List[Goalinfo]):String =
    latex_printtree(tree,ginfos,List())

  def latex(tree:Tree,ginfos:List[Goalinfo],nodes:List[(Int,String)]):String =
    latex_printtree(tree,ginfos,nodes)

  /**
   * Top-level rendering starts at priority 0 with the prefix/postfix flag off, so the outermost
   * expression gets no parentheses from its own priority.
   */
  def latex(x:Expr):String =
    latex_term(x,0,false)

  def latex(x:Symbol):String =
    latex_symbol(x,0)

  def latex(x:Symbol,y:Int):String =
    latex_symbol(x,y)

  /**
   * A plain string is wrapped as a Symbol and rendered with param 0, which means plain character
   * replacement through rep.
   */
  def latex(x:String):String =
    latex_symbol(Symbol(x),0)

  /**
   * Function types print as a parenthesised, comma-separated argument list, then \Imp, then the
   * target, recursing for nested types; argument sorts a and b with target c give (a, b \Imp c).
   */
  def latex(x:Type):String = x match {
    case Sort(sym) => latex_symbol(sym,0)
    case Funtype(typlist,target) =>
      "(" + prettyprint.xformat("~{~A~^, ~}",typlist.map(latex(_))) +
              " \\Imp " + latex(target) + ")"
  }

  def latex(x:Proc):String =
    latex_symbol(x.procsym,0)

  def latex(x:Exprorproc):String = x match {
    case Isexpr(e) => latex(e)
    case Isproc(p) => latex(p)
  }

  /**
   * Escapes a string for LaTeX by replacing each character that has an entry in _replist_ and
   * copying all other characters, with runs of unmatched characters copied as one substring.
   * Pieces are consed in reverse and reversed once at the end, so "a_b" collects "b", "\_", "a"
   * and yields a\_b.
   */
  def rep(str:String):String = {
	var res:List[String] = List()
    var offset = 0
    val len = str.length
	// offset marks the first character not yet copied; on a match the pending run str[offset,i)
	// goes in before the replacement and offset skips past the replaced character.
	for (i <- 0 until len) {
	  primitive.assocsndbag(str(i))(_replist_).foreach(s =>
           { if (offset<i) res = s :: str.substring(offset,i) :: res
             else res = s :: res
            offset = i+1 } )}
    // Copies the run after the last replaced character; without this step, text after the final
    // special character would be lost.
    if (offset<len)
      res = str.substring(offset) :: res

    return stringfuns.concat(res.reverse)
  }

  // After the _symreplist_ lookup, param picks the style: 1 for variables, whose trailing digits
  // become an index via latex_var; 2 for function and operator symbols via latex_fct; anything
  // else plain rep.
  def latex_symbol(sym:Symbol,param:Int):String = {
    val str = sym.name
    return basicfuns.orl(()=>listfct.assocsnd(str,_symreplist_),
      ()=> param match {
        case 1 => return latex_var(sym)
        case 2 => return latex_fct(sym)
        case _ => return rep(str) } )
  }

  def latex_fct(sym:Symbol):String = {
      val str = sym.name;
      // string_right_trim with "'" strips trailing quotes, so str_quotes_rest holds just those
      // quotes, e.g. "f''" splits into "f" and "''".
      val str_no_quotes = stringfuns.string_right_trim("'",str);
      val str_quotes_rest = str.substring(str_no_quotes.length());
      val both = (str_no_quotes, "");
      if (both._2.isEmpty)
        // Only the quote-free part goes through rep and the quotes are appended as they are, so
        // a_1' becomes a\_1'.
        return rep(both._1) + str_quotes_rest
      else if (both._1.length()==0)
        return ("\\_" + rep(both._2) + str_quotes_rest)
      else
        return ("$\\mbox{"+rep(both._1)+"}_{"+both._2+"}"+str_quotes_rest+"$");
  }

 /**
  * Escapes the name first, then splits off a trailing run of digits and prints it as an index with
  * the \Var macro, so x12 gives \Var{x}{12}. Names that are all digits, or have no trailing
  * digits, come back escaped but unsplit. Because the split follows rep, α1 gives
  * \Var{$\alpha$}{1}.
  */
 def latex_var(sym:Symbol):String = {
    val str =  rep(sym.name);
    val left_string = stringfuns.string_right_trim("0123456789",str);
    val right_string = str.substring(left_string.length());
    if (right_string=="" || left_string==""){
      return (str)}
    else
      return ("\\Var{"+left_string+"}{"+right_string+"}")
  }

 /**
  * Makes the same split as latex_var but returns the parts as (base, index). The split is kept
  * only when both parts are non-empty and one_a_z(base) holds, i.e. base has a character outside
  * a-z: X1 gives ("X","1"), while x1 gives ("x1",""), like every name that fails the test.
  */
 def latex_var1(sym:Symbol):(String,String) = {
    val str =  rep(sym.name);
    val left_string = stringfuns.string_right_trim("0123456789",str);
    val right_string = str.substring(left_string.length());
    (right_string,left_string) match {
      case (right,left) if (right != "" &&
              left != "" &&
              one_a_z(left)) => ((left,right))
      case _ => ((str,""))
    }
  }

 /**
  * Renders applications of bracket-shaped symbols, keyed by the first character of the name, which
  * is the closing bracket. The remaining characters become a subscript on the closing bracket, or
  * a plain prime when they are exactly one quote. Any other first character returns None, so
  * latex_term falls back to its prefix, postfix and infix rules. The name must be non-empty, and a
  * symbol whose argument count is not one needs at least two arguments.
  */
 def latex_outfixes(sym:Symbol,sub_trms:List[Expr],intprio:Int):Option[String] = {
    val fst_sym = sym.name.substring(0,1)
    val rest_sym = sym.name.substring(1)
    val hasrest = rest_sym!=""
    val reststring =
      if (hasrest)
	   if  (rest_sym=="'") "'" else ("_{"+rest_sym+"}")
      else ""
    val (openbrlatex, closebrlatex) = fst_sym match {
      case "}" => ("\\{" , if (hasrest)
		                     "$\\mbox{\\}}"+reststring+"$"
		                   else "\\}")
      case "]" => ("[" , if (hasrest)
		                     "$]"+reststring+"$"
		                  else "]")
      case "⌉" => ("$\\lceil$", "$\\rceil"+reststring+"$")
      case "⌋" => ("$\\lfloor$", "$\\rfloor"+reststring+"$")
	  case "⌝" => ("$\\ulcorner$", "$\\urcorner"+reststring+"$")
	  case "⟩" => ("$\\langle$", "$\\rangle"+reststring+"$")
	  case "⟧" => ("{\\Lsem}",
                   if (hasrest)"$\\Rsem"+reststring+"$" else "{\\Rsem}")
	  case "⦊" => ("$\\langle\\!\\mid$", "$\\mid\\!\\rangle"+reststring+"$")
      case _ => return None
	}
    val subltrms = sub_trms.map(latex_term(_,intprio,false))
    // Layout by argument count and priority: one argument is enclosed, e.g. ⌈x⌉. With priority 1
    // the first two arguments are enclosed, separated by a comma; with -1 the first is enclosed
    // and the second follows. Otherwise the first argument precedes the brackets around the rest,
    // so ] applied to a and i prints a[i].
    sub_trms.length match {
      case 1 => Some(openbrlatex + subltrms.head + closebrlatex)
      case _ if intprio==1 =>
        Some(openbrlatex + subltrms(0)
	         + ", " + subltrms(1) + closebrlatex)
      case _ if intprio==(-1) =>
        Some(openbrlatex + subltrms(0) + closebrlatex + subltrms(1))
      case _ =>
        Some(subltrms(0) + openbrlatex +
	          prettyprint.xformat("~{~A~^, ~}",subltrms.tail) + closebrlatex) }
 }

  // Strips trailing ASCII letters by scanning left from the end; the scan stops at index 1 at the
  // latest, and substring(0,ix) also drops the character where it stopped, so "ab1cd" gives "ab".
  // The string must be non-empty, since otherwise ix starts at -1 and substring rejects it.
  def prune_right_a_z(str:String):String = {
    var ix = str.length-1
    while (ix>0  &&
            (('a'<=str(ix) && str(ix)<='z') ||
             ('A'<=str(ix) && str(ix)<='Z'))) ix = ix-1;
    return str.substring(0,ix)
  }

  // Mirrors prune_right_a_z but skips trailing characters that are not ASCII letters or digits,
  // under the same stopping and non-empty rules, so "ab1)]" gives "ab".
  def prune_right_special(str:String):String = {
    var ix = str.length-1
    while (ix>0  &&
      ! ( ('a'<=str(ix) && str(ix)<='z') ||
          ('A'<=str(ix) && str(ix)<='Z') ||
          ('0'<=str(ix) && str(ix)<='9'))) ix = ix-1;
    return str.substring(0,ix)
  }

  // True when some character lies outside 'a' to 'z', and false for the empty string: "aB" is
  // true, "ab" false.
  def one_a_z(str:String) = {
    str.exists(c =>
    {
      val b='a'>c || c>'z'
      b
    })}

  // True when every character lies outside 'a' to 'z', which includes the empty string: "B1" is
  // true, "aB" false.
  def only_a_z(str:String) =
    str.forall(c =>
    {
      val b='a'>c || c>'z'
      b
    })

 /**
  * Makes the same test as only_a_z, written with the bounds swapped.
  */
 def only_special(str:String) =
    str.forall(c =>
    {
      val b=(c<'a' || 'z'<c)
      b})

  // special treatment for symbols of the form X_
  def char_as_special(str:String) =  str.length()==2 && str(1)=='_'

  // does the string start with a delimiter?
  def delimiter_start(str:String):Boolean =
    str != "" && List('(','.').contains(str(0))


  // True when the last character is ')'; this lets a postfix operator follow a parenthesised
  // operand without a space.
  def delimiter_end(str:String):Boolean =
    str != "" && str(str.length()-1)==')'


  // Argument-count and priority patterns for latex_term: one argument with priority -1 prints as
  // prefix, one argument with 1 as postfix, and two arguments with any non-zero priority as infix;
  // everything else prints as a call.
  def prefixp(subtrms:List[Expr], prioint:Int) = {
	(subtrms.length)==1 && prioint == (-1)}

  def postfixp(subtrms:List[Expr], prioint:Int) = {
	(subtrms.length)==1 && prioint == 1}

  def infixp(subtrms:List[Expr], prioint:Int) =
	(subtrms.length)==2 && prioint != 0

  // outer_prio is the priority slot of the enclosing operator and is negative for a left infix
  // operand. pre_post_fix is set when the expression is the operand of a prefix or postfix
  // operator, which forces parentheses around binary forms. Variables and metavariables render
  // with param 1, operators with param 2.
  def latex_term(term:Expr, outer_prio:Int, pre_post_fix:Boolean):String = {
    val sublatex_term = term match {
      case Xov(sym, _, _) =>
        latex_symbol(sym,1)
      case Op(sym,_,_,_) =>
        latex_symbol(sym,2)
      case POp(sym,_,_,_,_) =>
        latex_symbol(sym,2)
      case Xmv(sym,_,_,_) =>
        latex_symbol(sym,1)
      case Termmv(sym,_,_,_) =>
        latex_symbol(sym,1)
      case Exprmv(sym,_) =>
        latex_symbol(sym,1)
      case Lambda(varl,expr) =>
        // A lambda gets parentheses whenever it sits anywhere other than priority 0 outside
        // prefix/postfix.
        val needbs = pre_post_fix || outer_prio != 0
        prettyprint.xformat((if (needbs) "($\\lambda$ ~{~A~^, ~}. ~A)" else
                            "$\\lambda$ ~{~A~^, ~}. ~A"),
		    varl.varlist1.map((x:Xov) =>latex_symbol(x.xovsym,1)),
              latex_term(expr,0,false))
	  // String and char literals get LaTeX quote ligatures, and their content is inserted without
	  // rep.
	  case Numstring(str,typ) if typ==globalsig.string_sort  =>
	    "``" + str + "''"  // Latex style quote
      case Numstring(str:String,typ) if typ==globalsig.char_sort  =>
        "`" + str + "'"  // Latex style quote
      case Numint(num, _) => num.toString
      case Numexpr(num:Expr) =>
        "(* " + latex_term(num,0,false)+ ")"
      case Prime(trm:Expr) =>
        latex_term(trm,0,false) + "'"
      case Dprime(trm:Expr) =>
        latex_term(trm,0,false) + "''"
	  case Laststep => "{\\bf\\ last}"
      // Quantifier bodies render at priority 0, and the quantifier itself is never parenthesised
      // here.
      case All(varl,fma:Expr) =>
        "\\All " + prettyprint.xformat("~{~A~^, ~}",varl.varlist1) + ". " +
           latex_term(fma,0,false)
      case Ex(varl,fma:Expr) =>
        "\\Ex " + prettyprint.xformat("~{~A~^, ~}",varl.varlist1) + ". " +
              latex_term(fma,0,false)
      // Passing -1 with the flag set parenthesises binary connectives under the negation, as in
      // \Not (a \And b), while a negated atom stays bare.
      case Neg(fma:Expr) =>
        "\\Not " + latex_term(fma,-1,true)
      case Con(fma1,fma2) =>
        // Conjunction binds tightest of the connectives (4; disjunction 3; implication and
        // equivalence 2). Both operands get +4, so a nested conjunction on either side stays bare,
        // while a disjunction inside gets parentheses because 3 < 4.
        val fprio = 4
        val needbs = pre_post_fix || fprio<outer_prio.abs || (-fprio)==outer_prio
        val res =
	      latex_term(fma1,fprio,false) + " \\And " +
          latex_term(fma2,fprio,false )
       if (needbs) "(" + res + ")" else res
      case Dis(fma1,fma2) =>
        val fprio = 3
        val needbs = pre_post_fix || fprio<outer_prio.abs || (-fprio)==outer_prio
        val res =
	      latex_term(fma1,fprio,false) + " \\Or " +
          latex_term(fma2,fprio,false )
        if (needbs) "(" + res + ")" else res
      case Imp(fma1,fma2) =>
          val fprio = 2
	      // Beyond the common rule, an implication is parenthesised under the postfix slot 1 and
	      // whenever the outer priority equals 2. So an implication nested in another implication
	      // or in an equivalence is bracketed on either side.
	      val needbs =  pre_post_fix || fprio<outer_prio.abs || (-fprio)==outer_prio || (outer_prio==1 || fprio==outer_prio )
          val res =
	        latex_term(fma1,fprio,false )+ " \\Imp " +
            latex_term(fma2,fprio,false)
        if (needbs) "(" + res + ")" else res
      case Equiv(fma1,fma2) =>
        val fprio = 2
        // Equivalence adds only the equal-priority case, so an equivalence directly inside an
        // implication or equivalence is bracketed.
        val needbs = pre_post_fix || fprio<outer_prio.abs || (-fprio)==outer_prio  || fprio==outer_prio
        val res =
	      latex_term(fma1,fprio,false) + " \\Equiv " +
          latex_term(fma2,fprio,false )
       if (needbs) "(" + res + ")" else res
      // Function modification prints as f(a, b; v), with all parts at priority 0.
      case FunctionModification(fc,args,value) =>
        prettyprint.xformat(
          "~A(~{~A~^, ~}; ~A)",
          (latex_term(fc,0,false)),
          (args.map(latex_term(_,0,false))),
          (latex_term(value,0,false)))
      case Ap(fct,termlist) =>
        // Applications of anything other than an operator, a variable or a metavariable print as
        // (f)(args).
        if (!(fct.anyopp || fct.xovp ||
              fct.termmvp || fct.exprmvp ||
              fct.xmvp))
          "(" + latex_term(fct,0,false) + ")" +
            prettyprint.xformat("(~{~A~^, ~})",termlist.map(latex_term(_,0,false)))
        else {
          val fctsym = (fct match {
            case Xov(s,_,_) => s; case Op(s,_,_,_) => s; case POp(s,_,_,_,_) => s;
            case Xmv(s,_,_,_) => s; case Termmv(s,_,_,_) => s; case Exprmv(s,_) => s;
            case _ => throw new Brancherror() })
          // Only operators carry a priority; applied variables and metavariables use 0, which
          // leads to call-style f(a, b) unless the symbol is an outfix.
          val fprio = if (fct.anyopp) fct.prioint
	          else 0
          basicfuns.orl(() => {
                           val formatstr =
                           listfct.assocsnd(fctsym.name,_termreplist_)
                           prettyprint.xformat(formatstr,			   (termlist.map(latex_term(_,fprio,false))))},
           ()  => {
             val lfct = latex_symbol(fctsym,2)
			 // If-then-else prints as c $\supset$ a; b from its three arguments, parenthesised
			 // unless it sits at priority 0 outside prefix/postfix.
			 if (fct==globalsig.ite_op) {
			   val needbs =  pre_post_fix || outer_prio != 0
			   val res =
			     latex_term(termlist(0),fprio,false) + " $\\supset$ "+
                  latex_term(termlist(1),fprio,false) +
                  "; "+ latex_term(termlist(2),fprio,false)
               if (needbs) "(" + res + ")" else res
              } else {
               val optoutfixprint = latex_outfixes(fctsym,termlist,fprio)
               if (optoutfixprint!=None) return optoutfixprint.get
               else
	             if (prefixp(termlist,fprio)) {
                   // The operand is rendered with the flag set, so compound operands get
                   // parentheses. The prefix application itself is bracketed only when it is in
                   // turn the operand of a postfix operator (outer 1 with the flag).
                   val sultrm = latex_term(termlist.head,fprio,true)
		           val needbs = pre_post_fix && outer_prio == 1
                   val space  =
		             // No space follows the operator when the operand starts with '(' or '.',
		             // giving f(x) rather than f (x).
		             if (delimiter_start(sultrm))"" else " "
                   val res = lfct+space+sultrm
                   if (needbs) "(" + res + ")" else res
                 }
                 else if (postfixp(termlist,fprio)) {
                   val sultrm = latex_term(termlist.head,fprio,true)
	               // A space separates operand and operator unless the operand ends with ')' or
	               // the operator starts with '(' or '.'.
	               val space =
		              if (!delimiter_end(sultrm) &&
                          !delimiter_start(lfct)) " "
                      else ""
                      sultrm+space+lfct
                 }
                 else if (infixp(termlist,fprio)) {
                  // The left operand gets -|p| and the right +|p|, so the rule below brackets a
                  // same-priority infix on one side only, chosen by the sign of the operator's
                  // priority. With p = 5, a left-nested a - b inside - prints (a - b) - c and a
                  // right-nested one prints a - b - c; with p = -5 it is the reverse.
                  val sultrm1 = latex_term(termlist(0), -(fprio.abs),false)
                  val sultrm2 = latex_term(termlist(1), fprio.abs,false)
	              val needbs =  pre_post_fix || fprio.abs<outer_prio.abs || (-fprio)==outer_prio
                  val res = sultrm1+" "+lfct+" "+
 			               sultrm2
                  if (needbs) "(" + res + ")" else res
                }
                else
                   // Anything else, including argument counts not matched above, prints as a call
                   // with comma-separated arguments at the operator's priority.
                   lfct+"(" + prettyprint.xformat("~{~A~^, ~}",termlist.map(latex_term(_,fprio,false))) + ")"
             }
           })}
      // Expression forms without a case here print as an ellipsis.
      case _  =>
                "\\ldots"
    }
    sublatex_term
  }

 /**
  * Directions allowed for picture-mode \line, built once: coprime (dx, dy) with dx in 1..6 and dy
  * in 0..6, ordered from steepest to flattest.
  */
 val legal_list = create_legal_list(6,6)

  // The global _show_local_simprules_ flag is forced on during painting and restored afterwards,
  // so other painttree users keep their own setting. get_init_size runs after paint_the_tree and
  // may shrink node width, node height and line width in params before paint_maptree uses them.
  def latex_printtree(tree:Tree,ginfos:List[Goalinfo], nodes:List[(Int,String)]):String = {
    val params = init_params();
    val sls = painttree._show_local_simprules_;
    painttree._show_local_simprules_ = true;
    val tree_nodes = painttree.paint_the_tree(tree,params,ginfos,null,null,false,0,true);
    val (wi,hei) = get_init_size(params);
    val treedata =
    painttree.paint_maptree(tree_nodes,0,
                            (wi,hei,0,0),params,
                            PTSupport.default_support,"",true,1,
                            false,false,tree,List(),0);
    painttree._show_local_simprules_ = sls;
    latex_treedata(treedata,nodes,params)
  }

  // Emits one picture environment sized by the laid-out tree, with node circles and labels first
  // and edge lines after them. A line width below 5 selects \thinlines, any other \thicklines.
  def latex_treedata(treedata:TreeData,nodes:List[(Int,String)],params:PTParams):String = {
      val lw = params.linewidth;
      val lw2 = lw/2;
      val nw = params.nodewidth;
      val nw2 = nw/2;
      val nw4 = nw/4;
      val nd = treedata.nodelist;
      val li = treedata.linelist;
      val buf = new StringBuilder("\\begin{picture}(");
      buf.append(treedata.width);
      buf.append(",");
      buf.append(treedata.height);
      buf.append(")\n");
      buf.append(if (treedata.linewidth<5) "\\thinlines\n\n" else "\\thicklines\n\n");
      nd.foreach(latex_node(_,buf,nodes,nw,nw2));
      li.foreach(latex_line(_,buf));
      buf.append("\\end{picture}\n")
      buf.toString
    }

  /** latex-print a line
   */
  def latex_line(ld:LineData,buf:StringBuilder) {
    val (x,y,xx,yy) = (ld.src_x,ld.src_y,ld.trg_x,ld.trg_y);
    // An edge becomes one segment, or two when it is steeper than every legal direction; the
    // second segment is drawn only in that case.
    val li = compute_line_vals(x,y,xx,yy);
    val (from_x,from_y,to_x,to_y,dist) = li.head;
    latex_line_h(from_x,from_y,to_x,to_y,dist,buf);
    if (li.length==2) {
      val (from_x,from_y,to_x,to_y,dist) = li.tail.head;
      latex_line_h(from_x,from_y,to_x,to_y,dist,buf);
    }
  }

  // Writes \put(x,y){\line(dx,dy){len}}; in picture mode len is the horizontal extent for sloped
  // lines and the vertical extent for vertical ones.
  def latex_line_h(from_x:Int,from_y:Int,to_x:Int,to_y:Int,dist:Int,buf:StringBuilder) {
    buf.append("\\put(");
    buf.append(from_x);
    buf.append(",");
    buf.append(from_y);
    buf.append("){\\line(");
    buf.append(to_x);
    buf.append(",");
    buf.append(to_y);
    buf.append("){");
    buf.append(dist);
    buf.append("}}\n");
  }

  /** compute the line segments (start, direction and length) that
   * approximate the line between the given points
   */
  def compute_line_vals(from_x:Int,from_y:Int,to_x:Int,to_y:Int):List[(Int,Int,Int,Int,Int)] = {
    // Vertical and horizontal edges need a single unit direction, with the length measured along
    // that axis.
    if (from_x==to_x)
      return List((from_x,from_y,0,if (from_y<=to_y) 1 else -1,(to_y-from_y).abs))
    if (from_y==to_y)
      return List((from_x,from_y,if (from_x<=to_x) 1 else -1,0,(to_x-from_x).abs))
    val xdir = if (from_x<to_x) 1 else -1;
    val ydir = if (from_y<to_y) 1 else -1;
    val x = (to_x-from_x).abs;
    val y = (to_y-from_y).abs;
    val diff = (y.toDouble / x.toDouble);
    // Picks the steepest legal slope not exceeding |dy|/|dx|; the search always succeeds because
    // (1, 0, 0.0) is in legal_list and the ratio is non-negative.
    val (xxdir,yydir,zzdir) = legal_list.find(p => (p._3<=diff)).get;
    // dist is the vertical shortfall left after running the chosen slope for x units, plus one.
    // From (0,0) to (10,70) the ratio is 7 and the steepest legal slope is (1,6), so the sloped
    // segment ends at y 60 and dist is |70 - 60| + 1 = 11.
    var dist = math.round((y-x*zzdir).abs+1).toInt;
    if (dist<=1)
      List((from_x,from_y,xdir*xxdir,ydir*yydir,x))
    else
      // The remaining rise is drawn as a vertical segment at the target x; in the example it
      // starts at (10, 61) and runs 11 upward.
      List((from_x,from_y,xdir*xxdir,ydir*yydir,x),
           (to_x,math.round(zzdir*ydir*x+from_y+1).toInt,0,ydir,dist))
  }

  // Euclid's algorithm, returning the absolute value; gcd(i, 0) is |i|, so in create_legal_list a
  // zero dy survives only with dx 1.
  def gcd(a:Int,b:Int):Int = {
    var x = a;
    var y = b;
    while (y != 0) {
      var t = y;
      y = x % y;
      x = t
    }
    x.abs
  }

  /** create the list of coprime pairs (i,j) with their ratio j/i,
   * sorted by decreasing ratio.
   */
  def create_legal_list(x:Int,y:Int):List[(Int,Int,Double)] = {
    var li:List[(Int,Int,Double)] = List();
    for (i <- 1.to(x))
      for (j <- 0.to(y))
        // gcd <= 1 keeps only reduced pairs, so each slope appears once and the ratios are all
        // distinct.
        if (gcd(i,j)<=1)
          li = (i,j,j.toDouble/i.toDouble)::li;
    // Sorting by descending ratio puts (1,6,6.0), (1,5,5.0), (1,4,4.0), (1,3,3.0), (2,5,2.5)
    // first, which is the order compute_line_vals relies on.
    li.sortWith((p:(Int,Int,Double),q:(Int,Int,Double)) => p._3 > q._3);
  }

  /** latex-print a node
   */
  def latex_node(nd:NodeData,buf:StringBuilder,nodes:List[(Int,String)],nw:Int,nw2:Int) {
    val no = nd.seqno;
    // Nodes whose typ is not 'c' are drawn as filled circles (\circle*); nodes with 'c' are drawn
    // as outlines.
    val closed = nd.typ!='c';
    val (x,y,w) = (nd.x,nd.y,nd.w);
    buf.append("\\put(");
    buf.append(x);
    buf.append(",");
    buf.append(y);
    buf.append("){\\circle");
    if (closed)
      buf.append("*");
    buf.append("{");
    buf.append(w);
    buf.append("}}\n");
    // The label is the sequence number followed by the string paired with it in nodes; the empty
    // string is given to orl as the alternative.
    val text = no.toString+basicfuns.orl(() => listfct.assocsnd[Int,String](no,nodes),
                                 ()=> "");
    buf.append("\\put(");
    // The label sits to the right of the circle and half a node width lower, using nw2 from
    // params.
    buf.append(x+1+nw2);
    buf.append(",");
    buf.append(y-nw2);
    buf.append("){");
    buf.append(textsize(no,nw));
    buf.append(text);
    buf.append("}\n");
  }

  // Font size shrinks for narrow nodes and for three-digit numbers. Width 9 with number 120 gives
  // \scriptsize, widths 10 to 12 keep the normal size for numbers up to 99, and from width 13 on
  // the size is never changed.
  def textsize(no:Int,nodewidth:Int):String = {
    if (nodewidth<7) "\\tiny "
    else if (nodewidth==7) if (no>99) "\\tiny " else "\\scriptsize "
    else if (nodewidth==8) if (no>99) "\\tiny " else "\\footnotesize "
    else if (nodewidth==9) if (no> 99) "\\scriptsize " else "\\small "
    else if (nodewidth<13) if (no > 99) "\\footnotesize " else ""
    else ""
  }

  // Fixed layout for every exported tree: 10-unit nodes, gaps of 20 and 15 units, and a 500 by 800
  // size cap that get_init_size checks against.
  def init_params():PTParams = {
    val params = new PTParams(false,false,true,true);
    params.nodewidth = 10;
    params.nodeheight = 10;
    params.distwidth = 20;
    params.distheight = 15;
    params.maxwinwidth = 500;
    params.maxwinheight = 800;
    params.windowwidth = 435;
    params.windowheight = 645;
    params.linewidth = 5
    params
  }

  // Each of x columns takes a node plus a gap, with one more gap at the edge; with the defaults, 3
  // columns give 3 * (10 + 20) + 20 = 110.
  def compute_winwidth(x:Int,nodewidth:Int,distwidth:Int):Int =
    (x*((nodewidth)+(distwidth)))+(distwidth);

  // Rows follow the same rule; with the defaults, 4 rows give 4 * (10 + 15) + 15 = 115.
  def compute_winheight(y:Int,nodeheight:Int,distheight:Int):Int =
    (y*((nodeheight)+(distheight)))+(distheight);

 /** computes the initial size of the window, scaling the node sizes
   * down if the window would be too large
   */
  def get_init_size(params:PTParams):(Int,Int) = {
    // If both sizes fit, they are kept. Otherwise node sizes and line width are scaled by the
    // tighter of the two ratios, but only when that ratio is at least 0.7; below that, params is
    // marked not saveable and the unscaled size is returned.
    val wi = compute_winwidth(params.relx,params.nodewidth,params.distwidth);
    val he = compute_winheight(params.rely,params.nodeheight,params.distheight);
    val maxwi = params.maxwinwidth; val maxhe = params.maxwinheight;val minscale = 0.7;
    if (wi <= maxwi && he <= maxhe) {
      (wi,he)
    } else {
      val wifac = if (maxwi<wi) maxwi.toDouble / wi else 1.0;
      val hefac = if (maxhe<he) maxhe.toDouble / he else 1.0;
      val fac = wifac min hefac;
      // Gaps are not scaled, so the size shrinks less than the factor. A width of 650 (21 columns)
      // gives a factor of 500/650 ≈ 0.77, a node width of 7 after truncation, and a recomputed
      // width of 21 * (7 + 20) + 20 = 587.
      if (fac>=minscale){  // do scaling
        params.nodewidth = (fac*(params.nodewidth)).toInt;
        params.nodeheight = (fac*params.nodeheight).toInt;
        params.linewidth = (fac*params.linewidth).toInt;
        (compute_winwidth(params.relx,params.nodewidth,params.distwidth),
         compute_winheight(params.rely,params.nodeheight,params.distheight))
      } else {
        params.saveable = false; // scaling too bad
        (wi,he)
      }
    }
  }

}
