/*
 * Builds the app-wide Dagger graph once in onCreate and keeps it in a static field, so fragments
 * and tests can reach injected objects. AppModule supplies the Application, its
 * ConnectivityManager and the private preferences file "settings". AppComponent injects the
 * settings fragment and hands out the network connectivity model.
 */
package acr.browser.lightning

import acr.browser.lightning.network.NetworkConnectivityModel
import acr.browser.lightning.newsettings.NewSettingsFragment
import android.app.Application
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.net.ConnectivityManager
import dagger.Component
import dagger.Module
import dagger.Provides

class BrowserApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws, because it is lateinit.
         */
        lateinit var appComponent: AppComponent
    }
}

@Component(modules = [AppModule::class])
interface AppComponent {
    fun inject(fragment: NewSettingsFragment)

    fun networkConnectivityModel(): NetworkConnectivityModel
}

@Module
class AppModule(private val application: Application) {

    @Provides
    fun provideApplication(): Application = application

    @Provides
    fun provideConnectivityManager(): ConnectivityManager = application.getSystemService(ConnectivityManager::class.java)!!

    @Provides
    fun provideSharedPreferences(): SharedPreferences = application.getSharedPreferences("settings", MODE_PRIVATE)
}
