package ru.cynetro.tvfood.ads;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.database.Advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenAdsTest {

    private MyPrefs_ prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        prefs = new MyPrefs_(RuntimeEnvironment.getApplication());
    }

    /** The server's banner shows and opens its link; closing hides the block, also after a pause within 10 minutes. */
    @Test
    public void bannerShowsOpensLinkAndClosingHidesIt() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ activity = controller.get();
        final ImageView banner = waitForBanner(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewAdsBlockOnMaainScreen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.googleAdsBlock).getVisibility());

        banner.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://shop.example/", link.getDataString());

        activity.findViewById(R.id.imageButtonCloseAds).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.viewAdsBlockOnMaainScreen).getVisibility());
        controller.pause().resume();
        AppTestSupport.settle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.viewAdsBlockOnMaainScreen).getVisibility());
    }

    /**
     * The 10-minute pause: a closed block stays hidden across a rotation, comes back on resume once
     * the pause is over, from the kept banner; leaving the app clears the close time.
     */
    @Test
    public void closedBlockReturnsOnlyAfterTenMinutes() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        waitForBanner(controller.get());
        controller.get().findViewById(R.id.imageButtonCloseAds).performClick();

        controller.recreate();
        AppTestSupport.settle(500);
        final View block = controller.get().findViewById(R.id.viewAdsBlockOnMaainScreen);
        assertEquals(View.GONE, block.getVisibility());

        prefs.closeAdsTime().put(System.currentTimeMillis() - 11 * 60 * 1000L);
        controller.pause().resume();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return block.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.imageViewMyAds).getVisibility());

        controller.get().findViewById(R.id.imageButtonCloseAds).performClick();
        controller.get().finish();
        controller.pause().stop().destroy();
        assertEquals(0L, (long) prefs.closeAdsTime().get());
    }

    /** A subscriber sees no ads: no banner is asked for and the block stays hidden. */
    @Test
    public void subscriberSeesNoAds() throws Exception {
        prefs.isSendListSubscribed().put(true);
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        AppTestSupport.settle(1500);
        assertFalse(activity.findViewById(R.id.imageViewMyAds).hasOnClickListeners());
        assertEquals(View.GONE, activity.findViewById(R.id.viewAdsBlockOnMaainScreen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.googleAdsBlock).getVisibility());
    }

    /**
     * With no banner (the server fails) AdMob is tried, and its failure hides its view; the block
     * stays hidden; the adverts stored before are kept.
     */
    @Test
    public void withoutBannerAdMobFailureHidesItsView() throws Exception {
        AppTestSupport.server().setFailing(true);
        Advert stored = new Advert();
        stored.setId(7L);
        stored.save();
        final MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.imageViewMyAds).getVisibility() == View.GONE;
            }
        });
        AppTestSupport.settle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.googleAdsBlock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewAdsBlockOnMaainScreen).getVisibility());
        assertEquals(1, Advert.count(Advert.class));
    }

    private static ImageView waitForBanner(MainActivity_ activity) throws Exception {
        final ImageView banner = (ImageView) activity.findViewById(R.id.imageViewMyAds);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.hasOnClickListeners();
            }
        });
        assertTrue(banner.getDrawable() != null);
        return banner;
    }
}
