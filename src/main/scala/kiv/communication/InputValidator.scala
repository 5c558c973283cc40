package kiv.communication

/** Checks an input of a choice dialog: parse gives its value or throws if the input is not valid. */
class InputValidator[T](val parse: String => T)
