package kiv.basic

/**
 * The errors of the system. Each carries the lines of its message; the message of the exception
 * is those lines joined.
 */
class Kiverror(val errorstringlist : List[Any]) extends Exception(errorstringlist.mkString(" "))

/** An internal inconsistency: a value of the wrong kind, an accessor that is undefined. */
case class Typeerror(override val errorstringlist : List[Any]) extends Kiverror(errorstringlist)

/** A file that can't be read or written, or whose contents are not what was expected. */
case class Fileerror(override val errorstringlist : List[Any]) extends Kiverror(errorstringlist)

/** An error that the user caused and that is shown to the user. */
case class Usererror(override val errorstringlist : List[Any]) extends Kiverror(errorstringlist)

/** A command that is not allowed in the current state. */
case class Cancelerror(override val errorstringlist : List[Any]) extends Kiverror(errorstringlist)

/** A branch of a case analysis that doesn't apply; the caller tries the next one. */
case class Brancherror() extends Kiverror(Nil)

/** Thrown when the user stops the running command. */
case object Stoperror extends Kiverror(List("Stopped"))

/** A function that doesn't apply to its arguments (basicfuns.fail); callers fall back. */
case object Failure extends Kiverror(List("Failure"))

/** A syntax or typing error found while parsing, with the place in the text when it is known. */
case class Parsererror(override val errorstringlist : List[Any], location : Option[kiv.parser.Location] = None,
                       cause : Throwable = null) extends Kiverror(errorstringlist) {
  if (cause != null) initCause(cause)
}
