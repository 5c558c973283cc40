package kiv.proofreuse

import kiv.util.KivType

/** The mode in which a goal of a reused proof is handled. */
abstract class Reusemode extends KivType

/** Names a part of the program whose proof fragment is reused. */
abstract class Partidentifier extends KivType

/** The relation of a goal to the conclusion of the proof (a path of sequents). */
abstract class Sequencerelation extends KivType

/** The structure of a proof tree as seen by the reuse heuristic. */
abstract class Treestruct extends KivType

/** A part of the changed program, with the paths of its statements. */
abstract class Stmlpart extends KivType

/** The correspondence of an old proof tree to a new one. */
case class Analogy() extends KivType
