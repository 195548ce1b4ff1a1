/*
 * Tests ChannelHandler by recording every answer its reply receives, turning each failure into a
 * code-message-details triple so lists compare directly; the cases cover each answer shape,
 * independence from the index and a null code.
 */
package app.messaging

import callbacks.ReplySink
import outcomes.Done
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse

// Checks what ChannelHandler sends to the reply that its caller hands in.
class ChannelHandlerTest {
  // Runs one call and returns every answer the reply received, each as a success value or an error triple.
  private fun answers(
    message: Any?,
    index: Int = 0,
  ): List<Any?> {
    val received = mutableListOf<Any?>()
    // Every failure is assumed to be a PlatformError, so any other throwable makes the cast throw.
    val reply =
      ReplySink { answer ->
        received +=
          answer.fold(
            { it },
            { (it as PlatformError).let { error -> Triple(error.code, error.message, error.details) } },
          )
      }
    ChannelHandler(reply, "chat", index).handleMessage(message)
    return received
  }

  /**
   * The failure expected for a null or non-list message; its details are an empty string, not
   * null.
   */
  private val channelError =
    Triple("channel-error", "Unable to establish connection on channel: 'chat'.", "")

  @Test
  fun `passes each kind of answer on exactly once`() {
    assertEquals(listOf<Any?>(Done.VALUE), answers(emptyList<Any>()))
    assertEquals(listOf<Any?>(Done.VALUE), answers(listOf("ok")))
    // A three-element list becomes a failure whose code, message and details are its elements in
    // order.
    assertEquals(listOf<Any?>(Triple("code", "message", "details")), answers(listOf("code", "message", "details")))
    assertEquals(listOf<Any?>(channelError), answers(null))
    assertEquals(listOf<Any?>(channelError), answers("not a list"))
  }

  @Test
  fun `every index answers as index 0 does`() {
    val messages = listOf(emptyList<Any>(), listOf("code", "message", null), null)
    // Each index is compared against index 0 rather than fixed values, so only agreement is
    // checked.
    for (index in (-1..28)) {
      for (message in messages) {
        assertEquals(answers(message, 0), answers(message, index), "index $index, message $message")
      }
    }
  }

  @Test
  fun `a null code throws and the reply receives nothing`() {
    var received = false
    val handler = ChannelHandler({ received = true }, "chat", 0)
    // The exception escapes before any answer is sent, so the flag stays false.
    assertFailsWith<NullPointerException> { handler.handleMessage(listOf(null, "message", "details")) }
    assertFalse(received)
  }
}
