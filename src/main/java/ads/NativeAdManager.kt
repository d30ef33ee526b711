package ads

/** Native ad views by screen are kept and dropped as [BannerAdManager] keeps its banners. */
typealias NativeAdManager = BannerAdManager
