/*
 * Drives the settings screen end to end under Robolectric. Each test launches MainActivity and
 * works on the hosted NewSettingsFragment through its preference keys, checking both the shown
 * summaries and the values in its UserPreferences. Clicks idle the main looper and return the
 * newest dialog, and recreate() checks that values survive a rebuilt fragment. The last test
 * subscribes to the connectivity stream and feeds it broadcasts.
 */
package acr.browser.lightning

import acr.browser.lightning.newsettings.NewSettingsFragment
import acr.browser.lightning.newsettings.UpdatePath
import android.content.Intent
import android.net.ConnectivityManager
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    // Each test gets a fresh activity that is created, started, resumed and visible.
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val app get() = controller.get().application
    // This is a getter rather than a stored value, because recreate() replaces the fragment.
    private val fragment get() = controller.get().supportFragmentManager.fragments[0] as NewSettingsFragment
    private val prefs get() = fragment.userPreferences

    private fun pref(key: String) = fragment.findPreference<Preference>(key)!!
    private fun checked(key: String) = (pref(key) as TwoStatePreference).isChecked
    private fun summary(key: String) = pref(key).summary.toString()
    // Idles the main looper so work posted by the click runs before the latest dialog is read.
    // Returns null when no dialog has been shown.
    private fun click(key: String): MaterialDialog? {
        pref(key).performClick()
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog() as MaterialDialog?
    }

    @Test
    fun screenOpensWithVersion() = assertEquals("51.0", summary("pref_version"))

    @Test
    fun feedbackMailsOrLogsWithoutMailApp() {
        click("feedback_email")
        assertEquals("${Intent.ACTION_SENDTO} mailto: feedback@mail.example Umpan balik ", shadowOf(app).nextStartedActivity.run {
            "$action $dataString ${getStringArrayExtra(Intent.EXTRA_EMAIL)!![0]} ${getStringExtra(Intent.EXTRA_SUBJECT)}" })
        // Makes starting an intent that no activity resolves fail, so the second click has to fall
        // back to the log line.
        shadowOf(app).checkActivities(true)
        click("feedback_email")
        assertTrue(ShadowLog.getLogsForTag("SETTING_").any { it.msg == "Send feedback: " })
    }

    @Test
    fun stealthModeSetsPrivacyPreferences() {
        // Seven flags, with savePasswordsEnabled negated, so stealth on means every entry is true.
        val stealth = { prefs.run { listOf(stealthMode, blockThirdPartyCookiesEnabled, clearCacheExit,
            clearHistoryExitEnabled, clearCookiesExitEnabled, clearWebStorageExitEnabled, !savePasswordsEnabled) } }
        click("stealth_mode")
        assertEquals(List(7) { true }, stealth())
        controller.recreate()
        assertTrue(checked("stealth_mode"))
        click("stealth_mode")
        assertEquals(List(7) { false }, stealth())
    }

    @Test
    fun imagesAndJavaScriptSwitchesPersist() {
        click("cb_images")
        click("cb_javascript")
        assertEquals(listOf(true, false), listOf(prefs.blockImagesEnabled, prefs.javaScriptEnabled))
        controller.recreate()
        assertEquals(listOf(true, false), listOf(checked("cb_images"), checked("cb_javascript")))
    }

    @Test
    fun downloadPathIsShownAndStored() {
        fragment.onUpdatePath(UpdatePath("/sdcard/Books"))
        assertEquals("/sdcard/Books /sdcard/Books", "${summary("download")} ${prefs.downloadDirectory}")
    }

    @Test
    fun searchEngineChoice() {
        assertEquals("Google", summary("search"))
        val dialog = click("search")!!
        // Four engines, with the stored choice 1 preselected as index 0.
        assertEquals(listOf(4, 0), listOf(dialog.items!!.size, dialog.selectedIndex))
        dialog.recyclerView.getChildAt(2).performClick()
        controller.recreate()
        // Row 2 is stored as choice 3, one past its index.
        assertEquals(listOf(3, "Baidu"), listOf(prefs.searchChoice, summary("search")))
    }

    @Test
    fun suggestionChoiceAndOutOfRangeValue() {
        val dialog = click("suggestions_choice")!!
        assertEquals(5, dialog.items!!.size)
        dialog.recyclerView.getChildAt(4).performClick()
        controller.recreate()
        assertEquals(listOf(5, "Off"), listOf(prefs.searchSuggestionChoice, summary("suggestions_choice")))
        // 9 lies outside the five rows. After pause and resume, the summary still shows the Google
        // text.
        prefs.searchSuggestionChoice = 9
        controller.pause().resume()
        assertEquals("Powered by Google", summary("suggestions_choice"))
    }

    @Test
    fun connectivityFollowsActiveNetworkUntilDisposed() {
        val observer = BrowserApp.appComponent.networkConnectivityModel().connectivity().test()
        // The broadcast is delivered on the main looper, so idling is needed before values are
        // checked.
        val broadcast = { app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE")); ShadowLooper.idleMainLooper() }
        broadcast()
        // Clearing the active network makes the next broadcast emit false.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        broadcast()
        observer.dispose()
        broadcast()
        // The third broadcast comes after dispose and adds nothing, so exactly two values arrive.
        observer.assertValues(true, false)
    }
}
