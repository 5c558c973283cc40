/*
 * Checks a text header, then reads the cell count, the root index and the atom list. After
 * skipping the 'x' padding it reads parallel head and tail index arrays and rebuilds the linked
 * cells with untransform. The result of the root cell's `create` is returned as a list. optcursig
 * is object-wide state, overwritten on each call before decoding starts.
 */
package kiv.loadsave

import kiv.basic.Fileerror
import kiv.signature.Currentsig

object Load {
  var optcursig: Option[Currentsig] = None

  def apply(filename: String, optcsig: Option[Currentsig]): List[Any] = {
    val in = new LispReader(filename)
    optcursig = optcsig
    // Loads the first byte into the lookahead. Without this the first nextChar would see -1 and
    // the file would be rejected.
    in.next
    val ppl_saved_object = try { in.readLine } catch { case _: Throwable =>
      throw new Fileerror(List(filename, "not a saved object")) }
    if (ppl_saved_object != "PPL-SAVED-OBJECT")
      throw new Fileerror(List(filename, "not a saved object"))
    val version_str = in.readLine
    if (version_str!="20" && version_str!="21")
      throw new Fileerror(List(filename, "invalid version", version_str))
    val is_shared = in.readLine
    // The flag is only validated here and not used afterwards.
    if (is_shared!="T" && is_shared!="NIL")
      throw new Fileerror(List(filename, "broken shared state", is_shared))
    val conscounter = in.parseLineInt
    val rootpos= in.parseLineInt
    val atoms = in.parseAtomlist
    in.readLine
    in.skip('x')
    // Both arrays hold conscounter entries, indexed in parallel by cell number.
    val heads = in.readArray(conscounter)
    val tails = in.readArray(conscounter)
    val res=untransform(heads, tails, atoms)
    var resroot=res(rootpos)
    resroot.create.asInstanceOf[List[Any]]
  }

  def untransform(heads: Array[Int], tails: Array[Int], atoms: Seq[Atom]) = {
    val len = heads.length
    val objs = new Array[Lisp](len)
    // atoms are handed out to the leaf cells from the last cell backwards
    var i = len - 1
    var ai=0
    while (i >= 0) {
      // A tail equal to the cell count marks a leaf. For example, with tails [1,3,3], cells 2 and
      // 1 take atoms(0) and atoms(1), and cell 0 becomes a Cons.
      if (tails(i) == len) {
        objs(i) = atoms(ai)
        ai += 1
      } else
  	    objs(i)=Cons()
      i -= 1
    }
    // Linking runs only after every cell exists, so an index may point forward or backward. Heads
    // of leaf cells are ignored.
    var j=0
    while (j < heads.length) {
      objs(j) match {
        case v: Cons => v.update(objs(heads(j)), objs(tails(j)))
        case _ => {}
      }
      j += 1
    }
    objs
  }
}
