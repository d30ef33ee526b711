package adrequest

import adnetwork.AdAppId
import adnetwork.NativeAdId
import ads.NativeAd2
import adunit.AdManagerUnitId
import adunit.AdTestConfig
import adunit.AdUnitId
import adunit.AdVersionTag
import android.content.Context

object AdLoader2 {

    /**
     * Builds the sources of one full-screen placement in the order they are tried: the AdMob units
     * (high floor first, null ones skipped), then the Ad Manager unit. [config] is the source
     * selection of the debug screen; when it is set only the sources it names ("a-i-*" for AdMob,
     * "am-s-r" for Ad Manager) are kept. Pangle ids are carried for the Pangle SDK, which has no
     * interstitial source here.
     */
    @JvmStatic
    fun buildAdRequests(
        context: Context,
        config: String?,
        placement: AdPlacement,
        testConfig: AdTestConfig,
        highUnit: AdUnitId?,
        mediumUnit: AdUnitId?,
        allUnit: AdUnitId?,
        adManagerUnit: AdManagerUnitId?,
        versionTag: AdVersionTag?,
        appId: AdAppId?,
        nativeAdId: NativeAdId?
    ): ArrayList<NativeAd2> {
        val filtered = !config.isNullOrEmpty() && config != "[]"
        val admobOn = !filtered || config!!.contains("\"a-i-")
        val adManagerOn = !filtered || config!!.contains("\"am-s-r\"")
        val name = if (versionTag != null) placement.name + "_" + versionTag.tag else placement.name
        val list = ArrayList<NativeAd2>()
        if (admobOn) {
            for (unit in listOf(highUnit, mediumUnit, allUnit)) {
                if (unit != null) list.add(NativeAd2(name, unit.id, false, testConfig.isTestDevice))
            }
        }
        if (adManagerOn && adManagerUnit != null) {
            list.add(NativeAd2(name, adManagerUnit.id, true, testConfig.isTestDevice))
        }
        return list
    }
}
