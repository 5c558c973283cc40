/*
 * Builds four fixed Jpredefined configurations that tell the Java front end which packages,
 * classes, interfaces, fields and method signatures exist without source code. The four are a
 * java.lang subset, a minimal Java, a Java Card set, and an almost empty set that holds only the
 * "*Array*" pseudo-class. Each configuration is put together from tables of the same shapes:
 * superclass chains keyed by class name, and field and method entries keyed by a [class, member]
 * list. These tables are passed by position to the Jpredefined constructor. The functions at the
 * end take any Jpredefined and answer queries from those tables, so callers pick one configuration
 * and pass it to every lookup.
 */
package kiv.java

import kiv.java.JavaConstrs._
import kiv.printer.prettyprint._
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.util.morestringfuns._
import kiv.util.primitive.find
import kiv.util.stringfuns.printstacktrace

import scala.collection.mutable.HashMap

object predefinedjava {

  /**
   * Wraps a whole dotted name such as "java.lang.Object" as a single identifier inside a
   * one-element jname, so the package path is not split into separate identifiers. The identifier
   * carries the type category and the void type.
   */
  def name2classtype(s : String) : Jtype =
    mkjclasstype(mkjname(List(mkjidentifier(s,mkjtypecategory,mkjvoidtype))))

  /**
   * Shared class type, used as the parameter type of "==" and as the return type of both array
   * "clone" entries below.
   */
  val object_classtype = name2classtype("java.lang.Object")

  // for clone methods

  val class_classtype = name2classtype("java.lang.Class")

  // for getClass methods

  val string_classtype = name2classtype("java.lang.String")

  /**
   * Visibility value built from two empty lists, a fresh empty map and false. This single instance
   * is handed to all four configurations below.
   */
  val empty_jvisible = mkjvisible(List(), List(), new HashMap(), false)

  /**
   * Fourteen fully qualified names: the exception and error classes, plus Throwable and Object.
   */
  val predefined_java_specified_classes =
    List("java.lang.NullPointerException",
         "java.lang.ArithmeticException",
         "java.lang.ClassCastException",
         "java.lang.ArrayStoreException",
         "java.lang.NegativeArraySizeException",
         "java.lang.ArrayIndexOutOfBoundsException",
         "java.lang.IndexOutOfBoundsException",
         "java.lang.RuntimeException",
         "java.lang.NoClassDefFoundError",
         "java.lang.ExceptionInInitializerError",
         "java.lang.Error",
         "java.lang.Exception",
         "java.lang.Throwable",
         "java.lang.Object")

  /**
   * Package names as dotted strings. is_predefined_package compares against these by exact string
   * equality, so "java.lang" matches but "java.lang." does not.
   */
  val javalang_predefined_packages = List("java", "java.lang")

  /**
   * Fully qualified class names for the java.lang configuration, where "java.lang.Array" stands
   * for arrays. is_predefined_class checks names against this list, either exactly or, in its
   * suffix branch, by their ending.
   */
  val javalang_predefined_classes = List("java.lang.Object",
    "java.lang.String",
    "java.lang.Thread",
    "java.lang.Array",
    "java.lang.Class",
    "java.lang.Throwable",
    "java.lang.Error",
    "java.lang.LinkageError",
    "java.lang.Exception",
    "java.lang.RuntimeException",
    "java.lang.ArithmeticException",
    "java.lang.ArrayStoreException",
    "java.lang.ClassCastException",
    "java.lang.NegativeArraySizeException",
    "java.lang.NullPointerException",
    "java.lang.NoClassDefFoundError",
    "java.lang.ExceptionInInitializerError",
    "java.lang.System",
    "java.io.PrintStream")

  /**
   * The only interface known here; predefined_class_implements links it to java.lang.Thread.
   */
  val javalang_predefined_interfaces = List("java.lang.Runnable")

  /**
   * Both package tables are empty, so predefined_package_has_class and
   * predefined_package_has_interface answer false for any multi-part name under this
   * configuration.
   */
  val javalang_predefined_package_classes : List[(List[String],List[String])] = List()
  val javalang_predefined_package_interfaces : List[(List[String],List[String])] = List()

  // short names, qualified with "java.lang." below
  val javalang_predefined_superclasses_list =
    // Each entry pairs a class with all of its ancestors, nearest first and ending at Object, so
    // predefined_superclasses needs no transitive walk. The trailing map qualifies both sides:
    // ("ArrayIndexOutOfBoundsException", List("IndexOutOfBoundsException", ...)) becomes
    // ("java.lang.ArrayIndexOutOfBoundsException", List("java.lang.IndexOutOfBoundsException",
    // ..., "java.lang.Object")). Object keeps an empty list.
    List(("Object", List()),
      ("Class", List("Object")),
      ("String", List("Object")),
      ("System", List("Object")),
      ("Thread", List("Object")),
      ("Throwable", List("Object")),
      ("Error", List("Throwable", "Object")),
      ("LinkageError", List("Error", "Throwable", "Object")),
      ("VirtualMachineError", List("Error", "Throwable", "Object")),
      ("ThreadDeath", List("Error", "Throwable", "Object")),
      ("ExceptionInInitializerError", List("LinkageError", "Error", "Throwable", "Object")),
      ("NoClassDefFoundError", List("LinkageError", "Error", "Throwable", "Object")),
      ("Exception", List("Throwable", "Object")),
      ("ClassNotFoundException", List("Exception", "Throwable", "Object")),
      ("InterruptedException", List("Exception", "Throwable", "Object")),
      ("CloneNotSupportedException", List("Exception", "Throwable", "Object")),
      ("IllegalAccessException", List("Exception", "Throwable", "Object")),
      ("InstantiationException", List("Exception", "Throwable", "Object")),
      ("RuntimeException", List("Exception", "Throwable", "Object")),
      ("ArithmeticException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ArrayStoreException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ClassCastException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalArgumentException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalMonitorStateException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IndexOutOfBoundsException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ArrayIndexOutOfBoundsException", List("IndexOutOfBoundsException", "RuntimeException", "Exception", "Throwable", "Object")),
      ("NegativeArraySizeException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("NullPointerException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("SecurityException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalThreadStateException", List("IllegalArgumentException", "RuntimeException", "Exception", "Throwable", "Object")),
      ("NumberFormatException", List("IllegalArgumentException", "RuntimeException", "Exception", "Throwable", "Object")))
    .map(x => (lformat("java.lang.~A", x._1), x._2.map(s => lformat("java.lang.~A", s))))

  /**
   * Maps a class to the interfaces it declares directly; only Thread has one, and
   * predefined_class_implements reads it.
   */
  val javalang_predefined_class_implements_list = List(("java.lang.Thread", List("java.lang.Runnable")))

  /**
   * The key is [declaring class, field name]. The value repeats the declaring class beside the
   * field declaration, and get_predefined_field_may_fail returns that pair. Every field is
   * declared without an initializer (mkjnovarinit).
   */
  val javalang_predefined_fields : List[(List[String], (String, Jmemberdeclaration))] = List(
      // "length" for arrays: public final means not static
    (List("java.lang.Array", "length"),
      ("java.lang.Array", mkjfielddeclaration(List(mkjfinal, mkjpublic), mkjinttype, "length", mkjnovarinit))),

      // "out" of System: public static
    (List("java.lang.System", "out"),
      ("java.lang.System", mkjfielddeclaration(List(mkjpublic, mkjstatic), name2classtype("java.io.PrintStream"), "out", mkjnovarinit))),

      // "target" for Threads
    (List("java.lang.Thread", "target"),
      ("java.lang.Thread", mkjfielddeclaration(List(mkjprivate), name2classtype("java.lang.Runnable"), "target", mkjnovarinit))))

  /**
   * The key is [class, method name] and the value is (modifiers, parameter types, result type).
   * Only "==" lists a parameter, a single Object; the other entries declare none. No entry carries
   * mkjstatic.
   */
  val javalang_predefined_methods : List[(List[String], (List[Jmodifier], List[Jtype], Jtype))] = List(
    (List("java.lang.Object", "=="),
      (List(), List(object_classtype), mkjbooleantype)),

    (List("java.lang.Object", "getClass"),
      (List(), List(), class_classtype)),

    (List("java.io.PrintStream", "print"),
      (List(), List(), mkjvoidtype)),

    (List("java.io.PrintStream", "println"),
      (List(), List(), mkjvoidtype)),

    (List("java.lang.Array", "clone"),                 // instance method for all arrays
      (List(),
        List(),
        object_classtype)))

  /**
   * The java.lang configuration, with arguments in the constructor's positional order. These are
   * three flags, the nine tables above, six more empty lists, an empty string, an empty list, the
   * shared visibility, two empty lists, two fresh maps and two functions. Both functions just call
   * fail.
   */
  val predefined_javalang =
    new Jpredefined(false, false, false,
      javalang_predefined_packages,
      javalang_predefined_classes,
      javalang_predefined_interfaces,
      javalang_predefined_package_classes,
      javalang_predefined_package_interfaces,
      javalang_predefined_superclasses_list,
      javalang_predefined_class_implements_list,
      javalang_predefined_fields,
      javalang_predefined_methods,
      List(),
      List(),
      List(),
      List(),
      List(),
      List(),
      "",
      List(),
      empty_jvisible,
      List(),
      List(),
      new HashMap(),
      new HashMap(),

      (_,_,_) => fail,
      (class_nesting_of_inner, nestedclasses_are_not_extending, nested_class_names, outer_package, outer_class_of_innerclass) => fail
    )

  /**
   * The same two packages as the java.lang configuration, kept as a separate list.
   */
  val minimal_java_predefined_packages = List("java", "java.lang")

  /**
   * "*Array*" is the array pseudo-class in this configuration and in the empty one. It has no
   * package prefix, so is_predefined_class finds it only by its exact name. The superclass list
   * prepends its entry with :: before the qualifying map, so the key stays unqualified while its
   * ancestor is already written as "java.lang.Object". Thread and Class are absent here, unlike in
   * java.lang.
   */
  val minimal_java_predefined_classes =
    List("java.lang.Object",
      "*Array*",
      "java.lang.String",
      "java.lang.System",
      "java.lang.Throwable",
      "java.lang.Error",
      "java.lang.LinkageError",
      "java.lang.Exception",
      "java.lang.RuntimeException",
      "java.lang.ArithmeticException",
      "java.lang.ArrayStoreException",
      "java.lang.ClassCastException",
      "java.lang.NegativeArraySizeException",
      "java.lang.NullPointerException",
      "java.lang.NoClassDefFoundError",
      "java.lang.ExceptionInInitializerError",
      "java.io.PrintStream")

  /**
   * No interfaces and no package tables, so interface queries and multi-part class queries all
   * answer false under this configuration.
   */
  val minimal_java_predefined_interfaces : List[String] = List()
  val minimal_java_predefined_package_classes : List[(List[String],List[String])] = List()
  val minimal_java_predefined_package_interfaces : List[(List[String],List[String])] = List()

  // "*Array*" is not qualified with "java.lang."
  val minimal_java_predefined_superclasses_list =
    ("*Array*", List("java.lang.Object")) ::
    List(("Object", List()),
      ("String", List("Object")),
      ("System", List("Object")),
      ("Throwable", List("Object")),
      ("Error", List("Throwable", "Object")),
      ("LinkageError", List("Error", "Throwable", "Object")),
      ("VirtualMachineError", List("Error", "Throwable", "Object")),
      ("ThreadDeath", List("Error", "Throwable", "Object")),
      ("ExceptionInInitializerError", List("LinkageError", "Error", "Throwable", "Object")),
      ("NoClassDefFoundError", List("LinkageError", "Error", "Throwable", "Object")),
      ("Exception", List("Throwable", "Object")),
      ("ClassNotFoundException", List("Exception", "Throwable", "Object")),
      ("InterruptedException", List("Exception", "Throwable", "Object")),
      ("CloneNotSupportedException", List("Exception", "Throwable", "Object")),
      ("IllegalAccessException", List("Exception", "Throwable", "Object")),
      ("InstantiationException", List("Exception", "Throwable", "Object")),
      ("RuntimeException", List("Exception", "Throwable", "Object")),
      ("ArithmeticException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ArrayStoreException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ClassCastException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalArgumentException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalMonitorStateException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IndexOutOfBoundsException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ArrayIndexOutOfBoundsException", List("IndexOutOfBoundsException", "RuntimeException", "Exception", "Throwable", "Object")),
      ("NegativeArraySizeException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("NullPointerException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("SecurityException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalThreadStateException", List("IllegalArgumentException", "RuntimeException", "Exception", "Throwable", "Object")),
      ("NumberFormatException", List("IllegalArgumentException", "RuntimeException", "Exception", "Throwable", "Object"))).
      map(x => (lformat("java.lang.~A", x._1), x._2.map(s => lformat("java.lang.~A", s))))

  /**
   * Empty, so predefined_class_implements gives an empty list for every class in this
   * configuration.
   */
  val minimal_java_predefined_class_implements_list : List[(String, List[String])] = List()

  /**
   * Matches the java.lang fields except that length is keyed on "*Array*" and Thread's "target" is
   * missing. So a lookup of ("length", "java.lang.Array") fails here.
   */
  val minimal_java_predefined_fields : List[(List[String], (String, Jmemberdeclaration))] =
    List(

      // "length" for arrays: public final means not static
      (List("*Array*", "length"),
        ("*Array*", mkjfielddeclaration(List(mkjfinal, mkjpublic), mkjinttype, "length", mkjnovarinit))),

        // "out" of System: public static

       (List("java.lang.System", "out"),
       ("java.lang.System", mkjfielddeclaration(List(mkjpublic, mkjstatic), name2classtype("java.io.PrintStream"), "out", mkjnovarinit))))

  /**
   * Compared with java.lang, getClass and the array clone are dropped. "==" still takes one Object
   * argument and returns boolean.
   */
  val minimal_java_predefined_methods : List[(List[String], (List[Jmodifier], List[Jtype], Jtype))] =
    List(
      (List("java.lang.Object", "=="),
        (List(), List(object_classtype), mkjbooleantype)),

      (List("java.io.PrintStream", "print"),
        (List(), List(), mkjvoidtype)),

      (List("java.io.PrintStream", "println"),
        (List(), List(), mkjvoidtype)))

  /**
   * The minimal configuration. It differs from predefined_javalang only in the third flag (true)
   * and in the tables passed; the remaining slots are filled the same way.
   */
  val predefined_minimal_java =
    new Jpredefined(false, false, true,
      minimal_java_predefined_packages,
      minimal_java_predefined_classes,
      minimal_java_predefined_interfaces,
      minimal_java_predefined_package_classes,
      minimal_java_predefined_package_interfaces,
      minimal_java_predefined_superclasses_list,
      minimal_java_predefined_class_implements_list,
      minimal_java_predefined_fields,
      minimal_java_predefined_methods,
      List(),
      List(),
      List(),
      List(),
      List(),
      List(),
      "",
      List(),
      empty_jvisible,
      List(),
      List(),
      new HashMap(),
      new HashMap(),

      (_,_,_) => fail,
      (class_nesting_of_inner, nestedclasses_are_not_extending, nested_class_names, outer_package, outer_class_of_innerclass) => fail
    )

  /**
   * Adds the Java Card package names; like the other package lists, they are compared by exact
   * string equality.
   */
  val javacard_predefined_packages =
    List("java", "java.lang", "javacard", "javacardx", "javacard.framework")

  /**
   * Unlike the other configurations, class names here are short and unqualified ("Object", "APDU",
   * "CardCrypt"). The superclass list below is not run through the qualifying map, so its keys and
   * ancestors stay short as well. Queries must use these short forms: ["APDU"] is found, but
   * ["javacard.framework.APDU"] is not.
   */
  val javacard_predefined_classes =
    List("Object",
      "Array",
      "APDU",
      "Util",
      "ISOException",
      "CardRuntimeException",
      "Applet",
      "ISO",
      "Exception",
      "Throwable",
      "ArithmeticException",
      "ArrayStoreException",
      "ClassCastException",
      "NegativeArraySizeException",
      "NullPointerException",
      "NoClassDefFoundError",
      "ExceptionInInitializerError",
      "System",
      "PrintStream",
      "CardCrypt")

  /**
   * No interfaces and no package tables in the Java Card configuration either, so those queries
   * answer false.
   */
  val javacard_predefined_interfaces : List[String] = List()
  val javacard_predefined_package_classes: List[(List[String],List[String])] = List()
  val javacard_predefined_package_interfaces: List[(List[String],List[String])] = List()

  /**
   * Ancestor chains as in java.lang, but with short names. Applet, ISO, CardRuntimeException,
   * APDU, CardCrypt and Util sit directly under Object, while ISOException is placed under
   * Exception. For example, predefined_superclasses("ISOException", predefined_javacard) gives
   * List("ISOException", "Exception", "Throwable", "Object").
   */
  val javacard_predefined_superclasses_list =
    List(("Object", List()),
      ("Applet", List("Object")),
      ("ISO", List("Object")),
      ("CardRuntimeException", List("Object")),
      ("APDU", List("Object")),
      ("CardCrypt", List("Object")),
      ("Util", List("Object")),
      ("ISOException", List("Exception", "Throwable", "Object")),
      ("Throwable", List("Object")),
      ("Error", List("Throwable", "Object")),
      ("LinkageError", List("Error", "Throwable", "Object")),
      ("VirtualMachineError", List("Error", "Throwable", "Object")),
      ("ThreadDeath", List("Error", "Throwable", "Object")),
      ("ExceptionInInitializerError", List("LinkageError", "Error", "Throwable", "Object")),
      ("NoClassDefFoundError", List("LinkageError", "Error", "Throwable", "Object")),
      ("Exception", List("Throwable", "Object")),
      ("ClassNotFoundException", List("Exception", "Throwable", "Object")),
      ("InterruptedException", List("Exception", "Throwable", "Object")),
      ("CloneNotSupportedException", List("Exception", "Throwable", "Object")),
      ("IllegalAccessException", List("Exception", "Throwable", "Object")),
      ("InstantiationException", List("Exception", "Throwable", "Object")),
      ("RuntimeException", List("Exception", "Throwable", "Object")),
      ("ArithmeticException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ArrayStoreException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ClassCastException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalArgumentException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalMonitorStateException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IndexOutOfBoundsException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("ArrayIndexOutOfBoundsException", List("IndexOutOfBoundsException", "RuntimeException", "Exception", "Throwable", "Object")),
      ("NegativeArraySizeException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("NullPointerException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("SecurityException", List("RuntimeException", "Exception", "Throwable", "Object")),
      ("IllegalThreadStateException", List("IllegalArgumentException", "RuntimeException", "Exception", "Throwable", "Object")),
      ("NumberFormatException", List("IllegalArgumentException", "RuntimeException", "Exception", "Throwable", "Object")))

  val javacard_predefined_class_implements_list : List[(String, List[String])] = List()

  /**
   * The keys mix forms: "Array" is short, but System stays "java.lang.System", and the type of out
   * is built from the short name "PrintStream". The appended part maps an empty list and so adds
   * no entries; each element would become a field keyed under "javacard.framework.ISO7816".
   */
  val javacard_predefined_fields : List[(List[String], (String, Jmemberdeclaration))] =
    List(
      // "length" for arrays: public final means not static
      (List("Array", "length"),
        ("Array", mkjfielddeclaration(List(mkjfinal, mkjpublic), mkjinttype, "length", mkjnovarinit))),

      // "out" of System: public static
      (List("java.lang.System", "out"),
        ("java.lang.System", mkjfielddeclaration(List(mkjpublic, mkjstatic), name2classtype("PrintStream"), "out", mkjnovarinit)))) :::
      List[Jmemberdeclaration]().map(md => (List("javacard.framework.ISO7816", md.jfd_name), ("javacard.framework.ISO7816", md)))

  /**
   * Every entry has an empty parameter list, so only modifiers and result types are recorded. Most
   * entries carry mkjstatic; deselect, process, select, getNAD, waitExtension, print and println
   * do not. getBuffer returns mkjarraytype(mkjbytetype, 1).
   */
  val javacard_predefined_methods : List[(List[String], (List[Jmodifier], List[Jtype], Jtype))] =
    List(
      (List("Applet", "deselect"),
        (List(), List(), mkjvoidtype)),

      (List("Applet", "install"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("Applet", "process"),
        (List(), List(), mkjvoidtype)),

      (List("Applet", "select"),
        (List(), List(), mkjbooleantype)),

      (List("Applet", "register"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("APDU", "getBuffer"),
        (List(mkjstatic), List(), mkjarraytype(mkjbytetype, 1))),

      (List("APDU", "getInBlockSize"),
        (List(mkjstatic), List(), mkjbytetype)),

      (List("APDU", "getNAD"),
        (List(), List(), mkjbytetype)),

      (List("APDU", "receiveBytes"),
        (List(mkjstatic), List(), mkjshorttype)),

      (List("APDU", "sendBytes"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("APDU", "sendBytesLong"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("APDU", "setIncomingAndReceive"),
        (List(mkjstatic), List(), mkjshorttype)),

      (List("APDU", "setOutgoing"),
        (List(mkjstatic), List(), mkjshorttype)),

      (List("APDU", "setOutgoingAndSend"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("APDU", "setOutgoingLength"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("APDU", "waitExtension"),
        (List(), List(), mkjvoidtype)),

      (List("Util", "setShort"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("Util", "getShort"),
        (List(mkjstatic), List(), mkjshorttype)),

      (List("Util", "arrayCopy"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("Util", "arrayCompare"),
        (List(mkjstatic), List(), mkjbooleantype)),

      (List("CardRuntimeException", "throwIt"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("ISOException", "throwIt"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("PrintStream", "print"),
        (List(), List(), mkjvoidtype)),

      (List("PrintStream", "println"),
        (List(), List(), mkjvoidtype)),

      (List("CardCrypt", "cardEncrypt"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("CardCrypt", "cardDecrypt"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("CardCrypt", "cardEncryptPublic"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("CardCrypt", "cardDecryptPrivate"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("CardCrypt", "cardSign"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("CardCrypt", "cardVerify"),
        (List(mkjstatic), List(), mkjbooleantype)),

      (List("CardCrypt", "cardGenerateSessionkey"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("CardCrypt", "cardGenerateNonce"),
        (List(mkjstatic), List(), mkjvoidtype)),

      (List("CardCrypt", "sign"),
        (List(mkjstatic), List(), mkjshorttype)),

      (List("CardCrypt", "verify"),
        (List(mkjstatic), List(), mkjbooleantype)),

      (List("CardCrypt", "generateData"),
        (List(mkjstatic), List(), mkjvoidtype)))

  /**
   * Would pair a field category under "ISO" with a literal expression named after the field and
   * typed like it. The source list is empty, so the result is empty too. This is the only
   * configuration that passes a constants table, in the slot right after the methods.
   */
  val javacard_predefined_constants : List[(Jcategory, Jexpression)] =
    List[Jmemberdeclaration]().map(md => (mkjfieldcategory("ISO", mkjfielddeclaration(md.jfd_modifiers, md.jfd_type, md.jfd_name, mkjnovarinit)),
      mkjliteralexpr(mkjanyliteral(md.jfd_name, md.jfd_type), md.jfd_type)))

  /**
   * The Java Card configuration. Its third flag is true, as for minimal Java, and
   * javacard_predefined_constants fills the slot that the other configurations fill with List().
   */
  val predefined_javacard =
    new Jpredefined(false, false, true,
      javacard_predefined_packages,
      javacard_predefined_classes,
      javacard_predefined_interfaces,
      javacard_predefined_package_classes,
      javacard_predefined_package_interfaces,
      javacard_predefined_superclasses_list,
      javacard_predefined_class_implements_list,
      javacard_predefined_fields,
      javacard_predefined_methods,
      javacard_predefined_constants,
      List(),
      List(),
      List(),
      List(),
      List(),
      "",
      List(),
      empty_jvisible,
      List(),
      List(),
      new HashMap(),
      new HashMap(),

      (_,_,_) => fail,
      (class_nesting_of_inner, nestedclasses_are_not_extending, nested_class_names, outer_package, outer_class_of_innerclass) => fail
    )

  /**
   * Almost empty configuration: only the "*Array*" pseudo-class, its length field and its clone
   * method are declared, and no packages at all.
   */
  val javaempty_predefined_classes = List("*Array*")

  /**
   * The single superclass entry points "*Array*" at "java.lang.Object".
   */
  val javaempty_predefined_superclasses_list =
    List(("*Array*", List("java.lang.Object")))

  val javaempty_predefined_fields : List[(List[String], (String, Jmemberdeclaration))] =
    List(

      // "length" for arrays: public final means not static
      (List("*Array*", "length"),
        ("*Array*", mkjfielddeclaration(List(mkjfinal, mkjpublic), mkjinttype, "length", mkjnovarinit))))

  /**
   * clone takes no parameters and returns object_classtype, an Object class type rather than an
   * array type.
   */
  val javaempty_predefined_methods : List[(List[String], (List[Jmodifier], List[Jtype], Jtype))] = List(
    (List("*Array*", "clone"),                 // instance method for all arrays
      (List(),
        List(),
        object_classtype)))

  /**
   * The empty configuration. Only the class, superclass, field and method slots carry data; every
   * other table is empty.
   */
  val predefined_java_empty =
    new Jpredefined(false, false, true,
      List(),
      javaempty_predefined_classes,
      List(),
      List(),
      List(),
      javaempty_predefined_superclasses_list,
      List(),
      javaempty_predefined_fields,
      javaempty_predefined_methods,
      List(),
      List(),
      List(),
      List(),
      List(),
      List(),
      "",
      List(),
      empty_jvisible,
      List(),
      List(),
      new HashMap(),
      new HashMap(),

      (_,_,_) => fail,
      (class_nesting_of_inner, nestedclasses_are_not_extending, nested_class_names, outer_package, outer_class_of_innerclass) => fail
    )

  // superclass list including the class itself
  def predefined_superclasses(class_name : String, jpd : Jpredefined) : List[String] = class_name :: assocsnd(class_name, jpd.predefined_superclasses_list)

  /**
   * Returns the implemented interfaces of a predefined class, or an empty list when the class has
   * no entry. For example, "java.lang.Thread" in predefined_javalang yields
   * List("java.lang.Runnable"). predefined_superclasses above has no such fallback, so it needs
   * the class to have an entry; for "java.lang.Error" it returns List("java.lang.Error",
   * "java.lang.Throwable", "java.lang.Object").
   */
  def predefined_class_implements(class_name : String, jpd : Jpredefined) : List[String] =
    orl(assocsnd(class_name, jpd.predefined_class_implements_list), List())

  /**
   * Looks up the package path in predefined_package_classes and checks whether the short class
   * name is a member, with no classes assumed for an unknown package. Every call writes a trace
   * line with the package list, the class name and the result to standard output.
   */
  def predefined_package_has_class(package_name : List[String], class_name : String, jpd : Jpredefined) : Boolean = {
    val tys = orl(assocsnd(package_name, jpd.predefined_package_classes), List())
    val res = tys.contains(class_name)
    println(lformat("predefined-package-has-class with ~A and ~A: ~A", package_name, class_name, res))
    res
  }

  /**
   * Interface counterpart of predefined_package_has_class. It reads predefined_package_interfaces
   * with the same empty default and prints the same kind of trace line on every call.
   */
  def predefined_package_has_interface(package_name : List[String], class_name : String, jpd : Jpredefined) : Boolean = {
    val tys = orl(assocsnd(package_name, jpd.predefined_package_interfaces), List())
    val res = tys.contains(class_name)
    println(lformat("predefined-package-has-interface with ~A and ~A: ~A", package_name, class_name, res))
    res
  }

  def is_predefined_package(package_name : String, jpd : Jpredefined) : Boolean =
    jpd.predefined_packages.contains(package_name)

  /**
   * Dispatches on the number of name parts. A single part is matched against predefined_classes.
   * Several parts are split into a package path (all but the last) and a class name (the last) and
   * handed to predefined_package_has_class. For example, List("java", "lang", "String") becomes
   * package List("java", "lang") and class "String", which is false for every configuration here
   * because their package tables are empty.
   */
  def is_predefined_class(package_and_class_name : List[String], jpd : Jpredefined) : Boolean =
    if (1 == package_and_class_name.length)
      // When string_position reports 0 for "." in the single name, the name is matched loosely. A
      // class counts if it equals the name or ends with "." plus the name, so "String" matches
      // "java.lang.String" through the suffix ".String". The value of find is not used: reaching
      // true means find succeeded, and orl yields false otherwise.
      if (0 == string_position(".", package_and_class_name.head))
        // true iff find succeeds
        orl({ val class_name = package_and_class_name.head
          val dot_class = lformat(".~A", class_name)
          val all_classes = jpd.predefined_classes
          val fcla = find((c : String) => c == class_name || string_ends_with(c, dot_class), all_classes)
          true },
          false)
      else
        // Otherwise the name must equal a list entry exactly. So "java.lang.System" matches in
        // predefined_javalang but not in predefined_javacard, whose entry is "System".
        jpd.predefined_classes.contains(package_and_class_name.head)
    else
      predefined_package_has_class(package_and_class_name.init, package_and_class_name.last, jpd)

  /**
   * Unlike is_predefined_class, a single name is compared only exactly, with no suffix match. So
   * ["Runnable"] is false and ["java.lang.Runnable"] is true in predefined_javalang.
   */
  def is_predefined_interface(package_and_class_name : List[String], jpd : Jpredefined) : Boolean =
    if (1 == package_and_class_name.length)
      jpd.predefined_interfaces.contains(package_and_class_name.head)
    else
      predefined_package_has_interface(package_and_class_name.init, package_and_class_name.last, jpd)

  /**
   * Builds the key as [class, field], the reverse of the argument order, and returns the stored
   * (declaring class, declaration) pair. For example, ("out", "java.lang.System") finds
   * List("java.lang.System", "out") in the java.lang, minimal and Java Card tables. No fallback is
   * given for a missing key.
   */
  def get_predefined_field_may_fail(field_name : String, package_and_class_name : String, jpd : Jpredefined) : (String,Jmemberdeclaration) =
    assocsnd(List(package_and_class_name, field_name), jpd.predefined_fields)

  /**
   * Same lookup as get_predefined_field_may_fail. On failure it first prints the field, the class
   * and the output of printstacktrace to standard output, then calls fail, so the caller still
   * gets a failure, now with a diagnostic.
   */
  def get_predefined_field(field_name : String, package_and_class_name : String, jpd : Jpredefined) : (String,Jmemberdeclaration) =
    orl(get_predefined_field_may_fail(field_name, package_and_class_name, jpd),
      { println(lformat("get-predefined-field: ~A in ~A?~%~A~%", field_name, package_and_class_name, printstacktrace)); fail })

}
