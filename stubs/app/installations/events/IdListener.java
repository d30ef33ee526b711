// Stand-in for Firebase Installations' FidListener.
package app.installations.events;

public interface IdListener {
    void onIdChanged();
}
