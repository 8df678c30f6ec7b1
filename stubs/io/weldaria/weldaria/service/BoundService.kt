/*
 * Stand-in for the payment terminal app's bound service (package io.weldaria.weldaria), a host
 * program that drives card hardware and is not rebuilt here. It answers every Messenger request on
 * msg.replyTo with the reply code of its type and the bundle keys that the SDK reads, computed from
 * the request and from one logged-in state. Compiled with the tests only.
 */
package io.weldaria.weldaria.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import java.net.URLEncoder
import java.time.LocalDateTime
import java.util.UUID

class BoundService : Service() {

    private var loggedIn = false

    private val messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            msg.replyTo.send(Message.obtain(null, msg.what).apply { data = answer(msg.what, msg.data) })
        }
    })

    override fun onBind(intent: Intent): IBinder = messenger.binder

    private fun answer(what: Int, request: Bundle) = Bundle().apply {
        val notAuthenticated = intArrayOf(1)
        when (what) {
            LOGIN -> when {
                request.getString("jwt").isNullOrBlank() -> putBoolean("invalidArgs", true)
                loggedIn -> putBoolean("alreadyLoggedIn", true)
                else -> putBoolean("isLoginSucceed", true).also { loggedIn = true }
            }
            LOGOUT -> putBoolean(if (loggedIn) "isLoggedOutSucceed" else "notLoggedIn", true).also { loggedIn = false }
            UPDATE_CONFIG ->
                if (loggedIn) putBoolean("isLoadConfigSucceed", true) else putIntArray("healthCheckErrors", notAuthenticated)
            CHECK_DEVICE -> if (!loggedIn) putIntArray("healthCheckErrors", notAuthenticated)
            PAYMENT -> if (loggedIn) {
                putInt("paymentResultCode", APPROVED)
                putString("paymentResultJson", URLEncoder.encode(receipt(request), Charsets.UTF_8.name()))
            } else {
                putInt("paymentResultCode", INVALID_STATUS)
                putIntArray("healthCheckErrors", notAuthenticated)
            }
            RECONCILE ->
                if (loggedIn) putBoolean("isReconcileSucceed", true) else putString("serverMessage", "Terminal is not logged in")
        }
    }

    /** The receipt of an approved payment, as JSON; a refund keeps the id of the payment it refunds. */
    private fun receipt(request: Bundle): String {
        val refund = request.getString("paymentType") == "refund"
        val amount = request.getLong("amount")
        val now = LocalDateTime.now()
        fun text(english: String) = """{"arabic":"$english","english":"$english"}"""
        fun label(english: String, value: String) = """{"label":${text(english)},"value":"$value"}"""
        fun name(english: String, id: String) = """{"name":${text(english)},"id":"$id"}"""
        val fields = mapOf(
            "uuid" to "\"${request.getString("transactionId") ?: UUID.randomUUID()}\"",
            "merchant" to """{"id":"1","name":${text("Stand-in merchant")},"address":${text("Local")},"category_code":"5999"}""",
            "start_date" to "\"${now.toLocalDate()}\"", "start_time" to "\"${now.toLocalTime().withNano(0)}\"",
            "bank_id" to "\"0\"", "tid" to "\"0\"", "system_trace_audit_number" to "\"0\"",
            "pos_software_version_number" to "\"0\"",
            "reference_retrieval_number" to "\"${request.getString("customerReferenceNumber")}\"",
            "scheme" to name("Card", "0"),
            "transaction_type" to name(if (refund) "Refund" else "Purchase", if (refund) "20" else "00"),
            "pan" to "\"************0000\"", "card_expiration" to "\"00/00\"",
            "amount_authorized" to label("Amount", "%d.%02d".format(amount / 100, amount % 100)),
            "amount_other" to label("Other", "0.00"), "currency" to text("SAR"), "status_message" to text("Approved"),
            "is_approved" to "true", "is_refunded" to "$refund", "approval_code" to label("Approval code", "000000"),
            "verification_method" to text("None"),
            "end_date" to "\"${now.toLocalDate()}\"", "end_time" to "\"${now.toLocalTime().withNano(0)}\"",
            "receipt_line_one" to text(""), "receipt_line_two" to text(""),
            "thanks_message" to text("Thank you"), "save_receipt_message" to text("Please keep your receipt"),
        ) + listOf(
            "entry_mode", "action_code", "application_identifier", "terminal_verification_result",
            "transaction_state_information", "cardholader_verfication_result", "cryptogram_information_data",
            "application_cryptogram", "kernel_id", "payment_account_reference", "pan_suffix", "qr_code",
        ).associateWith { "\"\"" }
        return fields.entries.joinToString(",", "{", "}") { "\"${it.key}\":${it.value}" }
    }

    private companion object {
        const val LOGIN = 100
        const val LOGOUT = 101
        const val UPDATE_CONFIG = 102
        const val CHECK_DEVICE = 103
        const val PAYMENT = 104
        const val RECONCILE = 105
        const val APPROVED = 100
        const val INVALID_STATUS = 2
    }
}
