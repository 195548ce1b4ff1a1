/*
 * Wraps a throwable as a failed Result typed for replies.
 */
package results

// Makes the answers that ReplyUtils.send hands on.
object ReplyFactory {
  fun failure(
    error: Throwable,
  ): Result<Any?> = Result.failure(error)
}
