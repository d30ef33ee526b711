/*
 * Callbacks for page size changes, page loads, page selection and reset.
 */
package app.util4

import ai.file.model.AiDocument

interface PageEventListener {
    fun onPageSizeChanged(width: Int, height: Int)
    fun onPageLoaded(page: AiDocument?)
    fun onPageSelected(cachePage: Int)
    fun onPageReset()
}
