/*
 * Holds one text in Arabic and English, and a language left out, on construction or
 * deserialization, defaults to empty.
 */
package io.weldaria.sdk.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class LocalizationField(
    val arabic: String = "",
    val english: String = ""
) : Parcelable
