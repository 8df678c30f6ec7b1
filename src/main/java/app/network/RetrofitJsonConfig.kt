/*
 * Sets a Json builder to parse leniently and ignore unknown keys.
 */
package app.network

import kotlinx.serialization.json.JsonBuilder

object RetrofitJsonConfig : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder){
        with(builder){
            isLenient = true
            ignoreUnknownKeys = true
        }
    }
}
