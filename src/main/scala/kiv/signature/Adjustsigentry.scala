package kiv.signature

/**
 * A loaded object that is a signature entry is replaced by the equal entry of the given signature,
 * else of the global one (caching it there), so that equal entries are one object after loading.
 */
object Adjustsigentry {
  def apply(obj : AnyRef, optcsig : Option[Currentsig]) : AnyRef = obj match {
    case entry : Sigentry =>
      optcsig.flatMap(_.sigentries(entry.entrysym).find(_ == entry))
        .getOrElse(globalsig.add_cached_entry(entry.entrysym, entry)).asInstanceOf[AnyRef]
    case _ => obj
  }
}
