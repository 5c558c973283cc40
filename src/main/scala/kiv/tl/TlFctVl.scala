/*
 * An empty trait whose self-type lets only Vl mix it in.
 */
package kiv.tl

import kiv.expr.Vl

trait TlFctVl { this: Vl => }
