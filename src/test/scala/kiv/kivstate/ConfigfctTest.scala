/*
 * Tests how configfct turns config lines into named blocks, drops unknown blocks with a warning,
 * and reads simplifier entries, config words and boolean options from what is left.
 */
package kiv.kivstate

import org.junit.Test
import org.junit.Assert._

class ConfigfctTest {
  /**
   * Each inner list is one line split into words. A block runs from a line headed by its name up
   * to the next header, so "nocasesplit" belongs to the simplifier block.
   */
  private val lines = List(
    List("simplifier:", "decision"), List("nocasesplit"),
    List("options:"), List("usebasicrulesp"), List("Tree:", "reverse."),
    List("heuristics:", "simplifier"),
    List("configs:", "weak", "overload", "check"))

  @Test def configBlocksGiveOptions(): Unit = {
    val configs = configfct.adjust_configs(lines)
    assertEquals(List("simplifier:", "options:", "heuristics:", "configs:"), configs.map(_._1))
    // Simplifier entries stay as word lists, one for each line: the rest of the header line, then
    // the next line.
    assertEquals(List(List("decision"), List("nocasesplit")), configfct.get_config_simp(configs))
    // The configs block's words are joined with spaces into a single string.
    assertEquals(List("weak overload check"), configfct.get_config_configs(configs))
    val opts = configfct.options_from_configs(configs)
    assertTrue(opts.usebasicrulesp)
    // A line of several words in the options block becomes one boolean option, named by its words
    // joined with a space, and set on.
    assertTrue(opts.theoptions.exists(x => x.booloptionname == "Tree: reverse." && x.thebooloption))
    // on by default, but not named in the block
    assertTrue(Options.default_options.logictestp)
    assertFalse(opts.logictestp)
    assertFalse(opts.java_useboundedintegersp)
  }

  @Test def unknownBlockIsReportedAndSkipped(): Unit = {
    val out = new java.io.ByteArrayOutputStream
    val configs = Console.withOut(out) {
      configfct.adjust_configs(List("optionen:", "usebasicrulesp") :: lines.drop(2))
    }
    assertTrue(out.toString.contains("Warning: The following configs are unknown:"))
    assertTrue(out.toString.contains("optionen: usebasicrulesp"))
    // lines.drop(2) removes the simplifier block, and the unknown "optionen:" block is dropped, so
    // three blocks remain.
    assertEquals(List("options:", "heuristics:", "configs:"), configs.map(_._1))
    assertTrue(configfct.options_from_configs(configs).usebasicrulesp)
    // no options block: every boolean option is off
    assertFalse(configfct.options_from_configs(Nil).theoptions.exists(_.thebooloption))
  }
}
