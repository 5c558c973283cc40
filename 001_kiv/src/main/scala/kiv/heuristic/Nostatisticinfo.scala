/*
 * Singleton Statisticinfo with no rule; its inherited usedmodspecrule throws Typeerror.
 */
package kiv.heuristic

case object Nostatisticinfo extends Statisticinfo
