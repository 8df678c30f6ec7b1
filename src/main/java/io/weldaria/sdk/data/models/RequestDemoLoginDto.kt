/*
 * Serializes one terminal identifier under the JSON key terminal_id.
 */
package io.weldaria.sdk.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestDemoLoginDto(
    @SerialName("terminal_id")
    val terminalId: String
)
