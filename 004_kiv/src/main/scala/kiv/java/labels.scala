/*
 * Makes new label names from the prefix lab and the labels in use.
 */
package kiv.java

import kiv.util.string._

object labels {


def get_new_jlabel(all_labs: List[String]): String =
  get_new_name("lab", all_labs)



}
