/*
 * Called by PromoManager.show right after it starts the page or fails to.
 */
package promo

interface PromoCallback {
    fun onClose()
}
