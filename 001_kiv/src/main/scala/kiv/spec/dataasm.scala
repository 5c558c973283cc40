/*
 * Declares an empty object named dataasm in package kiv.spec, with no members.
 */
package kiv.spec

object dataasm
{

}
