/*
 * Process-wide set-up that runs once, before any activity starts.
 */
package ru.cynetro.tvfood;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarContext;

/**
 * Sets up, once at start, what every screen takes for granted: the image loader (images without
 * their own options are cached in memory and on disk) and the database context of the ORM.
 */
public class TvFoodApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // The shared ImageLoader instance is set up here, once per process, before any screen asks
        // it to display anything.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        // The ORM gets the application context, which outlives every activity.
        SugarContext.init(this);
    }
}
