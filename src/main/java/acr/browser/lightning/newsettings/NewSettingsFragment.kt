/*
 * Settings screen that shows the app's own preferences from an XML resource and keeps them in sync
 * with UserPreferences. Dependencies are injected in onCreate, the preference tree is inflated in
 * onCreatePreferences, and onResume then reads stored values into each switch and summary and
 * attaches listeners that write changes back. Search engine and suggestion choices are stored
 * 1-based, while the list dialogs work with 0-based indexes, so values are shifted by one in each
 * direction.
 */
package acr.browser.lightning.newsettings

import acr.browser.lightning.BrowserApp
import acr.browser.lightning.R
import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.search.SearchEngineProvider
import acr.browser.lightning.search.engine.BaseSearchEngine
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.afollestad.materialdialogs.MaterialDialog
import javax.inject.Inject

class NewSettingsFragment : PreferenceFragmentCompat(){
    companion object {
        private const val TAG = "SETTING_"

        private const val STORAGE_PERMISSION_RC = 1244
    }
    /**
     * Cached in onCreatePreferences so onUpdatePath can set its summary later. It stays null until
     * the preference tree is inflated.
     */
    private var download: Preference? = null
    @Inject
    lateinit var searchEngineProvider: SearchEngineProvider

    @Inject
    lateinit var userPreferences: UserPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the lateinit fields before onResume reads them. Reading them before this call
        // throws UninitializedPropertyAccessException.
        BrowserApp.appComponent.inject(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_new_settings,rootKey)
        download = findPreference("download")

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so switch states are refreshed from stored values each time the
        // screen returns. The !! throws if a key is missing from the XML.
        findPreference<SwitchPreferenceCompat>("stealth_mode")!!.apply {

            isChecked = userPreferences.stealthMode
            // One toggle drives several privacy settings. Switching it on sets third-party cookie
            // blocking and clearing of cache, history, cookies and web storage on exit to true,
            // and password saving to false. Switching it off sets all of them to the opposite
            // values.
            setOnPreferenceChangeListener { preference, newValue ->
                (newValue as Boolean).let{
                    userPreferences.stealthMode = it
                    userPreferences.blockThirdPartyCookiesEnabled = it
                    userPreferences.clearCacheExit = it
                    userPreferences.clearHistoryExitEnabled = it
                    userPreferences.clearCookiesExitEnabled = it
                    userPreferences.clearWebStorageExitEnabled = it
                    userPreferences.savePasswordsEnabled = !it
                }
                // Returning true lets the switch persist and display its new checked state.
                true
            }

        }


        findPreference<SwitchPreferenceCompat>("cb_images")!!.apply {
            isChecked = userPreferences.blockImagesEnabled

            setOnPreferenceChangeListener { preference, newValue ->
                userPreferences.blockImagesEnabled = newValue as Boolean
                true
            }
        }

        findPreference<SwitchPreferenceCompat>("cb_javascript")!!.apply {
            isChecked = userPreferences.javaScriptEnabled

            setOnPreferenceChangeListener { preference, newValue ->
                userPreferences.javaScriptEnabled = newValue as Boolean
                true
            }

        }

        findPreference<Preference>("search")!!.apply {

            val list = searchEngineProvider.provideAllSearchEngines()
            // searchChoice is 1-based, so a choice of 1 selects the first engine in the provider
            // list. A stored 0, or a value above the list size, would throw
            // IndexOutOfBoundsException here.
            val titleRes = list[userPreferences.searchChoice - 1].titleRes
            Log.d(TAG,"summary "+userPreferences.searchChoice)
            setSummary(titleRes)
            setOnPreferenceClickListener {

                showSearchDialog(this@apply)
                true
            }
        }

    findPreference<Preference>("suggestions_choice")!!.apply {
        setSummary(getSuggestionText(userPreferences.searchSuggestionChoice))

        setOnPreferenceClickListener {
            showSuggestionsChoice(this@apply)
            true
        }
    }

        findPreference<Preference>("pref_version")!!.apply {
           summary = "51.0"
        }

        findPreference<Preference>("feedback_email")!!.apply {
            setOnPreferenceClickListener {
              // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The catch logs
              // a failure, for example when no such app is installed, instead of crashing the
              // screen.
              Intent(Intent.ACTION_SENDTO).also {
                  it.data = Uri.parse("mailto:")
                  it.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                  it.putExtra(Intent.EXTRA_SUBJECT, "Umpan balik ")
                  try {
                      requireContext().startActivity(it)
                  }catch(e:Exception){
                      Log.e(TAG, "Send feedback: ",e )
                  }

              }
                true
            }

        }


    }

    /**
     * Maps the stored values 1 to 5 to label strings. Any other value, such as 0, falls back to
     * the Google label.
     */
    private fun getSuggestionText(suggestion: Int):String {

        return when(suggestion){
            1-> getString(R.string.powered_by_google)
            2 ->  getString(R.string.powered_by_duck)
            3 ->  getString(R.string.powered_by_baidu)
            4 ->  getString(R.string.powered_by_naver)
            5 ->  getString(R.string.search_suggestions_off)
            else ->  getString(R.string.powered_by_google)
        }

    }

    private fun showSuggestionsChoice(preference: Preference) {
        MaterialDialog.Builder(requireContext())
                .title("Search Suggestion")
                .items(R.array.suggestions)
                .itemsCallbackSingleChoice(userPreferences.searchSuggestionChoice -1) { _, _, which, text ->
                    Log.d(TAG,"onSelection: $which "+text)
                    // Stored 1-based like searchChoice: which = 4 becomes 5, which
                    // getSuggestionText shows as suggestions off.
                    userPreferences.searchSuggestionChoice = which+1
                    // The summary takes the tapped item's text from R.array.suggestions directly,
                    // not the label from getSuggestionText, so the two wordings can differ until
                    // the next resume.
                    preference.summary = text
                    true
                }.show()
    }

    private fun showSearchDialog(search: Preference) {
      // Converts the 1-based stored choice to a dialog index, so a stored 3 preselects the third
      // item.
      val i = userPreferences.searchChoice-1
           Log.d(TAG,"selected $i")
        MaterialDialog.Builder(requireContext()).apply {
            title("Search Engine")
            // Built from the same provider list that onResume indexes, so storing which + 1 keeps
            // list[searchChoice - 1] pointing at the engine the user picked.
            items(toStringList(searchEngineProvider.provideAllSearchEngines()))
                .itemsCallbackSingleChoice(i) { dialog, itemView, which, text ->
                    Log.d(TAG,"onSelection: $which"+"1 $text")

                    userPreferences.searchChoice = which+1
                    search.summary = text
                    true

                }
        }.show()

    }


    /**
     * Resolves each engine's title resource to display text, keeping the provider's order so
     * dialog positions match list indexes.
     */
    private fun toStringList(baseSearchEngines: List<BaseSearchEngine>):List<String> {
     val list = mutableListOf<String>()
        baseSearchEngines.forEach {
            list.add(getString(it.titleRes))
        }
        return list
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Updates the visible summary and persists the new download path. It requires
     * onCreatePreferences to have run first, otherwise the !! on download throws.
     */
    fun onUpdatePath(event: UpdatePath) {
        download!!.summary = event.path
        userPreferences.downloadDirectory = event.path
    }

    private fun showDownloadDialog() {
    }
}
