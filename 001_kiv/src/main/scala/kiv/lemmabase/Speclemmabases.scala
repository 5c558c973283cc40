/*
 * Bundles a specification name with its loaded Java source and its instantiated lemma bases, and
 * adds behaviour from several mixed-in traits.
 */
package kiv.lemmabase

import kiv.util.KivType
import kiv.rule.ConstructorCutFctSpeclemmabases
import kiv.heuristic.CutFctSpeclemmabases
import kiv.rule.ElimFctSpeclemmabases

import java.lang.String
import scala.collection.immutable.List

/**
 * convertSave yields a fixed tag string with the three fields in declaration order, so any reader
 * of that pair depends on the order.
 */
case  class Speclemmabases(val speclemmabasespec: String,
                                                   val speclemmabasejavasource: Loadedjavasource,
                                                   val speclemmabasebases: List[Instlemmabase])
                    extends KivType
                    with ConstructorCutFctSpeclemmabases
                    with SpeclemmabasesFctSpeclemmabases
                    with ElimFctSpeclemmabases
                    with CutFctSpeclemmabases
{override def convertSave(): (String, List[Any]) = 
	("kiv.lemmabase.Speclemmabase",List(speclemmabasespec,speclemmabasejavasource,speclemmabasebases))
}
