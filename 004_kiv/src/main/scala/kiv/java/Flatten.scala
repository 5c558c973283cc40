/*
 * Rewrites a Java statement inside a program formula so that nested sub-expressions are first
 * evaluated into fresh local variables. For every expression kind, the Jkexpression methods come
 * in pairs: a flatten method lists the sub-expressions to pull out, each with the type its
 * temporary should get, and the matching subst method rebuilds the expression from replacements
 * given in exactly that order. The flatten object splits that list at the first name conflict and
 * registers the "jflatten one" rule. FlattenExpr uses both to decide whether the rule applies to a
 * formula and to build the new sequence of Java units.
 */
package kiv.java

import kiv.expr.{Expr, Xov}
import kiv.java.JavaConstrs._
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.printer.prettyprint
import kiv.prog.progfct
import kiv.prog.progconstrs.mkjavaunit
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.rule.{Rulearg, Rulerestarg, Testresult}
import kiv.util.{basicfuns, primitive}

/**
 * Operations added to Jkexpression. Each subst method consumes its argument list in the order its
 * flatten counterpart produced it, so a change to one side needs the same change to the other.
 */
trait FlattenJkexpression { this: Jkexpression =>

  /**
   * One-level rebuild: sus supplies the new direct children, in order (sus.head, sus(1), sus(2)).
   * Leaves, object-creation expressions and unaffected assignments come back unchanged. Some cases
   * read fewer entries than they have children.
   */
  def subst_subjexprs(sus: List[Jkexpression]): Jkexpression =
    this match {
      case Jkliteralexpr(s,typ) => this
      // The result is the rebuilt inner expression, so the parentheses are dropped from the tree.
      case jkparen @ Jkparenthesizedexpr(ce,ptyp) => ce.subst_subjexprs(sus)
      case Jkunaryexpr(op,ce,typ) => mkjkunaryexpr(op,sus.head,typ)
      case incdec @ Jkincdecexpr(op,ce,typ) =>
       // An increment or decrement is rewritten only when its target is a field or array access;
       // the access's own sub-expressions are replaced, and the access itself stays in place.
       if(!ce.jksifieldaccessp && !ce.jkfieldaccessp && !ce.jkarrayaccessp) this
       else mkjkincdecexpr(op,ce.subst_subjexprs(sus),typ) 
      case Jkprimcast(jkcasttype,ce,typ) => mkjkprimcast(jkcasttype,sus.head,typ)
      case Jkrefcast(jkcasttype,ce,typ) => mkjkrefcast(jkcasttype,sus.head,typ)
      case Jkinstanceexpr(jkexpr,jkclasstype,typ) => mkjkinstanceexpr(sus.head,jkclasstype,typ)
      // Only the condition is replaced; both branches are kept as they are.
      case Jkcondexpr(jkexpr1,jkexpr2, jkexpr3,typ) => mkjkcondexpr(sus.head,jkexpr2,jkexpr3,typ)
      case Jkcondbinexpr(jkexpr1,op, jkexpr2,typ) => mkjkcondbinexpr(sus.head,op,jkexpr2,typ)
      // Both operands are replaced: sus.head becomes the left operand and sus(1) the right.
      case Jkbinaryexpr(jkexpr1,op, jkexpr2,typ) => mkjkbinaryexpr(sus.head,op,sus(1),typ) // left assoc
      case Jkexbinexpr(jkexpr1,op, jkexpr2,typ) => mkjkexbinexpr(sus.head,op,sus(1),typ); // left assoc
      case locacc @ Jklocvaraccess(var1,typ) => this
      case sfacc @ Jksfieldaccess(fs,typ) => this
      case sifacc @ Jksifieldaccess(ce,fs,typ) => mkjksifieldaccess(sus.head,fs,typ)
      case qualthis @ Jkqualifiedthis(ct,tv,ty) => this
      case facc @ Jkfieldaccess(ce,fs,typ) => mkjkfieldaccess(sus.head,fs,typ)
      case Jkarrayaccess(jkexpr1,jkexpr2,typ) => mkjkarrayaccess(sus.head,sus(1),typ)
      case lvass @ Jklocvarassign(var1,ce,typ) => 
        // For a chained assignment such as x = (y = e), the inner assignment becomes sus.head.
        // Otherwise the call recurses into the right-hand side. The rebuilt node uses this node's
        // jkxov rather than the matched var1.
        if(!ce.jklocvarassignp) mkjklocvarassign(jkxov,ce.subst_subjexprs(sus),typ)
        else mkjklocvarassign(jkxov,sus.head,typ)
      case Jksfieldassign(fs,ce,typ) => mkjksfieldassign(fs,sus.head,typ)
      case Jksifieldassign(jkexpr1,fs,jkexpr3,typ) => mkjksifieldassign(sus.head,fs,sus(1),typ)
      case Jkfieldassign(jkexpr1,fs,jkexpr3,typ) => mkjkfieldassign(sus.head,fs,sus(1),typ)
      case Jkarrayassign(jkexpr1,jkexpr2,jkexpr3,typ) => mkjkarrayassign(sus.head,sus(1),sus(2),typ)      
      case jkcompass @ Jkcompassign(jkexpr1,op, jkexpr2,typ) =>
       // As with increment and decrement, a compound assignment to a plain variable is left alone.
       // Only a field or array target has its parts replaced, and the right-hand side is kept.
       if(!jkexpr1.jksifieldaccessp && !jkexpr1.jkfieldaccessp && !jkexpr1.jkarrayaccessp) this
       else mkjkcompassign(jkexpr1.subst_subjexprs(sus),op,jkexpr2,typ)
      // Object creations of every form are returned unchanged, so their constructor arguments are
      // never substituted here.
      case jknewexpr @ Jknewexpr(jkclasstype,jkexprs,jkconstrtype,typ) => this 
      case jknewexpr @ Jkqualifiednewexpr(jkexpr1,jkclasstype,jkexprs,jkconstrtype,typ) => this 
      case jknewexpr @ Jkanonnewexpr(jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => this
      case jknewexpr @ Jkqualifiedanonnewexpr(jkexpr1,jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => this
      case jknewexpr @ Jklocalnewexpr(iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => this 
      case jknewexpr @ Jkqualifiedlocalnewexpr(jkexpr1,iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => this  
      // For a new array, the whole of sus becomes the list of dimension expressions.
      case jknewexpr @Jknewarrayexpr(jkclasstype,jkexprs,dims,typ) => mkjknewarrayexpr(jkclasstype, sus, dims, typ) 
      case jknewexpr @Jkvarinitarray(jkexprs,typ) => mkjkvarinitarray(sus,typ)
      // sus.head is the callee expression and sus.tail the arguments, matching the list built by
      // flatres and flatargs.
      case Jkconstrcall(jkexpr,rest, explts, locals,typ) => mkjkconstrcall(sus.head,rest,sus.tail,locals, typ)
      case Jkqualifiedconstrcall(jkqualexpr,jks,qualifier,ctype, args2, explts,locals,rest2,typ) =>
            mkjkqualifiedconstrcall(sus.head,sus(1),qualifier,ctype,args2,explts,locals,rest2,typ)
      // For a method call, sus.head is the qualifier and the remaining entries are the arguments,
      // in order.
      case jknewexpr @ Jkmethodcall(qcexpr,cn,imode,jkexprs,etypes,typ) => mkjkmethodcall(sus.head,cn,imode,sus.tail,etypes,typ)
    }
  
  /** Returning components for subexpression flattening. */
  
  def flatten_subjexprsandbox_cont : List[(Jkexpression,Jktype)] =
    // Walks through parentheses, unary operators, primitive casts and binary operators, and
    // returns the leaves left to right, each paired with its own type. Operands are unboxed first
    // where needed. For (a + b) * c the result is [a, b, c] when no unboxing applies.
    this match {
        case jkparen @ Jkparenthesizedexpr(ce,ptyp) => ce.flatten_subjexprsandbox_cont
        case Jkunaryexpr(op,ce,typ) => (autoboxing.unbox(ce)).flatten_subjexprsandbox_cont
        case Jkprimcast(jkcasttype,ce,typ) => (autoboxing.unbox(ce)).flatten_subjexprsandbox_cont
        case Jkbinaryexpr(jkexpr1,op,jkexpr2,typ) => 
                                                  // When binary_unboxing_needed holds, both operands
                                                  // are wrapped in unbox before the descent, so the
                                                  // listed leaves are the unboxed forms.
                                                  if (autoboxing.binary_unboxing_needed(this))
                                                 (autoboxing.unbox(jkexpr1)).flatten_subjexprsandbox_cont ::: (autoboxing.unbox(jkexpr2)).flatten_subjexprsandbox_cont //left assoc
                                                else
                                                    jkexpr1.flatten_subjexprsandbox_cont ::: jkexpr2.flatten_subjexprsandbox_cont     
        // Any other expression is a leaf and stands for itself with its own type.
        case _ => List((this,this.jktype)) 
    }
  
  /**
   * Pairs the expression with its own type, meaning it is lifted without conversion.
   */
  def flatres : (Jkexpression, Jktype) = (this, this.jktype)
  
    // returns list of subjexprs where each listelem = (subexp, autobox-type)
  def flatten_subjexprsandbox : List[(Jkexpression,Jktype)] = 
    // Lists the sub-expressions to lift from one expression, each with the type its temporary must
    // have, applying unboxing and autoboxing conversions to the listed expressions. Literals,
    // variables, static fields and qualified this yield Nil.
    this match {
        case jkparen @ Jkparenthesizedexpr(ce,ptyp) => ce.flatten_subjexprsandbox
        case Jkliteralexpr(s,typ) => Nil
        case Jkunaryexpr(op,ce,typ) => (autoboxing.unbox(ce)).flatten_subjexprsandbox_cont
        // For x.f++, only the object x is lifted. For a[i]++, a is lifted and i is lifted unboxed
        // as int. The target access itself stays in place.
        case incdec @ Jkincdecexpr(op,ce,typ) => ce match {
          case fa @ Jkfieldaccess(ce,field,ty) => List(ce.flatres)
          case sif @ Jksifieldaccess(ce,field,ty) => List(ce.flatres)
          // The array index is unboxed and typed int, so a boxed index reaches its temporary as a
          // primitive.
          case aa @ Jkarrayaccess(ce1,ce2,ty) => List(ce1.flatres, (autoboxing.unbox(ce2),jk.int_jktype))
          case _ => Nil}
        case Jkprimcast(jkcasttype,ce,typ) => (autoboxing.unbox(ce)).flatten_subjexprsandbox_cont 
        case Jkrefcast(jkcasttype,ce,typ) => List((ce,jk.jkobject_type))
        case Jkinstanceexpr(jkexpr,jkclasstype,typ) => List(jkexpr.flatres)
        // Only the unboxed condition is lifted, typed boolean; the branches stay in the
        // expression.
        case Jkcondexpr(jkexpr1,jkexpr2,jkexpr3,typ) => List((autoboxing.unbox(jkexpr1),jk.boolean_jktype))
        case Jkcondbinexpr(jkexpr1,op,jkexpr2,typ) => List((autoboxing.unbox(jkexpr1),jk.boolean_jktype))
        case Jkbinaryexpr(jkexpr1,op,jkexpr2,typ) => 
                                                // When is_reference_equality holds, both operands
                                                // are lifted as objects without unboxing. This way
                                                // the comparison stays between references.
                                                if (is_reference_equality)
                                                     List((jkexpr1,jk.object_jktype),(jkexpr2,jk.object_jktype))
                                                  else if (autoboxing.binary_unboxing_needed(this))
                                                 (autoboxing.unbox(jkexpr1)).flatten_subjexprsandbox_cont ::: (autoboxing.unbox(jkexpr2)).flatten_subjexprsandbox_cont //left assoc
                                                else
                                                    jkexpr1.flatten_subjexprsandbox_cont ::: jkexpr2.flatten_subjexprsandbox_cont     
        case Jkexbinexpr(jkexpr1,op, jkexpr2,typ) => List((autoboxing.unbox(jkexpr1),typ),(autoboxing.unbox(jkexpr2),typ))
        case Jklocvaraccess(var1,typ) => Nil
        case Jksfieldaccess(fs,typ) => Nil
        case Jksifieldaccess(ce,fs,ty) => List(ce.flatres)
        case Jkqualifiedthis(ct,tv,ty) => Nil
        case Jkfieldaccess(ce,fs,ty) => List(ce.flatres)
        case Jkarrayaccess(jkexpr1,jkexpr2,typ) => List(jkexpr1.flatres,(autoboxing.unbox(jkexpr2),jk.int_jktype))
        // A chained assignment, or a right-hand side whose type needs conversion to typ, is lifted
        // as a single value autoboxed to typ. Otherwise the call recurses into the right-hand
        // side.
        case Jklocvarassign(var1,ce,typ) => 
          if (ce.jklocvarassignp) 
            List((autoboxing.autobox(ce,typ),typ))
          else if (autoboxing.conversion_needed(ce.jktype,typ))
            List((autoboxing.autobox(ce,typ),typ))
          else ce.flatten_subjexprsandbox
        case Jksfieldassign(fs,ce,typ) => List((autoboxing.autobox(ce,typ),typ))
        case Jksifieldassign(jkexpr1,fs,jkexpr3,typ) => List(jkexpr1.flatres, (autoboxing.autobox(jkexpr3,typ),typ))
        case Jkfieldassign(jkexpr1,fs,jkexpr3,typ) => List(jkexpr1.flatres,(autoboxing.autobox(jkexpr3,typ),typ))
        // Three pairs: the array as it is, the index unboxed to int, and the value autoboxed to
        // the element type typ.
        case Jkarrayassign(jkexpr1,jkexpr2,jkexpr3,typ) => List(jkexpr1.flatres,(autoboxing.unbox(jkexpr2),jk.int_jktype),(autoboxing.autobox(jkexpr3,typ),typ))      
        // Only the parts of a field or array target are lifted; the right operand of the compound
        // assignment is never listed.
        case Jkcompassign(jkexpr1,op, jkexpr2,typ) =>  jkexpr1 match {
            case sif @ Jksifieldaccess(ce,fs,ty) => List(ce.flatres)
            case fa @ Jkfieldaccess(ce,fs,ty) => List(ce.flatres)
            case aa @ Jkarrayaccess(ce1,ce2,ty) => List(ce1.flatres, (autoboxing.unbox(ce2),jk.int_jktype))
            case _ => Nil}
        // Object creations contribute nothing, so the matching subst returns them unchanged.
        case Jknewexpr(jkclasstype,jkexprs,jkconstrtype,typ) => Nil 
        case Jkqualifiednewexpr(jkexpr,jkclasstype,jkexprs,jkconstrtype,typ) => Nil
        case Jkanonnewexpr(jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => Nil
        case Jkqualifiedanonnewexpr(jkexpr,jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => Nil
        case Jklocalnewexpr(iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => Nil 
        case Jkqualifiedlocalnewexpr(jkexpr,iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => Nil  
        // Each dimension expression is unboxed and typed int.
        case Jknewarrayexpr(jkclasstype,jkexprs,dims,typ) => autoboxing.unbox_jkexprs(jkexprs).map(ne=>(ne,jk.int_jktype))
        case Jkvarinitarray(jkexprs,typ) => 
          // The element type is derived from the array type, and each initializer is autoboxed to
          // that element type.
          val elem_expr = jk.jkelemtype(typ.expr)
          val elem_ty = mkjktype(elem_expr,"")
          autoboxing.autobox_jkexprs_typeexpr(jkexprs,elem_expr).map(ne=>(ne,elem_ty))
        // The callee is followed by the arguments, each converted by flatargs to the type in
        // locals.
        case Jkconstrcall(jkexpr,rest, explts, locals,typ) => (jkexpr.flatres)::flatten.flatargs(explts,locals)
        // Exactly two pairs are produced, matching sus.head and sus(1) in the qualified
        // constructor case of the subst methods.
        case q @ Jkqualifiedconstrcall(jkqualexpr,jks,qualifier,rest, args2, explts,locals,rest2,typ) => List((jkqualexpr,jkqualexpr.jktype),q.jkexpr.flatres)
        case jknewexpr @ Jkmethodcall(qcexpr,cn,imode,jkexprs,etypes,typ) => qcexpr.flatres::flatten.flatargs(jkexprs,etypes)
    }
  
   /** Substitution for subexpression flattening. */
  
  def subst_flatten_subjexprsandbox_cont(sus : List[Jkexpression]): Jkexpression =
    // Inverse of flatten_subjexprsandbox_cont: rebuilds unary, cast and binary nodes, and any leaf
    // becomes sus.head.
    this match {
      case jkparen @ Jkparenthesizedexpr(ce,ptyp) => ce.subst_flatten_subjexprsandbox_cont(sus)
      case Jkunaryexpr(op,ce,typ) => mkjkunaryexpr(op,ce.subst_flatten_subjexprsandbox_cont(sus),typ)
      case Jkprimcast(jkcasttype,ce,typ) => mkjkprimcast(jkcasttype,ce.subst_flatten_subjexprsandbox_cont(sus),typ)
      case Jkbinaryexpr(jkexpr1,op,jkexpr2,typ) =>
        // The left operand's leaf count decides how sus is split. For (a + b) * c with sus = [s1,
        // s2, s3], n is 2, so the left side gets [s1, s2] and the result is (s1 + s2) * s3.
        val n = jkexpr1.flatten_subjexprsandbox_cont.length
        val (sus_left,sus_right) = (sus.take(n), sus.drop(n))
        mkjkbinaryexpr(jkexpr1.subst_flatten_subjexprsandbox_cont(sus_left),op,jkexpr2.subst_flatten_subjexprsandbox_cont(sus_right),typ) //left assoc
      // A leaf takes the next replacement; the caller has already trimmed sus to this leaf's
      // share.
      case _ => sus.head
  }
  
   /** Substitution for subexpression flattening. */
  
  def subst_flatten_subjexprsandbox(sus : List[Jkexpression]): Jkexpression =
    // Inverse of flatten_subjexprsandbox. The case structure follows it, so the boxed or unboxed
    // values listed there come back in the same positions.
    this match {
      case Jkliteralexpr(s,typ) => this
      case jkparen @ Jkparenthesizedexpr(ce,ptyp) => ce.subst_flatten_subjexprsandbox(sus)
      // Unary and primitive cast operands were flattened through the _cont walk, so they are
      // rebuilt through the _cont walk too.
      case Jkunaryexpr(op,ce,typ) => mkjkunaryexpr(op,ce.subst_flatten_subjexprsandbox_cont(sus),typ)
      case incdec @ Jkincdecexpr(op,ce,typ) =>
       if(!ce.jksifieldaccessp && !ce.jkfieldaccessp && !ce.jkarrayaccessp) this
       else mkjkincdecexpr(op,ce.subst_subjexprs(sus),typ) 
      case Jkprimcast(jkcasttype,ce,typ) => mkjkprimcast(jkcasttype,ce.subst_flatten_subjexprsandbox_cont(sus),typ)
      case Jkrefcast(jkcasttype,ce,typ) => mkjkrefcast(jkcasttype,sus.head,typ)
      case Jkinstanceexpr(jkexpr,jkclasstype,typ) => mkjkinstanceexpr(sus.head,jkclasstype,typ)
      case Jkcondexpr(jkexpr1,jkexpr2, jkexpr3,typ) => mkjkcondexpr(sus.head,jkexpr2,jkexpr3,typ)
      case Jkcondbinexpr(jkexpr1,op, jkexpr2,typ) => mkjkcondbinexpr(sus.head,op,jkexpr2,typ)
      case Jkbinaryexpr(jkexpr1,op, jkexpr2,typ) =>
        // As in the _cont version, sus is split by the number of leaves in the left operand.
        val n = jkexpr1.flatten_subjexprsandbox_cont.length
        val (sus_left,sus_right) = (sus.take(n), sus.drop(n))
        mkjkbinaryexpr(jkexpr1.subst_flatten_subjexprsandbox_cont(sus_left),op,jkexpr2.subst_flatten_subjexprsandbox_cont(sus_right),typ) //left assoc
      case Jkexbinexpr(jkexpr1,op, jkexpr2,typ) => mkjkexbinexpr(sus.head,op,sus(1),typ); // left assoc
      case locacc @ Jklocvaraccess(var1,typ) => this
      case sfacc @ Jksfieldaccess(fs,typ) => this
      case sifacc @ Jksifieldaccess(ce,fs,typ) => mkjksifieldaccess(sus.head,fs,typ)
      case qualthis @ Jkqualifiedthis(ct,tv,ty) => this
      case facc @ Jkfieldaccess(ce,fs,typ) => mkjkfieldaccess(sus.head,fs,typ)
      case Jkarrayaccess(jkexpr1,jkexpr2,typ) => mkjkarrayaccess(sus.head,sus(1),typ)
      case lvass @ Jklocvarassign(var1,ce,typ) =>
        // The three branches follow the order of the flatten side: chained assignment, conversion
        // needed, and recursion into the right-hand side. In the first two, the whole right-hand
        // side is sus.head.
        if(ce.jklocvarassignp) mkjklocvarassign(jkxov,sus.head,typ) 
        else if (autoboxing.autoboxing_needed_types(typ,ce.jktype)) mkjklocvarassign(jkxov,sus.head,typ)
        else  mkjklocvarassign(jkxov,ce.subst_flatten_subjexprsandbox(sus),typ)
      case Jksfieldassign(fs,ce,typ) => mkjksfieldassign(fs,sus.head,typ)
      case Jksifieldassign(jkexpr1,fs,jkexpr3,typ) => mkjksifieldassign(sus.head,fs,sus(1),typ)
      case Jkfieldassign(jkexpr1,fs,jkexpr3,typ) => mkjkfieldassign(sus.head,fs,sus(1),typ)
      case Jkarrayassign(jkexpr1,jkexpr2,jkexpr3,typ) => mkjkarrayassign(sus.head,sus(1),sus(2),typ)      
      case jkcompass @ Jkcompassign(jkexpr1,op, jkexpr2,typ) =>
       if(!jkexpr1.jksifieldaccessp && !jkexpr1.jkfieldaccessp && !jkexpr1.jkarrayaccessp) this
       else mkjkcompassign(jkexpr1.subst_flatten_subjexprsandbox(sus),op,jkexpr2,typ)
      case jknewexpr @ Jknewexpr(jkclasstype,jkexprs,jkconstrtype,typ) => this 
      case jknewexpr @ Jkqualifiednewexpr(jkexpr1,jkclasstype,jkexprs,jkconstrtype,typ) => this 
      case jknewexpr @ Jkanonnewexpr(jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => this
      case jknewexpr @ Jkqualifiedanonnewexpr(jkexpr1,jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => this
      case jknewexpr @ Jklocalnewexpr(iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => this 
      case jknewexpr @ Jkqualifiedlocalnewexpr(jkexpr1,iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => this  
      case jknewexpr @Jknewarrayexpr(jkclasstype,jkexprs,dims,typ) => mkjknewarrayexpr(jkclasstype, sus, dims, typ) 
      case jknewexpr @Jkvarinitarray(jkexprs,typ) => mkjkvarinitarray(sus,typ)
      case Jkconstrcall(jkexpr,rest, explts, locals,typ) => mkjkconstrcall(sus.head,rest,sus.tail,locals, typ)
      case Jkqualifiedconstrcall(jkqualexpr,jks,qualifier,ctype, args2, explts,locals,rest2,typ) =>
            mkjkqualifiedconstrcall(sus.head,sus(1),qualifier,ctype,args2,explts,locals,rest2,typ)
      case jknewexpr @ Jkmethodcall(qcexpr,cn,imode,jkexprs,etypes,typ) => mkjkmethodcall(sus.head,cn,imode,sus.tail,etypes,typ)
    }
  
  /**
   * Like flatten_subjexprsandbox_cont, except that binary operands are never unboxed. Unary and
   * primitive cast operands still are.
   */
  def flatten_subjexprs_cont : List[(Jkexpression,Jktype)] =
    this match {
        case jkparen @ Jkparenthesizedexpr(ce,ptyp) => ce.flatten_subjexprs_cont
        case Jkunaryexpr(op, ce,typ) => (autoboxing.unbox(ce)).flatten_subjexprs_cont
        case Jkprimcast(jkcasttype,ce,typ) => (autoboxing.unbox(ce)).flatten_subjexprs_cont 
        case Jkbinaryexpr(jkexpr1,op,jkexpr2,typ) => jkexpr1.flatten_subjexprs_cont ::: jkexpr2.flatten_subjexprs_cont // left assoc
        case _ => List((this,this.jktype)) 
    }
  
   /** Returning components for subexpression flattening. */
  
  def flatten_subjexprs_one : List[(Jkexpression,Jktype)] =
    // Lists the direct sub-expressions to lift for one flattening step, without boxing. Each is
    // paired with the type its temporary gets: usually its own type, int for array indices and
    // dimensions, boolean for conditions, and the declared type for assigned values.
    this match {
        case jkparen @ Jkparenthesizedexpr(ce,ptyp) => ce.flatten_subjexprs_one
        case Jkliteralexpr(s,typ) => Nil;
        case Jkunaryexpr(op,ce,typ) => List((ce,typ))
        case incdec @ Jkincdecexpr(op,ce,typ) => ce match {  // modify a[b]++ to a'[b']++ 
          case fa @ Jkfieldaccess(ce,field,ty) => List((ce,ce.jktype))
          case sif @ Jksifieldaccess(ce,field,ty) => List((ce,ce.jktype))
          case aa @ Jkarrayaccess(ce1,ce2,ty) => List((ce1,ce1.jktype), (ce2,jk.int_jktype))
          case _ => Nil}
        case Jkprimcast(jkcasttype,ce,typ) => List((ce,ce.jktype))
        case Jkrefcast(jkcasttype,ce,typ) => List((ce,jk.jkobject_type))
        case Jkinstanceexpr(jkexpr,jkclasstype,typ) => List((jkexpr,jkexpr.jktype))
        case Jkcondexpr(jkexpr1,jkexpr2,jkexpr3,typ) => List((jkexpr1,jk.boolean_jktype))
        case Jkcondbinexpr(jkexpr1,op,jkexpr2,typ) => List((jkexpr1,jk.boolean_jktype))
        case bin @ Jkbinaryexpr(jkexpr1,op,jkexpr2,typ) => 
          if (is_reference_equality)
            List((jkexpr1,jk.object_jktype),(jkexpr2,jk.object_jktype))
          else {
               // For arithmetic, each operand is typed with the argument type computed for this
               // operator, so the temporary already has the promoted type.
               val argtys = arithmetic.binary_argumenttypes(bin)
               List((jkexpr1,argtys._1),(jkexpr2,argtys._2))}
        case Jkexbinexpr(jkexpr1,op, jkexpr2,typ) => List((jkexpr1,typ),(jkexpr2,typ))
        case Jklocvaraccess(var1,typ) => Nil
        case Jksfieldaccess(fs,typ) => Nil
        case Jksifieldaccess(ce,fs,ty) => List((ce,ce.jktype))
        case Jkqualifiedthis(ct,tv,ty) => Nil
        case Jkfieldaccess(ce,fs,ty) => List((ce,ce.jktype))
        case Jkarrayaccess(jkexpr1,jkexpr2,typ) => List((jkexpr1,jkexpr1.jktype),(jkexpr2,jk.int_jktype))
        // For a chain x = (y = e), the inner assignment is one sub-expression typed as x.
        // Otherwise the right-hand side's own sub-expressions are listed.
        case Jklocvarassign(var1,ce,typ) => if (ce.jklocvarassignp) List((ce,typ))
                                            else ce.flatten_subjexprs_one
        case Jksfieldassign(fs,ce,typ) => List((ce,typ))
        case Jksifieldassign(jkexpr1,fs,jkexpr3,typ) => List((jkexpr1,jkexpr1.jktype),(jkexpr3,typ))
        case Jkfieldassign(jkexpr1,fs,jkexpr3,typ) => List((jkexpr1,jkexpr1.jktype),(jkexpr3,typ))
        case Jkarrayassign(jkexpr1,jkexpr2,jkexpr3,typ) => List((jkexpr1,jkexpr1.jktype),(jkexpr2,jk.int_jktype),(jkexpr3,typ))      
        case Jkcompassign(jkexpr1,op, jkexpr2,typ) =>  jkexpr1 match {
            case sif @ Jksifieldaccess(ce,fs,ty) => List((ce,ce.jktype))
            case fa @ Jkfieldaccess(ce,fs,ty) => List((ce,ce.jktype))
            case aa @ Jkarrayaccess(ce1,ce2,ty) => List((ce1,ce1.jktype), (ce2,jk.int_jktype))
            case _ => Nil}
        case Jknewexpr(jkclasstype,jkexprs,jkconstrtype,typ) => Nil 
        case Jkqualifiednewexpr(jkexpr,jkclasstype,jkexprs,jkconstrtype,typ) => Nil
        case Jkanonnewexpr(jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => Nil
        case Jkqualifiedanonnewexpr(jkexpr,jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => Nil
        case Jklocalnewexpr(iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => Nil 
        case Jkqualifiedlocalnewexpr(jkexpr,iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => Nil  
        case Jknewarrayexpr(jkclasstype,jkexprs,dims,typ) => jkexprs.map(ne=>(ne,jk.int_jktype))
        case Jkvarinitarray(jkexprs,typ) => 
          val elem_expr = jk.jkelemtype(typ.expr)
          val elem_ty = mkjktype(elem_expr,"")
          jkexprs.map(ne=>(ne,elem_ty))
        // The callee is paired with its type, and each argument with the matching type in locals.
        // This pairing is done through map2, without autoboxing.
        case Jkconstrcall(jkexpr,rest, explts, locals,typ) =>  
          (jkexpr,jkexpr.jktype)::primitive.map2((x: Jkexpression,y: Jktype)=>(x,y), explts, locals)
        case q @ Jkqualifiedconstrcall(jkqualexpr,jks,qualifier,rest, args2, explts,locals,rest2,typ) => 
          List((jkqualexpr,jkqualexpr.jktype),(q.jkexpr,q.jkexpr.jktype))
        case jknewexpr @ Jkmethodcall(qcexpr,cn,imode,jkexprs,etypes,typ) => (qcexpr,qcexpr.jktype)::primitive.map2((x: Jkexpression,y: Jktype)=>(x,y), jkexprs, etypes)
    }
  
 // and substitution
  def subst_flatten_subjexprs_one(sus : List[Jkexpression]): Jkexpression =
    // Inverse of flatten_subjexprs_one. Each case reads as many entries of sus as that method
    // listed for the same node kind.
    this match {
      case Jkliteralexpr(s,typ) => this
      case jkparen @ Jkparenthesizedexpr(ce,ptyp) => ce.subst_flatten_subjexprs_one(sus)
      case Jkunaryexpr(op,ce,typ) => mkjkunaryexpr(op,sus.head,typ)
      case incdec @ Jkincdecexpr(op,ce,typ) =>
       if(!ce.jksifieldaccessp && !ce.jkfieldaccessp && !ce.jkarrayaccessp) this
       else mkjkincdecexpr(op,ce.subst_subjexprs(sus),typ) 
      case Jkprimcast(jkcasttype,ce,typ) => mkjkprimcast(jkcasttype,sus.head,typ)
      case Jkrefcast(jkcasttype,ce,typ) => mkjkrefcast(jkcasttype,sus.head,typ)
      case Jkinstanceexpr(jkexpr,jkclasstype,typ) => mkjkinstanceexpr(sus.head,jkclasstype,typ)
      case Jkcondexpr(jkexpr1,jkexpr2, jkexpr3,typ) => mkjkcondexpr(sus.head,jkexpr2,jkexpr3,typ)
      case Jkcondbinexpr(jkexpr1,op, jkexpr2,typ) => mkjkcondbinexpr(sus.head,op,jkexpr2,typ)
      case Jkbinaryexpr(jkexpr1,op, jkexpr2,typ) => mkjkbinaryexpr(sus.head,op,sus(1),typ) // left assoc
      case Jkexbinexpr(jkexpr1,op, jkexpr2,typ) => mkjkexbinexpr(sus.head,op,sus(1),typ); // left assoc
      case locacc @ Jklocvaraccess(var1,typ) => this
      case sfacc @ Jksfieldaccess(fs,typ) => this
      case sifacc @ Jksifieldaccess(ce,fs,typ) => mkjksifieldaccess(sus.head,fs,typ)
      case qualthis @ Jkqualifiedthis(ct,tv,ty) => this
      case facc @ Jkfieldaccess(ce,fs,typ) => mkjkfieldaccess(sus.head,fs,typ)
      case Jkarrayaccess(jkexpr1,jkexpr2,typ) => mkjkarrayaccess(sus.head,sus(1),typ)
      case lvass @ Jklocvarassign(var1,ce,typ) => 
        // A chained assignment's inner assignment is replaced whole. Otherwise the substitution
        // recurses into the right-hand side, mirroring the flatten side.
        if(ce.jklocvarassignp) mkjklocvarassign(jkxov,sus.head,typ)
        else  mkjklocvarassign(jkxov,ce.subst_flatten_subjexprs_one(sus),typ)
      case Jksfieldassign(fs,ce,typ) => mkjksfieldassign(fs,sus.head,typ)
      case Jksifieldassign(jkexpr1,fs,jkexpr3,typ) => mkjksifieldassign(sus.head,fs,sus(1),typ)
      case Jkfieldassign(jkexpr1,fs,jkexpr3,typ) => mkjkfieldassign(sus.head,fs,sus(1),typ)
      case Jkarrayassign(jkexpr1,jkexpr2,jkexpr3,typ) => mkjkarrayassign(sus.head,sus(1),sus(2),typ)      
      case jkcompass @ Jkcompassign(jkexpr1,op, jkexpr2,typ) =>
       if(!jkexpr1.jksifieldaccessp && !jkexpr1.jkfieldaccessp && !jkexpr1.jkarrayaccessp) this
       else mkjkcompassign(jkexpr1.subst_flatten_subjexprs_one(sus),op,jkexpr2,typ)
      case jknewexpr @ Jknewexpr(jkclasstype,jkexprs,jkconstrtype,typ) => this 
      case jknewexpr @ Jkqualifiednewexpr(jkexpr1,jkclasstype,jkexprs,jkconstrtype,typ) => this 
      case jknewexpr @ Jkanonnewexpr(jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => this
      case jknewexpr @ Jkqualifiedanonnewexpr(jkexpr1,jkclasstypefinalbody,jkexprs,jkconstrtype,locvars,fspecs,typ) => this
      case jknewexpr @ Jklocalnewexpr(iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => this 
      case jknewexpr @ Jkqualifiedlocalnewexpr(jkexpr1,iddecls,jkclasstypebody,jkexprs,jkconstrtype,fspecs,typ) => this  
      case jknewexpr @Jknewarrayexpr(jkclasstype,jkexprs,dims,typ) => mkjknewarrayexpr(jkclasstype, sus, dims, typ) 
      case jknewexpr @Jkvarinitarray(jkexprs,typ) => mkjkvarinitarray(sus,typ)
      case Jkconstrcall(jkexpr,rest, explts, locals,typ) => mkjkconstrcall(sus.head,rest,sus.tail,locals, typ)
      case Jkqualifiedconstrcall(jkqualexpr,jks,qualifier,ctype, args2, explts,locals,rest2,typ) =>
            mkjkqualifiedconstrcall(sus.head,sus(1),qualifier,ctype,args2,explts,locals,rest2,typ)
      case jknewexpr @ Jkmethodcall(qcexpr,cn,imode,jkexprs,etypes,typ) => mkjkmethodcall(sus.head,cn,imode,sus.tail,etypes,typ)
    }  
  
}

/**
 * Helpers for listing and splitting sub-expressions, and entry points for the "jflatten one" rule.
 */
object flatten {
  /** Return exprs of constr and method calls: match types expected by called method */

  def flatargs(es: List[Jkexpression], jktys: List[Jktype]): List[(Jkexpression,Jktype)] =
    // Autoboxes each argument to its expected type. If the expected type is a type variable, the
    // pair gets the object type when an unchecked cast is needed, and the boxed expression's own
    // type otherwise.
    primitive.map2((e: Jkexpression,ty: Jktype) => {val ne = autoboxing.autobox(e,ty); 
                              val nty = if (ty.expr.is_typevar_typeexpr) { if(jk.unchecked_cast_needed(ne)) jk.jkobject_type
                                                                           else ne.jktype
                                        } else ty; (ne,nty)}, es, jktys)

  /** Recover possibly complex jk expressions. */
  def merge_flatten_jexprs[A](es: List[(Jkexpression,A)], vs: List[Jkexpression]): List[Jkexpression] = 
    // Rebuilds the full replacement list. Basic expressions keep their place, and each non-basic
    // one takes the next fresh expression from vs. For es = [q, a+b, c] with only a+b non-basic
    // and vs = [v1], the result is [q, v1, c]. vs needs at least one entry per non-basic element,
    // since vs.head fails on Nil.
    if (es==Nil) Nil 
     else if (es.head._1.is_basic_jexpr) es.head._1 :: merge_flatten_jexprs(es.tail, vs) 
     else vs.head :: merge_flatten_jexprs(es.tail, vs.tail)

  /** Divide a list of sub-expressions into the ok sub-expressions at the begin of the list
      which do not introduce any name conflicts, and the rest.
      @param es list of subjexpr, its correct autobox-type pairs */

  def divide_subjexprs_rec(es: List[(Jkexpression,Jktype)],
                           ok_subs: List[(Jkexpression,Jktype)],
                           old_vars: List[Xov]): 
  (List[(Jkexpression,Jktype)], List[(Jkexpression,Jktype)], List[Xov], Boolean) = 
    // Grows ok_subs from the front of es while no element assigns a variable that an earlier one
    // reads. old_vars collects every variable of the accepted elements. The last field reports
    // whether the element where the walk stopped needs boxing.
    es match {
      case Nil => (ok_subs, Nil, Nil, false)
      case e_t::rest =>
        val (e, ty) = e_t
        // Example: for [(i, int), (i = 5, int)], i is accepted and old_vars becomes [i]. The
        // assignment then conflicts on i, so the result is ([i], [(i = 5, int)], [i], false) when
        // no boxing is needed.
        val confl_vars = primitive.detintersection(e.asgvars_jkexpression, old_vars)
        val conflp = ! confl_vars.isEmpty;
        // An element that needs boxing is still accepted, but the walk stops right after it and
        // rest holds only the elements after it.
        val needs_boxingp =  autoboxing.autoboxing_needed_types(e.jktype,ty)
        if (conflp) (ok_subs, es, confl_vars, needs_boxingp)
        else if (needs_boxingp) (ok_subs:+e_t,rest,Nil,true) 
        else divide_subjexprs_rec(rest, ok_subs:+e_t, primitive.detunion(e.variables, old_vars))
    }

  /**
   * Starts the walk with no accepted elements and no known variables.
   */
  def divide_subjexprs(subs: List[(Jkexpression,Jktype)]): 
  (List[(Jkexpression,Jktype)], List[(Jkexpression,Jktype)], List[Xov], Boolean) = divide_subjexprs_rec(subs, Nil, Nil)

  /* *************************************************************************************
   * subexpression flattening rule: jflatten-one
    ************************************************************************************** */

  def update_jflatten_one(tree: Tree, goalinfo: Goalinfo, rulerestarg: Rulerestarg): List[Goalinfo] =
    // Updates the goal info through the generic update.
    goalinfo.update_generic(tree, rulerestarg)

  def jflatten_one_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, rulearg: Rulearg) = 
    // Applicability test for the rule applied with an argument: a formula qualifies when
    // is_jflatten_one_fma_plus holds.
    kiv.rule.RuleGenerator.generic_test_arg((x:Expr,y:Unitinfo)=>x.is_jflatten_one_fma_plus(y))(seq, goalinfo, devinfo, rulearg);

  def jflatten_one_test(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo) = 
    kiv.rule.RuleGenerator.generic_test((x:Expr,y:Unitinfo)=>x.is_jflatten_one_fma_plus(y))(seq, goalinfo, devinfo);

  def jflatten_one_rule_arg(seq: Seq, goalinfo: Goalinfo, testresult: Testresult, devinfo: Devinfo, rulearg: Rulearg) = 
    // Applies the rule with an argument by replacing the selected formula with the result of
    // jflatten_one_subst.
    kiv.rule.RuleGenerator.genericx_rule_arg("jflatten one")((x:Expr,y:List[Expr],z:Unitinfo)=>x.jflatten_one_subst(y,z))(seq, goalinfo, testresult, devinfo, rulearg);

  def jflatten_one_rule(seq: Seq, goalinfo: Goalinfo, testresult: Testresult, devinfo: Devinfo) = 
    // Rule without argument: the same predicate picks the formula, and jflatten_one_subst rewrites
    // it.
    kiv.rule.RuleGenerator.genericx_rule("jflatten one")((x:Expr,y:Unitinfo)=>x.is_jflatten_one_fma_plus(y))(
      (x:Expr,y:List[Expr],z:Unitinfo)=>x.jflatten_one_subst(y,z))(seq, goalinfo, testresult, devinfo);

}
/**
 * Lists the sub-expressions of a statement for flattening. Only expression statements, if, switch,
 * return and throw give a non-empty list.
 */
trait FlattenJkstatement { this: Jkstatement =>

  def flatten_subjexprsandbox_stm : List[(Jkexpression,Jktype)]=
    this match {
        case Jkexprstatement(expr) => expr.flatten_subjexprsandbox
        // The if condition is unboxed and typed boolean; the branches are not inspected.
        case Jkif(e,ifstm,elsestm) => List((autoboxing.unbox(e),jk.boolean_jktype))
        case Jkswitch(e,stms) => List((e,e.jktype))
        case Jkreturnexpr(re) => List((re,re.jktype))
        case Jkthrow(te) =>  List((te,te.jktype))
        case _ => Nil} 
  
  def flatten_subjexprs_one_stm : List[(Jkexpression,Jktype)]=
    this match {
        // Same as above but without unboxing; an expression statement uses the one-step listing.
        case Jkexprstatement(expr) => expr.flatten_subjexprs_one
        case Jkif(e,ifstm,elsestm) => List((e,jk.boolean_jktype))
        case Jkswitch(e,stms) => List((e,e.jktype))
        case Jkreturnexpr(re) => List((re,re.jktype))
        case Jkthrow(te) =>  List((te,te.jktype))
        case _ => Nil} 

} 

/**
 * Formula-level test and rewrite for the "jflatten one" rule, plus the autoboxing test that yields
 * to it.
 */
trait FlattenExpr { this: Expr =>
  def is_jflatten_one_fma: Boolean =
    // Holds when the formula is a program formula whose Java unit holds an expression statement,
    // if, switch, return or throw. At least one lifted sub-expression, taken from the
    // conflict-free prefix, must also be non-basic. Every other shape fails and so yields false.
    basicfuns.orl(progfmap && 
              { val stm = prog
                if (!stm.javaunitp) basicfuns.fail 
                else
                 { val s = stm.jkstatement
                   if (!s.jkexprstatementp && !s.jkifp && !s.jkswitchp && !s.jkreturnexprp &&
                       !s.jkthrowp) throw basicfuns.fail;
                   val e = s.jkexpr
                   // For an expression statement, the one-step listing is used. For the other
                   // statements, the whole controlling expression is the single candidate, typed
                   // as itself.
                   val subs = if (s.jkexprstatementp) e.flatten_subjexprs_one else List((e,e.jktype))
                   val dsubs = flatten.divide_subjexprs(subs)
                   // A prefix made only of basic expressions would lift nothing, so the rule is
                   // not offered.
                   !dsubs._1.isEmpty && ! (primitive.fsts(dsubs._1)).forall(_.is_basic_jexpr)
                 }  
              }, false);// a failure yields false
  /**
   * unit_info is not consulted; the parameter matches the (Expr, Unitinfo) predicate shape the
   * rule generator takes.
   */
  def is_jflatten_one_fma_plus(unit_info: Unitinfo): Boolean = is_jflatten_one_fma
  
  
  
  /**
   * Expects a formula accepted by is_jflatten_one_fma. fmas supplies the formulas whose variables
   * must not be reused for new names. Returns a single pair: no extra formulas and the rewritten
   * program formula.
   */
  def jflatten_one_subst(fmas : List[Expr],
                         unit_info : Unitinfo) : List[(List[Expr],Expr)] =
    {
      val stm = this.prog.jkstatement
      val s = this.prog.jkxov
      val tds = this.prog.jktypedeclarations
      val new_bounds = unit_info.unitinfosysinfo.sysoptions.java_useboundedintegersp;
      val rest_fma = this.fma;
      // Variables already used by this formula and fmas; the fresh temporaries are chosen outside
      // this set.
      var bad_vars = jk.jkbadvars(this, fmas);
      
      val e = stm.jkexpr
      val subs = if (stm.jkexprstatementp) e.flatten_subjexprs_one else List((e,e.jktype))
      val dsubs = flatten.divide_subjexprs(subs)
      val good_subs = dsubs._1
      val rest_subs = dsubs._2
      
      // fla_subs: list of not yet flattened sub-expressions
      val fla_subs = good_subs.filterNot(et=>et._1.is_basic_jexpr)
      // Each non-basic sub-expression in the conflict-free prefix gets one fresh variable of its
      // listed type. Elements in rest stay in place.
      val fla_tys = primitive.snds(fla_subs)
      val new_vars = jk.get_new_vars_for_jktypes(fla_tys, bad_vars)
      bad_vars = new_vars ::: bad_vars;
      // Each fresh variable is turned into a local variable access expression that takes the place
      // of its sub-expression.
      val new_es = primitive.map2((v1: Xov,ty: Jktype)=>mkjklocvaraccess(v1,ty),new_vars, fla_tys);
      // ok_es: recover subexpressions, in case they have been flattened
      val ok_es = flatten.merge_flatten_jexprs(good_subs, new_es);
      // The full replacement list: the merged prefix followed by the untouched rest, in the order
      // the flatten method produced. For x = q.m(a+b, c) this is [q, v1, c] when only a+b is
      // non-basic, and the last statement becomes x = q.m(v1, c).
      val new_subs = ok_es ::: primitive.fsts(rest_subs); 
      
      // construct new statement 
      val new_e = if (stm.jkexprstatementp) e.subst_flatten_subjexprs_one(new_subs) 
                  else mkjklocvaraccess(new_vars.head,e.jktype)
      // One assignment per temporary, v = sub-expression, in list order, so the evaluation order
      // of the lifted parts is kept.
      val new_asgs = primitive.map2((v: Xov,et: (Jkexpression,Jktype)) => mkjklocvarassign(v, et._1,et._2), new_vars, fla_subs)
      // Each assignment becomes its own Java unit, sharing this unit's jkxov and type
      // declarations.
      val new_jus = new_asgs.map(e2=>mkjavaunit(s, tds, mkjkexprstatement(e2)))
      // For if, switch, return and throw, the controlling expression was the only candidate, so it
      // is replaced by the first fresh variable and the rest of the statement is kept.
      val last_ju = mkjavaunit(s, tds, if(stm.jkexprstatementp) mkjkexprstatement(new_e) else stm match {
          case Jkif(_,stm1,stm2)=>mkjkif(new_e,stm1,stm2)
          case Jkswitch(_,stm1)=>mkjkswitch(new_e,stm1)
          case Jkreturnexpr(_)=>mkjkreturnexpr(new_e)
          case Jkthrow(_)=>mkjkthrow(new_e)
          case _ => basicfuns.kivthrow(prettyprint.xformat("jflatten-one-subst: called with illegal statement ~A~%", stm))
        });
      // The temporaries' units come first and the rewritten statement last, all placed before the
      // original remaining formula.
      val new_phi = progfct.mkprogsfma(this, new_jus :+ last_ju, rest_fma);
      val eqs: List[Expr] = Nil
      // No side conditions are produced, so the list of formulas paired with the new formula is
      // empty.
      List((eqs, new_phi))
     }  


  /**
   * Autoboxing applies only where flattening does not, so a formula matching both is handled by
   * the flatten rule.
   */
  def is_jautoboxing_fma(unit_info: Unitinfo) : Boolean =
    !is_jflatten_one_fma && autoboxing.needs_autoboxing_fma(this)
}
