package jkiv.property

/** An object of the GUI model whose observers are told when it changes; T is the type of the object. */
class Observable[T] extends java.util.Observable
