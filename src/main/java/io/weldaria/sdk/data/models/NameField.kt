/*
 * Pairs a localized name with an id of any non-null type, mapped to the JSON keys name and id, and
 * lets it pass through an Android Parcel. In the parcel the name comes first and the id second;
 * writeValue tags the id with its type so that readValue can rebuild it.
 */
package io.weldaria.sdk.data.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NameField<T : Any>(
    @SerialName("name")
    val name: LocalizationField,
    @SerialName("id")
    val id: T
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NameField<*>> = object : Parcelable.Creator<NameField<*>> {
            // The parcel does not keep the generic type, so this builds a NameField<Any>, which
            // callers receive as NameField<*>.
            override fun createFromParcel(parcel: Parcel): NameField<*> = NameField<Any>(
                parcelableCreator<LocalizationField>().createFromParcel(parcel),
                parcel.readValue(NameField::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<NameField<*>?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        name.writeToParcel(out, flags)
        out.writeValue(id)
    }
}
