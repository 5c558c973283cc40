/*
 * Pairs a Java parameter's type with its name, and importing the companion's conversion lets a
 * plain List[Jparameter] call CheckSecurityKernelJparameterList methods directly.
 */
package kiv.java

import kiv.util.KivType

import scala.language.implicitConversions

object JparameterList {
  implicit def toJparameterList(jparameterlist: List[kiv.java.Jparameter]): JparameterList = new JparameterList(jparameterlist)
}

class JparameterList(val jparameterlist: List[kiv.java.Jparameter]) extends CheckSecurityKernelJparameterList {
}

case class Jparameter(jtype: Jtype, jstring: String) extends KivType {
  def jparameterp = true
}
