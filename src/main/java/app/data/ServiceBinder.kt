/*
 * Holds the messenger connection to the bound service and turns incoming replies into callbacks.
 * serviceConnection stores the service's messenger and creates a reply messenger on handler.
 * handler maps each reply's what code to a TransactionType and passes it to onResult. The three
 * lateinit callbacks must be assigned before a connection or reply arrives, or accessing them
 * throws.
 */
package app.data

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class ServiceBinder @Inject constructor(
    val context: Context,
) {

    /**
     * The handler is bound to the main looper, so onResult always runs on the main thread.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val data = msg.data
            // Reply codes sent back by the bound service
            val command = when (msg.what) {
                TransactionType.LOGIN.code -> TransactionType.LOGIN
                TransactionType.LOGOUT.code -> TransactionType.LOGOUT
                TransactionType.UPDATE_CONFIG.code -> TransactionType.UPDATE_CONFIG
                TransactionType.CHECK_DEVICE.code -> TransactionType.CHECK_DEVICE
                TransactionType.PAYMENT.code -> TransactionType.PAYMENT
                TransactionType.RECONCILE.code -> TransactionType.RECONCILE
                else -> TransactionType.UNDEFINED
            }
            onResult(command, data)
            super.handleMessage(msg)
        }
    }

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            Timber.e("onServiceConnected")
            serviceMessenger = Messenger(binder)
            replyMessenger = Messenger(handler)
            connected = true
            // The messengers and connected are set before onConnected runs, so queued callbacks
            // can send at once.
            onConnected()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Timber.e("onServiceDisconnected")
            // Clearing serviceMessenger makes later sends throw inside sendMessage and take their
            // failure path.
            serviceMessenger = null
            replyMessenger = null
            connected = false
            onDisconnect()
        }
    }

    var connected = false
    var serviceMessenger: Messenger? = null
    var replyMessenger: Messenger? = null
    lateinit var onConnected: () -> Unit
    lateinit var onDisconnect: () -> Unit
    lateinit var onResult: (TransactionType, Bundle) -> Unit
}
