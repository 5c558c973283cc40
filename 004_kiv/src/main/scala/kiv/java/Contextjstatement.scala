/*
 * Pairs a Java statement with its surrounding context: member declarations, a list of class-name
 * strings and a character position, in two variants that differ only in whether parameters are
 * carried.
 */
package kiv.java

import kiv.basic._
import kiv.util._

/**
 * Callers should test the p-suffixed flags before reading accessors, because any accessor a
 * subclass does not override throws Typeerror naming the runtime class.
 */
sealed abstract class Contextjstatement extends KivType with Java2KivContextjstatement {
  def contextjstatementp: Boolean = true
  def novarscontextjstatementp: Boolean = false
  def fullcontextjstatementp: Boolean = false
  def jcontextmemdecls: List[Jmemberdeclaration] = throw new Typeerror(List(simpleClassName + ".jcontextmemdecls undefined"))
  def jcontextclass: List[String] = throw new Typeerror(List(simpleClassName + ".jcontextclass undefined"))
  def jcontextclasscharpos: Int = throw new Typeerror(List(simpleClassName + ".jcontextclasscharpos undefined"))
  def jcontextparams: List[Jparameter] = throw new Typeerror(List(simpleClassName + ".jcontextparams undefined"))
  def jcontextstm: Jstatement = throw new Typeerror(List(simpleClassName + ".jcontextstm undefined"))
}

/**
 * Has no parameter list, so calling jcontextparams on it throws Typeerror.
 */
case class Novarscontextjstatement(override val jcontextmemdecls : List[Jmemberdeclaration], override val jcontextclass : List[String], 
                                   override val jcontextclasscharpos : Int, override val jcontextstm : Jstatement) extends Contextjstatement { 
  override def novarscontextjstatementp: Boolean = true }

/**
 * The only variant that overrides jcontextparams; both variants fill the other four accessors from
 * constructor fields.
 */
case class Fullcontextjstatement(override val jcontextmemdecls : List[Jmemberdeclaration], override val jcontextclass : List[String],
				 override val jcontextclasscharpos : Int, override val jcontextparams : List[Jparameter], 
                                 override val jcontextstm : Jstatement) extends Contextjstatement { 
  override def fullcontextjstatementp: Boolean = true }
