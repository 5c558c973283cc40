/*
 * Reads Java source with the javaparser library and converts its syntax tree into the pre forms.
 * parse_javafile splits the file into compilation units at each later package declaration and
 * parses each unit on its own; positions are mapped back to offsets and lines of the whole file.
 * parse_javastatement wraps statement text in a synthetic class and method and reads back that
 * method's parameters and body. Within a unit, convert goes from typedecl through members to stm
 * and expr. Any construct that is not supported is reported by err as a Parsererror with its file
 * line.
 */
package kiv.java

import scala.jdk.CollectionConverters._
import scala.jdk.OptionConverters._
import com.github.javaparser.{JavaParser, ParseException, ParserConfiguration}
import com.github.javaparser.ast.{CompilationUnit, Modifier, Node, NodeList}
import com.github.javaparser.ast.body._
import com.github.javaparser.ast.stmt._
import com.github.javaparser.ast.expr._
import com.github.javaparser.ast.`type`._
import com.github.javaparser.printer.configuration.{DefaultConfigurationOption, DefaultPrinterConfiguration}
import kiv.basic.Parsererror
import kiv.parser.Location
import kiv.printer.prettyprint.lformat
import JavaConstrs._

/**
 * Reads a Java file into the parser's pre forms: the type declarations before the annotation pass
 * (names, calls, field accesses, literals still as Jpre* expressions). The Java grammar is the
 * javaparser library's; its syntax tree is converted here.
 *
 * Conventions of the pre forms built: a name a.b.c is Jprenameexpr(List(a, b, c)); a call of a
 * name a.m(x) is Jpremethodcall(Jprenameexpr(List(a, m)), "", List(x)), of another expression
 * e.m(x) is Jpremethodcall(e, "m", ...); the constructor calls this(x), super(x) and e.super(x)
 * are Jpremethodcall(Jprethisexpr | Jpresuperexpr | Jpreexprsuperexpr(e), "", ...); super.f and
 * A.super.f are Jprefieldaccess(Jpresuperexpr | Jpreexprsuperexpr(A), "f"); A.this is
 * Jprenameexpr(List(A, "this")); a cast to a plain class name is Jpreexprcast(Jprenameexpr, e),
 * any other cast Jpretypecast; X.class is Jpretypeexpr(X); a literal is Jpreliteralexpr of its
 * source text; x++ and x-- have the operators "post++" and "post--"; a switch body is a block in
 * which Jswitchlabel(cases) (no cases for default) precede the statements of each case.
 */
trait JavafctParse {

  /**
   * The declarations of the Java file, in file order: per compilation unit its package
   * declaration, imports and types, each type or package declaration that has a doc comment
   * preceded by a Jclassdoccomment. A file may hold several compilation units, each starting
   * with its package declaration. The second component is the file name.
   */
  def parse_javafile(path: String): (List[Jtypedeclaration], String) = {
    // The entire file is held as one string; each unit's offsets are counted from its beginning.
    val text = kiv.fileio.file.read_file_into_string(path)
    // These are the offsets of lines that begin with package name;, where leading blanks are
    // allowed.
    val pkgs = "(?m)^[ \t]*package[ \t]+[\\w.]+[ \t]*;".r.findAllMatchIn(text).map(_.start).toList
    // A doc comment directly before a package declaration belongs to that unit.
    def unit_start(p: Int): Int = {
      val before = text.substring(0, p).reverse.dropWhile(_.isWhitespace).reverse
      val k = before.lastIndexOf("/**")
      if (before.endsWith("*/") && k >= 0 && before.indexOf("*/", k + 3) == before.length - 2) k else p
    }
    // The first unit always starts at 0, so the first package declaration and anything before it
    // belong to it. A file without a package declaration is a single unit from 0 to its end.
    val starts = 0 :: pkgs.drop(1).map(unit_start)
    // Each unit ends where the next one starts, and the last unit ends at the end of the text.
    val ends = starts.tail :+ text.length
    // Each unit receives the whole text as well as its start offset, so that its line numbers
    // refer to the file.
    val tds = starts.zip(ends).flatMap { case (s, e) => new JavafileUnit(path, text, s, text.substring(s, e)).convert }
    (tds, path)
  }

  /**
   * The parameters and the statements of a Java statement in a formula, read as the parameter list
   * and the body of a method: one statement is itself, several are a block.
   */
  def parse_javastatement(params: String, stms: String, what: String): (List[Jparameter], Jstatement) = {
    // The statements become the body of a method whose parameter list is params; the newline keeps
    // a trailing line comment in stms from swallowing the closing braces.
    val text = "class KIV$Context { void kiv$statement(" + params + ") {\n" + stms + "\n} }"
    // The result is the first method declaration in the body of the first class declaration.
    new JavafileUnit(what, text, 0, text).convert.collectFirst { case c: Jclassdeclaration => c.jclassbody }.toList.flatten
      .collectFirst { case m: Jmethoddeclaration => (m.jmd_params, m.jmd_block) } match {
      // A block holding exactly one statement yields that statement; any other body is returned as
      // it is.
      case Some((ps, Jblock(List(stm)))) => (ps, stm)
      case Some((ps, stm)) => (ps, stm)
      // The error is raised when no method declaration is found.
      case None => throw Parsererror(List(lformat("~A: no Java statement", what)))
    }
  }
}

/** The conversion of one compilation unit, the text from offset start of the whole file text. */
private class JavafileUnit(path: String, text: String, start: Int, unit: String) {

  /** The offsets in text at which the lines of the unit start. */
  private val linestarts = (start :: unit.indices.filter(unit(_) == '\n').map(start + _ + 1).toList).toArray
  private def pos(n: Node): Int = n.getBegin.toScala.map(p => linestarts(p.line - 1) + p.column - 1).getOrElse(start)
  /**
   * Returns the 1-based line in the whole file text.
   */
  private def line(off: Int): Int = text.substring(0, off).count(_ == '\n') + 1
  /**
   * The message names the file, the line, the unsupported construct and the first line of the
   * node's source text; the Location carries line, column and offset.
   */
  private def err(n: Node, what: String): Nothing = {
    val p = pos(n)
    throw Parsererror(List(lformat("~A, line ~A: ~A not supported: ~A", path, line(p), what, n.toString.linesIterator.take(1).mkString)),
                      n.getBegin.toScala.map(b => Location(line(p), b.column, p, 0)))
  }

  def convert: List[Jtypedeclaration] = {
    // Only the unit's text is parsed, with the default configuration.
    val res = new JavaParser(new ParserConfiguration).parse(unit)
    val cu: CompilationUnit = res.getResult.toScala match {
      case Some(c) if res.isSuccessful => c
      // On failure, each problem's line is shifted by line(start) - 1 to a file line, and its
      // message is cut before the list of expected tokens.
      case _ =>
        val probs = res.getProblems.asScala.toList
        // the line of the token found: a parse exception's range begins at the last token parsed
        throw Parsererror(lformat("~A: syntax error", path) :: probs.map(p =>
          p.getCause.toScala.collect { case x: ParseException if x.currentToken != null => x.currentToken.next.beginLine }
            .orElse(p.getLocation.toScala.flatMap(_.getBegin.getRange.toScala).map(_.begin.line))
            .map(l => lformat("line ~A: ", l + line(start) - 1)).getOrElse("") + p.getMessage.split(", expected one of")(0)))
    }
    // A doc comment before the package declaration is the compilation unit's.
    val pkg = cu.getPackageDeclaration.toScala.toList.flatMap(pd =>
      (doc(cu) ::: doc(pd)).map(mkjclassdoccomment) :+ mkjpackagedeclaration(pd.getNameAsString.split('.').toList))
    // Static imports are rejected; an import ending in .* becomes an import on demand.
    val imps = cu.getImports.asScala.toList.map(i =>
      if (i.isStatic) err(i, "static import")
      else if (i.isAsterisk) mkjimportondemand(i.getNameAsString.split('.').toList)
      else mkjsingleimport(i.getNameAsString.split('.').toList))
    // The result order is the package declaration with its docs, then the imports, then each type
    // preceded by its doc comment.
    pkg ::: imps ::: cu.getTypes.asScala.toList.flatMap(td => doc(td).map(mkjclassdoccomment) :+ typedecl(td))
  }

  /**
   * Only Javadoc comments count, so the result has zero or one element.
   */
  private def doc(n: Node): List[Jdoccomment] =
    n.getComment.toScala.filter(_.isJavadocComment).map(c => mkjdocstring(c.getContent)).toList

  /**
   * Converts a javaparser NodeList into a Scala List.
   */
  private def strs[A <: Node](l: NodeList[A]): List[A] = l.asScala.toList

  /**
   * Any keyword outside these eleven raises an error at that modifier.
   */
  private def modifiers(ms: NodeList[Modifier]): List[Jmodifier] = strs(ms).map(m => m.getKeyword match {
    case Modifier.Keyword.PUBLIC => mkjpublic
    case Modifier.Keyword.PROTECTED => mkjprotected
    case Modifier.Keyword.PRIVATE => mkjprivate
    case Modifier.Keyword.ABSTRACT => mkjabstract
    case Modifier.Keyword.STATIC => mkjstatic
    case Modifier.Keyword.FINAL => mkjfinal
    case Modifier.Keyword.TRANSIENT => mkjtransient
    case Modifier.Keyword.VOLATILE => mkjvolatile
    case Modifier.Keyword.SYNCHRONIZED => mkjsynchronized
    case Modifier.Keyword.NATIVE => mkjnative
    case Modifier.Keyword.STRICTFP => mkjstrictfp
    case _ => err(m, "modifier")
  })
  /**
   * The error is raised at the first annotation found.
   */
  private def no_annotations(n: NodeWithAnnos): Unit =
    if (!n.getAnnotations.isEmpty) err(n.getAnnotations.get(0), "annotation")
  private type NodeWithAnnos = Node with com.github.javaparser.ast.nodeTypes.NodeWithAnnotations[_]

  /* ---------- declarations ---------- */

  private def typedecl(td: TypeDeclaration[_]): Jtypedeclaration = {
    // Annotations on the type are rejected before any case is chosen.
    no_annotations(td)
    td match {
      // Generic classes are rejected; an interface keeps its extended types only.
      case c: ClassOrInterfaceDeclaration =>
        if (!c.getTypeParameters.isEmpty) err(c, "generic class")
        val mods = modifiers(c.getModifiers)
        val name = javafct.classname2jtype(c.getNameAsString)
        val body = members(c.getMembers)
        if (c.isInterface) mkjinterfacedeclaration(mods, name, strs(c.getExtendedTypes).map(jtype), body, path)
        else mkjclassdeclaration(mods, name, strs(c.getExtendedTypes).map(jtype), strs(c.getImplementedTypes).map(jtype), body, path)
      case e: EnumDeclaration =>
        val name = javafct.classname2jtype(e.getNameAsString)
        // An enum constant is a public static final field holding a new instance.
        val consts = strs(e.getEntries).map(ec =>
          if (ec.getClassBody.isNonEmpty || !ec.getAnnotations.isEmpty) err(ec, "enum constant with body or annotation")
          else mkjfielddeclaration(List(mkjpublic, mkjstatic, mkjfinal), name, ec.getNameAsString,
                                   mkjvarinitexpr(mkjprenewexpr(name, exprs(ec.getArguments), pos(ec)))))
        // An enum has no supertypes; its constants, as fields, come before its declared members.
        mkjenumdeclaration(modifiers(e.getModifiers), name, List(), strs(e.getImplementedTypes).map(jtype),
                           consts ::: members(e.getMembers), path)
      // Any other kind of type declaration raises an error.
      case _ => err(td, "type declaration")
    }
  }

  /**
   * A member that has a doc comment is preceded by a Jmemberdoccomment entry.
   */
  private def members(ms: NodeList[BodyDeclaration[_]]): List[Jmemberdeclaration] =
    strs(ms).flatMap(m => doc(m).map(mkjmemberdoccomment) ::: member(m))

  private def member(m: BodyDeclaration[_]): List[Jmemberdeclaration] = m match {
    case f: FieldDeclaration =>
      no_annotations(f)
      val mods = modifiers(f.getModifiers)
      // A declaration with several variables, as in int a, b = 1;, gives one field declaration for
      // each variable, all sharing the same modifiers.
      strs(f.getVariables).map(v => mkjfielddeclaration(mods, jtype(v.getType), v.getNameAsString, varinit(v.getInitializer.toScala)))
    case md: MethodDeclaration =>
      no_annotations(md)
      List(mkjmethoddeclaration(modifiers(md.getModifiers), strs(md.getTypeParameters).map(jtype), jtype(md.getType),
        md.getNameAsString, params(md.getParameters), strs(md.getThrownExceptions).map(jtype),
        md.getBody.toScala.map(stm).getOrElse(mkjskip)))
    case cd: ConstructorDeclaration =>
      no_annotations(cd)
      List(mkjconstructordeclaration(modifiers(cd.getModifiers), strs(cd.getTypeParameters).map(jtype),
        javafct.classname2jtype(cd.getNameAsString), params(cd.getParameters), strs(cd.getThrownExceptions).map(jtype),
        stm(cd.getBody)))
    case i: InitializerDeclaration =>
      // A static block becomes a static initializer, and any other block an instance initializer.
      List(if (i.isStatic) mkjstaticinitializer(stm(i.getBody)) else mkjinstanceinitializer(stm(i.getBody)))
    // A nested type becomes a member type declaration.
    case t: TypeDeclaration[_] => List(mkjmembertypedeclaration(typedecl(t)))
    case _ => err(m, "member declaration")
  }

  /**
   * Variable arity parameters are rejected before annotations are checked.
   */
  private def params(ps: NodeList[Parameter]): List[Jparameter] = strs(ps).map(p =>
    if (p.isVarArgs) err(p, "variable arity parameter")
    else { no_annotations(p); mkjparameter(jtype(p.getType), p.getNameAsString) })

  private def varinit(init: Option[Expression]): Jvarinitializer = init match {
    case None => mkjnovarinit
    // Nested array initializers are converted recursively, with each element wrapped as its own
    // initializer.
    case Some(a: ArrayInitializerExpr) => mkjvarinitarray(strs(a.getValues).map(v => varinit(Some(v))))
    case Some(e) => mkjvarinitexpr(expr(e))
  }

  /* ---------- types ---------- */

  private def jtype(t: Type): Jtype = t match {
    // All eight primitive kinds are covered.
    case p: PrimitiveType => p.getType match {
      case PrimitiveType.Primitive.BOOLEAN => mkjbooleantype
      case PrimitiveType.Primitive.CHAR => mkjchartype
      case PrimitiveType.Primitive.BYTE => mkjbytetype
      case PrimitiveType.Primitive.SHORT => mkjshorttype
      case PrimitiveType.Primitive.INT => mkjinttype
      case PrimitiveType.Primitive.LONG => mkjlongtype
      case PrimitiveType.Primitive.FLOAT => mkjfloattype
      case PrimitiveType.Primitive.DOUBLE => mkjdoubletype
    }
    case _: VoidType => mkjvoidtype
    // The element type and the level count are kept apart; for example, int[][] gives the element
    // type int with 2 levels.
    case a: ArrayType => mkjarraytype(jtype(a.getElementType), a.getArrayLevel)
    // A type name qualified by its scope, as in a.b.C, is turned into a class type; type arguments
    // make it a parameterized type.
    case c: ClassOrInterfaceType =>
      val base = javafct.names2classtype(typenames(c))
      c.getTypeArguments.toScala match {
        case Some(args) => mkjparameterizedtype(base, strs(args).map(jtype))
        case None => base
      }
    // An extends bound is checked first; a wildcard with no bound is unbounded.
    case w: WildcardType => (w.getExtendedType.toScala, w.getSuperType.toScala) match {
      case (Some(e), _) => mkjextendswildcard(jtype(e))
      case (_, Some(s)) => mkjsuperwildcard(jtype(s))
      case _ => mkjunboundedwildcard
    }
    // The first bound of a type parameter is kept apart from the rest; a type parameter without
    // bounds is a plain type variable.
    case tp: TypeParameter => strs(tp.getTypeBound).map(jtype) match {
      case b :: bs => mkjtypeparameter(tp.getNameAsString, b, bs)
      case Nil => mkjtypevar(tp.getNameAsString)
    }
    case _ => err(t, "type")
  }

  /**
   * Scope names come first: a.b.C gives List(a, b, C). Type arguments on an outer scope raise an
   * error.
   */
  private def typenames(c: ClassOrInterfaceType): List[String] =
    c.getScope.toScala.map(s => if (s.getTypeArguments.isPresent) err(s, "type arguments of an outer type") else typenames(s))
      .getOrElse(Nil) :+ c.getNameAsString

  /* ---------- statements ---------- */

  private def stm(s: Statement): Jstatement = s match {
    case b: BlockStmt => mkjblock(strs(b.getStatements).map(stm))
    // An expression statement that declares variables becomes a local variable declaration
    // statement.
    case e: ExpressionStmt => e.getExpression match {
      case v: VariableDeclarationExpr => mkjlocvardeclstm(locvardecls(v))
      case x => mkjexprstatement(expr(x))
    }
    case _: EmptyStmt => mkjskip
    // A missing else branch becomes an empty statement.
    case i: IfStmt => mkjif(expr(i.getCondition), stm(i.getThenStmt), i.getElseStmt.toScala.map(stm).getOrElse(mkjskip))
    case w: WhileStmt => mkjwhile(expr(w.getCondition), stm(w.getBody))
    case d: DoStmt => mkjdo(stm(d.getBody), expr(d.getCondition))
    // For initializers may be declarations or expressions; a missing condition gives an empty test
    // list, and each update becomes an expression statement.
    case f: ForStmt =>
      val init = strs(f.getInitialization).map {
        case v: VariableDeclarationExpr => mkjlocvardeclstm(locvardecls(v))
        case x => mkjexprstatement(expr(x))
      }
      mkjfor(init, f.getCompare.toScala.map(expr).toList, strs(f.getUpdate).map(x => mkjexprstatement(expr(x))), stm(f.getBody))
    case f: ForEachStmt =>
      // The loop variable is the first declarator of the loop's variable declaration.
      mkjenhancedforloop(locvardecls(f.getVariable).head, expr(f.getIterable), stm(f.getBody))
    case r: ReturnStmt => r.getExpression.toScala.map(e => mkjreturnexpr(expr(e))).getOrElse(mkjreturn)
    // A missing label is written as "".
    case b: BreakStmt => mkjbreak(b.getLabel.toScala.map(_.asString).getOrElse(""))
    case c: ContinueStmt => mkjcontinue(c.getLabel.toScala.map(_.asString).getOrElse(""))
    case t: ThrowStmt => mkjthrow(expr(t.getExpression))
    case y: SynchronizedStmt => mkjsyncstatement(expr(y.getExpression), stm(y.getBody))
    case l: LabeledStmt => mkjlabel(l.getLabel.asString, stm(l.getStatement))
    // An assert with a message and an assert without one map to different forms.
    case a: AssertStmt => a.getMessage.toScala match {
      case Some(m) => mkjassertstatement(expr(a.getCheck), expr(m))
      case None => mkjsimpleassertstatement(expr(a.getCheck))
    }
    // try with resources and multi-catch are rejected; a missing finally block becomes an empty
    // statement.
    case t: TryStmt =>
      if (!t.getResources.isEmpty) err(t, "try with resources")
      val catches = strs(t.getCatchClauses).map { c =>
        val p = c.getParameter
        if (p.getType.isUnionType) err(p, "multi-catch")
        mkjcatch(jtype(p.getType), p.getNameAsString, stm(c.getBody))
      }
      mkjtry(stm(t.getTryBlock), catches, t.getFinallyBlock.toScala.map(stm).getOrElse(mkjskip))
    // Only classic statement groups without guards are accepted. Each entry gives a switch label
    // with its case expressions (none for default), followed by its statements, all within one
    // block.
    case sw: SwitchStmt =>
      mkjswitch(expr(sw.getSelector), mkjblock(strs(sw.getEntries).flatMap { en =>
        if (en.getType != SwitchEntry.Type.STATEMENT_GROUP || en.getGuard.isPresent) err(en, "switch rule")
        mkjswitchlabel(strs(en.getLabels).map(expr)) :: strs(en.getStatements).map(stm)
      }))
    case l: LocalClassDeclarationStmt => mkjtypedeclarationstatement(typedecl(l.getClassDeclaration))
    // e.super(...) becomes a call on Jpreexprsuperexpr(e); a qualified this(...) is rejected.
    case c: ExplicitConstructorInvocationStmt =>
      if (c.getTypeArguments.isPresent) err(c, "type arguments")
      val callee = c.getExpression.toScala match {
        case Some(outer) if !c.isThis => mkjpreexprsuperexpr(expr(outer), pos(c))
        case None => if (c.isThis) mkjprethisexpr(pos(c)) else mkjpresuperexpr(pos(c))
        case _ => err(c, "qualified this constructor call")
      }
      mkjexprstatement(mkjpremethodcall(callee, "", exprs(c.getArguments), pos(c)))
    case _ => err(s, "statement")
  }

  /**
   * Each declarator becomes one declaration, and all of them share the modifiers of the statement.
   */
  private def locvardecls(v: VariableDeclarationExpr): List[Jlocvardecl] = {
    no_annotations(v)
    val mods = modifiers(v.getModifiers)
    strs(v.getVariables).map(d => mkjlocvardecl(mods, jtype(d.getType), d.getNameAsString, varinit(d.getInitializer.toScala)))
  }

  /* ---------- expressions ---------- */

  private def exprs(es: NodeList[Expression]): List[Jexpression] = strs(es).map(expr)

  /** The printer configuration for the source text of a literal: without attached comments. */
  private val literalprinting = new DefaultPrinterConfiguration()
    .removeOption(new DefaultConfigurationOption(DefaultPrinterConfiguration.ConfigOption.PRINT_COMMENTS))

  /** The identifiers of a plain (possibly qualified) name a.b.c, if e is one. */
  private def names(e: Expression): Option[List[String]] = e match {
    // A single identifier is a name of one element.
    case n: NameExpr => Some(List(n.getNameAsString))
    // Scope names come first; a scope that is not itself a plain name gives None.
    case f: FieldAccessExpr if !f.getTypeArguments.isPresent => names(f.getScope).map(_ :+ f.getNameAsString)
    case _ => None
  }

  /**
   * p is the source offset of e, which is stored with every pre form built from it.
   */
  private def expr(e: Expression): Jexpression = {
    val p = pos(e)
    e match {
      // The literal keeps its source form as printed, without any attached comment.
      case _: LiteralExpr => mkjpreliteralexpr(e.toString(literalprinting), p)
      case n: NameExpr => mkjprenameexpr(List(n.getNameAsString), p)
      // A chain of plain names becomes one name expression; super.f and A.super.f keep their super
      // scope, and any other scope becomes a field access.
      case f: FieldAccessExpr =>
        names(f).map(mkjprenameexpr(_, p)).getOrElse(f.getScope match {
          case s: SuperExpr => mkjprefieldaccess(superexpr(s), f.getNameAsString, p)
          case s => mkjprefieldaccess(expr(s), f.getNameAsString, p)
        })
      case m: MethodCallExpr =>
        if (m.getTypeArguments.isPresent) err(m, "type arguments")
        val args = exprs(m.getArguments)
        m.getScope.toScala match {
          // A call without a scope, m(x), is a call of the name List(m).
          case None => mkjpremethodcall(mkjprenameexpr(List(m.getNameAsString), p), "", args, p)
          case Some(sc) => names(sc) match {
            case Some(ns) => mkjpremethodcall(mkjprenameexpr(ns :+ m.getNameAsString, p), "", args, p)
            case None => sc match {
              case s: SuperExpr => mkjpremethodcall(superexpr(s), m.getNameAsString, args, p)
              case _ => mkjpremethodcall(expr(sc), m.getNameAsString, args, p)
            }
          }
        }
      // A.B.this becomes the name List(A, B, "this"), while a bare this is a this expression.
      case t: ThisExpr => t.getTypeName.toScala match {
        case Some(n) => mkjprenameexpr(n.asString.split('.').toList :+ "this", p)
        case None => mkjprethisexpr(p)
      }
      // super is accepted only as the scope of a field access or a call.
      case s: SuperExpr => err(s, "super without member")
      case a: ArrayAccessExpr => mkjprearrayaccess(expr(a.getName), expr(a.getIndex), p)
      case a: AssignExpr => mkjpreassignexpr(expr(a.getTarget), mkjassignop(a.getOperator.asString), expr(a.getValue), p)
      case b: BinaryExpr => mkjprebinaryexpr(expr(b.getLeft), mkjbinaryop(b.getOperator.asString), expr(b.getRight), p)
      case u: UnaryExpr =>
        val op = u.getOperator
        // Postfix operators get the prefix "post": x++ gives "post++", and prefix operators keep
        // their own text.
        mkjpreunaryexpr(mkjunaryop(if (op.isPostfix) "post" + op.asString else op.asString), expr(u.getExpression), p)
      case c: ConditionalExpr => mkjprecondexpr(expr(c.getCondition), expr(c.getThenExpr), expr(c.getElseExpr), p)
      // A cast to a class type without type arguments keeps its name unresolved, as a name
      // expression.
      case c: CastExpr => c.getType match {
        case ct: ClassOrInterfaceType if !ct.getTypeArguments.isPresent =>
          mkjpreexprcast(mkjprenameexpr(typenames(ct), pos(ct)), expr(c.getExpression), p)
        case t => mkjpretypecast(jtype(t), expr(c.getExpression), p)
      }
      case i: InstanceOfExpr =>
        // instanceof with a pattern variable is rejected.
        if (i.getPattern.isPresent) err(i, "instanceof pattern")
        mkjpreinstanceexpr(expr(i.getExpression), jtype(i.getType), p)
      case en: EnclosedExpr => mkjpreparenthesizedexpr(expr(en.getInner), p)
      case c: ClassExpr => mkjpretypeexpr(jtype(c.getType), p)
      // The four shapes come from whether a scope is present and whether a class body is present.
      // A qualified creation, such as outer.new Inner(), uses only the simple type name, with the
      // scope given as a name list or as an expression.
      case o: ObjectCreationExpr =>
        if (o.getTypeArguments.isPresent) err(o, "type arguments")
        val ty = jtype(o.getType)
        val args = exprs(o.getArguments)
        val body = o.getAnonymousClassBody.toScala.map(members)
        (o.getScope.toScala, body) match {
          case (None, None) => mkjprenewexpr(ty, args, p)
          case (None, Some(b)) => mkjprenewexprbody(ty, args, b, p)
          case (Some(sc), _) =>
            val sty = javafct.classname2jtype(o.getType.getNameAsString)
            (names(sc), body) match {
              case (Some(ns), None) => mkjprenamenewexpr(ns, sty, args, p)
              case (Some(ns), Some(b)) => mkjprenamenewexprbody(ns, sty, args, b, p)
              case (None, None) => mkjpreprimarynewexpr(expr(sc), sty, args, p)
              case (None, Some(b)) => mkjpreprimarynewexprbody(expr(sc), sty, args, b, p)
            }
        }
      // Levels that have a size expression give dimension expressions; the remaining levels become
      // empty dimensions. For example, new int[3][] gives the dimension [3] and one empty
      // dimension.
      case a: ArrayCreationExpr =>
        val levels = strs(a.getLevels)
        val dimexprs = levels.flatMap(_.getDimension.toScala.map(expr))
        val dims = levels.drop(dimexprs.length).map(_ => mkjarraydim())
        a.getInitializer.toScala match {
          // When an initializer such as new int[]{1, 2} is present, only the empty dimensions are
          // kept, together with the converted initializer.
          case Some(init) => mkjprenewarrayinit(jtype(a.getElementType), dims, varinit(Some(init)), p)
          case None => mkjprenewarrayexpr(jtype(a.getElementType), dimexprs, dims, p)
        }
      case _ => err(e, "expression")
    }
  }

  /**
   * A.super becomes Jpreexprsuperexpr around the name of A split at its dots; a bare super is
   * Jpresuperexpr.
   */
  private def superexpr(s: SuperExpr): Jexpression = s.getTypeName.toScala match {
    case Some(n) => mkjpreexprsuperexpr(mkjprenameexpr(n.asString.split('.').toList, pos(s)), pos(s))
    case None => mkjpresuperexpr(pos(s))
  }
}
