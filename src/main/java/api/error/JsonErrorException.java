/*
 * HTTP response exception that also carries the parsed Google JSON error details; that field is
 * transient, so the details are dropped when the exception is serialized.
 */
package api.error;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpResponseException;

public final class JsonErrorException extends HttpResponseException {

    public static final int UNKNOWN_CODE = 0;

    public final transient GoogleJsonError error;

    public JsonErrorException(HttpResponseException.Builder builder, GoogleJsonError error) {
        super(builder);
        this.error = error;
    }

}
