/*
 * An empty trait whose self-type lets only Pregen mix it in.
 */
package kiv.spec

import kiv.parser.Pregen

trait CheckEnrGenDataspecPregen { this: Pregen => }
