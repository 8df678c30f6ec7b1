/*
 * Models a merchant that kotlinx.serialization maps to and from the JSON keys id, name, address
 * and category_code, and that can also pass through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel form a pair: both handle the same four fields in the same order, id,
 * name, address, category_code.
 */
package io.weldaria.sdk.data.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Merchant(
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: LocalizationField,
    @SerialName("address")
    val address: LocalizationField,
    @SerialName("category_code")
    val category_code: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Merchant> = object : Parcelable.Creator<Merchant> {
            // Reads fields in exactly the order writeToParcel wrote them. The !! makes a null
            // string fail here, not later.
            override fun createFromParcel(parcel: Parcel): Merchant = Merchant(
                parcel.readString()!!,
                parcelableCreator<LocalizationField>().createFromParcel(parcel),
                parcelableCreator<LocalizationField>().createFromParcel(parcel),
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<Merchant?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // Each LocalizationField is written with no type marker, so createFromParcel must read it
        // back through parcelableCreator<LocalizationField>().
        name.writeToParcel(out, flags)
        address.writeToParcel(out, flags)
        out.writeString(category_code)
    }
}
