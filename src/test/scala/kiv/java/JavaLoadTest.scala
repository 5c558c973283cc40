package kiv.java

import java.nio.file.Files
import kiv.basic.Parsererror
import kiv.java.JavaConstrs._
import kiv.java.JtypedeclarationList.toJtypedeclarationList
import org.junit.Assert._
import org.junit.Test

class JavaLoadTest {
  private def javafile(text : String) : String = {
    val f = Files.createTempFile("JavaLoadTest", ".java"); f.toFile.deleteOnExit(); Files.writeString(f, text); f.toString }

  @Test def javaFileParsedThenAnnotated() : Unit = {
    // a second unit stands for java.lang, which every unit imports
    val path = javafile("package java.lang;\npublic class Object { }\n\npackage p;\n" +
                        "public class A {\n  int x;\n  int inc(int y) { x = x + y; return x; }\n}\n")
    val (tds, file) = javafct.parse_javafile(path)
    assertEquals(path, file)
    assertEquals(List(mkjpackagedeclaration(List("java", "lang")), mkjpackagedeclaration(List("p"))), tds.filter(_.jpackagedeclarationp))
    // the names in the bodies are resolved: x is A's int field, y a local of A
    val ann = tds.annotate_javaprog
    val a = ann.find(td => td.jclassdeclarationp && javafct.jtype2classname(td.jclassdeclname) == "p.A").get
    assertEquals(List(predefinedjava.object_classtype), a.jclasssupers)
    val Some(Jmethoddeclaration(_, _, Jinttype, "inc", List(Jparameter(Jinttype, "y")), Nil, Jblock(List(asg, ret)))) =
      a.jclassbody.find(_.jmethoddeclarationp)
    def name(s : String, cat : Jcategory) = Jnameexpr(Jname(List(Jidentifier(s, cat, Jinttype))), Jinttype)
    val x = name("x", Jsimplefieldcategory("x", a.jclassdeclname, Jvoidtype, false, Jinttype))
    assertEquals(Jexprstatement(Jassignexpr(x, Jassignop("="), Jbinaryexpr(x, Jbinaryop("+"), name("y", Jlocalcategory("p.A", true)), Jinttype), Jinttype)), asg)
    assertEquals(Jreturnexpr(x), ret)
    // a file with a syntax error is refused with the token found and its line (not the last token's), not the tokens expected there
    val e = assertThrows(classOf[Parsererror], () => javafct.parse_javafile(javafile("package p;\nclass B {\n  int f\n  void m() { }\n}\n")))
    assertTrue(e.getMessage, e.getMessage.contains("line 4: Parse error. Found \"void\"") && !e.getMessage.contains("expected one of"))
  }

  @Test def literalsAnnotatedAsJavaReadsThem() : Unit = {
    val (tds, _) = javafct.parse_javafile(javafile("package java.lang;\npublic class Object { }\n\npackage p;\npublic class L {\n" +
      "  char c = '_';\n  Object s = \"a_b\\101\";\n  int i = 0xFFFFFFFF;\n  long l = 0xFFFFFFFFFFFFFFFFL;\n}\n"))
    val l = tds.annotate_javaprog.find(td => td.jclassdeclarationp && javafct.jtype2classname(td.jclassdeclname) == "p.L").get
    val strty = predefinedjava.string_classtype
    // an underscore stays in a char or string, \101 is octal for A, hex literals wrap to -1 as in Java
    assertEquals(List(Jliteralexpr(Jnumliteral('_'.toInt, Jchartype), Jchartype), Jliteralexpr(Jstringliteral("a_bA", strty), strty),
                      Jliteralexpr(Jnumliteral(-1, Jinttype), Jinttype), Jliteralexpr(Jnumliteral(-1, Jlongtype), Jlongtype)),
                 l.jclassbody.collect { case Jfielddeclaration(_, _, _, Jvarinitexpr(e)) => e })
  }
}
