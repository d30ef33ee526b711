/*
 * Provides a JSON adapter that hands reading to JsonParser.readObject, together with string
 * helpers, a five-value check and an invoker. The type field, fixed by the constructor used,
 * decides whether invoke casts its argument to PlayerEventListener (type 0) or to SyncEngine (any
 * other value). onConfirm only reads DebugActivity.defaultPosition into a local.
 */
package app.playback;

import android.net.Uri;
import android.util.JsonReader;

import app.check.ValueChecks;
import app.clicklisteners.CropNoticeDialog;
import app.events.Dispatcher;
import app.json.JsonParser;
import app.playback.PlayerEventListener.PositionInfo;
import app.session.SyncEngine;
import app.worker.TaskRunner;

import java.io.IOException;

import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugActivity;

public final class ReaderDelegate implements Dispatcher.Invoker, TaskRunner.Callback, JsonParser.Adapter, CropNoticeDialog.CropNoticeListener {
    /**
     * 0 selects the PlayerEventListener cast in invoke; any other value selects the SyncEngine
     * cast.
     */
    public final int type;

    public ReaderDelegate(int type) {
        this.type = type;
    }

    /**
     * Always sets type 0, whatever value is given.
     */
    public ReaderDelegate(PositionInfo positionInfo, int value) {
        this.type = 0;
    }

    /**
     * Always sets type 1, so invoke casts its argument to SyncEngine.
     */
    public ReaderDelegate(SyncEngine.Event event, String name, long first, long second) {
        this.type = 1;
    }

    /**
     * The Uri is appended through its string form; a null Uri appends "null".
     */
    public static String appendUri(String prefix, Uri uri) {
        return new StringBuilder(prefix).append(uri).toString();
    }

    /**
     * Joins prefix, first, middle, second and suffix; for example (3, 4, "(", ",", ")") gives
     * "(3,4)".
     */
    public static StringBuilder builderWithTwoInts(int first, int second, String prefix, String middle, String suffix) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix);
    }

    /**
     * Calls ValueChecks.check on each argument in order from first to fifth.
     */
    public static void checkAll(int first, int second, int third, int fourth, int fifth) {
        ValueChecks.check(first);
        ValueChecks.check(second);
        ValueChecks.check(third);
        ValueChecks.check(fourth);
        ValueChecks.check(fifth);
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        switch (this.type) {
            case 0:
                ((PlayerEventListener) obj).getClass();
                return;
            default:
                ((SyncEngine) obj).getClass();
                return;
        }
    }

    @Override // app.json.JsonParser.Adapter
    public final Object readJson(JsonReader jsonReader) throws IOException {
        // Hands the whole reader to JsonParser.readObject and returns its result unchanged.
        return JsonParser.readObject(jsonReader);
    }

    @Override // app.clicklisteners.CropNoticeDialog.CropNoticeListener
    public final void onConfirm() {
        int i = DebugActivity.defaultPosition;
    }
}
