// Part of the Drive replacement server (see DriveServer): the files.list "q" search language, with
// and/or/not, parentheses, 'x' in parents, field = != < <= > >= contains 'value', trashed = true|false
// and appProperties/properties has { key='k' and value='v' }.
package driveserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a Drive files.list "q" string into a predicate that is tested against each file's JSON
 * object. The string is first split into tokens, then parsed by recursive descent where or binds
 * loosest, then and, then not and parentheses, then single terms. Each parse level returns a Node
 * lambda that closes over its children, so the finished tree needs no parser state. A parser
 * instance is used once, advancing pos through its token list. Any syntax problem becomes a
 * DriveError with status 400.
 */
final class Query {
    interface Node {
        boolean test(JsonObject file);
    }

    private final List<String> tokens;
    private int pos;

    private Query(List<String> tokens) {
        this.tokens = tokens;
    }

    /**
     * Leftover tokens after a full or-expression, such as the c in "a = 'b' c", are rejected
     * rather than ignored.
     */
    static Node parse(String q) throws DriveServer.DriveError {
        Query p = new Query(tokenize(q));
        Node n = p.or();
        if (p.pos != p.tokens.size()) throw bad(q);
        return n;
    }

    private static DriveServer.DriveError bad(String q) {
        return new DriveServer.DriveError(400, "invalid", "Invalid Value: " + q);
    }

    /** Tokens: quoted strings keep a leading ' marker; operators and words as they stand. */
    static List<String> tokenize(String q) throws DriveServer.DriveError {
        // A quoted string is stored with one leading ' marker whichever quote opened it, so term
        // can tell a literal from a bare word; for example, name contains 'it\'s' gives the tokens
        // name, contains and 'it's. A quote that is never closed throws.
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < q.length()) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                char quote = c;
                StringBuilder sb = new StringBuilder("'");
                i++;
                while (i < q.length() && q.charAt(i) != quote) {
                    // A backslash is dropped and the character after it is kept as is, even if
                    // that character is the closing quote.
                    if (q.charAt(i) == '\\' && i + 1 < q.length()) i++;
                    sb.append(q.charAt(i));
                    i++;
                }
                if (i >= q.length()) throw bad(q);
                i++;
                out.add(sb.toString());
            } else if ("(){}".indexOf(c) >= 0) {
                out.add(String.valueOf(c));
                i++;
            } else if (c == '!' || c == '<' || c == '>' || c == '=') {
                // "!=", "<=" and ">=" become single tokens; a lone "<", ">", "=" or "!" stays a
                // token by itself.
                if (i + 1 < q.length() && q.charAt(i + 1) == '=') {
                    out.add(q.substring(i, i + 2));
                    i += 2;
                } else {
                    out.add(String.valueOf(c));
                    i++;
                }
            } else {
                int s = i;
                while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && "(){}'\"!<>=".indexOf(q.charAt(i)) < 0) i++;
                out.add(q.substring(s, i));
            }
        }
        return out;
    }

    /**
     * Returns null at the end, and equalsIgnoreCase(null) is false, so the or and and loops stop
     * there.
     */
    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private String next() throws DriveServer.DriveError {
        if (pos >= tokens.size()) throw bad(String.join(" ", tokens));
        return tokens.get(pos++);
    }

    private void expect(String t) throws DriveServer.DriveError {
        if (!t.equalsIgnoreCase(next())) throw bad(String.join(" ", tokens));
    }

    private Node or() throws DriveServer.DriveError {
        Node left = and();
        while ("or".equalsIgnoreCase(peek())) {
            pos++;
            // Copies into locals because left is reassigned and a lambda can capture only
            // effectively final variables; the chain is left-associative.
            Node a = left, b = and();
            left = f -> a.test(f) || b.test(f);
        }
        return left;
    }

    private Node and() throws DriveServer.DriveError {
        Node left = not();
        while ("and".equalsIgnoreCase(peek())) {
            pos++;
            Node a = left, b = not();
            left = f -> a.test(f) && b.test(f);
        }
        return left;
    }

    private Node not() throws DriveServer.DriveError {
        if ("not".equalsIgnoreCase(peek())) {
            pos++;
            // Recurses so "not not x" works; a parenthesis restarts at or so that grouping
            // overrides precedence.
            Node inner = not();
            return f -> !inner.test(f);
        }
        if ("(".equals(peek())) {
            pos++;
            Node inner = or();
            expect(")");
            return inner;
        }
        return term();
    }

    private Node term() throws DriveServer.DriveError {
        String first = next();
        // A quoted first token can only start the "'value' in field" form, which matches any
        // element of an array field.
        if (first.startsWith("'")) {
            String value = first.substring(1);
            expect("in");
            String field = next();
            return f -> {
                JsonElement arr = f.get(field);
                if (arr == null || !arr.isJsonArray()) return false;
                for (JsonElement e : arr.getAsJsonArray()) if (e.getAsString().equals(value)) return true;
                return false;
            };
        }
        String field = first;
        String op = next();
        if (op.equalsIgnoreCase("has")) {
            expect("{");
            expect("key");
            expect("=");
            // substring(1) drops the literal marker that tokenize added.
            String key = next().substring(1);
            expect("and");
            expect("value");
            expect("=");
            String value = next().substring(1);
            expect("}");
            return f -> {
                JsonElement map = f.get(field);
                return map != null && map.isJsonObject() && map.getAsJsonObject().has(key)
                        && map.getAsJsonObject().get(key).getAsString().equals(value);
            };
        }
        String raw = next();
        // Bare values keep their text, so trashed = true compares "true" with the JSON boolean
        // read as a string.
        String value = raw.startsWith("'") ? raw.substring(1) : raw;
        return f -> {
            String actual = "fullText".equals(field) ? str(f, "name") : str(f, field);
            // A missing field counts as "", so "!=" matches files that lack it. Order checks use
            // String.compareTo, where "10" sorts before "9".
            if (actual == null) actual = "";
            switch (op.toLowerCase()) {
                case "=": return actual.equals(value);
                case "!=": return !actual.equals(value);
                case "contains": return actual.contains(value);
                case "<": return actual.compareTo(value) < 0;
                case "<=": return actual.compareTo(value) <= 0;
                case ">": return actual.compareTo(value) > 0;
                case ">=": return actual.compareTo(value) >= 0;
                default: return false;
            }
        };
    }

    private static String str(JsonObject f, String field) {
        JsonElement e = f.get(field);
        // Absent fields and JSON null both give null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
