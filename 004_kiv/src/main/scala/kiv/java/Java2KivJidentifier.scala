package kiv.java

import kiv.util._
import kiv.util.basicfuns.kivthrow
import kiv.printer.prettyprint.lformat

trait Java2KivJidentifier { self: Jidentifier =>

  /**
   * Identifiers of any category other than a field or simple field return a_expr unchanged.
   */
  def fieldaccess2jk[A](c: A, a_expr: Jkexpression, ty: Jktype, jki: Jkinfo): Jkexpression = {
    val field_name = self.jstring
    val cat = self.jcategory

    if (cat.jsimplefieldcategoryp || cat.jfieldcategoryp) {

    // For a simple field the class is deduced from the category's class type,
    // otherwise it is the class stored in the field category.
    val simplep = cat.jsimplefieldcategoryp
    var class_name = if (simplep) javafct.jtype2classname(cat.jfieldcategoryclasstype)
                     else cat.jfieldcategoryclass
    // if the expression to which the .length is applied is of type array, a special case applies.
    class_name = if (javafct.is_arraytype(a_expr.jktype.expr)) "*Array*" else class_name
    if (java2kiv.is_type_literal(self)) {
       val resty = JavaConstrs.mkjclasstype(JavaConstrs.mkjname(List(JavaConstrs.mkjidentifier("java.lang.Class", JavaConstrs.mkjtypecategory, JavaConstrs.mkjvoidtype))))
       val litty = javafct.jktype2jtype(a_expr.jktype)
       jk.typeliteral2jk(JavaConstrs.mkjtypeliteral(litty, resty))

    } else {
     // field_def is Nil for a simple field, and .head below is read only when simplep is false.
     val field_def = if (simplep) Nil
                     else List(cat.jfieldcategoryfield)

    // The field type and whether it is static come from the category for a simple field,
    // otherwise from the field declaration.
    val field_ty = if (simplep) cat.jtype
                   else field_def.head.jfd_type

    val is_staticp = if (simplep) cat.jfieldcategoryisstatic
                     else field_def.head.jfd_modifiers.contains(JavaConstrs.mkjstatic)

      if (is_staticp) JavaConstrs.mkjksifieldaccess(a_expr, jki.field2jk(class_name, field_name, field_ty), ty)
      else JavaConstrs.mkjkfieldaccess(a_expr, jki.field2jk(class_name, field_name, field_ty), ty)
    }}
    else a_expr
  }



  def name2jk(c: String, ty: Jktype, jki: Jkinfo): Jkexpression =  {
    val cat = self.jcategory
    cat match {

      // Case order matters: this case must precede the general Jlocalcategory case, and the "this"
      // case must precede the general Jsimplefieldcategory case.
      case Jlocalcategory(_, true) =>  JavaConstrs.mkjklocvaraccess(ty.locvar2jk_jktype(self.jstring, jki), ty)

      // Special case: "this" as a simple field is accessed as the local variable this.
      case _: Jsimplefieldcategory if "this" == self.jstring =>
          JavaConstrs.mkjklocvaraccess(ty.locvar2jk_jktype(self.jstring, jki), ty)

      // A variable from an enclosing class, used inside a local class: it is accessed
      // as a field of the right (qualified) this.
      case Jlocalcategory(cla, _) =>
        val nam = self.jstring
        println(lformat("name2jk: ~A comes from enclosing class ~A!", nam, cla))
        if (!javafct.is_insidelocalclassname(c))
           kivthrow(lformat("name2jk: ~A comes from enclosing class ~A, but the current class ~A is not inside a local class!", nam, cla, c))
        // A captured variable becomes a field whose name is the variable name prefixed with ".".
        val fs = jki.field2jk(cla, lformat(".~A", nam), this.jtype)
        // check whether the directly enclosing class is meant, otherwise log the qualifier used.
        val curp = javafct.enclosingclassname(c) == cla
        // When cla is not the direct encloser, locla is cla plus the next "$" segment of c. For
        // example, c = "A$B$C" and cla = "A" give lcs(1) = "B", so locla is "A$B".
        val locla = if (curp) c else {val lcs = string.split_string_omit(c, "$"); val scs = string.split_string_omit(cla, "$");
                                      val x = lcs(scs.length + 1 - 1); lformat("~A$~A", cla, x)}
        val loty = javafct.names2classtype(List(locla)).type2jk(jki)
        val cs = javafct.classnames_of_classname(c)
        // indexOf yields -1 when locla is absent, so pos 0 means not found.
        val pos = cs.indexOf(locla) + 1
        if (0 == pos)  kivthrow(lformat("name2jk: Qualified this: position ~A in ~A (of class-name ~A) returned 0!", locla, cs, c))
        // The qualifier list runs from locla onward, reversed, with the head dropped. For example,
        // cs = [P, Q, R] and locla = Q give [Q].
        val li = cs.drop(pos - 1).reverse.tail
        if (!curp) println(lformat("name2jk: Qualified this in ~A, ~A should be found in ~A, list is ~A", c, nam, locla, li))
        val inv = if (curp) JavaConstrs.mkjklocvaraccess(jk.locvar2jk("this", "reference", jki), loty)
                  else JavaConstrs.mkjkqualifiedthis(li.map((c) => javafct.classname2jk(c)), jk.locvar2jk("this", "reference", jki), loty)
        JavaConstrs.mkjkfieldaccess(inv, fs, ty)

      // Static and instance fields are distinguished.
      case Jsimplefieldcategory(_, field_class, encl_type, is_staticp, field_type) =>
        // create a static field if indicated, otherwise an instance field.
        if (is_staticp) JavaConstrs.mkjksfieldaccess(jki.field2jk(javafct.jtype2classname(field_class),
                                                                   self.jstring, field_type), ty)
        else
          { val have_enclp = ! encl_type.jvoidtypep
            if (have_enclp)
               // search for the right qualifier and insert it into a qualified this.
               JavaConstrs.mkjkfieldaccess(java2kiv.make_qualified_this(c, encl_type, jki),
                                           jki.field2jk(javafct.jtype2classname(field_class), self.jstring, field_type), ty)
          else JavaConstrs.mkjkfieldaccess(jk.jkthisstring(c), jki.field2jk(javafct.jtype2classname(field_class), self.jstring, field_type), ty)
          }

      case Jfieldcategory(field_class, field_def) =>
        if (cat.jfieldcategoryfield.jfd_modifiers.contains(JavaConstrs.mkjstatic))
          JavaConstrs.mkjksfieldaccess(jki.field2jk(field_class, field_def.jfd_name, field_def.jfd_type), ty)
        // an instance field cannot be accessed statically.
       else kivthrow(lformat("name2jk: field ~A is an instance field, and cannot be used statically.", field_def.jfd_name))

        // Enumeration constants are static fields of class c.
      case Jenumconstantcategory =>
        // An enum constant is typed as its own class c.
        JavaConstrs.mkjksfieldaccess(jki.field2jk(c, self.jstring, javafct.classname2jtype(c)), ty)

      case x => kivthrow(lformat("name2jk: unknown category ~A in ~A~%~A", x, self, stringfuns.printstacktrace))
    }}

  }
