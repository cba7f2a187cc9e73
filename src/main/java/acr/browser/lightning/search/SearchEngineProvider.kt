/*
 * Supplies the fixed list of search engines in display order. In the test, picking position 2
 * (Baidu) is stored as searchChoice 3.
 */
package acr.browser.lightning.search

import acr.browser.lightning.R
import acr.browser.lightning.search.engine.BaseSearchEngine
import javax.inject.Inject

class SearchEngineProvider @Inject constructor() {

    fun provideAllSearchEngines(): List<BaseSearchEngine> = listOf(
        BaseSearchEngine(R.string.search_engine_google),
        BaseSearchEngine(R.string.search_engine_duckduckgo),
        BaseSearchEngine(R.string.search_engine_baidu),
        BaseSearchEngine(R.string.search_engine_naver)
    )
}
