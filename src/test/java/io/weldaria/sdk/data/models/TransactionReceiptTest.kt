package io.weldaria.sdk.data.models

import android.os.Parcel
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionReceiptTest {

    private fun text(en: String) = """{"arabic":"ع $en","english":"$en"}"""

    private val json = """{"uuid":"u-1","merchant":{"id":"m-7","name":${text("Shop")},"address":${text("Main St")},
        "category_code":"5411"},"start_date":"2026-12-16","start_time":"10:00:00","bank_id":"b1","tid":"T-42",
        "system_trace_audit_number":"000123","pos_software_version_number":"2.1","reference_retrieval_number":"rrn9",
        "scheme":{"name":${text("Mada")},"id":"P1"},"transaction_type":{"name":${text("Purchase")},"id":"00"},
        "pan":"4111********1111","card_expiration":"12/29","amount_authorized":{"label":${text("Amount")},"value":"12.50"},
        "amount_other":{"label":${text("Other")},"value":"0.00"},"currency":${text("SAR")},"status_message":${text("Approved")},
        "is_approved":true,"is_refunded":true,"approval_code":{"label":${text("Code")},"value":"A1B2"},
        "verification_method":${text("PIN")},"end_date":"2026-12-16","end_time":"10:00:05","receipt_line_one":${text("One")},
        "receipt_line_two":${text("Two")},"thanks_message":${text("Thanks")},"save_receipt_message":${text("Keep")},
        "entry_mode":"contactless","action_code":"000","application_identifier":"A0000000031010","terminal_verification_result":"0000000000",
        "transaction_state_information":"E800","cardholader_verfication_result":"1F0302","cryptogram_information_data":"40",
        "application_cryptogram":"ABCDEF","kernel_id":"3","payment_account_reference":"PAR1","pan_suffix":"1111","qr_code":"QR"}"""

    @Test
    fun receiptSurvivesAParcel() {
        val receipt = Json.decodeFromString<TransactionReceipt>(json)
        val parcel = Parcel.obtain()
        receipt.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)

        assertEquals(receipt, TransactionReceipt.CREATOR.createFromParcel(parcel))
        assertEquals(0, parcel.dataAvail())
    }
}
