package kiv.parser

/**
  * Trait for all syntax objects that have a location in the source
  */
trait WithLocation {
  /**
   * Declared as var, so every implementer must provide a settable location.
   */
  var location: Location
}
