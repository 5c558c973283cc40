/*
 * Renames variables throughout QVT expression trees. qvtrepl matches each expression kind and
 * rebuilds it through its QvtConstrs constructor. Lists of subexpressions, variables and variable
 * declarations go to qvtrepl_exps, qvtrepl_lvs and qvtrepl_vds in substrepl, and single parts to
 * their own qvtrepl. Names, flags, signatures, types, modifiers and collection kinds are copied
 * unchanged.
 */
package kiv.expr

import kiv.util._
import kiv.qvt._
import QvtConstrs._
import substrepl._

trait SubstReplQvtexpression {self : Qvtexpression =>

/**
 * There is no trp argument, and forbs is only passed downward. Qvttypeexp is returned as is, and
 * any kind not listed raises the type error 'qvtrepl'.
 */
def qvtrepl(old_vars:List[Xov], new_vars:List[Xov], forbs:List[Xov]) : Qvtexpression = {
   self match {
   case Qvtanycallexp(source, name, args, typ) =>
     mkqvtanycallexp(qvtrepl_exps(source, old_vars, new_vars, forbs), name, qvtrepl_exps(args, old_vars, new_vars, forbs), typ)
   // A trace renames both its source variables and its target variable.
   case Qvttraceexp(srcvar, name, rhsexps, trgvar, typ) =>
     mkqvttraceexp(qvtrepl_lvs(srcvar, old_vars, new_vars, forbs), name, qvtrepl_exps(rhsexps, old_vars, new_vars, forbs),
                   trgvar.qvtrepl(old_vars, new_vars, forbs), typ)
   case Qvtmappingcallexp(source, name, args, sigs, isstrictp, isvirtualp, typ) =>
     mkqvtmappingcallexp(qvtrepl_exps(source, old_vars, new_vars, forbs), name, qvtrepl_exps(args, old_vars, new_vars, forbs), sigs, isstrictp, isvirtualp, typ)
   case Qvtresolveexp(source, isonep, isinversep, isdeferredp, resolvetarget, resolvetest, typ) =>
     mkqvtresolveexp(qvtrepl_exps(source, old_vars, new_vars, forbs), isonep, isinversep, isdeferredp,
		     resolvetarget.qvtrepl(old_vars, new_vars, forbs), qvtrepl_exps(resolvetest, old_vars, new_vars, forbs), typ)
    // An object expression renames its variable, arguments, body and modelextend variables, but
    // not its types list.
    case Qvtobjectexp(variable, isnewp, types, args, bodyexps, modelextend, typ) =>
      mkqvtobjectexp(variable.qvtrepl(old_vars, new_vars, forbs), isnewp, types, qvtrepl_exps(args, old_vars, new_vars, forbs),
                     qvtrepl_exps(bodyexps, old_vars, new_vars, forbs), qvtrepl_lvs(modelextend, old_vars, new_vars, forbs), typ)
    case Qvtblockexp(bodyexps, typ) => mkqvtblockexp(qvtrepl_exps(bodyexps, old_vars, new_vars, forbs), typ)
    case Qvtcomputeexp(variable, bodyexp, typ) =>
      mkqvtcomputeexp(variable.qvtrepl(old_vars, new_vars, forbs), qvtrepl_exps(bodyexp, old_vars, new_vars, forbs), typ)
    // The condition pre is a single expression and goes through qvtrepl; the body is a list.
    case Qvtwhileexp(pre, bodyexp, typ) => mkqvtwhileexp(pre.qvtrepl(old_vars, new_vars, forbs), qvtrepl_exps(bodyexp, old_vars, new_vars, forbs), typ)
    case Qvtforexp(source, name, srcpred, iterators, bodyexp, typ) =>
      mkqvtforexp(qvtrepl_exps(source, old_vars, new_vars, forbs), name, qvtrepl_exps(srcpred, old_vars, new_vars, forbs),
                  qvtrepl_vds(iterators, old_vars, new_vars, forbs), qvtrepl_exps(bodyexp, old_vars, new_vars, forbs), typ)
    case Qvtimperativeiterateexp(source, name, iterators, acc, bodyexp, endpred, typ) =>
      mkqvtimperativeiterateexp(qvtrepl_exps(source, old_vars, new_vars, forbs), name, qvtrepl_vds(iterators, old_vars, new_vars, forbs), qvtrepl_vds(acc, old_vars, new_vars, forbs),
				qvtrepl_exps(bodyexp, old_vars, new_vars, forbs), qvtrepl_exps(endpred, old_vars, new_vars, forbs), typ)
    case Qvtvariableinitexp(vardecl, mod, typ) =>  mkqvtvariableinitexp(vardecl.qvtrepl(old_vars, new_vars, forbs), mod, typ)
    case Qvtassignexp(target, mod, source, defaults, typ) => mkqvtassignexp(target.qvtrepl(old_vars, new_vars, forbs), mod,
							            qvtrepl_exps(source, old_vars, new_vars, forbs),
							            qvtrepl_exps(defaults, old_vars, new_vars, forbs), typ)
    case Qvtraiseexp(raisetype, args, typ) => mkqvtraiseexp(raisetype, qvtrepl_exps(args, old_vars, new_vars, forbs), typ)
    case Qvtreturnexp(bodyexp, typ) => mkqvtreturnexp(qvtrepl_exps(bodyexp, old_vars, new_vars, forbs), typ)
    case Qvtlogexp(bodyexp, details, typ) => mkqvtlogexp(qvtrepl_exps(bodyexp, old_vars, new_vars, forbs), qvtrepl_exps(details, old_vars, new_vars, forbs), typ)
    // Only the source is renamed; props stay as they are.
    case Qvtpropertycallexp(source, name, props, typ) => mkqvtpropertycallexp(qvtrepl_exps(source, old_vars, new_vars, forbs), name, props, typ)
    case Qvtoperationcallexp(source, name, args, sigs, typ) =>
      mkqvtoperationcallexp(qvtrepl_exps(source, old_vars, new_vars, forbs), name, qvtrepl_exps(args, old_vars, new_vars, forbs), sigs, typ)
    // Test and branches are single expressions here, so each goes through qvtrepl directly instead
    // of the list helper.
    case Qvtifexp(test, thenexp, elseexp, typ) =>
      mkqvtifexp(test.qvtrepl(old_vars, new_vars, forbs), thenexp.qvtrepl(old_vars, new_vars, forbs), elseexp.qvtrepl(old_vars, new_vars, forbs), typ)
    case Qvtliteralexp(literal, typ) => mkqvtliteralexp(literal.qvtrepl(old_vars, new_vars, forbs), typ)
    case Qvtcollectionliteralexp(collkind, parts, typ) =>
      mkqvtcollectionliteralexp(collkind, qvtrepl_exps(parts, old_vars, new_vars, forbs), typ)
    case Qvtiteratorexp(source, name, dcls, body, typ) =>
      mkqvtiteratorexp(qvtrepl_exps(source, old_vars, new_vars, forbs), name, qvtrepl_vds(dcls, old_vars, new_vars, forbs), qvtrepl_exps(body, old_vars, new_vars, forbs), typ)
    case Qvttypeexp(tp) => self
    case Qvtvariableexp(variable, typ) => mkqvtvariableexp(variable.qvtrepl(old_vars, new_vars, forbs), typ)
    case _ => throw basicfuns.mktypeerror(List("qvtrepl"))
    }
  }

  // Same renaming with forbs empty.
  def qvtrepl(varlist:List[Xov], repllist:List[Xov]) : Qvtexpression = qvtrepl(varlist, repllist, List())

}
