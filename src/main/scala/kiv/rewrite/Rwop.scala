package kiv.rewrite

/** The operation under which the rewrite rules of an operation symbol are filed. */
case class Rwop(rwsym : Symbol)
