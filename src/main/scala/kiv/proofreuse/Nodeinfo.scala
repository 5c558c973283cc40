package kiv.proofreuse

import kiv.util.KivType

/** A node of a proof tree as the user selects it (for backtracing or a counterexample). */
abstract class Nodeinfo extends KivType
