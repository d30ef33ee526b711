/*
 * Turns a JSON array of ad-slot id strings into AdRequest2 entries appended to the caller's list.
 * Each id's prefix picks the AdFormat. The rest of the string becomes the AdConfig code, and the
 * full id is kept as the request id. Ids with an unknown prefix, or with nothing after the prefix,
 * are skipped. Malformed JSON ends parsing and is only printed, and any requests already added
 * stay in the list.
 */
package ads.vk

import ads.core.AdConfig
import ads.core.AdRequest2
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException

object NotificationParser {
    /**
     * JvmStatic lets Java callers call NotificationParser.parseNotifications directly instead of
     * going through INSTANCE.
     */
    @JvmStatic
    fun parseNotifications(notificationsJson: String, requests: ArrayList<AdRequest2>) {
        try {
            val notificationArray = JSONArray(notificationsJson)
            for (i in 0 until notificationArray.length()) {
                val id2 = notificationArray.getString(i)

                // No prefix is the start of another ("vk-n-" and "vk-nb-" differ at the fifth
                // character), so the order of these checks does not change which branch matches.
                if (id2.startsWith("vk-n-")) {
                    // replace removes every occurrence of the prefix, not only the leading one;
                    // "vk-n-123" gives the code "123".
                    val vkCode = id2.replace("vk-n-", "")
                    // An id that is only the prefix, such as "vk-n-", gives an empty code and adds
                    // nothing.
                    if (!TextUtils.isEmpty(vkCode)) {
                        val config = AdConfig(vkCode)
                        requests.add(AdRequest2(AdFormat.NATIVE, id2, config))
                    }
                } else if (id2.startsWith("vk-nb-")) {
                    val vkCode = id2.replace("vk-nb-", "")
                    if (!TextUtils.isEmpty(vkCode)) {
                        val config = AdConfig(vkCode)
                        requests.add(AdRequest2(AdFormat.NATIVE_BANNER, id2, config))
                    }
                } else if (id2.startsWith("vk-nbn-")) {
                    val vkCode = id2.replace("vk-nbn-", "")
                    if (!TextUtils.isEmpty(vkCode)) {
                        val config = AdConfig(vkCode)
                        requests.add(AdRequest2(AdFormat.NATIVE_BANNER_NATIVE, id2, config))
                    }
                } else if (id2.startsWith("vk-b-")) {
                    val vkCode = id2.replace("vk-b-", "")
                    if (!TextUtils.isEmpty(vkCode)) {
                        val config = AdConfig(vkCode)
                        requests.add(AdRequest2(AdFormat.BANNER, id2, config))
                    }
                } else if (id2.startsWith("vk-i-")) {
                    val vkCode = id2.replace("vk-i-", "")
                    if (!TextUtils.isEmpty(vkCode)) {
                        val config = AdConfig(vkCode)
                        requests.add(AdRequest2(AdFormat.INTERSTITIAL, id2, config))
                    }
                } else if (id2.startsWith("vk-v-")) {
                    val vkCode = id2.replace("vk-v-", "")
                    if (!TextUtils.isEmpty(vkCode)) {
                        val config = AdConfig(vkCode)
                        requests.add(AdRequest2(AdFormat.REWARDED, id2, config))
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
