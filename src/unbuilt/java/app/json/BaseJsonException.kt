/*
 * Base exception for JSON errors, carrying only a message.
 */
package app.json

import serialization.SerializationException

open class BaseJsonException(message: String) : SerializationException(message)
