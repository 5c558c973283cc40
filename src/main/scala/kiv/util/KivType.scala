package kiv.util

/**
 * The root of the data classes. convertSave is the class name and the fields that NewSave writes
 * for the object; null keeps the object's own class and fields.
 */
trait KivType {
  def simpleClassName : String = getClass.getSimpleName.stripSuffix("$")

  def factors : List[Any] = this match { case p : Product => p.productIterator.toList case _ => Nil }

  def convertSave : (String, List[Any]) = null

  /** The prepobj that prints the object; by default its constructor form. */
  def prep(container : Any, pos : Int, pe : kiv.printer.Prepenv) : kiv.printer.Prepobj = pe.prep_kivtype(container, pos, this)
}
