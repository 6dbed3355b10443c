/*
 * Carries one subtitle string, fixed at construction and returned unchanged.
 */
package ru.evdadex.events;

/**
 * Holds the subtitle text.
 */
public class ChangeSubtitleEvent {

    private String mSubtitle;

    public ChangeSubtitleEvent(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }
}
