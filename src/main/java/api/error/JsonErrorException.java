package api.error;

import com.google.api.client.googleapis.json.GoogleJsonError;

import net.AdSlot;

public final class JsonErrorException extends AdSlot {

    public static final int UNKNOWN_CODE = 0;

    /**
     * Marked transient, so Java serialization skips it and a deserialized copy holds null.
     */
    public final transient GoogleJsonError error;

    public JsonErrorException(AdSlot.Builder builder, GoogleJsonError error) {
        super(builder);
        this.error = error;
    }

}
