/*
 * Stand-in for ASNE's SocialNetwork (com.github.gorbin.asne), not the real library. There is no
 * network to sign in to: a login completes at once for a local account whose id is the system
 * property "tvfood.social.id" (default "local-user"), and logout disconnects.
 */
package com.github.gorbin.asne.core;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

public abstract class SocialNetwork {
    private boolean connected;
    private OnLoginCompleteListener onLoginCompleteListener;

    public abstract int getID();

    public boolean isConnected() {
        return connected;
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        onLoginCompleteListener = listener;
    }

    public void requestLogin() {
        connected = true;
        if (onLoginCompleteListener != null)
            onLoginCompleteListener.onLoginSuccess(getID());
    }

    public void requestCurrentPerson(OnRequestSocialPersonCompleteListener listener) {
        SocialPerson person = new SocialPerson();
        person.id = System.getProperty("tvfood.social.id", "local-user");
        // The listener runs before this returns, on the caller's thread, with only id set; the
        // library answers after a network request.
        listener.onRequestSocialPersonSuccess(getID(), person);
    }

    public void logout() {
        connected = false;
    }
}
