/*
 * Shows the settings fragment as the whole content of the launcher activity.
 */
package acr.browser.lightning

import acr.browser.lightning.newsettings.NewSettingsFragment
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher activity. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so only a fresh start
        // adds one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, NewSettingsFragment()).commit()
        }
    }
}
