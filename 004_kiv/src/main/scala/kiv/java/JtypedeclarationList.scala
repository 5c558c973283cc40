/*
 * Wraps a list of Jtypedeclaration values in one object that mixes in many traits, and gives an
 * implicit conversion so a plain list can be passed where that wrapper is expected.
 */
package kiv.java

object JtypedeclarationList {
  /**
   * Each conversion builds a new wrapper around the same list.
   */
  implicit def toJtypedeclarationList(jtypedeclarationlist: List[Jtypedeclaration]): JtypedeclarationList =
    new JtypedeclarationList(jtypedeclarationlist)
}

/**
 * The list is a public val, so it stays readable through the wrapper.
 */
class JtypedeclarationList(val jtypedeclarationlist: List[Jtypedeclaration]) 
  extends Java2KivJtypedeclarationList
  with SecKernelJtypedeclarationList
  with LabelsJtypedeclarationList
  with ConstantsJtypedeclarationList
  with CompileJtypedeclarationList
  with AnnotateJtypedeclarationList with AnnotatePassJtypedeclarationList
  with QualifyJtypedeclarationList
  with CheckSecurityKernelJtypedeclarationList
  with ReturnstmJtypedeclarationList
