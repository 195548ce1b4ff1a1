/*
 * Forwards answers to a reply; sendValue first wraps a plain value as a success.
 */
package replies

import callbacks.ReplySink

// Hands answers to a reply.
object ReplyUtils {
  fun send(
    answer: Result<Any?>,
    reply: ReplySink,
  ) = reply.receive(answer)

  fun sendValue(
    value: Any?,
    reply: ReplySink,
  ) = send(Result.success(value), reply)
}
