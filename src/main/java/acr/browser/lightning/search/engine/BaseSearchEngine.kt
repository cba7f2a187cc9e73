/*
 * Holds only the string resource id of an engine's display title.
 */
package acr.browser.lightning.search.engine

class BaseSearchEngine(val titleRes: Int)
