/*
 * Bundles flags, package, class and interface name lists, inheritance lists, member and constant
 * tables, extra type declarations, visibility data, two mutable hash tables and two function slots
 * into one Jpredefined value. Every one of its 27 constructor fields has a matching setPredefined_
 * method. That method builds a new Jpredefined equal to the receiver except in that one field, so
 * callers update state by chaining calls and keeping each returned object. Unchanged fields pass
 * by reference, so successive versions share them, including both HashMaps: a mutation made
 * through one version is seen by all. Further behaviour comes from the three mixed-in traits.
 */
package kiv.java


import kiv.util._
import scala.collection.mutable.HashMap

/**
 * All 27 parameters are public vals, so any field can be read directly, but none can be
 * reassigned. A changed value is only obtained through the matching setter, which returns a new
 * instance. The parameter order here is the order every setter's constructor call relies on.
 * Adding, removing or reordering a parameter therefore means editing all 27 constructor calls
 * below to match, or values land in the wrong fields. No constructor argument is checked, so empty
 * lists or null pass straight into the fields.
 */
class Jpredefined(val predefined_calledbyparserp: Boolean,
                  val predefined_newp: Boolean,
                  val predefined_useconstantsp: Boolean,
                  val predefined_packages: List[string],
                  val predefined_classes: List[string],
                  val predefined_interfaces: List[string],
                  val predefined_package_classes: List[(List[string], List[string])],
                  val predefined_package_interfaces: List[(List[string], List[string])],
                  val predefined_superclasses_list: List[(string, List[string])],
                  val predefined_class_implements_list: List[(string, List[string])],
                  val predefined_fields: List[(List[String], (String, Jmemberdeclaration))],
                  val predefined_methods: List[(List[String], (List[Jmodifier], List[Jtype], Jtype))],
                  val predefined_constants: List[(Jcategory, Jexpression)],
                  val predefined_xtrajtds: List[Jtypedeclaration],
                  val predefined_xtrajktds: List[Jktypedeclaration],
                  val predefined_xtrajktdsclasses: List[string],
                  val predefined_xtraxtds: List[Jxtdorenv],
                  val predefined_xtratdsclasses: List[string],
                  val predefined_curpackage: string,
                  val predefined_visible_classes: List[string],
                  val predefined_visible: Jvisible,
                  val predefined_allclasses: List[string],
                  val predefined_allpackages: List[string],
                  val predefined_xtdht: HashMap[string, Jxtdorenv],
                  val predefined_superht: HashMap[string, List[string]],
                  val predefined_preexpr2expr_td: (Jtypedeclaration, List[Jxparameter], Jpredefined) =>
                    (Jtypedeclaration, Jpredefined),
                  val predefined_qualify_types_of_members_td_fun: (Jtypedeclaration, Boolean,
                                                                   List[(String, Jvisible)], List[String], List[String]) =>
                    Jtypedeclaration
                 ) extends KivType with CompileJpredefined with QualifyJpredefined with AnalyseJpredefined {
  /**
   * Type test that answers true for every Jpredefined. It uses no field, so it gives the same
   * answer for every version produced by the setters.
   */
  def jpredefinedp(): Boolean = true

  /**
   * Each setter works by shadowing: its parameter has the same name as the field it replaces. In
   * the constructor call, that one name resolves to the new argument and every other name to this
   * instance's field. Here position 1 takes the new flag. Renaming the parameter without renaming
   * the argument would silently pass the old field value instead. For example,
   * p.setPredefined_calledbyparserp(true).predefined_calledbyparserp is true, while p keeps its
   * old value.
   */
  def setPredefined_calledbyparserp(predefined_calledbyparserp: Boolean): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces the flag in position 2, leaving the receiver unchanged. Both true and false are
   * simply stored. The class itself never reads this flag, so any effect comes from code that
   * reads predefined_newp on the returned object.
   */
  def setPredefined_newp(predefined_newp: Boolean): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces the flag in position 3. Like the other two Boolean setters, it does no work beyond
   * building the new instance, so it can be chained freely, e.g.
   * p.setPredefined_newp(false).setPredefined_useconstantsp(true).
   */
  def setPredefined_useconstantsp(predefined_useconstantsp: Boolean): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }


  /**
   * Replaces the whole package name list in position 4; the new list is not merged with the old
   * one. To add one name, a caller must build the list from the current predefined_packages first.
   * Duplicates and an empty list are stored as given. Nothing here keeps this list consistent with
   * predefined_allpackages or predefined_curpackage.
   */
  def setPredefined_packages(predefined_packages: List[string]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces the class name list in position 5 with the given list, unchanged and unsorted. The
   * lists predefined_allclasses and predefined_visible_classes are not updated alongside it, so a
   * caller changing one must set the others separately if they must agree.
   */
  def setPredefined_classes(predefined_classes: List[string]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces the interface name list in position 6. Interfaces and classes are kept in separate
   * fields with no overlap check, so one name could sit in both lists if a caller puts it there.
   */
  def setPredefined_interfaces(predefined_interfaces: List[string]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 7, a list of pairs whose two halves are both name lists. The list is stored
   * whole, in the given order, so a later lookup that scans it meets earlier pairs first. Entries
   * with equal first halves are not merged.
   */
  def setPredefined_package_classes(predefined_package_classes: List[(List[string], List[string])]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 8, a list with the same pair shape as predefined_package_classes but held
   * separately. Setting one of the two lists leaves the other untouched.
   */
  def setPredefined_package_interfaces(predefined_package_interfaces: List[(List[string], List[string])]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 9, a list pairing one name with a list of names. No check relates these
   * pairs to predefined_superht. That hash table keeps whatever contents it had, so the list and
   * the table can disagree until a caller sets or fills both.
   */
  def setPredefined_superclasses_list(predefined_superclasses_list: List[(string, List[string])]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 10, a list with the same name-to-names shape as predefined_superclasses_list
   * but a separate field. An empty inner list is stored as is, and a name may appear in several
   * pairs.
   */
  def setPredefined_class_implements_list(predefined_class_implements_list: List[(string, List[string])]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 11. Each entry pairs a List[String] key with a (String, Jmemberdeclaration)
   * pair. The list is stored without deduplication, so two entries with equal keys both remain,
   * and any lookup decides which one wins.
   */
  def setPredefined_fields(predefined_fields: List[(List[String], (String, Jmemberdeclaration))]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 12. Each entry pairs a List[String] key with a triple of a Jmodifier list, a
   * Jtype list and a single Jtype. As with predefined_fields, the new list fully replaces the old
   * and is kept in the order given.
   */
  def setPredefined_methods(predefined_methods: List[(List[String], (List[Jmodifier], List[Jtype], Jtype))]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 13, a list of (Jcategory, Jexpression) pairs. Whether these entries are used
   * is governed elsewhere by readers of predefined_useconstantsp; this setter does not touch that
   * flag.
   */
  def setPredefined_constants(predefined_constants: List[(Jcategory, Jexpression)]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 14, a list of Jtypedeclaration values. It is independent of
   * predefined_xtratdsclasses, so a caller that changes one list and needs the two to stay aligned
   * must set both.
   */
  def setPredefined_xtrajtds(predefined_xtrajtds: List[Jtypedeclaration]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 15, a list of Jktypedeclaration values, a different element type from
   * predefined_xtrajtds. It pairs loosely with predefined_xtrajktdsclasses in position 16, and no
   * check ties the two together.
   */
  def setPredefined_xtrajktds(predefined_xtrajktds: List[Jktypedeclaration]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 16, a plain name list. It is not derived from predefined_xtrajktds, so its
   * length and order need not match that list.
   */
  def setPredefined_xtrajktdsclasses(predefined_xtrajktdsclasses: List[string]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 17, a list of Jxtdorenv values, the same element type as the values of
   * predefined_xtdht. Setting this list does not put anything into that hash table, and does not
   * take anything out of it.
   */
  def setPredefined_xtraxtds(predefined_xtraxtds: List[Jxtdorenv]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 18, a name list kept beside predefined_xtrajtds and predefined_xtraxtds. As
   * with the other list setters, empty input yields an empty field rather than keeping the old
   * value.
   */
  def setPredefined_xtratdsclasses(predefined_xtratdsclasses: List[string]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 19, the only single-string field. The value is not checked against
   * predefined_packages or predefined_allpackages, so any string, including one not listed there,
   * is accepted.
   */
  def setPredefined_curpackage(predefined_curpackage: string): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 20, a name list stored separately from predefined_visible in position 21.
   * The two are never recomputed from each other here, so a caller updating visibility may need to
   * call both setters.
   */
  def setPredefined_visible_classes(predefined_visible_classes: List[string]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 21, a single Jvisible value. Chaining this with
   * setPredefined_visible_classes builds two new objects, one per call; only the last one carries
   * both changes.
   */
  def setPredefined_visible(predefined_visible: Jvisible): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 22. This list is not computed from predefined_classes, predefined_interfaces
   * or the package lists; it holds exactly what the caller passes in.
   */
  def setPredefined_allclasses(predefined_allclasses: List[string]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 23, mirroring setPredefined_allclasses for package names. A name present in
   * predefined_packages is not added here automatically.
   */
  def setPredefined_allpackages(predefined_allpackages: List[string]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 24 with the given mutable HashMap. The map object is not copied, so the new
   * instance and the caller hold the same table. Other versions keep pointing at the old table.
   * For example, after q = p.setPredefined_xtdht(m), putting into m changes q.predefined_xtdht but
   * not p.predefined_xtdht.
   */
  def setPredefined_xtdht(predefined_xtdht: HashMap[string, Jxtdorenv]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 25, the second mutable HashMap, mapping a name to a name list. The same
   * sharing applies as for predefined_xtdht: every version built from the result by other setters
   * refers to this same map. A put through any of those versions is therefore seen by all of them.
   */
  def setPredefined_superht(predefined_superht: HashMap[string, List[string]]): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 26, a function slot. The function receives a Jtypedeclaration, a Jxparameter
   * list and a Jpredefined, and returns a new Jtypedeclaration together with a Jpredefined.
   * Callers can thread the returned Jpredefined onward in place of the one passed in. The function
   * is stored, not called, and it carries over to every version built from the result.
   */
  def setPredefined_preexpr2expr_td(predefined_preexpr2expr_td: (Jtypedeclaration, List[Jxparameter], Jpredefined) => (Jtypedeclaration, Jpredefined)): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

  /**
   * Replaces position 27, the last function slot. It takes a Jtypedeclaration, a Boolean, a list
   * of (String, Jvisible) pairs and two String lists, and returns a Jtypedeclaration. Unlike
   * predefined_preexpr2expr_td it returns no Jpredefined. As the final constructor argument, it
   * must stay last in every constructor call above if fields are added.
   */
  def setPredefined_qualify_types_of_members_td_fun(predefined_qualify_types_of_members_td_fun: (Jtypedeclaration, Boolean, List[(String, Jvisible)], List[String], List[String]) => Jtypedeclaration): Jpredefined = {
    new Jpredefined(predefined_calledbyparserp, predefined_newp, predefined_useconstantsp, predefined_packages, predefined_classes, predefined_interfaces, predefined_package_classes, predefined_package_interfaces, predefined_superclasses_list, predefined_class_implements_list, predefined_fields, predefined_methods, predefined_constants, predefined_xtrajtds, predefined_xtrajktds, predefined_xtrajktdsclasses, predefined_xtraxtds, predefined_xtratdsclasses, predefined_curpackage, predefined_visible_classes, predefined_visible, predefined_allclasses, predefined_allpackages, predefined_xtdht, predefined_superht, predefined_preexpr2expr_td, predefined_qualify_types_of_members_td_fun)
  }

}
