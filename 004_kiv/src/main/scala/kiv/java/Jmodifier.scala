/*
 * Represents Java modifiers as one singleton object per modifier, each answering a set of boolean
 * queries, and lets a plain list of them gain the methods of JmodifierList. Callers test a
 * modifier's kind through these predicates rather than by pattern matching.
 */
package kiv.java

import kiv.util.KivType

/**
 * Every query defaults to false, and each object below overrides only its own query to true, so at
 * most one kind query holds for a given modifier, while jmodifierp holds for all.
 */
sealed abstract class Jmodifier extends KivType {
    def jmodifierp = true
    def jstaticp = false
    def jfinalp = false
    def jpublicp = false
    def jprotectedp = false
    def jprivatep = false
    def jtransientp = false
    def jvolatilep = false
    def jnativep = false
    def jsynchronizedp = false
    def jstrictfpp = false
    def jabstractp = false
    def jconstantp = false}

case object Jabstract extends Jmodifier {
    /**
     * Each object also has a method named after itself that returns that same object.
     */
    def Jabstract = this
    override def jabstractp = true}
case object Jfinal extends Jmodifier {
    def Jfinal = this
    override def jfinalp = true}
case object Jpublic extends Jmodifier {
    def Jpublic = this
    override def jpublicp = true}
case object Jprotected extends Jmodifier {
    def Jprotected = this
    override def jprotectedp = true}
case object Jprivate extends Jmodifier {
    def Jprivate = this
    override def jprivatep = true}
case object Jstatic extends Jmodifier {
    def Jstatic = this
    override def jstaticp = true}
case object Jstrictfp extends Jmodifier {
    def Jstrictfp = this
    override def jstrictfpp = true}
case object Jconstant extends Jmodifier {
    def Jconstant = this
    override def jconstantp = true}
case object Jtransient extends Jmodifier {
    def Jtransient = this
    override def jtransientp = true}
case object Jvolatile extends Jmodifier {
    def Jvolatile = this
    override def jvolatilep = true}
case object Jnative extends Jmodifier {
    def Jnative = this
    override def jnativep = true}
case object Jsynchronized extends Jmodifier {
    def Jsynchronized = this
    override def jsynchronizedp = true}



object JmodifierList {
    /**
     * Because this conversion sits in JmodifierList's companion, Scala finds it without an import
     * wherever a List[Jmodifier] meets a JmodifierList method.
     */
    implicit def toJmodifierList(jmodifierlist : List[Jmodifier]): JmodifierList = new JmodifierList(jmodifierlist)}

class JmodifierList(val jmodifierlist : List[Jmodifier]) extends CheckSecurityKernelJmodifierList {
}
