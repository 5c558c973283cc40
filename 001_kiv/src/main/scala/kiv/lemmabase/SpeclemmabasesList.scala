/*
 * Wraps a list of Speclemmabases so the mixed-in traits' operations can be called on it, with an
 * implicit conversion for plain lists.
 */
package kiv.lemmabase

import kiv.java.BaseSpeclemmabaseList
import kiv.qvt.QvtSpeclemmabasesList
import kiv.spec.SpecsFctSpeclemmabasesList

import scala.collection.immutable.List

class SpeclemmabasesList(val speclemmabaseslist: List[Speclemmabases])
                    extends BeginProofSpeclemmabasesList
                    with BaseSpeclemmabaseList
                    with SpeclemmabasesFctSpeclemmabasesList
                    with QvtSpeclemmabasesList
                    with SpecsFctSpeclemmabasesList
{}

object SpeclemmabasesList{
   /**
    * Each implicit use builds a fresh wrapper around the same list.
    */
   implicit def toSpeclemmabasesList(speclemmabaseslist: List[Speclemmabases]): SpeclemmabasesList =
     new SpeclemmabasesList(speclemmabaseslist)
}
