package ru.evdadex.events;

/**
 * Holds the subtitle text, which getTitle returns.
 */
public class  ChangeSubtitleEvent {

    private String mTitle;

    public ChangeSubtitleEvent(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
