/*
 * Bridges Android broadcasts into RxJava. Each subscriber gets its own receiver, registered on the
 * application context, and every matching intent goes to onNext.
 */
package acr.browser.lightning.rx

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

/** Emits each broadcast of [action] while subscribed; the receiver is unregistered on dispose. */
class BroadcastReceiverObservable(
    private val action: String,
    private val application: Application
) : Observable<Intent>() {

    override fun subscribeActual(observer: Observer<in Intent>) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = observer.onNext(intent)
        }
        // The disposable is handed over before registering, so disposing unregisters that
        // subscriber's receiver. The code never signals completion.
        observer.onSubscribe(Disposables.fromAction { application.unregisterReceiver(receiver) })
        application.registerReceiver(receiver, IntentFilter(action))
    }
}
