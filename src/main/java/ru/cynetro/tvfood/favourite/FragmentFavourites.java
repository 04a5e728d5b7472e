/*
 * Shows the recipes flagged as favourite in the local database, in a list or grid, and lets the
 * user link a VK or Facebook account to pull favourites from the server. init adds a header, an
 * empty view and a footer that both hold social login buttons, shows the last sync time, and
 * registers a SocialNetworkManager fragment. A successful login stores the user's social id in
 * prefs and starts the activity's GetFavouritesTask. That task calls back showProgressBar,
 * onGetFavsSuccess or onGetFavsError, and on success the loader is restarted so the list rereads
 * the table. Whether any social id is stored decides which buttons, sync text and menu items are
 * visible.
 */
package ru.cynetro.tvfood.favourite;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.vk.VkSocialNetwork;
import com.orm.MySugarHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.base.ParentProgressFragment;
import ru.cynetro.tvfood.base.SimpleCursorLoader;
import ru.cynetro.tvfood.recipeinfo.ActivityRecipeInfo_;
import ru.cynetro.tvfood.recipes.AdapterRecipes;
import ru.cynetro.tvfood.utils.Log;
import ru.cynetro.tvfood.utils.Utils;

@EFragment
@OptionsMenu(R.menu.menu_fav)
public class FragmentFavourites extends ParentProgressFragment implements LoaderManager.LoaderCallbacks<Cursor>, SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener {
    /**
     * Tag for the SocialNetworkManager fragment; init looks up any earlier instance by this tag
     * before adding a new one.
     */
    public static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";
    SocialNetworkManager mSocialNetworkManager;

    @ViewById(R.id.textViewFavEmptyText)
    TextView textViewEmptyText;
    @ViewById(android.R.id.empty)
    View viewEmpty;
    @Pref
    MyPrefs_ prefs;
    /**
     * Cursor adapter over the favourite rows; the loader callbacks swap its cursor and
     * onListViewClick reads from it.
     */
    AdapterRecipes adapter;
    @OptionsMenuItem(R.id.item_logout)
    MenuItem itemLogout;
    @OptionsMenuItem(R.id.item_sync)
    MenuItem itemSync;

    /**
     * The social button block exists twice, once in the empty view and once in this footer, so
     * every visibility change is applied to both copies.
     */
    View footer;
    View viewSocialsBlockEmpty;
    View viewSocialsBlockFooter;
    Button buttonVkFooter;
    Button buttonFbFooter;
    Button buttonVkEmpty;
    Button buttonFbEmpty;
    TextView textViewFavTimeOfSync;
    ProgressBar progressBarFooter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_favourites;
    }

    @AfterViews
    void init() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_favourites, null);
        // The header is added as not selectable, so in a ListView it takes position 0, which
        // onListViewClick later subtracts.
        if (listView instanceof ListView) {
            ((ListView) listView).addHeaderView(header, null, false);
        } else if (listView instanceof GridViewWithHeaderAndFooter) {
            ((GridViewWithHeaderAndFooter) listView).addHeaderView(header, null, false);
        }
        listView.setEmptyView(viewEmpty);
        //text empty view
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.fav_start_in_text);
        String startText = getString(R.string.favEmptyTextStart);
        String endText = getString(R.string.favEmptyTextEnd);
        // Six spaces sit between the two strings so the image has a slot with spaces around it.
        SpannableString text = new SpannableString(startText + "      " + endText);
        // The span covers one character, the third of the six spaces; for a startText of length 10
        // it covers index 12 to 13, leaving two spaces before the icon and three after.
        text.setSpan(imageSpan, startText.length() + 2, startText.length() + 3, 0);

        textViewEmptyText.setText(text);
        //social buttons
        viewSocialsBlockEmpty = viewEmpty.findViewById(R.id.viewFavButtonsBlock);
        buttonVkEmpty = (Button) viewEmpty.findViewById(R.id.buttonFavVk);
        buttonFbEmpty = (Button) viewEmpty.findViewById(R.id.buttonFavFb);

        buttonVkEmpty.setOnClickListener(onSocialsClickListener);
        buttonFbEmpty.setOnClickListener(onSocialsClickListener);

        //footer
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_favourites, null);
        viewSocialsBlockFooter = footer.findViewById(R.id.viewFavButtonsBlock);
        buttonVkFooter = (Button) footer.findViewById(R.id.buttonFavVk);
        buttonFbFooter = (Button) footer.findViewById(R.id.buttonFavFb);
        buttonFbFooter.setOnClickListener(onSocialsClickListener);
        buttonVkFooter.setOnClickListener(onSocialsClickListener);
        textViewFavTimeOfSync = (TextView) footer.findViewById(R.id.textViewFavTimeOfSync);
        progressBarFooter = (ProgressBar) footer.findViewById(R.id.progressBavFavSync);
        // setTimeOfSync makes the sync text visible, so the check below must run after it to hide
        // the text again for unlinked users.
        setTimeOfSync();
        if (listView instanceof ListView) {
            ((ListView) listView).addFooterView(footer, null, false);
        } else if (listView instanceof GridViewWithHeaderAndFooter) {
            ((GridViewWithHeaderAndFooter) listView).addFooterView(footer, null, false);
        }

        // No stored id means no account is linked, so the login buttons stay and the sync time is
        // hidden; with either id stored both button blocks are hidden instead.
        if (TextUtils.isEmpty(prefs.identificatorVk().get()) && TextUtils.isEmpty(prefs.indentificatorFb().get())) {
            textViewFavTimeOfSync.setVisibility(View.GONE);
        } else {
            viewSocialsBlockEmpty.setVisibility(View.GONE);
            viewSocialsBlockFooter.setVisibility(View.GONE);
            textViewFavTimeOfSync.setVisibility(View.VISIBLE);
        }


        // Any manager left under the tag is removed, so only the one created below, whose networks
        // are built with this fragment instance, stays attached.
        mSocialNetworkManager = (SocialNetworkManager) getFragmentManager().findFragmentByTag(SOCIAL_NETWORK_TAG);
        //remove a previously attached SocialNetworkManager fragment
        if (mSocialNetworkManager != null) {
            getFragmentManager().beginTransaction().remove(mSocialNetworkManager).commit();
        }
        //init socialNetworkManager
        mSocialNetworkManager = new SocialNetworkManager();
        // Facebook is created with an empty permission list.
        FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, new ArrayList<String>());
        mSocialNetworkManager.addSocialNetwork(fbNetwork);
        String[] vkScope = new String[]{"nohttps"};
        VkSocialNetwork vkNetwork = new VkSocialNetwork(this, getString(R.string.vkontakte_app_id), vkScope);
        mSocialNetworkManager.addSocialNetwork(vkNetwork);
        //Initiate every network from mSocialNetworkManager
        getFragmentManager().beginTransaction().add(mSocialNetworkManager, SOCIAL_NETWORK_TAG).commit();
        // Once the manager reports initialization, onSocialNetworkManagerInitialized registers
        // this fragment as the login listener on each network.
        mSocialNetworkManager.setOnInitializationCompleteListener(this);

        // The adapter starts without a cursor; onLoadFinished supplies one.
        adapter = new AdapterRecipes(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Shared by both copies of the buttons, which use the same ids in both layouts, so one switch
     * covers them. Any other view id keeps the initial value. A click toggles: if the network is
     * not connected, orientation is locked and login is requested; otherwise the network is logged
     * out.
     */
    private View.OnClickListener onSocialsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int networkId = 4;
            switch (v.getId()) {
                case R.id.buttonFavVk:
                    networkId = VkSocialNetwork.ID;
                    break;
                case R.id.buttonFavFb:
                    networkId = FacebookSocialNetwork.ID;
                    break;

            }
            SocialNetwork socialNetwork = mSocialNetworkManager.getSocialNetwork(networkId);
            if (!socialNetwork.isConnected()) {
                // Stays locked until onLoginSuccess or onError unlocks it.
                Utils.lockScreenOrientation(getActivity());
                socialNetwork.requestLogin();
            } else {
                socialNetwork.logout();
            }
        }
    };

    @ItemClick(android.R.id.list)
    void onListViewClick(int position) {
        Cursor c = adapter.getCursor();
        if (listView instanceof GridViewWithHeaderAndFooter) {
            // The grid's own click handler already takes the header row's cells off the position.
            // In a ListView the single header shifts positions by 1.
            c.moveToPosition(position);
        } else {
            // For example, the first recipe in a ListView arrives as position 1 and reads cursor
            // row 0.
            c.moveToPosition(position - 1);
        }
        // Opens the recipe screen with the row's _id and NAME columns, started for a result under
        // the favourites request code.
        ActivityRecipeInfo_.intent(getActivity()).recipeID(c.getLong(c.getColumnIndex("_id"))).title(c.getString(c.getColumnIndex("NAME"))).startForResult(MainActivity.REQ_RESULT_FROM_FAV);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("on resume fav");
        // Passes null args, so onCreateLoader skips the progress view and the list is simply
        // reread on every resume.
        getLoaderManager().restartLoader(0, null, FragmentFavourites.this);
    }

    private void setTimeOfSync() {
        // Called from init and from the background sync callback, so a detached fragment is
        // skipped.
        if (getActivity() != null) {
            textViewFavTimeOfSync.setVisibility(View.VISIBLE);
            long time = prefs.syncTime().get();
            // A stored time of 0 means no sync has happened yet; any other value is formatted as
            // day, short month and time in the default locale.
            if (time == 0) {
                textViewFavTimeOfSync.setText(getString(R.string.favSuncWasnt));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
                Date resultDate = new Date(time);
                textViewFavTimeOfSync.setText(getString(R.string.favSyncTimeText) + " " + sdf.format(resultDate));
            }
        }
    }

    //region SYNC
    @UiThread
    void showProgressBar() {
        if (getActivity() != null && progressBarFooter != null) {
            progressBarFooter.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    void onGetFavsError(String error) {
        if (getActivity() != null && progressBarFooter != null) {
            progressBarFooter.setVisibility(View.GONE);
            // A null message, as the task sends on any exception, falls back to the generic sync
            // error text.
            if (error == null)
                Utils.showToast(getActivity(), getString(R.string.favErrorSync));
            else
                Utils.showToast(getActivity(), error);
        }
    }

    @UiThread
    void onGetFavsError(int errorId) {
        if (getActivity() != null) {
            // Turns the resource id into text and reuses the String overload.
            onGetFavsError(getString(errorId));
        }
    }

    @UiThread
    void onGetFavsSuccess() {
        if (getActivity() != null && progressBarFooter != null) {
            progressBarFooter.setVisibility(View.GONE);
            setTimeOfSync();
            // Passing false keeps the full-screen progress view hidden, so the synced rows are
            // swapped in quietly.
            restartLoader(false);
        }
    }
    //endregion

    //region LOADER
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The default of true applies only when the key is missing; null args, as from onResume,
        // never show the progress view.
        if (args != null && args.getBoolean("showProgress", true))
            setProgressView();
        return new FavouritesCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setDataView();
        // Passing the new cursor to the adapter shows the rows; onLoaderReset passes null so the
        // adapter drops its old cursor.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        setDataView();
        adapter.swapCursor(null);
    }

    public static final class FavouritesCursorLoader extends SimpleCursorLoader {

        public FavouritesCursorLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            // Selects only rows whose FAVOURITE column is 1, in POSITION order; GetFavouritesTask
            // sets that flag when it saves synced recipes.
            return MySugarHelper.getRawData("SELECT * FROM RECIPE WHERE FAVOURITE = 1 ORDER BY POSITION");
        }
    }

    //endregion

    @Override
    //region login
    public void onSocialNetworkManagerInitialized() {
        // Without this registration onLoginSuccess and onError would not be called for the
        // network's logins.
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            socialNetwork.setOnLoginCompleteListener(this);
        }
    }

    @Override
    public void onLoginSuccess(int networkId) {
        if (getActivity() != null) {
            // Releases the orientation lock taken in the button click listener.
            Utils.unlockScreenOrientation(getActivity());
            switch (networkId) {
                case VkSocialNetwork.ID:
                    final VkSocialNetwork socialNetworkVk = (VkSocialNetwork) mSocialNetworkManager.getSocialNetwork(networkId);
                    // With no VK id stored yet, the current person is requested first and its id
                    // saved, because GetFavouritesTask reads the id from prefs. On failure the
                    // network is logged out, so the next button click starts a new login.
                    if (TextUtils.isEmpty(prefs.identificatorVk().get())) {
                        socialNetworkVk.requestCurrentPerson(new OnRequestSocialPersonCompleteListener() {
                            @Override
                            public void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson) {
                                prefs.identificatorVk().put(socialPerson.id);
                                getFavourite();
                                viewSocialsBlockFooter.setVisibility(View.GONE);
                                viewSocialsBlockEmpty.setVisibility(View.GONE);
                                textViewFavTimeOfSync.setVisibility(View.VISIBLE);
                                setVisibiltyOfMenu();
                            }

                            @Override
                            public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
                                socialNetworkVk.logout();
                            }
                        });
                    } else {
                        // The id is already stored, so sync starts at once.
                        getFavourite();
                        viewSocialsBlockFooter.setVisibility(View.GONE);
                        viewSocialsBlockEmpty.setVisibility(View.GONE);
                        textViewFavTimeOfSync.setVisibility(View.VISIBLE);
                    }
                    break;
                case FacebookSocialNetwork.ID:
                    final FacebookSocialNetwork socialNetworkFb = (FacebookSocialNetwork) mSocialNetworkManager.getSocialNetwork(networkId);
                    // Same flow as VK, using the stored Facebook id.
                    if (TextUtils.isEmpty(prefs.indentificatorFb().get())) {
                        socialNetworkFb.requestCurrentPerson(new OnRequestSocialPersonCompleteListener() {
                            @Override
                            public void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson) {
                                prefs.indentificatorFb().put(socialPerson.id);
                                getFavourite();
                                viewSocialsBlockFooter.setVisibility(View.GONE);
                                viewSocialsBlockEmpty.setVisibility(View.GONE);
                                textViewFavTimeOfSync.setVisibility(View.VISIBLE);
                                setVisibiltyOfMenu();

                            }

                            @Override
                            public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
                                socialNetworkFb.logout();
                            }
                        });
                    } else {
                        getFavourite();
                        viewSocialsBlockFooter.setVisibility(View.GONE);
                        viewSocialsBlockEmpty.setVisibility(View.GONE);
                        textViewFavTimeOfSync.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        }
    }

    @Override
    @UiThread
    public void onError(int networkId, String requestID, String errorMessage, Object data) {
        if (getActivity() != null) {
            Utils.unlockScreenOrientation(getActivity());
            // Shows the network's error message in a long toast, after releasing the orientation
            // lock.
            Toast.makeText(getActivity(), "Ошибка: " + errorMessage, Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    public void restartLoader(boolean isShowProgress) {
        // The flag travels in the bundle to onCreateLoader. Loader id 0 matches onResume, so the
        // running load is replaced, not duplicated.
        Bundle args = new Bundle();
        args.putBoolean("showProgress", isShowProgress);
        getLoaderManager().restartLoader(0, args, FragmentFavourites.this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setVisibiltyOfMenu();
    }

    private void setVisibiltyOfMenu() {
        // Sync and logout only make sense with a linked account, so both menu items show only when
        // at least one id is stored.
        if (TextUtils.isEmpty(prefs.indentificatorFb().get()) && TextUtils.isEmpty(prefs.identificatorVk().get())) {
            itemSync.setVisible(false);
            itemLogout.setVisible(false);
        } else {
            itemSync.setVisible(true);
            itemLogout.setVisible(true);
        }
    }

    //region options menu
    @OptionsItem(R.id.item_logout)
    void logout() {
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            //Disconnect all SocialNetworks from your application.
            //After disconnect SocialNetwork.isConnected() == false
            socialNetwork.logout();
        }
        // Both ids are reset to empty strings, which is what every TextUtils.isEmpty check in this
        // class and in GetFavouritesTask treats as unlinked.
        prefs.indentificatorFb().put("");
        prefs.identificatorVk().put("");
        viewSocialsBlockEmpty.setVisibility(View.VISIBLE);
        viewSocialsBlockFooter.setVisibility(View.VISIBLE);
        textViewFavTimeOfSync.setVisibility(View.GONE);
        setVisibiltyOfMenu();

    }

    @OptionsItem(R.id.item_sync)
    void syncFac() {
        getFavourite();
    }

    //endregion


    private void getFavourite() {
        // isRunning is set inside the background method, so a sync that is in progress is not
        // started a second time.
        if (!getFavouritesTask().isRunning()) {
            getFavouritesTask().getFavourite();
        }
    }

    private GetFavouritesTask getFavouritesTask() {
        // The task bean is held by MainActivity, so this fragment must be hosted by that activity.
        return ((MainActivity) getActivity()).getGetFavouritesTask();
    }
}
