/*
 * Exposes each setting as a property whose delegate reads and writes the injected
 * SharedPreferences under the property's own name. Each property falls back to a fixed default
 * until a value is written.
 */
package acr.browser.lightning.preference

import android.content.SharedPreferences
import android.os.Environment
import javax.inject.Inject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The user's settings, each stored in [preferences] under its property's name. */
class UserPreferences @Inject constructor(private val preferences: SharedPreferences) {

    var stealthMode by preference(false)
    var blockThirdPartyCookiesEnabled by preference(false)
    var clearCacheExit by preference(false)
    var clearHistoryExitEnabled by preference(false)
    var clearCookiesExitEnabled by preference(false)
    var clearWebStorageExitEnabled by preference(false)
    var savePasswordsEnabled by preference(true)
    var blockImagesEnabled by preference(false)
    var javaScriptEnabled by preference(true)
    var searchChoice by preference(1)
    var searchSuggestionChoice by preference(1)
    var downloadDirectory by preference(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
    )

    @Suppress("UNCHECKED_CAST")
    private fun <T> preference(default: T): ReadWriteProperty<Any, T> = object : ReadWriteProperty<Any, T> {
        // Reads from the full map so a stored value comes back as its own type. A missing key
        // yields the default; for example, stealthMode is false on a fresh install.
        override fun getValue(thisRef: Any, property: KProperty<*>) = preferences.all[property.name] as T? ?: default

        // The edit is saved with apply(), which does not wait for the disk write. Any value that
        // is neither Boolean nor Int is cast to String, which covers downloadDirectory.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = preferences.edit().apply {
            when (value) {
                is Boolean -> putBoolean(property.name, value)
                is Int -> putInt(property.name, value)
                else -> putString(property.name, value as String)
            }
        }.apply()
    }
}
