/*
 * Stand-in for ASNE's SocialPerson (com.github.gorbin.asne), not the real library: the signed-in
 * account.
 */
package com.github.gorbin.asne.core.persons;

public class SocialPerson {
    /**
     * The library's SocialPerson also has name and avatarURL.
     */
    public String id;
}
