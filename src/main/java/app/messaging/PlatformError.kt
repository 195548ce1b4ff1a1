package app.messaging

// The error that a failed channel call carries: a code, a message and optional details.
class PlatformError(
  val code: String,
  override val message: String,
  val details: String?,
) : Exception(message)
