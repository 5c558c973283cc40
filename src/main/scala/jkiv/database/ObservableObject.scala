package jkiv.database

import jkiv.property.Observable

/** A value of the GUI model; setting a new value tells the observers, passing the value. */
class ObservableObject[T](private var value: T) extends Observable[T] {
  def get(): T = value

  def set(newvalue: T): scala.Unit =
    if (newvalue != value) {
      value = newvalue
      setChanged()
      notifyObservers(newvalue)
    }
}
