// Stand-in for Ktor's Url (io.ktor:ktor-http, minified as Sc.U_2), which the app does not use: the app's
// merged lambda classes name it only in a branch that Ktor objects reach; no such object exists here.
package Sc;

public final class U_2 {
    /** The encoded user part, or null. */
    public final String d;
    /** The protocol; its [Protocol.a] is the scheme name. */
    public final Protocol i;
    /** The whole URL text. */
    public final String g;

    private U_2(String user, Protocol protocol, String text) {
        this.d = user;
        this.i = protocol;
        this.g = text;
    }

    public static final class Protocol {
        public final String a;

        private Protocol(String name) {
            this.a = name;
        }
    }
}
