package io.weldaria.sdk.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * model for error message
 * @property message is a text message
 */
@Serializable
internal data class ServerErrorMessage(
    @SerialName("message")
    val message: String
)
