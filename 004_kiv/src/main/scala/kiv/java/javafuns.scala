/*
 * Declares the javafuns object in package kiv.java, with no members.
 */
package kiv.java

object javafuns {

}
