/*
 * Reads a binary resource description from JSON and also acts as a small event invoker, with a few
 * string and list helpers attached. readJson walks one JSON object and collects name, size, uuid
 * and baseAddress in any order, skipping unknown keys. After the object closes it checks that the
 * required fields were seen and builds a BinaryResource from them. The type field, fixed by
 * whichever constructor is used, decides how invoke casts its argument.
 */
package app.playback;

import android.util.Base64;
import android.util.JsonReader;

import app.dialog.LocationDialog;
import app.events.Dispatcher;
import app.json.JsonParser;
import app.model.BinaryResource;
import app.model.TextEncoding;
import app.playback.PlayerEventListener.PositionInfo;
import app.session.SyncEngine;
import app.text.StringHelper;
import app.worker.TaskRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugActivity;

public final class BinaryResourceJsonAdapter implements Dispatcher.Invoker, TaskRunner.Callback, JsonParser.Adapter, LocationDialog.LocationListener {
    /**
     * Branch selector for invoke: 0 casts the argument to PlayerEventListener, any other value
     * casts it to SyncEngine.
     */
    public final int type;

    public BinaryResourceJsonAdapter(int type) {
        this.type = type;
    }

    /**
     * Always sets type 0, whatever arguments are given, so invoke treats its argument as a
     * PlayerEventListener.
     */
    public BinaryResourceJsonAdapter(PositionInfo positionInfo, String value) {
        this.type = 0;
    }

    /**
     * Always sets type 1, so invoke treats its argument as a SyncEngine.
     */
    public BinaryResourceJsonAdapter(SyncEngine.Event event, boolean enabled) {
        this.type = 1;
    }

    /**
     * Adds the text length to both ints, for example "abc" with 1 and 2 gives 6; a null text
     * throws NullPointerException.
     */
    public static int addLength(int first, int second, String text) {
        return text.length() + first + second;
    }

    /**
     * Counts back from the end, so offset 1 returns the last element; an offset of 0 or larger
     * than the size is out of range and List.get throws.
     */
    public static Object getFromEnd(ArrayList list, int offset) {
        return list.get(list.size() - offset);
    }

    /**
     * The file is appended through its string form, which for File is its path.
     */
    public static String appendFile(File file, String prefix) {
        return new StringBuilder(prefix).append(file).toString();
    }

    /**
     * Mutates the caller's builder and returns its whole content, not just the part added here.
     */
    public static String appendIntAndChar(StringBuilder builder, int value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Returns the builder rather than a string so callers can keep appending.
     */
    public static StringBuilder builderWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    @Override // app.json.JsonParser.Adapter
    public final Object readJson(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        Long baseAddress = null;
        Long size = null;
        String name = null;
        String uuid = null;
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            switch (key) {
                case "name":
                    name = jsonReader.nextString();
                    // Rejects a null name immediately instead of waiting for the missing-property
                    // check below.
                    if (name == null) {
                        throw new NullPointerException("Null name");
                    }
                    continue;
                case "size":
                    size = jsonReader.nextLong();
                    continue;
                case "uuid":
                    {
                        // Decodes the string as Base64 with flag 2, then turns the bytes into text
                        // with TextEncoding.CHARSET; uuid is optional and stays null when absent.
                        byte[] bytes = Base64.decode(jsonReader.nextString(), 2);
                        uuid = new String(bytes, TextEncoding.CHARSET);
                        continue;
                    }
                case "baseAddress":
                    baseAddress = jsonReader.nextLong();
                    continue;
                default:
                    // Unknown keys are skipped so extra fields in the input do not break parsing.
                    jsonReader.skipValue();
                    continue;
            }
        }
        jsonReader.endObject();
        // Builds one message listing every missing required field; for example, with only
        // baseAddress present the result is "Missing required properties: size name".
        String missing;
        if (baseAddress == null) {
            missing = " baseAddress";
        } else {
            missing = "";
        }
        if (size == null) {
            missing = missing.concat(" size");
        }
        if (name == null) {
            missing = StringHelper.concat(missing, " name");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        // Reached only when name, size and baseAddress are all set, so only uuid may be null here.
        return new BinaryResource(name, uuid, baseAddress, size);
    }

    @Override // app.dialog.LocationDialog.LocationListener
    public final void onDismiss() {
        int i = DebugActivity.defaultPosition;
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        // Both branches only cast the argument and check it is not null; the wrong type throws
        // ClassCastException.
        switch (this.type) {
            case 0:
                ((PlayerEventListener) obj).getClass();
                return;
            default:
                ((SyncEngine) obj).getClass();
                return;
        }
    }
}
