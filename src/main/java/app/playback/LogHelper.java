/*
 * Collects string helpers for a builder, a reporter and a logger, together with an extractor
 * factory, a renderer-init listener and an invoker. The invoker only casts its argument to
 * PlayerEventListener.
 */
package app.playback;

import app.events.Dispatcher;
import app.events.Logger;
import app.ext.ExtensionProvider;
import app.ext.Extension;
import app.ext.two.TwoExtension;
import app.media.RendererConfig;
import app.session.SyncEngine;
import app.worker.TaskRunner;

import com.inmobi.media.Z9_2;

public final class LogHelper implements Dispatcher.Invoker, TaskRunner.Listener, ExtensionProvider {
    /**
     * Appends label then value twice; for example ("w=", 3, " h=", 4) adds "w=3 h=4" to the
     * builder.
     */
    public static void appendPairs(int first, int second, String firstLabel, String secondLabel, StringBuilder builder) {
        builder.append(firstLabel);
        builder.append(first);
        builder.append(secondLabel);
        builder.append(second);
    }

    /**
     * Sends the tag and the prefix followed by the value to reporter.b.
     */
    public static void reportText(String prefix, String value, Z9_2 reporter, String tag) {
        reporter.b(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Logs prefix plus value under the given tag.
     */
    public static void logConcat(String prefix, String value, String tag) {
        Logger.log(tag, new StringBuilder(prefix).append(value).toString());
    }

    @Override // app.worker.TaskRunner.Listener
    public final void onRendererInit(Object obj, RendererConfig rendererConfig) {
        // Only casts the object, so anything other than a SyncEngine or null throws
        // ClassCastException.
        SyncEngine syncEngine = (SyncEngine) obj;
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        ((PlayerEventListener) obj).getClass();
    }

    @Override // app.ext.ExtensionProvider
    public final Extension[] createExtractors() {
        // Returns a new single-element array with a fresh TwoExtension on every call.
        return new Extension[]{new TwoExtension()};
    }

}
