/*
 * Holds a client's name, version, id and token as immutable values set once in the constructor.
 */
package ads.ui;

import android.os.Build;

public final class ClientInfo {
    public final String name;
    public final String version;
    public final String id;
    public final String token;

    public ClientInfo(String name, String version, String id, String token) {
        String osVersion = Build.VERSION.RELEASE;
        this.name = name;
        this.version = version;
        this.id = id;
        this.token = token;
    }
}
