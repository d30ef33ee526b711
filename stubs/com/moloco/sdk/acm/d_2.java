// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.acm;

public final class d_2 {
    public final String name;
    public final java.util.Map<String, String> tags = new java.util.LinkedHashMap<>();

    public d_2(String name) {
        this.name = name;
    }

    public d_2 a(String key, String value) {
        tags.put(key, value);
        return this;
    }
}
