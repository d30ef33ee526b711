/*
 * Turns a JSON array of prefixed strings into ad requests appended to the caller's list. Each
 * string's prefix picks which InMobiInitializer class name the request carries. The text after the
 * prefix becomes the AdConfig id, and an account id is put into that config's bundle. Strings with
 * an unknown prefix, or with nothing after the prefix, are skipped.
 */
package app.messages

import android.os.Bundle
import jc.AdConfig
import jc.AdRequest2
import org.json.JSONArray
import org.json.JSONException
import ads.inmobi.InMobiInitializer

object InboxParser {

    /**
     * Mutates requestList in place and returns nothing; requests are appended in array order after
     * any items already in the list.
     */
    fun parseMessages(rawJson: String, requestList: ArrayList<AdRequest2>) {
        try {
            val jsonArray = JSONArray(rawJson)
            val length = jsonArray.length()

            for (i in 0 until length) {
                val message = jsonArray.getString(i)

                // Prefixes are tested top to bottom and the first match wins; "in_m-n-" never
                // matches an "in_m-nb-" entry because the character after the n differs, so the
                // last branch is reachable.
                when {
                    message.startsWith("in_m-b-") -> {
                        // replace strips every occurrence of the prefix, not only the leading one;
                        // for example "in_m-b-42" gives "42".
                        val id = message.replace("in_m-b-", "")
                        // A bare prefix such as "in_m-b-" leaves an empty id and adds no request.
                        if (id.isNotEmpty()) {
                            val config = AdConfig(id).apply {
                                (bundle as Bundle).putString("account_id", "YOUR_INMOBI_ACCOUNT_ID")
                            }
                            // The request keeps the full prefixed message, not just the stripped
                            // id.
                            requestList.add(AdRequest2(InMobiInitializer.getListenerClassName, message, config))
                        }
                    }

                    message.startsWith("in_m-i-") -> {
                        val id = message.replace("in_m-i-", "")
                        if (id.isNotEmpty()) {
                            val config = AdConfig(id).apply {
                                (bundle as Bundle).putString("account_id", "YOUR_INMOBI_ACCOUNT_ID")
                            }
                            requestList.add(AdRequest2(InMobiInitializer.getProductClassName, message, config))
                        }
                    }

                    message.startsWith("in_m-v-") -> {
                        val id = message.replace("in_m-v-", "")
                        if (id.isNotEmpty()) {
                            val config = AdConfig(id).apply {
                                (bundle as Bundle).putString("account_id", "YOUR_INMOBI_ACCOUNT_ID")
                            }
                            requestList.add(AdRequest2(InMobiInitializer.getHandlerClassName, message, config))
                        }
                    }

                    message.startsWith("in_m-n-") -> {
                        val id = message.replace("in_m-n-", "")
                        if (id.isNotEmpty()) {
                            val config = AdConfig(id).apply {
                                (bundle as Bundle).putString("account_id", "YOUR_INMOBI_ACCOUNT_ID")
                            }
                            requestList.add(AdRequest2(InMobiInitializer.getCallbackClassName, message, config))
                        }
                    }

                    message.startsWith("in_m-nb-") -> {
                        val id = message.replace("in_m-nb-", "")
                        if (id.isNotEmpty()) {
                            val config = AdConfig(id).apply {
                                (bundle as Bundle).putString("account_id", "YOUR_INMOBI_ACCOUNT_ID")
                            }
                            requestList.add(AdRequest2(InMobiInitializer.getTaskClassName, message, config))
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // A parse error ends the loop early, but requests added before the bad element stay in
            // the list.
            e.printStackTrace()
        }
    }
}
