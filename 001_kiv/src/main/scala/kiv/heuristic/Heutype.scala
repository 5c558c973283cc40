/*
 * Empty abstract KivType base that the three Heutype case objects extend.
 */
package kiv.heuristic
import kiv.util._

abstract class Heutype extends KivType{
}
