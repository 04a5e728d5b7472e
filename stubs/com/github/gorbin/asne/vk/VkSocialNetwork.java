/*
 * Stand-in for ASNE's VK network (com.github.gorbin.asne.vk), not the real library: a local
 * account, see SocialNetwork.
 */
package com.github.gorbin.asne.vk;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class VkSocialNetwork extends SocialNetwork {
    public static final int ID = 1;

    /**
     * Ignores every argument the library's login needs.
     */
    public VkSocialNetwork(Fragment fragment, String key, String[] permissions) {
    }

    @Override
    public int getID() {
        return ID;
    }
}
