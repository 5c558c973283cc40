package kiv.parser

import beaver._

object NewParser {

  /**
   * Built once, on first access to this object, then reused.
   */
  val PARSING_TABLES : ParsingTables = new ParsingTables(classOf[NewParser])

}
