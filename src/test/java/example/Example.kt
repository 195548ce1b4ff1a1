/*
 * Prints the answer ChannelHandler sends for a channel name, an index and a message given as
 * command-line arguments.
 */
package example

import app.messaging.ChannelHandler
import app.messaging.PlatformError
import callbacks.ReplySink

// Runs ChannelHandler on a channel name, an index and an answer taken from the command line.
fun main(args: Array<String>) {
  val reply =
    ReplySink { answer ->
      answer.fold(
        { println("success: $it") },
        {
          val error = it as PlatformError
          println("failure: ${error.code} | ${error.message} | ${error.details}")
        },
      )
    }
  // Arguments after the second form the message list, so "chat 0 ok" gives listOf("ok") while
  // "chat 0" gives null.
  val answer = args.drop(2).ifEmpty { null }
  ChannelHandler(reply, args[0], args[1].toInt()).handleMessage(answer)
}
