// Stand-in for Moloco's ad description MolocoAd and its createAdInfo factory (com.moloco.sdk.publisher); the ad
// SDK is not served here.
package com.moloco.sdk.publisher

/** The ad unit an ad event belongs to. */
class MolocoAd(val adUnitId: String?)

fun createAdInfo(adUnitId: String?): MolocoAd = MolocoAd(adUnitId)
