/*
 * Stand-in for ASNE's SocialNetworkManager (com.github.gorbin.asne), not the real library: a
 * support Fragment, added under a tag, that holds the social networks. Once it is attached it
 * marks them initialized and tells its listener on the main thread.
 */
package com.github.gorbin.asne.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialNetworkManager extends Fragment {
    private final Map<Integer, SocialNetwork> socialNetworks = new LinkedHashMap<>();
    private final List<SocialNetwork> initialized = new ArrayList<>();
    private OnInitializationCompleteListener onInitializationCompleteListener;

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        // A second network with the same id replaces the first here; the library's manager throws
        // instead.
        socialNetworks.put(socialNetwork.getID(), socialNetwork);
    }

    public SocialNetwork getSocialNetwork(int id) {
        return socialNetworks.get(id);
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return initialized;
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        onInitializationCompleteListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Posted, so a listener set right after the adding transaction's commit() is heard.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized.clear();
                initialized.addAll(socialNetworks.values());
                if (onInitializationCompleteListener != null)
                    onInitializationCompleteListener.onSocialNetworkManagerInitialized();
            }
        });
    }
}
