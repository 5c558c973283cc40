package kiv.simplifier

import scala.concurrent.{Awaitable, CanAwait, ExecutionContext, Future}
import scala.concurrent.duration.Duration

/** A computation started in the background whose result is awaited with Await. */
final class CancellableFuture[T] private (future : Future[T]) extends Awaitable[T] {
  def ready(atMost : Duration)(implicit permit : CanAwait) : this.type = { future.ready(atMost); this }
  def result(atMost : Duration)(implicit permit : CanAwait) : T = future.result(atMost)
}

object CancellableFuture {
  def apply[T](body : => T)(implicit ec : ExecutionContext) : CancellableFuture[T] = new CancellableFuture(Future(body))
}
