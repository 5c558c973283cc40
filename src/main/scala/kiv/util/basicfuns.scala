package kiv.util

import kiv.basic._

/**
 * Failing and falling back, errors and messages. fail throws Failure, which orl catches to try its
 * second argument; the other errors (Typeerror, Usererror ...) pass through orl. The print_..._fail
 * functions report a message and then fail.
 */
object basicfuns {

  def fail() : Nothing = throw Failure

  /** The result of the first alternative that doesn't fail; the last one's failure passes on. */
  private def first_of[A](alts : List[() => A]) : A = alts match {
    case List(last) => last()
    case alt :: rest => try alt() catch { case Failure => first_of(rest) }
  }

  /** a, or b when a fails. */
  def orl[A](a : => A, b : => A) : A = first_of(List(() => a, () => b))
  def orl[A](a : => A)(b : => A)(implicit d : DummyImplicit, d2 : DummyImplicit) : A = first_of(List(() => a, () => b))
  def orl[A](a : => A, b : => A, c : => A) : A = first_of(List(() => a, () => b, () => c))
  def orl[A](a : => A, b : => A, c : => A, d : => A) : A = first_of(List(() => a, () => b, () => c, () => d))
  def orl[A](a : => A, b : => A, c : => A, d : => A, e : => A) : A =
    first_of(List(() => a, () => b, () => c, () => d, () => e))
  def orl[A](a : => A, b : => A, c : => A, d : => A, e : => A, f : => A) : A =
    first_of(List(() => a, () => b, () => c, () => d, () => e, () => f))

  /** a(), or b() when a() fails; and so on for more alternatives. */
  def orl[A](a : () => A, b : () => A)(implicit d : DummyImplicit) : A = first_of(List(a, b))
  def orl[A](a : () => A, b : () => A, c : () => A)(implicit d : DummyImplicit) : A = first_of(List(a, b, c))
  def orl[A](a : () => A, b : () => A, c : () => A, d : () => A)(implicit i : DummyImplicit) : A = first_of(List(a, b, c, d))
  def orl[A](a : () => A, b : () => A, c : () => A, d : () => A, e : () => A, f : () => A, g : () => A)
            (implicit i : DummyImplicit) : A = first_of(List(a, b, c, d, e, f, g))

  def mktypeerror(msgs : List[Any]) : Nothing = throw Typeerror(msgs)
  def mksignatureerror(msgs : List[Any]) : Nothing = throw Typeerror(msgs)
  def mkusererror(msgs : List[Any]) : Nothing = throw Usererror(msgs)

  /** An internal error that stops the running command. */
  def breakany(msg : Any) : Nothing = throw Typeerror(List(msg))
  def break(msg : Any) : Nothing = breakany(msg)

  /** Aborts the command with an error for the user. */
  def kivthrow(msg : Any) : Nothing = throw Usererror(List(msg))
  def kivthrow2(msg1 : Any, msg2 : Any) : Nothing = throw Usererror(List(msg1, msg2))

  /** Aborts the command with msg in front of the messages of the error e. */
  def kivrethrow(msg : Any, e : Throwable) : Nothing =
    throw Usererror((if (msg == "") Nil else List(msg)) ::: throwable2KIVerror(e).errorstringlist)
  def kivrethrow2(msg : Any, e : Throwable) : Nothing = kivrethrow(msg, e)

  /** The error itself if it is one of the system's errors, else a Usererror with its text. */
  def throwable2KIVerror(e : Throwable) : Kiverror = e match {
    case k : Kiverror => k
    case _ => Usererror(List(e.toString))
  }

  /** The expressions, which must be variables, as variables. */
  def el2xl(l : List[kiv.expr.Expr]) : List[kiv.expr.Xov] = l.map {
    case x : kiv.expr.Xov => x
    case e => throw Typeerror(List("el2xl: " + e + " is not a variable"))
  }

  /** The element at position n (1-based). */
  def get[A](n : Int, l : List[A]) : A = l(n - 1)

  /** The list with the element at position n (1-based) replaced by x. */
  def set[A](n : Int, x : A, l : List[A]) : List[A] = l.updated(n - 1, x)

  private def message(title : String, msg : Any) : String =
    if (title == "") msg.toString else title + ": " + msg

  /** Shows the message in the window's Output. */
  def show_info(msg : Any) : Unit = kiv.gui.dialog_fct.display("", msg.toString)
  def show_titled_info(title : String, msg : Any) : Unit = Console.out.println(message(title, msg))
  /** Prints the message, which the status line shows with the failure. */
  def show_info_fail(msg : Any) : Nothing = { Console.out.println(msg); last_message = Some(msg.toString); fail() }

  def print_info(title : String, msg : Any) : Unit = show_titled_info(title, msg)
  def print_info_fail(title : String, msg : Any) : Nothing = { print_info(title, msg); fail() }
  def print_info_anyfail(title : String, msg : Any) : Nothing = print_info_fail(title, msg)

  /** The last error or failing info printed: the backend shows it with the failure of the command that printed it. */
  var last_message : Option[String] = None
  def print_error(msg : Any) : Unit = { Console.err.println("Error: " + msg); last_message = Some(msg.toString) }
  def print_error_fail(msg : Any) : Nothing = { print_error(msg); fail() }
  def print_error_anyfail(msg : Any) : Nothing = print_error_fail(msg)

  private def print_warning(msg : Any) : Unit = Console.err.println("Warning: " + msg)
  def print_warning_fail(msg : Any) : Nothing = { print_warning(msg); fail() }
  def print_warning_anyfail(msg : Any) : Nothing = print_warning_fail(msg)

  /** Asks the question on the console; true for an answer starting with y. */
  def print_confirm(question : Any) : Boolean = {
    Console.out.println(question + " (y/n)")
    val answer = scala.io.StdIn.readLine()
    answer != null && answer.trim.toLowerCase.startsWith("y")
  }
}
