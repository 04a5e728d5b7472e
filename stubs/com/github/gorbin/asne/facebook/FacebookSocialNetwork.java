/*
 * Stand-in for ASNE's Facebook network (com.github.gorbin.asne.facebook), not the real library:
 * a local account, see SocialNetwork.
 */
package com.github.gorbin.asne.facebook;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

import java.util.List;

public class FacebookSocialNetwork extends SocialNetwork {
    public static final int ID = 2;

    /**
     * Ignores both arguments, which the library's login uses.
     */
    public FacebookSocialNetwork(Fragment fragment, List<String> permissions) {
    }

    @Override
    public int getID() {
        return ID;
    }
}
