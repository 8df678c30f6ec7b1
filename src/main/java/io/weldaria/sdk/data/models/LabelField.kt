/*
 * Pairs a localized label with a value of any non-null type; Parcelize writes the value raw, so it
 * must be a type Parcel can write at runtime.
 */
package io.weldaria.sdk.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class LabelField<T : Any>(
    val label: LocalizationField,
    val value: @RawValue T
) : Parcelable
