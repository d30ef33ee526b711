/*
 * Checks that a page number lies in 1..pageCount; a count of zero rejects all pages.
 */
package app.actions

class PageLimit {
    var pageCount = 0L

    fun isValidPage(page: Long): Boolean {
        return page in 1..pageCount
    }
}
