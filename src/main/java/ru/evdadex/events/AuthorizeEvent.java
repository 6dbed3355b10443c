package ru.evdadex.events;

/**
 * The expiry is kept as the raw string given, with no parsing.
 */
public class AuthorizeEvent {

    private String mToken;
    private String mTokenExpires;

    public AuthorizeEvent(String token, String token_expires) {
        mToken = token;
        mTokenExpires = token_expires;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenExpires() {
        return mTokenExpires;
    }
}
