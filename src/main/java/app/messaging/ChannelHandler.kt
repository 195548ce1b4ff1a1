/*
 * Turns the raw answer of a channel call into a reply on a [ReplySink]. ChannelHandler is built
 * with the sink, the channel name and an index, and the message layer calls handleMessage with
 * whatever came back. A list of at most one entry counts as success and is answered with
 * Done.VALUE through ReplyUtils.sendValue. A longer list is read as the three arguments of a
 * PlatformError and sent as a failure through ReplyUtils.send. Any other answer becomes a
 * channel-error failure naming the channel, and the index only picks among when branches that all
 * run the same body.
 */
package app.messaging

import callbacks.ReplySink
import handlers.MessageHandler
import outcomes.Done
import replies.ReplyUtils
import results.ReplyFactory

// Passes the answer of a channel call on to [reply]: an error list or a missing answer becomes a failure.
class ChannelHandler(
  val reply: ReplySink,
  val channelName: String,
  val index: Int,
) : MessageHandler {
  /**
   * Decides between success, a platform error and a channel error purely from the shape of
   * message, then hands the result to [reply]. The success path calls ReplyUtils.sendValue and
   * leaves early. Both failure paths build a value with ReplyFactory.failure and pass it to
   * ReplyUtils.send together with reply. No handler field is written, so the same message always
   * leads to the same outcome.
   */
  override fun handleMessage(message: Any?) {
    // Each branch runs the same expression, from 0 to 27 and through the else for any other value,
    // negatives included, so the value of index does not change what is replied.
    when (index) {
      // The argument to ReplyUtils.send is an if expression. Its list arm either yields a
      // PlatformError failure or leaves the method early, and its else arm yields a channel-error
      // failure.
      0 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            // An empty list (size 0) or a one-entry list (size 1) counts as a successful call with
            // no error to report.
            if (
              message.size <= 1
            ) {
              // Success goes out through sendValue with Done.VALUE, not through the outer
              // ReplyUtils.send, which in this method only ever receives failures.
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              // Leaves handleMessage so the enclosing ReplyUtils.send call is never reached.
              // Without it, the result of sendValue would become the value of the if and be passed
              // to send as well.
              return
            }
            // Entries 0, 1 and 2 become the first, second and third PlatformError arguments in
            // that order, so listOf("denied", "No access", null) builds PlatformError("denied",
            // "No access", null). Entries 0 and 1 must be non-null Strings or the cast throws
            // before any reply is sent.
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            // Covers null and every non-list answer. With channelName "camera" the failure carries
            // code channel-error, the text Unable to establish connection on channel: 'camera'.
            // and empty details.
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // Index 1 repeats the body of index 0 word for word, so a change to the reply rules has to
      // be made in every branch, the else included, to keep all indices alike.
      1 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            // message is smart-cast to List<*> by the enclosing is check, which lets size and
            // indexing be used here without a cast.
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            // With listOf(42, "x", "y") the cast of entry 0 to String throws, so no failure reply
            // is built for that answer.
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 2, the index is read only by the when and never inside the body.
      2 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            // Size 1 counts as success whatever its single entry holds, because only the size is
            // tested here.
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            // A Java array or a Map is not a List<*>, so such answers land here just like null and
            // are reported as a channel error.
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 3 the outcome depends only on message and channelName.
      3 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              // Done.VALUE is the only success value handed to reply, and nothing from the list is
              // forwarded.
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            // The third argument is an empty string here, unlike the list path, where the third
            // argument may be null.
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 4 the type is checked first, then the size. The casts on the failure path are
      // the only checks on element types.
      4 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              // Because of the early return, sendValue is the last call made for a successful
              // answer.
              return
            }
            // Entry 2 is cast to String?, so a null third entry is accepted, while a null first or
            // second entry throws.
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // Index 5 follows the same three-way split: short list, longer list, non-list.
      5 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              // reply is passed in directly here. It is the same sink the outer send receives on
              // the failure paths.
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            // channelName is the only handler field used in the text, and neither index nor reply
            // appears in it.
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 6 and listOf("only"), the size is 1, so the branch below succeeds and "only" is
      // dropped.
      6 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            // Entries past index 2 are never read, so listOf("a", "b", "c", "d") fails with
            // PlatformError("a", "b", "c").
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 7, a List of any element type passes the is check, since List<*> does not test
      // type arguments.
      7 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            // This failure wraps a PlatformError built here rather than one read from message,
            // since there is no list to read from.
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // Index 8 gives the same reply as index 0 for the same message.
      8 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 9, any answer that is a List with no more than one entry is answered with
      // success.
      9 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            // The value built by ReplyFactory.failure becomes the result of the if, which the
            // outer ReplyUtils.send receives along with reply.
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // Index 10 shares the success, error-list and channel-error paths of the other branches.
      10 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              // Returning from inside the argument of send compiles because this block has type
              // Nothing.
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 11, a null message is not a List, so it is reported as a channel error rather
      // than as success.
      11 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 12, listOf(null) has size 1 and counts as success, and the null entry is never
      // cast.
      12 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            // For listOf(null, "m", "d") the first cast throws, since null is not a String.
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // Index 13 keeps the same rule: a list of two or more entries goes to the error path.
      13 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 14, message is read but never changed, and no handler field is written.
      14 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 15, the channel-error text is built fresh on each call from the current
      // channelName.
      15 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      16 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 17, an ArrayList or any other List implementation takes the list path.
      17 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      18 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 19, the same answer gives the same reply whichever of the indices 0 to 27 is
      // set.
      19 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      20 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 21, a String answer, even a non-empty one, is not a List and becomes a channel
      // error.
      21 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      22 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 23, the success reply carries no data from the answer, only Done.VALUE.
      23 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      24 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // For index 25, the three-way split on message repeats here unchanged.
      25 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      26 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      // Index 27 is the last listed value, and larger or negative indices go to the else branch
      // below.
      27 ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              return
            }
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
      else ->
        ReplyUtils.send(
          if (
            message is List<*>
          ) {
            // The else branch applies the same size test, so index values outside 0 to 27 are not
            // rejected.
            if (
              message.size <= 1
            ) {
              ReplyUtils.sendValue(
                Done.VALUE,
                reply,
              )
              // As in the numbered branches, this return keeps ReplyUtils.send from running after
              // a success.
              return
            }
            // The first three entries are read the same way as in the numbered branches, with the
            // same cast rules.
            ReplyFactory.failure(
              PlatformError(
                message[0] as String,
                message[1] as String,
                message[2] as String?,
              ),
            )
          } else {
            // A non-list answer with an unlisted index still names channelName in the
            // channel-error text.
            ReplyFactory.failure(
              PlatformError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
              ),
            )
          },
          reply,
        )
    }
  }
}
