/*
 * Bundles nine functions into one immutable record, one each for Java expressions, statements,
 * members, member lists, statement lists, expression lists, type declarations, sep_ccall's
 * expressions and variable initializers. Each function takes a mutable string-to-string-list map,
 * the node, a list of type declarations, a map from strings to type-declaration lists, a list of
 * string/string-list pairs, a string and a Sepfuns. Each returns a new pair list and a
 * type-declaration list. sep_td has no string parameter, and sep_ccall takes an extra trailing
 * Boolean. Each function receives a Sepfuns, so a caller can pass this record along and a function
 * can reach its siblings through it. The set methods build a record that differs in one function
 * only.
 */
package kiv.java
import kiv.util._
import scala.collection.mutable.HashMap

/**
 * The nine fields have no defaults, so every function must be supplied at construction. Case-class
 * equality compares these function values, and for ordinary lambdas that comparison is by
 * reference.
 */
case class Sepfuns(sep_expr : (HashMap[String,List[String]],Jexpression,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                               List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration]), 
                  sep_stm : (HashMap[String,List[String]],Jstatement,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                             List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration]),
                  sep_member : (HashMap[String,List[String]],Jmemberdeclaration,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                                List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration]),
                  sep_members : (HashMap[String,List[String]],List[Jmemberdeclaration],List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                                 List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration]),
                  sep_stms : (HashMap[String,List[String]],List[Jstatement],List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                              List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration]),
                  sep_exprs : (HashMap[String,List[String]],List[Jexpression],List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                               List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration]),
                  sep_td : (HashMap[String,List[String]],Jtypedeclaration,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                            List[(String,List[String])],Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration]),
                  sep_ccall : (HashMap[String,List[String]],Jexpression,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                               List[(String,List[String])],String,Sepfuns, Boolean) =>
                  (List[(String,List[String])],List[Jtypedeclaration]),
                  sep_vinit : (HashMap[String,List[String]],Jvarinitializer,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                               List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration])) extends KivType {
 /**
  * This is a constant true with no dependence on the fields, so holders of a KivType can test for
  * this kind without matching on it.
  */
 def sepfunsp = true;
 /**
  * Returns a new record that is equal to this one except that sep_expr is x. The receiver is
  * unchanged, so any record already passed into a running function keeps the old sep_expr. This is
  * the same as copy(sep_expr = x).
  */
 def setSep_expr(x : (HashMap[String,List[String]],Jexpression,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                      List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(x,sep_stm,sep_member,sep_members,sep_stms,sep_exprs,sep_td,sep_ccall,sep_vinit);
 /**
  * Replaces only the second constructor argument. The other eight functions are carried over as
  * the same values.
  */
 def setSep_stm(x : (HashMap[String,List[String]],Jstatement,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                     List[(String,List[String])],String,Sepfuns) =>
                (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(sep_expr,x,sep_member,sep_members,sep_stms,sep_exprs,sep_td,sep_ccall,sep_vinit);
 /**
  * Swaps in x for the single-member case and leaves sep_members, the list case, as it was.
  */
 def setSep_member(x : (HashMap[String,List[String]],Jmemberdeclaration,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                        List[(String,List[String])],String,Sepfuns) =>
                   (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(sep_expr,sep_stm,x,sep_members,sep_stms,sep_exprs,sep_td,sep_ccall,sep_vinit);
 /**
  * Replaces the member-list function. The single-member function is kept, so changing one does not
  * change the other.
  */
 def setSep_members(x : (HashMap[String,List[String]],List[Jmemberdeclaration],List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                         List[(String,List[String])],String,Sepfuns) =>
                    (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(sep_expr,sep_stm,sep_member,x,sep_stms,sep_exprs,sep_td,sep_ccall,sep_vinit);
 /**
  * Replaces only sep_stms. Statement lists and single statements remain independent fields.
  */
 def setSep_stms(x : (HashMap[String,List[String]],List[Jstatement],List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                      List[(String,List[String])],String,Sepfuns) =>
                 (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(sep_expr,sep_stm,sep_member,sep_members,x,sep_exprs,sep_td,sep_ccall,sep_vinit);
 /**
  * Builds a copy with x as the expression-list function. Any mutable maps later passed to x are
  * arguments, not record state, so they are not copied here.
  */
 def setSep_exprs(x : (HashMap[String,List[String]],List[Jexpression],List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                       List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(sep_expr,sep_stm,sep_member,sep_members,sep_stms,x,sep_td,sep_ccall,sep_vinit);
 /**
  * The argument's type must lack the string parameter that the other functions take, matching the
  * sep_td field.
  */
 def setSep_td(x : (HashMap[String,List[String]],Jtypedeclaration,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                    List[(String,List[String])],Sepfuns) =>
               (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(sep_expr,sep_stm,sep_member,sep_members,sep_stms,sep_exprs,x,sep_ccall,sep_vinit);
 /**
  * x must accept the trailing Boolean, since sep_ccall is the only field with eight parameters.
  */
 def setSep_ccall(x : (HashMap[String,List[String]],Jexpression,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]], 
                       List[(String,List[String])],String,Sepfuns, Boolean) =>
                  (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(sep_expr,sep_stm,sep_member,sep_members,sep_stms,sep_exprs,sep_td,x,sep_vinit);
 /**
  * Replaces the last constructor argument, the variable-initializer function, and keeps all the
  * others.
  */
 def setSep_vinit(x : (HashMap[String,List[String]],Jvarinitializer,List[Jtypedeclaration],HashMap[String,List[Jtypedeclaration]],
                       List[(String,List[String])],String,Sepfuns) =>
                  (List[(String,List[String])],List[Jtypedeclaration])) =
    Sepfuns(sep_expr,sep_stm,sep_member,sep_members,sep_stms,sep_exprs,sep_td,sep_ccall,x);
}
