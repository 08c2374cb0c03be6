// Stand-in for the User Messaging Platform's ConsentRequestParameters; the stand-in needs none of them.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        /**
         * This stub ignores the flag; the real builder keeps it.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
