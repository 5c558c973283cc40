package kiv.basic

/** A symbol of the Lisp save format: the package it lives in and its name. */
case class Lispsym(packagename : String, name : String)
