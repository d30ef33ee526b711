/*
 * Writes one n_2 request as an "application/http" body part. The part holds a request line built
 * from request.j, the URL text and "HTTP/1.1", then headers, a blank line, and the request's
 * content bytes.
 */
package app.http.batch;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import z9.i_2;
import z9.l_2;
import z9.n_2;

public final class HttpPartContent extends z9.a_2 {
    public final n_2 request;

    public HttpPartContent(n_2 request) {
        super("application/http");
        this.request = request;
    }

    @Override // z9.a_2
    public final void b(OutputStream outputStream) throws IOException {
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, d());
        n_2 request = this.request;
        outputStreamWriter.write(request.j);
        outputStreamWriter.write(" ");
        outputStreamWriter.write(request.k.e());
        outputStreamWriter.write(" ");
        outputStreamWriter.write("HTTP/1.1");
        outputStreamWriter.write("\r\n");
        // Starts from a copy of the request headers and clears several, so only the values set
        // below are written. Type and length are taken from the content, and the length is left
        // out when a() returns -1.
        l_2 headers = new l_2();
        headers.b(request.b);
        headers.o();
        headers.A(null);
        headers.q();
        headers.t(null);
        headers.r(null);
        i_2 content = request.h;
        if (content != null) {
            headers.t(content.getType());
            long length = content.a();
            if (length != -1) {
                headers.r(length);
            }
        }
        l_2.m(headers, null, null, null, null, outputStreamWriter);
        outputStreamWriter.write("\r\n");
        // Flushes the writer's buffered text before the content writes straight to the stream;
        // otherwise the headers could land after the body.
        outputStreamWriter.flush();
        if (content != null) {
            content.b(outputStream);
        }
    }
}
