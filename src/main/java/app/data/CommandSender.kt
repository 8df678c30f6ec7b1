/*
 * Forwards commands to an external bound service and routes its replies into one channel per
 * transaction type. Construction binds at once, and bind installs callbacks on ServiceBinder,
 * whose handler later calls onResult; onResult pushes each reply bundle into the matching channel.
 * send hands a Message to the service messenger, and when that fails it rebinds and queues a
 * resend for the next connection. sendPayment uses both paths: it sends a payment command, then
 * suspends until a bundle arrives on paymentChannel.
 */
package app.data

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Message
import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@Singleton
class CommandSender @Inject constructor(
    val serviceBinder: ServiceBinder,
) {

    /**
     * These are rendezvous channels with no buffer, so a reply's send suspends until some caller
     * receives it, and each reply goes to exactly one receiver.
     */
    val loginChannel = Channel<Bundle>()
    val logoutChannel = Channel<Bundle>()
    val updateConfigChannel = Channel<Bundle>()
    val checkDeviceChannel = Channel<Bundle>()
    val paymentChannel = Channel<Bundle>()
    val reconcileChannel = Channel<Bundle>()

    /**
     * Callbacks can be added here from any caller thread while the connection callback drains the
     * queue.
     */
    private val pendingOnConnected = ConcurrentLinkedQueue<() -> Unit>()

    init {
        bind()
    }

    /**
     * Each call replaces all three callbacks; every onConnected given waits in pendingOnConnected
     * and runs once, when the service next connects.
     */
    fun bind(onConnected: (() -> Unit)? = null) {
        onConnected?.let(pendingOnConnected::add)
        serviceBinder.apply {
            this.onConnected = {
                generateSequence { pendingOnConnected.poll() }.toList().forEach { it() }
            }
            this.onDisconnect = { }
            this.onResult = { type: TransactionType, bundle: Bundle ->
                CoroutineScope(Dispatchers.IO).launch {
                    when (type) {
                        TransactionType.LOGIN -> {
                            loginChannel.send(bundle)
                        }

                        TransactionType.LOGOUT -> {
                            logoutChannel.send(bundle)
                        }

                        TransactionType.UPDATE_CONFIG -> {
                            updateConfigChannel.send(bundle)
                        }

                        TransactionType.CHECK_DEVICE -> {
                            checkDeviceChannel.send(bundle)
                        }

                        TransactionType.PAYMENT -> {
                            paymentChannel.send(bundle)
                        }

                        TransactionType.RECONCILE -> {
                            reconcileChannel.send(bundle)
                        }

                        else -> {}
                    }
                }
            }

            // The intent names an explicit component. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach
            // that package even while the package is in the stopped state.
            val intent = Intent().apply {
                component = ComponentName(
                    "io.weldaria.weldaria",
                    "io.weldaria.weldaria.service.BoundService"
                )
                flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            }

            // context and serviceConnection come from serviceBinder through apply.
            // BIND_AUTO_CREATE creates the service if it is not already running.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun send(
        commandType: TransactionType,
        bundle: Bundle = Bundle(),
    ) {
        sendMessage(
            commandType,
            bundle,
            onSent = {},
            onFailure = { t ->
                bind {
                    send(commandType, bundle)
                }
            });
    }


    suspend fun sendPayment(
        paymentTransactionType: String,
        amount: Long,
        transactionId: String?,
        orderId: String,
        screenshot: () -> Bitmap,
    ): Bundle {
        val bundle = Bundle().apply {
            putString("paymentType", paymentTransactionType)
            putLong("amount", amount)
            putString("transactionId", transactionId)
            putString("customerReferenceNumber", orderId)
        }
        // The screenshot lambda is invoked only below Android 10 (API 29); on newer versions the
        // bundle carries no image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            bundle.putParcelable("image", screenshot())
        }
        send(TransactionType.PAYMENT, bundle)
        // This takes the first payment bundle handed over and stops collecting, leaving the
        // channel open for later calls.
        return paymentChannel.receiveAsFlow().first()
    }

    private fun sendMessage(
        commandType: TransactionType,
        bundle: Bundle,
        onSent: () -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        try {
            Message.obtain(null, commandType.code).apply {
                data = bundle
                // replyTo routes the service's answer to ServiceBinder's handler. A null
                // serviceMessenger becomes an exception, so the failure path runs.
                replyTo = serviceBinder.replyMessenger
                serviceBinder.serviceMessenger?.send(this)
                    ?: throw Exception("serviceMessenger is null -> service is not bounded")
                onSent()
            }
        } catch (t: Throwable) {
            // Messenger.send can also throw RemoteException when the service process has died;
            // both cases reach onFailure before the error is logged.
            onFailure(t)
            Timber.e("Service communication: " + t.message)
        }
    }

}
