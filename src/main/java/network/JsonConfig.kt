/*
 * Json builder settings with lenient parsing and unknown keys ignored, used when decoding error
 * bodies.
 */
package network

import kotlinx.serialization.json.JsonBuilder

object JsonConfig : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder){
        with(builder){
            ignoreUnknownKeys = true
            isLenient = true
        }
    }
}
