package kiv.parser

object Parser {

  /**
   * Built once, on first access; classOf picks class Parser, not this object.
   */
  val PARSING_TABLES = new beaver.ParsingTables(classOf[kiv.parser.Parser])

}
