package kiv.parser

import beaver._

object NewParser {

  /**
   * Built once, on first access to this object, then reused.
   */
  val PARSING_TABLES : ParsingTables = new ParsingTables(classOf[NewParser])

}

/** The parser of the newer grammar: the same error handling and actions, its own tables. */
class NewParser(lex : Scanner, acts : ParserActions) extends kiv.parser.Parser(NewParser.PARSING_TABLES) {
  thelexer = lex
  actions = acts
}
