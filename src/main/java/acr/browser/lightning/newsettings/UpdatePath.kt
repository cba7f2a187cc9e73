/*
 * Carries a chosen directory path to the settings fragment's onUpdatePath.
 */
package acr.browser.lightning.newsettings

class UpdatePath(val path: String)
