// Stand-in for Ktor's URL codec tables (io.ktor:ktor-http CodecsKt, minified as Sc.c_2): the URL alphabet,
// the characters kept as they are, and percent-encoding of one byte.
package Sc;

import java.util.HashSet;
import java.util.Set;

public final class c_2 {
    /** Letters and digits. */
    public static final Set<Byte> a = new HashSet<>();
    /** Characters that need no encoding besides letters and digits. */
    public static final Set<Byte> d = new HashSet<>();

    static {
        for (char ch = 'a'; ch <= 'z'; ch++) a.add((byte) ch);
        for (char ch = 'A'; ch <= 'Z'; ch++) a.add((byte) ch);
        for (char ch = '0'; ch <= '9'; ch++) a.add((byte) ch);
        for (char ch : "-._~".toCharArray()) d.add((byte) ch);
    }

    private c_2() {
    }

    /** Percent-encodes one byte, e.g. '/' gives "%2F". */
    public static String g(byte value) {
        return String.format("%%%02X", value & 0xFF);
    }
}
