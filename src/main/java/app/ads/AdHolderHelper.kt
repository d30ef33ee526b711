package app.ads

import ads.RewardedAdHolder

/** The rewarded video that unlocks a larger export size. */
object AdHolderHelper {
    private val holder = RewardedAdHolder("ca-app-pub-0000000000000000/0000000000")

    @JvmStatic
    fun getInstance(): RewardedAdHolder = holder
}
