/*
 * Static helpers for status codes, size sums, string building and logging. It also has an apply
 * step that reads a schema from its argument and returns items built from it.
 */
package app.util2;

import app.functions.HashCombiner;

import com.google.android.gms.internal.ads.zzier;

public final class MiscUtils implements G9.f_2, a2.s_2 {
    /**
     * Types 1 to 4 map to the same number; any other value throws a NullPointerException through
     * throw null.
     */
    public static int toStatusCode(int serverExceptionType) {
        if (serverExceptionType != 1) {
            if (serverExceptionType != 2) {
                if (serverExceptionType != 3) {
                    if (serverExceptionType == 4) {
                        return 4;
                    }
                    throw null;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Returns zzier.zzF(i) plus both other arguments, with no overflow check.
     */
    public static int computeSize(int i, int i2, int i3) {
        return zzier.zzF(i) + i2 + i3;
    }

    /**
     * For example num 5 with prefix "a" and suffix "b" gives "a5b".
     */
    public static String concatWithInt(int num, String prefix, String suffix) {
        return new StringBuilder(prefix).append(num).append(suffix).toString();
    }

    public static void appendAndLog(StringBuilder message, String part1, String part2, logging.Log2 logger) {
        message.append(part1);
        message.append(part2);
        String fullMessage = message.toString();
        logger.getClass();
        logging.Log2.d(fullMessage);
    }

    @Override // a2.s_2
    public Object apply(Object obj) {
        X1.o_2 visitor = (X1.o_2) obj;
        visitor.v();
        HashCombiner hashCombiner = new HashCombiner(5);
        d2.S_2 schema = visitor.I;
        return H9.w_2.n(H9.E_2.a(schema.b, hashCombiner));
    }
}
