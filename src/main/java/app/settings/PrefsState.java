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
}
