/*
 * Wraps a platform topics manager in an AdSlot subclass that adds no members of its own.
 */
package ads.topics

import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint

@SuppressLint("NewApi", "ClassVerificationFailure")
internal class TopicsManagerCompat(mTopicsManager: TopicsManager) : AdSlot(mTopicsManager)
