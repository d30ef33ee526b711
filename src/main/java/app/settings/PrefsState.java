package app.settings;

/**
 * Plain mutable holder; until assigned, the strings are null and the flags are false.
 */
public final class PrefsState {
    public String email;
    public boolean isPremium;
    public boolean isTrial;
    public boolean notificationsEnabled;
    public String accountToken;
    // Rate prompt settings: right-to-left star order, the RTL-flag of the app, store page, title.
    public boolean isRtl;
    public boolean isFlagged;
    public String storeUrl;
    public String title;
    public boolean cancelable;
}
