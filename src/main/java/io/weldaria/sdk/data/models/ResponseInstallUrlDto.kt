/*
 * Holds url and name_file strings; both keys are required when decoding.
 */
package io.weldaria.sdk.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResponseInstallUrlDto(

    @SerialName("url")
    val url: String,

    @SerialName("name_file")
    val name_file: String
)
