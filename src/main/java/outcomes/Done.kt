/*
 * A single-value enum that marks a success with no payload.
 */
package outcomes

// The value of a success that carries nothing else.
enum class Done {
  VALUE,
}
