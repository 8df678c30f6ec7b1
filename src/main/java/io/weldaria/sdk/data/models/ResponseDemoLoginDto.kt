/*
 * Holds an optional jwt string; a missing jwt key decodes to null.
 */
package io.weldaria.sdk.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResponseDemoLoginDto(
    @SerialName("jwt")
    val jwt: String? = null
)
