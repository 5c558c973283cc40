package kiv.proofreuse

import kiv.util.KivType

/** The mode in which a goal of a reused proof is handled. */
class Reusemode extends KivType

/** Names a part of the program whose proof fragment is reused. */
class Partidentifier extends KivType

/** The relation of a goal to the conclusion of the proof (a path of sequents). */
class Sequencerelation extends KivType

/** The structure of a proof tree as seen by the reuse heuristic. */
class Treestruct extends KivType

/** A part of the changed program, with the paths of its statements. */
class Stmlpart extends KivType

/** The correspondence of an old proof tree to a new one. */
class Analogy extends KivType
