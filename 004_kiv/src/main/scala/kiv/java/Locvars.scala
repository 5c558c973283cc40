/*
 * Collects the local variables and parameters declared in a Java syntax tree as Jkparameter
 * values, walking from type declaration lists through class bodies and member declarations down to
 * statements. Each level turns its children into lists and joins them with mk_append or :::.
 * Jkxparameter entries become Jkparameter by pairing their declared type with jkxov. Fields and
 * unmatched member or type kinds contribute Nil, while an unmatched statement kind raises a
 * kivthrow error.
 */
package kiv.java

import kiv.printer.prettyprint._
import scala.language.postfixOps
import kiv.expr.free._
import kiv.util.primitive._
import kiv.util.basicfuns._

import JavaConstrs._
import JkmemberdeclarationList._
import locvars._

trait LocvarsJkxparameter {
    this : Jkxparameter =>
    
    /**
     * Keeps only the declared type and jkxov of this parameter and passes them to mkjkparameter.
     */
    def jkxparam2jkparam : Jkparameter = mkjkparameter(jkxparamtype, jkxov)    
}

object locvars {
    /**
     * Converts each element in list order, so an empty list yields Nil.
     */
    def jkxparams2jkparams(jk_xparams : List[Jkxparameter]) : List[Jkparameter] = jk_xparams map (_ jkxparam2jkparam)
}

trait LocvarsJkstatement {
    this : Jkstatement =>
    
    // Collects the local variables declared by this statement and its substatements
    def locvars_jkstm : List[Jkparameter] =
      this match {
        case Jkblock(jkstms) => mk_append(jkstms map (_ locvars_jkstm))
        // A declaration statement contributes exactly one entry, built from its declared type and
        // jkxov.
        case Jklocvardeclstm(_, jklocvardecltype, _, _) =>
          List(mkjkparameter(jklocvardecltype, jkxov))
        case Jklocalclassstm(_) => Nil
        case Jkexprstatement(_) => Nil
        // Both branches are searched, so a variable declared only in the else branch is still
        // collected.
        case Jkif(_, jkstm1, jkstm2) =>
          jkstm1.locvars_jkstm ::: jkstm2.locvars_jkstm
        case Jklabel(_, _) => Nil
        case Jkwhile(_, jkstm) => jkstm.locvars_jkstm
        case Jkdo(jkstm, _) => jkstm.locvars_jkstm
        case Jkfor(_, _, jkstm) => jkstm.locvars_jkstm
        case Jkswitch(_, jkstm) => jkstm.locvars_jkstm
        case Jkswitchlabel(_) => Nil
        case Jkbreak(_) => Nil
        case Jkcontinue(_) => Nil
        case Jkreturn => Nil
        case Jkreturnexpr(_) => Nil
        case Jkthrow(_) => Nil
        // The result puts the try body first, then jkstm2, then each catch clause's exception
        // variable (typed as its caught class) followed by that catch body's locals; e.g. try {int
        // a} catch (E e) {int b} with jkstm2 declaring c gives a, c, e, b.
        case Jktry(jkstm1, jkcatches, jkstm2) =>
          jkstm1.locvars_jkstm ::: jkstm2.locvars_jkstm :::
            mk_append(jkcatches map (x =>
              mkjkparameter(mkjkclasstype(x.jkclassname), x.jkxov) :: x.jkstm.locvars_jkstm))
        // Uses the same per-clause rule as the catch list in Jktry, so a standalone catch list
        // also yields each exception variable before its body's locals.
        case Jkcatches(jkcatches) =>
          mk_append(jkcatches map (x =>
              mkjkparameter(mkjkclasstype(x.jkclassname), x.jkxov) :: x.jkstm.locvars_jkstm))
        case Jkstatic(_) => Nil
        case Jkendstatic(_) => Nil
        case Jktarget(_) => Nil
        case Jktargetexpr(_, _) => Nil
        case Jkfinally(jkstm) => jkstm.locvars_jkstm
        case Jkendfinally(_) => Nil
        case Jksyncstatement(_, jkstm) => jkstm.locvars_jkstm
        // Any statement kind not listed above is an error rather than Nil, so a new statement kind
        // must be added here before this method can handle it.
        case jks => throw kivthrow(lformat("locvars-jkstm: unknown statement ~A", jks))
    }
}

trait LocvarsJkmemberdeclaration {
    this : Jkmemberdeclaration =>
    
    def locvars_jkmemdecl : List[Jkparameter] =
      this match {
        // Field declarations contribute no locals, even when they have an initializer.
        case Jkfielddeclaration(jkfieldmodifiers, jkfieldtype, jkfieldspec, jkfieldinit) => Nil
        case Jkmethoddeclaration(jkmd_modifiers, jkmd_type, jkmd_name, jkmd_params, 
                                 jkmd_exc, jkmd_block) =>
          // Method parameters come before the body's locals; constructors follow the same order.
          jkmd_params ::: jkmd_block.locvars_jkstm
        case Jkconstructordeclaration(jkcd_modifiers, jkcd_name, jkcd_params, 
                                      jkcd_throws, jkcd_block) =>
          jkcd_params ::: jkcd_block.locvars_jkstm
        case Jkstaticinitializer(jkstaticinitializer) => jkstaticinitializer.locvars_jkstm
        case _ => Nil
    }
}

trait LocvarsJkmemberdeclarationList {
    this : JkmemberdeclarationList =>
    
    /**
     * Collects the locals of each member and joins the per-member lists with mk_append.
     */
    def locvars_jkmemdecls : List[Jkparameter] = mk_append (jkmemberdeclarationlist map (_ locvars_jkmemdecl))
}

trait LocvarsJktypedeclaration {
    this : Jktypedeclaration =>
    
    def locvars_jktd : List[Jkparameter] =
      this match {
        case Jkclassdeclaration(jkclassmodifiers, jkclassname, jkextends, jkimplements,
                                jkclassbody) =>
          jkclassbody.locvars_jkmemdecls
        case Jkinnerclassdeclaration(jkinnerclassmodifiers, jkclassname, 
                                     jkextends, jkimplements, jkclassbody) =>
          jkclassbody.locvars_jkmemdecls
        case Jklocalclassdeclaration(jkclassmodifiers, jkclassname, 
                                     jkextends, jkimplements, jkclasslocals, jkclassbody) =>
          // For local and anonymous classes, the jkclasslocals list is converted first and placed
          // before the body's locals.
          jkxparams2jkparams(jkclasslocals) ::: jkclassbody.locvars_jkmemdecls
        case Jkanonclassdeclaration(jkclassmodifiers, jkclassname, jkextends, 
                                    jkimplements, jkclasslocals, jkclassbody) =>
          jkxparams2jkparams(jkclasslocals) ::: jkclassbody.locvars_jkmemdecls
        case Jkinterfacedeclaration(jkinterfacemodifiers, jkinterfacename, jkextends, 
                                    jkinterfacebody) =>
          jkinterfacebody.locvars_jkmemdecls
        case Jkinnerinterfacedeclaration(jkinterfacemodifiers, 
                                         jkinterfacename, jkextends, jkinterfacebody) =>
          jkinterfacebody.locvars_jkmemdecls
        case Jklocalinterfacedeclaration(jkinterfacemodifiers, jkinterfacename, 
                                         jkextends, jkinterfacelocals, jkinterfacebody) =>
          jkxparams2jkparams(jkinterfacelocals) ::: jkinterfacebody.locvars_jkmemdecls
        // Any other type declaration kind yields Nil instead of raising an error.
        case _ => Nil
    }
}

trait LocvarsJktypedeclarationList {
    this : JktypedeclarationList =>
    
    def locvars_jktds : List[Jkparameter] = mk_append (jktypedeclarationlist map (_ locvars_jktd))
}
