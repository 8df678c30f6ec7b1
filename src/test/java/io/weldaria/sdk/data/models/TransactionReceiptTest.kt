/*
 * Decodes the receipt.json resource into a TransactionReceipt, writes it into a Parcel, and reads
 * it back through CREATOR, checking that the copy equals the original.
 */
package io.weldaria.sdk.data.models

import android.os.Parcel
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionReceiptTest {

    @Test
    fun receiptSurvivesAParcel() {
        val receipt = Json.decodeFromString<TransactionReceipt>(javaClass.getResource("/receipt.json")!!.readText())
        val parcel = Parcel.obtain()
        receipt.writeToParcel(parcel, 0)
        // Rewinds the parcel so that reading starts at the first byte written.
        parcel.setDataPosition(0)

        assertEquals(receipt, TransactionReceipt.CREATOR.createFromParcel(parcel))
        // Zero bytes left over shows that the read consumed exactly what writeToParcel wrote.
        assertEquals(0, parcel.dataAvail())
    }
}
