/*
 * Decodes an already-parsed JSON tree into a value. Each function picks a tree decoder for the
 * element and passes it the deserialization strategy. decodeWithDiscriminator also gives the
 * object decoder a discriminator key and the strategy's descriptor.
 */
package app.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonLiteral
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import serialization.DeserializationStrategy

/**
 * The when covers object, array, literal and JsonNull; literals and JsonNull are both cast to
 * JsonPrimitive for the primitive decoder.
 */
internal fun decodeJsonElement(json: Json, element: JsonElement, deserializer: DeserializationStrategy): Any? {
    val input: JsonDecoder =
        when (element) {
            is JsonObject -> JsonObjectDecoder(json, element)
            is JsonArray ->
                JsonArrayDecoder(json, element)

            is JsonLiteral, JsonNull ->
                JsonPrimitiveDecoder(json, element as JsonPrimitive)
        }

    return input.decodeSerializableValue(deserializer)
}

internal fun Json.decodeWithDiscriminator(
    discriminator: String,
    element: JsonObject,
    deserializer: DeserializationStrategy
): Any? {
    val decoder = JsonObjectDecoder(this, element, discriminator, deserializer.getDescriptor())
    return decoder.decodeSerializableValue(deserializer)
}
