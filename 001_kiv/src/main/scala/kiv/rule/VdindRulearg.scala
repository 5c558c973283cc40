/*
 * For TL rules, returns the name held by the first element of the second argument list; otherwise
 * basicfuns.fail.
 */
package kiv.rule

import kiv.util.{basicfuns}

trait VdindRulearg { this: Rulearg =>
  def ctxtrule_name(rulename : String) : String = {
    // Lengths are checked before indexing, so short lists reach fail.
    if (List("TL", "TL left", "TL right").contains(rulename) &&
      this.rulearglistp && this.therulearglist.length > 1 &&
      this.therulearglist(1).rulearglistp &&
      this.therulearglist(1).therulearglist.length > 0 &&
      this.therulearglist(1).therulearglist.head.nameargp)
        this.therulearglist(1).therulearglist.head.thenamearg
      else basicfuns.fail
  }
}
