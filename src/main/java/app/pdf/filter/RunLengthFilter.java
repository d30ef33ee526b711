/*
 * Decodes run-length data. A length byte from 0 to 127 is followed by that many plus one literal
 * bytes, a length from 129 to 255 is followed by one byte repeated 257 minus the length times, and
 * 128 ends the data. Input is copied to the output through a 128-byte buffer, which holds the
 * longest literal run.
 */
package app.pdf.filter;

import app.pdf.model.AdSlot;
import app.pdf.model.AdViewBinder;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RunLengthFilter extends Filter
{
    @Override
    public FilterResult decode(InputStream encoded, OutputStream decoded,
                               AdSlot parameters, int index)
            throws IOException
    {
        byte[] buffer = new byte[128];
        while (true)
        {
            int dupCount = encoded.read();
            if (dupCount == -1)
            {
                break; // no dupCount 
            }
            if (dupCount == 128)
            {
                break; // rle end marker
            }

            if (dupCount <= 127)
            {
                //copy the next (dupCount + 1) chars
                int count = dupCount;
                ++count;
                while (count > 0)
                {
                    // read may return fewer bytes than asked, so the loop repeats until the run is
                    // complete. A run cut short by end of input stops copying, and the next length
                    // read returns -1.
                    int readCount = encoded.read(buffer, 0, count);
                    if (readCount == -1)
                    {
                        break;
                    }
                    decoded.write(buffer, 0, readCount);
                    count -= readCount;
                }
            }
            else
            {
                // duplicate the next char (257-dupCount) times
                int next = encoded.read();
                if (next == -1)
                {
                    break;
                }
                // Length byte 254 gives 3 copies, and 129 gives the most, 128.
                int count = 257 - dupCount;
                while (count-- > 0)
                {
                    decoded.write(next);
                }
            }
        }
        return new FilterResult(parameters);
    }

    @Override
    public void encode(ByteArrayInputStream rawData,
                       ByteArrayOutputStream encoded, AdViewBinder parameters)
    {
        Log.w("PdfBox-Android","RunLengthDecodeFilter.encode is not implemented yet, skipping this stream.");
    }

}
