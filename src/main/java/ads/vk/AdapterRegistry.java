/*
 * Holds the class names of the VK adapter classes as constants, plus a one-way initialization flag
 * that the banner, interstitial and native banner adapters set through initialize before building
 * their ad objects.
 */
package ads.vk;

public final class AdapterRegistry {

    public static final String bannerAdapterClassName = BannerAdapter.class.getName();
    public static final String nativeCardAdapterClassName = VkNativeCardAdapter.class.getName();
    public static final String nativeBannerAdapterClassName = NativeBannerAdapter.class.getName();
    public static final String rewardAdapterClassName = VkRewardedAdapter.class.getName();
    public static final String interstitialAdapterClassName = InterstitialAdapter.class.getName();
    public static final String vkNativeBannerAdapterClassName = VkNativeBannerAdapter.class.getName();

    public static boolean initialized = false;

    /**
     * Only turns the flag from false to true; later calls leave it true and do nothing else.
     */
    public static void initialize() {
        if (!initialized) {
            initialized = true;
        }
    }
}
