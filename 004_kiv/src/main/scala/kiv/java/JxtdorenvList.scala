/*
 * Wraps a list of Jxtdorenv; the implicit conversion gives plain Lists the CompileJxtdorenvList
 * members.
 */
package kiv.java

class JxtdorenvList (val jxtdorenvlist: List[Jxtdorenv]) extends CompileJxtdorenvList 
object JxtdorenvList {implicit def toJxtdorenvList(jxtdorenvlist: List[Jxtdorenv]): JxtdorenvList = new JxtdorenvList(jxtdorenvlist)}
