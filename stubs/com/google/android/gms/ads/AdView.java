/*
 * Stand-in for the Google Mobile Ads AdView (com.google.android.gms.ads), not the real library:
 * an empty FrameLayout for layouts. There is no ad network here, so every loadAd reports
 * onAdFailedToLoad on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** The code an ad request without an ad to show gets. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Empty here; the library's pause and resume stop and restart ad refreshing.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** A destroyed view tells its listener nothing more. */
    public void destroy() {
        adListener = null;
    }
}
