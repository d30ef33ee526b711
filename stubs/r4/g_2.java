// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
// Play Billing's ProductDetails, at the name and with the member names the app's code uses.
package r4;

import java.util.List;

public final class g_2 {
    /** The product id. */
    public final String c;
    /** The product type, "inapp" or "subs". */
    public final String d;
    /** The subscription offers, or null for a one-time product. */
    public final List<d_2> h;
    private final a_2 oneTimeOffer;

    public g_2(String productId, String productType, List<d_2> offers, a_2 oneTimeOffer) {
        this.c = productId;
        this.d = productType;
        this.h = offers;
        this.oneTimeOffer = oneTimeOffer;
    }

    /** The one-time purchase offer, or null for a subscription. */
    public a_2 a() {
        return oneTimeOffer;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + c + "', type='" + d + "', offers=" + h + "}";
    }

    /** A one-time purchase offer. */
    public static final class a_2 {
        /** The offer token. */
        public final String a;

        public a_2(String offerToken) {
            this.a = offerToken;
        }
    }

    /** One pricing phase of an offer. */
    public static final class b_2 {
        /** The formatted price, such as "US$9.99". */
        public final String a;
        /** The price in micros. */
        public final long b;

        public b_2(String formattedPrice, long priceMicros) {
            this.a = formattedPrice;
            this.b = priceMicros;
        }

        @Override
        public String toString() {
            return a;
        }
    }

    /** The pricing phases of an offer. */
    public static final class c_2 {
        public final List<b_2> a;

        public c_2(List<b_2> phases) {
            this.a = phases;
        }
    }

    /** A subscription offer. */
    public static final class d_2 {
        /** The offer token. */
        public final String a;
        public final c_2 b;
        /** The offer tags. */
        public final List<String> c;

        public d_2(String offerToken, c_2 pricingPhases, List<String> offerTags) {
            this.a = offerToken;
            this.b = pricingPhases;
            this.c = offerTags;
        }

        @Override
        public String toString() {
            return "Offer{" + c + " " + b.a + "}";
        }
    }
}
