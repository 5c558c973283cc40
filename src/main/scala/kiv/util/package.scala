package kiv

/** x.pipe(f) and x.tap(f) for the files that import kiv.util._ */
package object util extends scala.util.ChainingSyntax {
  /** the files write the Lisp type name string for String */
  type string = String
}
