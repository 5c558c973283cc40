/*
 * Describes a module whose import and export are both data ASM specifications, together with
 * procedure mappings, an abstraction expression and proof obligations.
 */
package kiv.module

import kiv.expr.Expr
import kiv.spec.{DataASMspec, Procren, Spec, Theorem}

 case class Dataasmmodule(override val importspec:DataASMspec,override val exportspec:DataASMspec,
                          spec:Spec,
                          procmapping:List[Procren],
                          abstraction:Expr,
                          obligations:List[Theorem]) extends Module {
   override def dataasmmodulep:Boolean = true
   /**
    * Merges the import and export specifications, in that order, into one union specification.
    */
   override val modulespec = kiv.spec.generate.mkunionspec(List(importspec,exportspec),"")
   override def implemspec:Spec = importspec
 }
