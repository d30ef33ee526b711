// Stand-in for Google User Messaging Platform (user-messaging-platform), which is not served here: the consent servers cannot be reached, so an update request fails and no form is ever available.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder() {
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
