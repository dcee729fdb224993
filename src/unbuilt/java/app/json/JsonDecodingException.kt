/*
 * Exception type for decoding failures, built from a message.
 */
package app.json

class JsonDecodingException(message: String) : BaseJsonException(message)
