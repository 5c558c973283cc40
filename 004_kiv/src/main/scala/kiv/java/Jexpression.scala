/*
 * Declares the abstract root that every Java expression node extends, with a type-test and
 * accessor protocol in place of pattern matching. Each predicate ending in p answers false here,
 * except jexpressionp, and a concrete form overrides the one naming it to answer true. Each field
 * accessor throws Typeerror here, so only forms that override an accessor can return a value from
 * it. Callers are meant to test a predicate first and then read the accessors that form supplies,
 * because reading any other accessor fails at run time.
 */
package kiv.java

import kiv.basic._
import kiv.expr._
import kiv.util._

/**
 * Root of all Java expression forms. The forms are case classes in their own source files.
 */
abstract class Jexpression extends KivType with Java2KivJexpression with ConstantsJexpression with AnnotateJexpression with CheckSecurityKernelJexpression {
  /**
   * The only predicate answering true for every instance, so it distinguishes expressions from
   * other KivType values without inspecting the form.
   */
  def jexpressionp = true;

  /**
   * Defaulting to false lets each form override just its own test, leaving all the others false
   * without listing them.
   */
  def jthisexprp = false;
  def jqualifiedthisexprp = false;   
  def jsuperexprp = false;
  def jqualifiedsuperexprp = false;   
  def jliteralexprp = false;
  def jnameexprp = false;   
  def jsimplemethodinvocationp = false;
  def jmethodinvocationp = false;
  def jmethodcallp = false;
  def jconstrcallp = false;
  def jinvconstrcallp = false;
  def jnewexprp = false;
  def jnewclassp = false;
  def jqualifiednewexprp = false;   
  def jnewexprbodyp = false;
  def jqualifiednewexprbodyp = false;   
  def jnewarrayp = false; 
  def jnewarrayexprp = false;
  def jnewarrayinitp = false;
  def jfieldaccessp = false;   
  def jarrayaccessp = false;  
  def junaryexprp = false;
  def jbinaryexprp = false; 
  def jassignexprp = false;
  def jtypecastp = false;
  def jexprcastp = false;
  def jinstanceexprp = false;
  def jcondexprp = false;;
  def jarrayinitexprp = false;
  def jparenthesizedexprp = false;

  /**
   * A second, independent group of predicates for the forms whose names carry the pre prefix.
   * Overriding one in this group does not change the first group, so each form answers each group
   * separately.
   */
  def jpreparenthesizedexprp = false;
  def jprethisexprp = false;
  def jpresuperexprp = false;  
  def jpreexprsuperexprp = false;
  def jpreliteralexprp = false;
  def jprepseudoliteralexprp = false;
  def jprenameexprp = false;
  def jpremethodcallp = false;
  def jprenewexprp = false;
  def jprenewexprbodyp = false;
  def jprenamenewexprp = false;
  def jprenamenewexprbodyp = false;
  def jpreprimarynewexprp = false;
  def jpreprimarynewexprbodyp = false;
  def jprenewarrayexprp = false;
  def jprenewarrayinitp = false;
  def jprefieldaccessp = false;
  def jprearrayaccessp = false;
  def jpreunaryexprp = false;
  def jprebinaryexprp = false;
  def jpreassignexprp = false;
  def jpretypeexprp = false;
  def jpretypecastp = false;
  def jpreexprcastp = false;
  def jpreinstanceexprp = false;
  def jprecondexprp = false;

  /**
   * Every accessor fails the same way: Typeerror carrying one message, the simpleClassName result
   * followed by the accessor name. For example, reading jname on a form that lacks it raises
   * "X.jname undefined", where X is that form's class name.
   */
  def jliteral : Jliteral = throw new Typeerror(List(simpleClassName + ".jliteral undefined"));
  def jname : Jname = throw new Typeerror(List(simpleClassName + ".jname undefined"));
  def jmethoddecl : Jmemberdeclaration = throw new Typeerror(List(simpleClassName + ".jmethoddecl undefined"));
  def jimode : Jinvocationmode = throw new Typeerror(List(simpleClassName + ".jimode undefined"));
  /**
   * Unlike the predicates, these Boolean accessors have no false default, so reading one from a
   * form that does not define it throws instead of answering.
   */
  def jinnerp : Boolean = throw new Typeerror(List(simpleClassName + ".jinnerp undefined"));
  def jtypeargs : List[Jtype] = throw new Typeerror(List(simpleClassName + ".jtypeargs undefined"));
  def jtypes : List[Jtype] = throw new Typeerror(List(simpleClassName + ".jtypes undefined"));
  def jhasbodyp : Boolean = throw new Typeerror(List(simpleClassName + ".jhasbodyp undefined"));
  def jnewclassbody : List[Jtypedeclaration] = throw new Typeerror(List(simpleClassName + ".jnewclassbody undefined"));
  def jconstrdecl : Jmemberdeclaration = throw new Typeerror(List(simpleClassName + ".jconstrdecl undefined"));
  def jnewtypedecl : Jtypedeclaration = throw new Typeerror(List(simpleClassName + ".jnewtypedecl undefined"));
  def jelemtype : Jtype = throw new Typeerror(List(simpleClassName + ".jelemtype undefined"));
  def jdimexprs : List[Jexpression] = throw new Typeerror(List(simpleClassName + ".jdimexprs undefined"));
  def jbool : Boolean = throw new Typeerror(List(simpleClassName + ".jbool undefined"));
  def jinitexprs : List[Jexpression] = throw new Typeerror(List(simpleClassName + ".jinitexprs undefined"));
  /**
   * There is no default of zero, so a dimension count can only come from a form that overrides it.
   */
  def jdims : Int = throw new Typeerror(List(simpleClassName + ".jdims undefined"));
  def jidentifier : Jidentifier = throw new Typeerror(List(simpleClassName + ".jidentifier undefined"));
  def jcasttype : Jtype = throw new Typeerror(List(simpleClassName + ".jcasttype undefined"));
  def jclasstype : Jtype = throw new Typeerror(List(simpleClassName + ".jclasstype undefined"));
  def theprepseudoliteral : Expr = throw new Typeerror(List(simpleClassName + ".theprepseudoliteral undefined"));
  def jstrings : List[String] = throw new Typeerror(List(simpleClassName + ".jstrings undefined"));
  def jnewexprbody : List[Jmemberdeclaration] = throw new Typeerror(List(simpleClassName + ".jnewexprbody undefined"));
  def jexprs : List[Jexpression] = throw new Typeerror(List(simpleClassName + ".jexprs undefined"));
  def jarraydims : List[Jarraydim] = throw new Typeerror(List(simpleClassName + ".jarraydims undefined"));
  def jvarinit : Jvarinitializer = throw new Typeerror(List(simpleClassName + ".jvarinit undefined"));
  def jstring : String = throw new Typeerror(List(simpleClassName + ".jstring undefined"));
  def junop : Junaryop = throw new Typeerror(List(simpleClassName + ".junop undefined"));
  def jbinop : Jbinaryop = throw new Typeerror(List(simpleClassName + ".jbinop undefined"));
  def jasgop : Jassignop = throw new Typeerror(List(simpleClassName + ".jasgop undefined"));
  def jexpr : Jexpression = throw new Typeerror(List(simpleClassName + ".jexpr undefined"));
  def jtype : Jtype = throw new Typeerror(List(simpleClassName + ".jtype undefined"));
  /**
   * These give three numbered subexpression slots, and each form decides which slots it fills and
   * in what order.
   */
  def jexpr1 : Jexpression = throw new Typeerror(List(simpleClassName + ".jexpr1 undefined"));
  def jexpr2 : Jexpression = throw new Typeerror(List(simpleClassName + ".jexpr2 undefined"));
  def jexpr3 : Jexpression = throw new Typeerror(List(simpleClassName + ".jexpr3 undefined"));

  /**
   * Character position is not defaulted either, so a caller reading it from an expression of
   * unknown form must be ready to handle Typeerror.
   */
  def jcharposition : Int = throw new Typeerror(List(simpleClassName + ".jcharposition undefined"));
}
