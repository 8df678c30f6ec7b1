/*
 * Holds the full record of one card transaction for showing as a receipt, and moves it in two
 * ways. kotlinx.serialization decodes it from keyed data using the names in the SerialName
 * annotations. A hand-written Parcelable path passes it between Android components: writeToParcel
 * appends every field in declaration order, and the companion CREATOR reads them back in that same
 * order, handing nested objects to their own creators. The two Parcel methods share no framing or
 * field tags, so their sequences must stay in step, while the serialization path is independent of
 * both.
 */
package io.weldaria.sdk.data.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName gives the exact key expected in the incoming data; no property has a default, so
 * a missing key for any of them makes decoding fail. Adding a property means adding it here, in
 * writeToParcel and in createFromParcel at the matching position.
 */
@Serializable
data class TransactionReceipt(
    @SerialName("uuid")
    val uuid: String,
    @SerialName("merchant")
    val merchant: Merchant,
    @SerialName("start_date")
    val start_date: String,
    @SerialName("start_time")
    val start_time: String,
    @SerialName("bank_id")
    val bank_id: String,
    @SerialName("tid")
    val tid: String,
    @SerialName("system_trace_audit_number")
    val system_trace_audit_number: String,
    @SerialName("pos_software_version_number")
    val pos_software_version_number: String,
    @SerialName("reference_retrieval_number")
    val reference_retrieval_number: String,
    @SerialName("scheme")
    val scheme: NameField<String>,
    @SerialName("transaction_type")
    val transaction_type: NameField<String>,
    @SerialName("pan")
    val pan: String,
    @SerialName("card_expiration")
    val card_expiration: String,
    @SerialName("amount_authorized")
    val amount_authorized: LabelField<String>,
    @SerialName("amount_other")
    val amount_other: LabelField<String>,
    @SerialName("currency")
    val currency: LocalizationField,
    @SerialName("status_message")
    val status_message: LocalizationField,
    @SerialName("is_approved")
    val is_approved: Boolean,
    @SerialName("is_refunded")
    val is_refunded: Boolean,
    @SerialName("approval_code")
    val approval_code: LabelField<String>,
    @SerialName("verification_method")
    val verification_method: LocalizationField,
    @SerialName("end_date")
    val end_date: String,
    @SerialName("end_time")
    val end_time: String,
    @SerialName("receipt_line_one")
    val receipt_line_one: LocalizationField,
    @SerialName("receipt_line_two")
    val receipt_line_two: LocalizationField,
    @SerialName("thanks_message")
    val thanks_message: LocalizationField,
    @SerialName("save_receipt_message")
    val save_receipt_message: LocalizationField,
    @SerialName("entry_mode")
    val entry_mode: String,
    @SerialName("action_code")
    val action_code: String,
    @SerialName("application_identifier")
    val application_identifier: String,
    @SerialName("terminal_verification_result")
    val terminal_verification_result: String,
    @SerialName("transaction_state_information")
    val transaction_state_information: String,
    @SerialName("cardholader_verfication_result")
    val cardholader_verfication_result: String,
    @SerialName("cryptogram_information_data")
    val cryptogram_information_data: String,
    @SerialName("application_cryptogram")
    val application_cryptogram: String,
    @SerialName("kernel_id")
    val kernel_id: String,
    @SerialName("payment_account_reference")
    val payment_account_reference: String,
    @SerialName("pan_suffix")
    val pan_suffix: String,
    @SerialName("qr_code")
    val qr_code: String
) : Parcelable {

    // Returns 0 because no field holds a file descriptor, so the parcel needs no special-content
    // flag.
    override fun describeContents(): Int {
        return 0
    }

    // Writes fields in a fixed sequence with no tag or null marker, so the layout depends only on
    // this order; createFromParcel must read in exactly the same sequence or every later value
    // comes from the wrong position.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid)
        // Nested objects write themselves inline into the same parcel rather than through
        // writeParcelable, so no class name is recorded and the reader must call the matching
        // creator directly at this point.
        merchant.writeToParcel(parcel, flags)
        parcel.writeString(start_date)
        parcel.writeString(start_time)
        parcel.writeString(bank_id)
        parcel.writeString(tid)
        parcel.writeString(system_trace_audit_number)
        parcel.writeString(pos_software_version_number)
        parcel.writeString(reference_retrieval_number)
        // Generic fields are written by their own writeToParcel and their type argument is not
        // recorded, which is why the reader casts back to NameField<String>.
        scheme.writeToParcel(parcel, flags)
        transaction_type.writeToParcel(parcel, flags)
        parcel.writeString(pan)
        parcel.writeString(card_expiration)
        amount_authorized.writeToParcel(parcel, flags)
        amount_other.writeToParcel(parcel, flags)
        currency.writeToParcel(parcel, flags)
        status_message.writeToParcel(parcel, flags)
        // Booleans go out as 1 or 0 and the reader treats any non-zero int as true: true gives
        // writeInt(1), readInt() returns 1, and 1 != 0 yields true.
        parcel.writeInt(if (is_approved) 1 else 0)
        parcel.writeInt(if (is_refunded) 1 else 0)
        approval_code.writeToParcel(parcel, flags)
        verification_method.writeToParcel(parcel, flags)
        parcel.writeString(end_date)
        parcel.writeString(end_time)
        receipt_line_one.writeToParcel(parcel, flags)
        receipt_line_two.writeToParcel(parcel, flags)
        thanks_message.writeToParcel(parcel, flags)
        save_receipt_message.writeToParcel(parcel, flags)
        parcel.writeString(entry_mode)
        parcel.writeString(action_code)
        parcel.writeString(application_identifier)
        parcel.writeString(terminal_verification_result)
        parcel.writeString(transaction_state_information)
        parcel.writeString(cardholader_verfication_result)
        parcel.writeString(cryptogram_information_data)
        parcel.writeString(application_cryptogram)
        parcel.writeString(kernel_id)
        parcel.writeString(payment_account_reference)
        parcel.writeString(pan_suffix)
        parcel.writeString(qr_code)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field on the class, which is where Android's Parcel
         * looks for the creator when it unparcels a TransactionReceipt by class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionReceipt> = object : Parcelable.Creator<TransactionReceipt> {
            // Rebuilds the receipt by reading each value, in the order writeToParcel wrote it,
            // into camelCase locals, then passing them to the constructor under the snake_case
            // property names.
            override fun createFromParcel(parcel: Parcel): TransactionReceipt {
                // The !! turns a null string into a NullPointerException; writeToParcel writes
                // only non-null properties, so a null here can come only from a parcel with a
                // different layout or a misaligned read.
                val uuid = parcel.readString()!!
                // Merchant is read through its own CREATOR, matching the inline
                // merchant.writeToParcel call on the write side.
                val merchant = Merchant.CREATOR.createFromParcel(parcel)
                val startDate = parcel.readString()!!
                val startTime = parcel.readString()!!
                val bankId = parcel.readString()!!
                val tid = parcel.readString()!!
                val systemTraceAuditNumber = parcel.readString()!!
                val posSoftwareVersionNumber = parcel.readString()!!
                val referenceRetrievalNumber = parcel.readString()!!
                // The creator returns a NameField whose type argument is unknown; generics are
                // erased at runtime, so this cast is unchecked and a wrong element type would only
                // show up where the value is later used as a String.
                @Suppress("UNCHECKED_CAST")
                val scheme = NameField.CREATOR.createFromParcel(parcel) as NameField<String>
                @Suppress("UNCHECKED_CAST")
                val transactionType = NameField.CREATOR.createFromParcel(parcel) as NameField<String>
                val pan = parcel.readString()!!
                val cardExpiration = parcel.readString()!!
                @Suppress("UNCHECKED_CAST")
                val amountAuthorized = parcelableCreator<LabelField<*>>().createFromParcel(parcel) as LabelField<String>
                @Suppress("UNCHECKED_CAST")
                val amountOther = parcelableCreator<LabelField<*>>().createFromParcel(parcel) as LabelField<String>
                val currency = parcelableCreator<LocalizationField>().createFromParcel(parcel)
                val statusMessage = parcelableCreator<LocalizationField>().createFromParcel(parcel)
                val isApproved = parcel.readInt() != 0
                val isRefunded = parcel.readInt() != 0
                @Suppress("UNCHECKED_CAST")
                val approvalCode = parcelableCreator<LabelField<*>>().createFromParcel(parcel) as LabelField<String>
                val verificationMethod = parcelableCreator<LocalizationField>().createFromParcel(parcel)
                val endDate = parcel.readString()!!
                val endTime = parcel.readString()!!
                val receiptLineOne = parcelableCreator<LocalizationField>().createFromParcel(parcel)
                val receiptLineTwo = parcelableCreator<LocalizationField>().createFromParcel(parcel)
                val thanksMessage = parcelableCreator<LocalizationField>().createFromParcel(parcel)
                val saveReceiptMessage = parcelableCreator<LocalizationField>().createFromParcel(parcel)
                val entryMode = parcel.readString()!!
                val actionCode = parcel.readString()!!
                val applicationIdentifier = parcel.readString()!!
                val terminalVerificationResult = parcel.readString()!!
                val transactionStateInformation = parcel.readString()!!
                val cardholderVerificationResult = parcel.readString()!!
                val cryptogramInformationData = parcel.readString()!!
                val applicationCryptogram = parcel.readString()!!
                val kernelId = parcel.readString()!!
                val paymentAccountReference = parcel.readString()!!
                val panSuffix = parcel.readString()!!
                val qrCode = parcel.readString()!!
                
                // Named arguments keep this mapping right whatever the constructor's parameter
                // order, but the reads above still fix the parcel order.
                return TransactionReceipt(
                    uuid = uuid,
                    merchant = merchant,
                    start_date = startDate,
                    start_time = startTime,
                    bank_id = bankId,
                    tid = tid,
                    system_trace_audit_number = systemTraceAuditNumber,
                    pos_software_version_number = posSoftwareVersionNumber,
                    reference_retrieval_number = referenceRetrievalNumber,
                    scheme = scheme,
                    transaction_type = transactionType,
                    pan = pan,
                    card_expiration = cardExpiration,
                    amount_authorized = amountAuthorized,
                    amount_other = amountOther,
                    currency = currency,
                    status_message = statusMessage,
                    is_approved = isApproved,
                    is_refunded = isRefunded,
                    approval_code = approvalCode,
                    verification_method = verificationMethod,
                    end_date = endDate,
                    end_time = endTime,
                    receipt_line_one = receiptLineOne,
                    receipt_line_two = receiptLineTwo,
                    thanks_message = thanksMessage,
                    save_receipt_message = saveReceiptMessage,
                    entry_mode = entryMode,
                    action_code = actionCode,
                    application_identifier = applicationIdentifier,
                    terminal_verification_result = terminalVerificationResult,
                    transaction_state_information = transactionStateInformation,
                    cardholader_verfication_result = cardholderVerificationResult,
                    cryptogram_information_data = cryptogramInformationData,
                    application_cryptogram = applicationCryptogram,
                    kernel_id = kernelId,
                    payment_account_reference = paymentAccountReference,
                    pan_suffix = panSuffix,
                    qr_code = qrCode
                )
            }

            // Used by Parcel when it reads an array of receipts; the slots start as null and are
            // filled by createFromParcel.
            override fun newArray(size: Int): Array<TransactionReceipt?> {
                return arrayOfNulls(size)
            }
        }
    }
}
