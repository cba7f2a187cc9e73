/*
 * Turns each connectivity-change system broadcast into a Boolean by re-reading the active network
 * from ConnectivityManager when the broadcast arrives. Subscribers get true only when an active
 * network exists and reports itself connected.
 */
package acr.browser.lightning.network

import acr.browser.lightning.rx.BroadcastReceiverObservable
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import io.reactivex.Observable
import javax.inject.Inject

class NetworkConnectivityModel @Inject constructor(
    private val connectivityManager: ConnectivityManager,
    private val application: Application
) {

    /**
     * Emit connectivity changes.
     */
    fun connectivity(): Observable<Boolean> =
        BroadcastReceiverObservable(NETWORK_BROADCAST_ACTION, application)
            .map { _: Intent ->
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // A missing active network counts as offline rather than causing a failure.
                activeNetworkInfo != null && activeNetworkInfo.isConnected
            }

    companion object {
        private const val NETWORK_BROADCAST_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"
    }
}
