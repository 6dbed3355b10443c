/*
 * Carries a token and its expiry as plain strings, stored unchanged. The expiry's format is
 * neither parsed nor checked here.
 */
package ru.evdadex.events;

public class AuthorizeEvent {

    private String mToken;
    private String mTokenExpires;

    public AuthorizeEvent(String token, String tokenExpires) {
        mToken = token;
        mTokenExpires = tokenExpires;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenExpires() {
        return mTokenExpires;
    }
}
