package kiv.communication

/** A node of a graph the GUI shows, with its id in the graph and the name shown. */
trait Node[T] {
  def id: T
  def name: String
}

/** An edge of a graph the GUI shows, between the ids of two nodes. */
trait Edge[T] {
  def source: T
  def target: T
}

/** A view of a graph in the GUI; the graph's updates are sent to it. */
trait GraphListener[T]

/** A graph that views in the GUI follow: a view registers and gets the graph and its updates. */
trait GraphListenable[T] {
  def addListener(listener: GraphListener[T]): Unit
}
