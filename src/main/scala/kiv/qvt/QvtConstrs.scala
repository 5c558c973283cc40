/*
 * Gives each QVT construct an alias prefixed with mk for the object of the same name. The alias
 * returns that object without calling it, so the caller supplies the fields, as in
 * mkqvtifexp(test, thenexp, elseexp, ty).
 */
package kiv.qvt

object QvtConstrs {
  /**
   * Because the alias is a value, mkqvtanycallexp(src, name, args, ty) goes through the object's
   * apply and builds a Qvtanycallexp.
   */
  def mkqvtanycallexp = Qvtanycallexp
  def mkqvttraceexp = Qvttraceexp
  def mkqvtmappingcallexp = Qvtmappingcallexp
  def mkqvtresolveexp = Qvtresolveexp
  def mkqvtobjectexp = Qvtobjectexp
  def mkqvtblockexp = Qvtblockexp
  def mkqvtcomputeexp = Qvtcomputeexp
  def mkqvtwhileexp = Qvtwhileexp
  def mkqvtforexp = Qvtforexp
  def mkqvtimperativeiterateexp = Qvtimperativeiterateexp
  def mkqvtvariableinitexp = Qvtvariableinitexp
  def mkqvtassignexp = Qvtassignexp
  def mkqvtraiseexp = Qvtraiseexp
  def mkqvtreturnexp = Qvtreturnexp
  def mkqvtlogexp = Qvtlogexp
  def mkqvtpropertycallexp = Qvtpropertycallexp
  def mkqvtoperationcallexp = Qvtoperationcallexp
  def mkqvtifexp = Qvtifexp
  def mkqvtliteralexp = Qvtliteralexp
  def mkqvtcollectionliteralexp = Qvtcollectionliteralexp
  def mkqvtiteratorexp = Qvtiteratorexp
  def mkqvtvariableexp = Qvtvariableexp
  def mkqvtlocvar = Qvtlocvar
  def mkqvtvariabledeclaration = Qvtvariabledeclaration
  def mkqvtlogicliteral = Qvtlogicliteral
}
