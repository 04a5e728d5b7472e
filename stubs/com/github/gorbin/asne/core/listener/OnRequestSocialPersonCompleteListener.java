/*
 * Stand-in for ASNE's OnRequestSocialPersonCompleteListener (com.github.gorbin.asne), not the
 * real library.
 */
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.persons.SocialPerson;

public interface OnRequestSocialPersonCompleteListener {
    void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson);

    /**
     * This stub's person request never calls it.
     */
    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
