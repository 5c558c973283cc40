/*
 * Renders a member declaration as a one-line header for dialogs and result listings, writing
 * method and constructor bodies as {} and using fixed placeholders for initializers and member
 * classes.
 */
package kiv.java

import kiv.printer.{prettyprint}

trait VisitsJkmemberdeclaration { this: Jkmemberdeclaration =>
  def pp_jkmemberdecl_header : String =
  this match {
    case Jkfielddeclaration(mods,tp,fs,_) => prettyprint.lformat("~{~A ~}~A ~A;", mods,tp,fs)
    // For example, modifiers public and static, type int, name f and parameters int x, int y give
    // "public static int f (int x, int y) {}"; the ~^ directive leaves the comma off after the
    // last parameter.
    case jk : Jkmethoddeclaration => prettyprint.lformat("~{~A ~}~A ~A (~{~A~^, ~}) {}",
      jk.jkmd_modifiers, jk.jkmd_type, jk.jkmd_name,  jk.jkmd_params.map({case mp => prettyprint.lformat("~A ~A", mp.jkparamtype, mp.jkxov)}))
    case Jkconstructordeclaration(mods,name,xovs,_,_) => prettyprint.lformat("~{~A ~}~A (~{~A~^, ~}) {}", mods,name, xovs.map({case mp => prettyprint.lformat("~A ~A", mp.jkparamtype, mp.jkxov)}  ))
    case Jkinstanceinitializer(_) => "<instance initializer>"
    case Jkstaticinitializer(_) => "<static initializer>"
    case _ => "<member class>"
  }
}
