/*
 * Reads a multipart batch response from a buffered stream one part at a time and hands each part
 * to the callback of the queued request at the same position. The constructor consumes the first
 * line. Each parsePart call skips the part's MIME headers, reads its inner status line and
 * headers, and captures the body by Content-Length or up to the next boundary. It then replays the
 * part through PartRequestFactory, PartRequestBuilder and PartResponse so the library's response
 * and parser code can read it. Callers loop on parsePart while hasMoreParts is true; the closing
 * boundary clears it and closes the stream.
 */
package app.http.batch;

import B7.f_2;

import com.google.api.client.googleapis.json.GoogleJsonErrorContainer;
import com.google.api.client.util.e_2;
import com.google.api.client.util.s_2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import z9.g_2;
import z9.i_2;
import z9.l_2;
import z9.n_2;
import z9.q_2;
import z9.t_2;
import z9.v_2;

public final class BatchResponseParser {

    public final BufferedInputStream input;
    public final String boundary;
    /**
     * Queued entries are matched to parts by position; parsePart reads each entry's callback,
     * success and error classes, and original request.
     */
    public final ArrayList requests;
    public final boolean retryEnabled;
    /**
     * Counts the parts started so far and is incremented before a part is read, so the nth part
     * uses requests.get(n - 1).
     */
    public int partIndex;
    public boolean hasMoreParts = true;
    /**
     * Holds entries whose failure was handled or redirected while retry was allowed; they get no
     * callback here and are left for the caller.
     */
    public final ArrayList retryParts = new ArrayList();

    public BatchResponseParser(BufferedInputStream inputStream, String boundary, ArrayList requests, boolean retryEnabled) throws IOException {
        this.partIndex = 0;
        this.boundary = boundary;
        this.requests = requests;
        this.retryEnabled = retryEnabled;
        this.input = inputStream;
        // If the first line is already the closing boundary, e.g. "--b--" for boundary "--b",
        // there are no parts: hasMoreParts becomes false and the stream is closed.
        checkEndBoundary(readLine());
    }

    /**
     * Reads byte by byte through the LF (10) and keeps it. Returns null only when the stream is
     * already at its end, and returns a last line without an LF as is. Each byte becomes one char,
     * which getBytes("ISO-8859-1") below turns back into the same byte.
     */
    public final String readRawLine() throws IOException {
        InputStream inputStream = this.input;
        int read = inputStream.read();
        if (read == -1) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        while (read != -1) {
            sb.append((char) read);
            if (read == 10) {
                return sb.toString();
            }
            read = inputStream.read();
        }
        return sb.toString();
    }

    public final String readLine() throws IOException {
        return stripLineEnding(readRawLine());
    }

    public static String stripLineEnding(String line) {
        // Removes one trailing CRLF or LF: "a\r\n" and "a\n" both give "a", while a lone CR stays.
        return line.endsWith("\r\n") ? line.substring(0, line.length() - 2) : line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
    }

    public final void checkEndBoundary(String line) throws IOException {
        // Only an exact match ends parsing; an opening boundary line such as "--b" leaves
        // hasMoreParts true.
        if (line.equals(this.boundary + "--")) {
            this.hasMoreParts = false;
            this.input.close();
        }
    }

    public final void parsePart() throws IOException {
        String line;
        Object parsed;
        InputStream partContent;
        this.partIndex++;
        // Skips the part's own MIME headers up to the first blank line.
        do {
            line = readLine();
            if (line == null) {
                break;
            }
        } while (!line.equals(""));
        // The inner status line, e.g. "HTTP/1.1 404 Not Found", yields 404 from its second
        // space-separated field. A missing or non-numeric field throws.
        int statusCode = Integer.parseInt(readLine().split(" ")[1]);
        ArrayList headerNames = new ArrayList();
        ArrayList headerValues = new ArrayList();
        long contentLength = -1;
        String nextLine;
        while (true) {
            nextLine = readLine();
            if (nextLine == null || nextLine.equals("")) {
                break;
            }
            // Splits at the first ": " only, so a value may itself contain ": ". A header line
            // without it throws ArrayIndexOutOfBoundsException.
            String[] split = nextLine.split(": ", 2);
            String name = split[0];
            String value = split[1];
            headerNames.add(name);
            headerValues.add(value);
            // The name is trimmed and matched ignoring case. Without this header, contentLength
            // stays -1 and the body is read up to the boundary.
            if ("Content-Length".equalsIgnoreCase(name.trim())) {
                contentLength = Long.parseLong(value);
            }
        }
        if (contentLength == -1) {
            // Without a length, the body runs until the next boundary line
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                line = readRawLine();
                if (line == null || line.startsWith(this.boundary)) {
                    break;
                } else {
                    byteArrayOutputStream.write(line.getBytes("ISO-8859-1"));
                }
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            int length = byteArray.length;
            // Drops the one line break that precedes the boundary: bytes "{}\r\n" (length 4) give
            // i = 3, then 2, so only "{}" is exposed.
            int i = length > 0 && byteArray[length + (-1)] == 10 ? length - 1 : length;
            if (i > 0 && byteArray[i - 1] == 13) {
                i--;
            }
            partContent = new ByteArrayInputStream(byteArray, 0, i);
            // Keeps the boundary line that stopped the loop for the end check below.
            nextLine = stripLineEnding(line);
        } else {
            // With a length, the body is read straight from the shared stream.
            // LengthLimitedInputStream ignores close, so a parser closing the body leaves the
            // batch stream open.
            partContent = new LengthLimitedInputStream(new e_2(this.input, contentLength));
        }
        // Builds a request on PartRequestFactory, whose builder answers with a PartResponse
        // carrying this part's status, headers and body, so the response read below is this part.
        PartRequestFactory factory = new PartRequestFactory();
        factory.statusCode = statusCode;
        factory.content = partContent;
        factory.headerNames = headerNames;
        factory.headerValues = headerValues;
        g_2 genericUrl = new g_2("http://google.com/");
        n_2 httpRequest = new n_2(factory);
        httpRequest.k = genericUrl;
        httpRequest.d("POST");
        httpRequest.f = false;
        httpRequest.t = false;
        q_2 response = httpRequest.b();
        // More parts than queued entries makes this get throw IndexOutOfBoundsException.
        int index = this.partIndex - 1;
        b_2.b_3 partEntry = (b_2.b_3) this.requests.get(index);
        SuccessCallback successCallback = partEntry.a;
        n_2 responseRequest = response.h;
        l_2 responseHeaders = responseRequest.c;
        n_2 request = partEntry.d;
        t_2 unsuccessfulHandler = request.n;
        // The part's own status, not the batch response's, chooses the branch.
        boolean success = f_2.e(statusCode);
        if (success) {
            Class dataClass = partEntry.b;
            // A Void data class skips body parsing, and the callback receives null.
            if (dataClass != Void.class) {
                s_2 parser = request.q;
                InputStream responseContent = response.b();
                Charset charset = response.c();
                parsed = ((C9.d_2) parser).a(responseContent, charset, dataClass);
            } else {
                parsed = null;
            }
            successCallback.onSuccess(parsed);
        } else {
            i_2 content = request.h;
            boolean retrySupported = false;
            // Retry is possible only when it is enabled and the original request has no content or
            // content.c() is true.
            if (this.retryEnabled && (content == null || content.c())) {
                retrySupported = true;
            }
            // The request's unsuccessful-response handler runs first; the redirect check runs only
            // if the handler did not handle the response.
            boolean handled = unsuccessfulHandler != null ? unsuccessfulHandler.b(request, response, retrySupported) : false;
            boolean redirect = !handled && request.c(response.f, responseRequest.c);
            // Retried entries get no callback. Otherwise the body is parsed into the error class
            // and its getError() result goes to the callback.
            if (retrySupported && (handled || redirect)) {
                this.retryParts.add(partEntry);
            } else {
                Class errorClass = partEntry.c;
                if (errorClass != Void.class) {
                    s_2 parser = request.q;
                    InputStream responseContent = response.b();
                    Charset charset = response.c();
                    parsed = ((C9.d_2) parser).a(responseContent, charset, errorClass);
                } else {
                    parsed = null;
                }
                ((u9.a_2) successCallback).a(((GoogleJsonErrorContainer) parsed).getError());
            }
        }
        // Drain whatever the callback left unread
        while (partContent.skip(contentLength) > 0 || partContent.read() != -1) {
        }
        // With a length, the stream now sits just after the body, so the line after it must be
        // read. Without a length, nextLine already holds the boundary line.
        if (contentLength != -1) {
            nextLine = readLine();
        }
        // Skips blank lines, such as a line break after a length-bounded body, so the boundary
        // line is what gets checked.
        while (nextLine != null && nextLine.length() == 0) {
            nextLine = readLine();
        }
        // An opening boundary here leaves the stream at the next part's MIME headers, which the
        // first loop of the next call skips.
        checkEndBoundary(nextLine);
    }

    /**
     * Gives every builder it creates the stored status, body and headers; the method and URL
     * passed in are not used.
     */
    public static final class PartRequestFactory extends z9.s_2 {
        public InputStream content;
        public ArrayList headerNames;
        public ArrayList headerValues;
        public int statusCode;

        public PartRequestFactory() {
        }

        @Override // z9.s_2
        public final v_2 a(String method, String url) {
            PartRequestBuilder partRequestBuilder = new PartRequestBuilder();
            partRequestBuilder.content = this.content;
            partRequestBuilder.statusCode = this.statusCode;
            partRequestBuilder.headerNames = this.headerNames;
            partRequestBuilder.headerValues = this.headerValues;
            return partRequestBuilder;
        }
    }

    public static final class PartRequestBuilder extends v_2 {
        public int statusCode;
        public InputStream content;
        public ArrayList headerNames;
        public ArrayList headerValues;

        public PartRequestBuilder() {
        }

        /**
         * Each call returns a new PartResponse over the same body stream and header lists.
         */
        @Override // z9.v_2
        public final E9.d_2 b() {
            PartResponse partResponse = new PartResponse();
            partResponse.headerNames = new ArrayList();
            new ArrayList();
            partResponse.content = this.content;
            partResponse.statusCode = this.statusCode;
            partResponse.headerNames = this.headerNames;
            partResponse.headerValues = this.headerValues;
            return partResponse;
        }

        /**
         * Headers added to the request are dropped, since the response headers come from the part.
         */
        @Override // z9.v_2
        public final void a(String name, String value) {
        }
    }

    /**
     * Answers the library with the part's status, body and header pairs; the string accessors
     * return null and m() returns 0.
     */
    public static final class PartResponse extends E9.d_2 {
        public InputStream content;
        public int statusCode;
        public ArrayList headerNames;
        public ArrayList headerValues;

        @Override // E9.d_2
        public final int s() {
            return this.statusCode;
        }

        @Override // E9.d_2
        public final String t() {
            return null;
        }

        @Override // E9.d_2
        public final String l() {
            return null;
        }

        @Override // E9.d_2
        public final String n() {
            return null;
        }

        @Override // E9.d_2
        public final String r() {
            return null;
        }

        @Override // E9.d_2
        public final InputStream k() {
            return this.content;
        }

        @Override // E9.d_2
        public final long m() {
            return 0L;
        }

        /**
         * Names and values are parallel lists filled together in parsePart, so index i reads one
         * header pair.
         */
        @Override // E9.d_2
        public final int o() {
            return this.headerNames.size();
        }

        @Override // E9.d_2
        public final String p(int i) {
            return (String) this.headerNames.get(i);
        }

        @Override // E9.d_2
        public final String q(int i) {
            return (String) this.headerValues.get(i);
        }

        public PartResponse() {
            super(0);
        }
    }
}
