/*
 * Stand-in for the Google Mobile Ads AdRequest (com.google.android.gms.ads), not the real
 * library: an empty request made by AdRequest.Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    /**
     * This Builder has no options, unlike the library's.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
