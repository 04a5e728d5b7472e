/*
 * Hosts the main screen: a five-page ViewPager of purchases, recipes, TV programme, favourites and
 * saved recipes. The pages are driven by a tab strip or, when the layout has none, by a left-menu
 * list. Background task beans report through the listener methods here, which move to the UI
 * thread and forward to the recipes page fetched through the pager adapter. An ad area shows a
 * server banner or falls back to AdMob; it is hidden while a subscription pref is set and shown
 * again ten minutes after the user closes it. A fresh start also prunes old TV programme rows and
 * schedules the recipes alarm.
 */
package ru.cynetro.tvfood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orm.MySugarHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

import ru.cynetro.tvfood.ads.BannerResponse;
import ru.cynetro.tvfood.ads.GetBannersAndAdvertsTask;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.billingActivity.ActivityBillingRequest;
import ru.cynetro.tvfood.billingActivity.IActivityBillingRequestListener;
import ru.cynetro.tvfood.database.Programm;
import ru.cynetro.tvfood.favourite.FragmentFavourites;
import ru.cynetro.tvfood.favourite.FragmentFavourites_;
import ru.cynetro.tvfood.favourite.GetFavouritesTask;
import ru.cynetro.tvfood.leftmenu.AdapterLeftMenu;
import ru.cynetro.tvfood.leftmenu.LeftMenuItem;
import ru.cynetro.tvfood.purchaseinfo.ActivityEditItem;
import ru.cynetro.tvfood.purchases.FragmentPurchases;
import ru.cynetro.tvfood.purchases.FragmentPurchases_;
import ru.cynetro.tvfood.recipes.FragmentRecipes;
import ru.cynetro.tvfood.recipes.FragmentRecipes_;
import ru.cynetro.tvfood.recipes.GetRecipesCount;
import ru.cynetro.tvfood.recipes.LoadRecipesTask;
import ru.cynetro.tvfood.recipes.SearchRecipesTask;
import ru.cynetro.tvfood.recipes.model.RecipeListItem;
import ru.cynetro.tvfood.saved.FragmentSavedRecipes;
import ru.cynetro.tvfood.saved.FragmentSavedRecipes_;
import ru.cynetro.tvfood.tvprogramm.ActivitySingleProgrammAfterNotification_;
import ru.cynetro.tvfood.tvprogramm.AlarmsHelper;
import ru.cynetro.tvfood.tvprogramm.FragmentTVProgramm;
import ru.cynetro.tvfood.tvprogramm.FragmentTVProgramm_;
import ru.cynetro.tvfood.tvprogramm.GetTVProgrammTask;
import ru.cynetro.tvfood.utils.Log;
import ru.cynetro.tvfood.utils.Utils;

/**
 * AndroidAnnotations processes the annotations and injects the beans, prefs, string resources and
 * views below into a generated subclass.
 */
@EActivity
public class MainActivity extends ActionBarActivity implements SearchRecipesTask.OnSearchRecipesTaskListener, LoadRecipesTask.OnRecipeDownloadListener, GetRecipesCount.OnGetCountRecipesListener {
    /**
     * Request code whose RESULT_OK reply carries a filter list, which onFavChooseChiefResult
     * applies to the recipes page.
     */
    public static final int REQ_RESULT_FROM_FAV = 55;
    /**
     * Page indices of the pager. The left-menu list is built in the same order, so a menu position
     * is also a page index.
     */
    public static final int TAB_PURCHUASES = 0;
    public static final int TAB_RECIPES = 1;
    public static final int TAB_TV = 2;
    public static final int TAB_FAVOURITE = 3;
    public static final int TAB_SAVED = 4;
    /**
     * Page count returned by the adapter; it must stay one above the highest TAB_ index or the
     * last page is never shown.
     */
    public static final int TAB_COUNT = 5;

    @StringRes(R.string.mainTabPurcuases)
    String tabTitlePurcuaes;
    @StringRes(R.string.mainTabRecipes)
    String tabTitleRecipes;
    @StringRes(R.string.mainTabTV)
    String tabTitleTV;
    @StringRes(R.string.mainTabFavourite)
    String tabTitleFavourite;
    @StringRes(R.string.mainTabSaved)
    String tabTitleSaved;

    /**
     * NonConfigurationInstance keeps the same task bean across configuration changes, so a banner
     * request in flight is not restarted; isGetBannerInProgress guards against starting a second
     * one.
     */
    @Bean
    @NonConfigurationInstance
    GetBannersAndAdvertsTask getBannersAndAdvertsTask;
    @Bean
    @NonConfigurationInstance
    GetFavouritesTask getFavouritesTask;
    /**
     * Saved in the instance state so a recreated activity can show the same banner without a new
     * request.
     */
    @InstanceState
    BannerResponse bannerResponse;

    @Pref
    MyPrefs_ prefs;
    MyFragmentPagerAdapter adapter;

    @ViewById(R.id.viewPagerMain)
    ViewPager viewPager;
    @ViewById(R.id.tabsMain)
    PagerSlidingTabStrip pagerSlidingTabStrip;
    @ViewById(android.R.id.list)
    ListView listViewLeftMenu;
    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;

    /**
     * Task beans the fragments reach through the getters further down; like the banner task, they
     * are kept across configuration changes.
     */
    @Bean
    @NonConfigurationInstance
    LoadRecipesTask loadRecipesTask;
    @Bean
    @NonConfigurationInstance
    SearchRecipesTask searchRecipesTask;
    @Bean
    @NonConfigurationInstance
    GetRecipesCount getRecipesCountRequest;
    @Bean
    @NonConfigurationInstance
    GetTVProgrammTask getTVProgrammTask;

    @ViewById
    ImageView imageViewMyAds;
    @ViewById(R.id.googleAdsBlock)
    AdView googleAdsBlock;
    @ViewById
    ImageButton imageButtonCloseAds;
    @ViewById
    View viewAdsBlockOnMaainScreen;


    /**
     * Set only when the layout has no tab strip and null otherwise, which is why onPageSelected
     * checks it.
     */
    AdapterLeftMenu adapterLeftMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With AndroidAnnotations, setting the content view binds the ViewById fields and runs
        // init, so the views exist before the ad code below touches them.
        setContentView(R.layout.activity_main);

        // success moves to the main thread through runOnUiThread before updateUISubscribe hides
        // any ad views.
        ActivityBillingRequest.checkAllSubscriptions(this, new IActivityBillingRequestListener() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUISubscribe();
                    }
                });
            }
        });

        // Only a fresh start does the one-off work. After recreation the saved banner is reused,
        // or AdMob is shown, provided there is no subscription and the ten-minute close pause has
        // passed.
        if (savedInstanceState == null) {
            Utils.sendGAScreenName("Purchases", this);
            clearPastProgramm();
            createNotificationAboutRecipes();
            // Requests banners only when none is loaded, none is in flight and the user has no
            // subscription.
            if (!getBannersAndAdvertsTask.isGetBannerInProgress() && bannerResponse == null && !isAnySubscribe()) {
                getBannersAndAdvertsTask.load();
            }
        } else {
            if (!isAnySubscribe() && isTimeForShowAdsPast()) {
                if (bannerResponse != null) {
                    initAdsBanner(bannerResponse);
                } else {
                    initGoogleAdmob();
                }
            }
        }
    }

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        toolbar.setLogo(R.drawable.logo);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The layout decides navigation. With a tab strip, the strip takes the page-change
        // listener; without one, the pager takes it and a left-menu list mirrors the pages.
        if (pagerSlidingTabStrip != null) {
            pagerSlidingTabStrip.setViewPager(viewPager);
            pagerSlidingTabStrip.setOnPageChangeListener(onPageChangeListener);
        } else {
            viewPager.setOnPageChangeListener(onPageChangeListener);
            ArrayList<LeftMenuItem> list = new ArrayList<>();
            list.add(new LeftMenuItem(tabTitlePurcuaes));
            list.add(new LeftMenuItem(tabTitleRecipes));
            list.add(new LeftMenuItem(tabTitleTV));
            list.add(new LeftMenuItem(tabTitleFavourite));
            list.add(new LeftMenuItem(tabTitleSaved));

            // The pager starts on page 0, so the menu marks that item to match.
            list.get(TAB_PURCHUASES).setSelected(true);

            adapterLeftMenu = new AdapterLeftMenu(this, list);
            listViewLeftMenu.setAdapter(adapterLeftMenu);
            listViewLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Menu position equals page index. onPageSelected also calls selectItem, so
                    // the highlight stays in step when the user swipes.
                    viewPager.setCurrentItem(position, true);
                    adapterLeftMenu.selectItem(position);
                }
            });
        }

        // Handles a push that launched the activity. This runs on every init, recreation included,
        // which is why proceedPush strips the type extra after use.
        if (getIntent() != null) {
            proceedPush(getIntent());
        }
    }

    private void createNotificationAboutRecipes() {
        // Schedules the recipes-check alarm only when none exists, so repeated fresh starts do not
        // add duplicates.
        if (!AlarmsHelper.isNotificationExist(AlarmsHelper.ID_OF_RECIPES_ALARM, this)) {
            AlarmsHelper.createAlarmToCheckRecipes(this);
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (adapterLeftMenu != null)
                adapterLeftMenu.selectItem(position);
            // Hides the soft keyboard on every page change, using the pager's window token.
            hideKyeboard(MainActivity.this, viewPager);

            switch (position) {
                case TAB_PURCHUASES:
                    Utils.sendGAScreenName("Purchases", MainActivity.this);
                    // instantiateItem returns the page fragment the pager already holds, or builds
                    // one. Restarting its loader reloads the list each time the tab is selected.
                    FragmentPurchases fragmentPurchases = (FragmentPurchases) adapter.instantiateItem(viewPager, TAB_PURCHUASES);
                    if (fragmentPurchases != null)
                        fragmentPurchases.restartLoader(false, false);
                    break;
                case TAB_RECIPES:
                    Utils.sendGAScreenName("Recipes", MainActivity.this);
                    break;
                case TAB_TV:
                    Utils.sendGAScreenName("TV Programm", MainActivity.this);
                    break;
                case TAB_FAVOURITE:
                    Utils.sendGAScreenName("Favourite", MainActivity.this);
                    FragmentFavourites fragmentFavourites = (FragmentFavourites) adapter.instantiateItem(viewPager, TAB_FAVOURITE);
                    if (fragmentFavourites != null) {
                        fragmentFavourites.restartLoader(false);
                    }
                    break;
                case TAB_SAVED:
                    Utils.sendGAScreenName("Saved recipes", MainActivity.this);
                    FragmentSavedRecipes fragmentSavedRecipes = (FragmentSavedRecipes) adapter.instantiateItem(viewPager, TAB_SAVED);
                    if (fragmentSavedRecipes != null) {
                        fragmentSavedRecipes.restartLoader(false);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Search results come from a background task; UiThread posts this to the main thread before
     * the recipes fragment touches its views. The other recipe callbacks below work the same way.
     */
    @UiThread
    @Override
    public void onSearchRecipesTaskError(int errMsgId) {
        getFragmentRecipe().onSearchRecipeTaskError(errMsgId);
    }

    @UiThread
    @Override
    public void onSearchRecipesTaskSucceed(List<RecipeListItem> listItems, long recipesCount) {
        getFragmentRecipe().onSearchRecipesFinished(listItems, recipesCount);
    }

    @UiThread
    @Override
    public void onAllRecipesDownloaded(long totalCount, long loadedCount) {
        getFragmentRecipe().onAllRecipesDownloaded(totalCount, loadedCount);
    }

    @Override
    public void onRecipesDownloadingProgress(long loadedRecipesCount) {
        // The recipes page has no running count; it shows the counts the download ends with.
    }

    @UiThread
    @Override
    public void onRecipeDownloadError(int errorId, long totalRecipesCount, long loadedRecipesCount) {
        getFragmentRecipe().onRecipeDownloadError(errorId, totalRecipesCount, loadedRecipesCount);
    }

    @UiThread
    @Override
    public void onRecipesCountSuccess(long countInServer, long countInLocalBase) {
        getFragmentRecipe().onRecipesCountSuccess(countInServer, countInLocalBase);
    }

    @UiThread
    @Override
    public void onRecipesCountError(long countInLocalBase) {
        getFragmentRecipe().onRecipesCountError(countInLocalBase);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // results of social network login screens are passed on to the social network fragment
        if (requestCode == 61992 || requestCode == 64206) {
            // The fragment is looked up by tag; if none is attached, the result is dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs only for REQ_RESULT_FROM_FAV. On RESULT_OK it jumps to the recipes page without
     * animation and passes in the list from the filter extra; any other result code is ignored.
     */
    @OnActivityResult(REQ_RESULT_FROM_FAV)
    void onFavChooseChiefResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            FragmentRecipes fragment = (FragmentRecipes) adapter.instantiateItem(viewPager, TAB_RECIPES);
            if (fragment != null) {
                viewPager.setCurrentItem(TAB_RECIPES, false);
                //noinspection unchecked
                fragment.setChiefFilterFromFavScreen((ArrayList) data.getSerializableExtra("filter"));
            }
        }
    }

    /**
     * Runs on a background thread. Builds a cut-off ten days before today in dd.MM.yyyy and
     * deletes programme rows older than it. The DATE column must use the same format so that
     * SUBSTR positions 7, 4 and 1 pick out year, month and day.
     */
    @Background
    void clearPastProgramm() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -10);
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String str = dateFormat.format(date.getTime());
        Log.d("delete " + str);
        // First pass: deletes whole years before the cut-off year, compared as four-digit strings.
        MySugarHelper.makeRawQuery("DELETE FROM PROGRAMM WHERE SUBSTR(DATE, 7, 4 ) < " + "'" + str.substring(6, 10) + "'");
        // Deletes rows of the cut-off year whose month is lower than the cut-off month, or whose day
        // is lower in that month; rows of later years are kept.
        for (Programm programm : Programm.find(Programm.class, "SUBSTR(DATE, 7, 4) = ? AND (SUBSTR(DATE, 4, 2) < ? OR SUBSTR(DATE, 4, 2) = ? AND SUBSTR(DATE, 1, 2) < ?)",
                str.substring(6, 10), str.substring(3, 5), str.substring(3, 5), str.substring(0, 2))) {
            // Example: with cut-off month 03 and day 05, a row of that year from month 02, or from
            // day 04 of month 03, is deleted, while day 05 of month 03 is kept. Zero-padded fields
            // make the string comparisons follow numeric order.
            programm.delete();
        }
    }

    /**
     * Empty page that getItem builds only for positions outside the TAB_ range.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_main, container, false);
            return rootView;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Push intents that arrive while the activity is running get the same handling as at
        // launch.
        proceedPush(intent);
    }

    /**
     * A type of type_tv opens the single-programme screen with the id and name extras, and
     * type_recipes switches to the recipes page. An empty or other type is ignored.
     */
    private void proceedPush(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null
                && !extras.isEmpty()
                && !TextUtils.isEmpty(extras.getString("type"))) {
            if (extras.getString("type").equals("type_tv")) {
                ActivitySingleProgrammAfterNotification_.intent(this)
                        .programmId(extras.getLong("id"))
                        .title(extras.getString("name"))
                        .start();
            } else if (extras.getString("type").equals("type_recipes")) {
                viewPager.setCurrentItem(TAB_RECIPES, false);
            }
            // Removing the type from the activity's intent stops init from replaying the push when
            // the activity is recreated.
            getIntent().removeExtra("type");
        }
    }

    @Override
    public void onPause() {
        // Pauses the AdView together with the activity.
        if (googleAdsBlock != null) {
            googleAdsBlock.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUISubscribe();
        if (!isAnySubscribe()) {
            // closeAdsTime is non-zero only after the close button was tapped, because onDestroy
            // resets it to 0 when the activity finishes. So ads return only once a manual close is
            // older than the pause.
            if (viewAdsBlockOnMaainScreen.getVisibility() != View.VISIBLE
                    && prefs.closeAdsTime().get() != 0
                    && isTimeForShowAdsPast() &&
                    !getBannersAndAdvertsTask.isGetBannerInProgress()) {//закрывали больше 10 минут назад && нет запроса
                if (bannerResponse != null) {
                    initAdsBanner(bannerResponse);
                } else {
                    initGoogleAdmob();
                }
            } else {
                // Otherwise an AdView that is visible, and was paused in onPause, is resumed.
                if (googleAdsBlock != null && googleAdsBlock.getVisibility() == View.VISIBLE) {
                    googleAdsBlock.resume();
                }
            }
        }
    }

    /**
     * Only ever hides the ad views; showing them again is left to onResume and the init methods.
     */
    private void updateUISubscribe() {
        if (isAnySubscribe()) {
            if (viewAdsBlockOnMaainScreen != null)
                viewAdsBlockOnMaainScreen.setVisibility(View.GONE);
            if (googleAdsBlock != null)
                googleAdsBlock.setVisibility(View.GONE);
        }
    }

    private boolean isAnySubscribe() {
        // Either subscription flag is enough to suppress ads.
        return prefs.isSaveReceipeSubscribed().get() || prefs.isSendListSubscribed().get();
    }

    /**
     * Example: a close 601 seconds ago gives 601 > 600 and returns true, while 600 seconds returns
     * false. A closeAdsTime of 0 makes the difference the whole epoch time, so the result is true.
     */
    private boolean isTimeForShowAdsPast() {
        long currentTimePast = System.currentTimeMillis();
        long closeTime = prefs.closeAdsTime().get();
        long seconds = (currentTimePast - closeTime) / 1000;
        long pauseInMinutes = 10;
        long pauseInSeconds = pauseInMinutes * 60;
        return seconds > pauseInSeconds;
    }

    @Override
    public void onDestroy() {
        if (googleAdsBlock != null) {
            googleAdsBlock.destroy();
        }
        // Only a real finish clears the close time; a configuration change keeps it, so the
        // ten-minute pause survives rotation.
        if (isFinishing()) {
            prefs.closeAdsTime().put(0l);
        }
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * only when a page has none yet. The instantiateItem calls elsewhere rely on this to reach the
     * live page.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                // Since getCount is TAB_COUNT, the placeholder is only reached for other positions.
                case TAB_PURCHUASES:
                    fragment = new FragmentPurchases_.FragmentBuilder_().build();
                    break;
                case TAB_RECIPES:
                    fragment = FragmentRecipes_.builder().build();
                    break;
                case TAB_TV:
                    fragment = new FragmentTVProgramm_.FragmentBuilder_().build();
                    break;
                case TAB_FAVOURITE:
                    fragment = FragmentFavourites_.builder().build();
                    break;
                case TAB_SAVED:
                    fragment = FragmentSavedRecipes_.builder().build();
                    break;
                default:
                    fragment = new PlaceholderFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside the TAB_ range get an empty title.
            String result = "";
            switch (position) {
                case TAB_PURCHUASES:
                    result = tabTitlePurcuaes;
                    break;
                case TAB_RECIPES:
                    result = tabTitleRecipes;
                    break;
                case TAB_TV:
                    result = tabTitleTV;
                    break;
                case TAB_FAVOURITE:
                    result = tabTitleFavourite;
                    break;
                case TAB_SAVED:
                    result = tabTitleSaved;
                    break;
            }
            return result;
        }

    }


    /**
     * When the response has a banner, stores the response for instance state, hides and pauses the
     * AdView, then loads the image. A missing banner, or a failed or cancelled load, falls back to
     * AdMob.
     */
    @UiThread
    public void initAdsBanner(final BannerResponse bannerResponse) {
        if (bannerResponse.getBanner() != null) {
            this.bannerResponse = bannerResponse;
            viewAdsBlockOnMaainScreen.setVisibility(View.VISIBLE);
            imageViewMyAds.setVisibility(View.VISIBLE);
            googleAdsBlock.setVisibility(View.GONE);
            googleAdsBlock.pause();
            ImageLoader.getInstance().displayImage("http://img.recipes-app.example/" + bannerResponse.getBanner().getImage(), imageViewMyAds, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    initGoogleAdmob();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The click handler is attached only once the image has loaded; it opens the
                    // banner's URL with ACTION_VIEW.
                    imageViewMyAds.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(bannerResponse.getBanner().getUrl())));
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    initGoogleAdmob();
                }
            });
        } else {
            initGoogleAdmob();
        }
    }

    /**
     * Shows the AdView in place of the custom image and requests an ad. The outer block becomes
     * visible only when an ad loads; a failure hides the AdView but leaves the block as it was.
     */
    @UiThread
    public void initGoogleAdmob() {
        imageViewMyAds.setVisibility(View.GONE);
        googleAdsBlock.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        googleAdsBlock.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                googleAdsBlock.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("ADS LOADED");
                viewAdsBlockOnMaainScreen.setVisibility(View.VISIBLE);
                if (googleAdsBlock.getVisibility() != View.VISIBLE) {
                    googleAdsBlock.setVisibility(View.VISIBLE);
                }
            }
        });
        googleAdsBlock.loadAd(adRequest);
    }

    /**
     * Records the close time that isTimeForShowAdsPast measures against, then pauses the AdView
     * and hides the whole ad block.
     */
    @Click(R.id.imageButtonCloseAds)
    void onCloseAdsClick() {
        prefs.closeAdsTime().put(System.currentTimeMillis());
        if (googleAdsBlock != null) {
            googleAdsBlock.pause();
        }
        viewAdsBlockOnMaainScreen.setVisibility(View.GONE);
    }

    protected void hideKyeboard(Context c, View v) {
        InputMethodManager imm = (InputMethodManager)
                c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * These getters let the page fragments reach the task beans, which outlive configuration
     * changes and report back through this activity's listener methods.
     */
    public LoadRecipesTask getLoadRecipesTask() {
        return loadRecipesTask;
    }

    public SearchRecipesTask getSearchRecipesTask() {
        return searchRecipesTask;
    }

    /**
     * Returns the fragment the pager holds for the page, creating it if needed; the cast relies on
     * getItem building that type at that index.
     */
    private FragmentRecipes getFragmentRecipe() {
        return (FragmentRecipes) adapter.instantiateItem(viewPager, TAB_RECIPES);
    }

    private FragmentPurchases getFragmentPurchases() {
        return (FragmentPurchases) adapter.instantiateItem(viewPager, TAB_PURCHUASES);
    }

    public GetRecipesCount getGetRecipesCountRequest() {
        return getRecipesCountRequest;
    }

    public FragmentTVProgramm getFragmentTVProgramm() {
        return (FragmentTVProgramm) adapter.instantiateItem(viewPager, TAB_TV);
    }

    public GetTVProgrammTask getGetTVProgrammTask() {
        return getTVProgrammTask;
    }

    public FragmentFavourites getFragmentFavourites() {
        return (FragmentFavourites) adapter.instantiateItem(viewPager, TAB_FAVOURITE);
    }

    public FragmentSavedRecipes getFragmentSavedRecipes() {
        return (FragmentSavedRecipes) adapter.instantiateItem(viewPager, TAB_SAVED);
    }

    public GetFavouritesTask getGetFavouritesTask() {
        return getFavouritesTask;
    }

    /**
     * Edit screens are started from here so that their result arrives in handleResult.
     */
    public void startEditItemActivity(Intent i) {
        startActivityForResult(i, ActivityEditItem.REQ_ING_EDIT);
    }

    /**
     * Reloads the purchases list whatever the result code; the method takes no parameters to check
     * it.
     */
    @OnActivityResult(ActivityEditItem.REQ_ING_EDIT)
    void handleResult() {
        getFragmentPurchases().restartLoader(false, false);
    }
}
