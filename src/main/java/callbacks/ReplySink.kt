/*
 * A single-method reply that accepts one success-or-failure answer.
 */
package callbacks

// The reply that a caller hands in: it receives one answer, a success value or a failure.
fun interface ReplySink {
  fun receive(answer: Result<Any?>)
}
