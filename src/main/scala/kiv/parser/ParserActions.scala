package kiv.parser

import beaver.Symbol

/**
 * The reduce actions of a grammar: the value of the left side of rule rule_num, built from the
 * symbols of its right side, which are symbols(offset + 1), symbols(offset + 2), ...
 */
abstract class ParserActions {
  def invokeReduceAction(rule_num : Int, offset : Int, symbols : Array[Symbol]) : Symbol
}

/** A lexer that gives the text it matched last. */
trait CurrentRegexMatch {
  def yytext() : String
}
