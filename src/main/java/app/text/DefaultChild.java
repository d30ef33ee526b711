/*
 * A final subclass of SharePdfHelper that declares no members of its own.
 */
package app.text;

public final class DefaultChild extends SharePdfHelper {
}
