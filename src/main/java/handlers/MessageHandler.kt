/*
 * Declares the callback through which one decoded channel answer arrives.
 */
package handlers

// Receives the decoded answer of one channel call.
interface MessageHandler {
  fun handleMessage(message: Any?)
}
