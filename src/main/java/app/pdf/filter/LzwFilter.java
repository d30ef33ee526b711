/*
 * Decodes and encodes LZW data with codes 9 to 12 bits wide. The code table holds single bytes at
 * 0 to 255, and 256 and 257 are the clear and end-of-data markers. decode reads the optional
 * decode parameters and runs decodeLzw. The output goes either straight to the caller or into a
 * memory buffer, which is then passed to DriveClient.decode when a predictor above 1 is set.
 * decodeLzw and encode both rebuild the table with newCodeTable and choose code widths with
 * codeWidth as the table grows.
 */
package app.pdf.filter;

import app.pdf.io.BitInputStream;
import app.pdf.io.BitOutputStream;
import app.pdf.io.ByteCache;

import app.pdf.model.AdSlot;
import app.pdf.model.AdViewBinder;
import app.pdf.model.PdfDictionary;
import app.pdf.model.PdfNames;

import app.pdf.predictor.DriveClient;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LzwFilter extends Filter
{
    private static final int LZW_CLEAR_TABLE = 256; // 1 << 8
    private static final int LZW_EOD = 257;         // (1 << 8) + 1

    // code width for the given table size; earlyChange switches to the
    // wider code one entry earlier
    public static int codeWidth(int index, int earlyChange)
    {
        // The thresholds are the table sizes at which codes need one more bit. With earlyChange 1,
        // a table of 511 entries already gets 10 bits; with 0 it stays at 9 until 512. Sizes from
        // 2048 - earlyChange upward always map to 12.
        if (index >= 2048 - earlyChange)
        {
            return 12;
        }
        if (index >= 1024 - earlyChange)
        {
            return 11;
        }
        if (index >= 512 - earlyChange)
        {
            return 10;
        }
        return 9;
    }

    public static ArrayList<byte[]> newCodeTable()
    {
        // Capacity 4096 is the most entries 12-bit codes can address. Index i holds the one byte
        // i, so code 65 yields byte 65. The two null entries make the first learned entry index
        // 258.
        ArrayList<byte[]> codeTable = new ArrayList<>(4096);
        for (int i = 0; i < 256; i++)
        {
            codeTable.add(new byte[] { (byte) (i & 0xFF) });
        }
        codeTable.add(null); // 256: CLEAR
        codeTable.add(null); // 257: EOD
        return codeTable;
    }

    public static void decodeLzw(InputStream in, OutputStream out, int earlyChange)
            throws IOException
    {
        // The table starts empty, so any data code before the first CLEAR fails the range check
        // below and throws an IOException.
        List<byte[]> codeTable = new ArrayList<byte[]>();
        BitInputStream lzwin = new BitInputStream();
        lzwin.cache = new ByteCache();
        lzwin.source = in;
        int chunk = 9;
        // A value of -1 means no code has been seen since the last clear. The first code after a
        // clear only writes its bytes and adds no entry.
        long prevCommand = -1;
        try
        {
            while (true)
            {
                lzwin.checkClosed();
                if (chunk < 0 || chunk > 64)
                {
                    throw new IllegalArgumentException();
                }
                // read the next code of "chunk" bits, most significant bit first
                long tmp = 0;
                for (int i = 0; i < chunk; ++i)
                {
                    long shifted = tmp << 1;
                    lzwin.checkClosed();
                    int bitOffset = lzwin.bitOffset;
                    int value = lzwin.read();
                    if (value == -1)
                    {
                        throw new EOFException();
                    }
                    // Bits are taken most significant first. With bitOffset 2, the new offset is
                    // 3, the byte is shifted right by 5, and its low bit is the third bit from the
                    // top. When the offset wraps to 0, the byte's last bit is used unshifted and
                    // the stream stays past that byte.
                    int newBitOffset = (bitOffset + 1) & 7;
                    if (newBitOffset != 0)
                    {
                        // byte not used up yet: step back so it is read again for the next bit
                        value >>= 8 - newBitOffset;
                        lzwin.checkClosed();
                        lzwin.seek(lzwin.streamPos - 1);
                    }
                    lzwin.bitOffset = newBitOffset;
                    tmp = shifted | value & 1;
                }

                long command = tmp;
                if (command == LzwFilter.LZW_EOD)
                {
                    break;
                }
                else if (command == LzwFilter.LZW_CLEAR_TABLE)
                {
                    codeTable = newCodeTable();
                    chunk = 9;
                    prevCommand = -1;
                    continue;
                }
                byte[] toWrite;
                byte added = 0;
                // For a known code, its first byte completes the entry pending from the previous
                // code, which is the previous string plus that byte. For example, codes 65 then 66
                // write bytes 65, 66 and add entry 258 = {65, 66}.
                if (command < codeTable.size())
                {
                    toWrite = codeTable.get((int) command);
                    added = toWrite[0];
                    out.write(toWrite);
                    // append to last entry
                    if (prevCommand != -1)
                    {
                        byte[] prev = codeTable.get((int) prevCommand);
                        byte[] repeat = Arrays.copyOf(prev, prev.length + 1);
                        repeat[prev.length] = added;
                        codeTable.add(repeat);
                    }
                }
                else
                {
                    // A code equal to the table size names the entry being built right now. It can
                    // only be the previous string plus that string's first byte. Larger codes, or
                    // this case with no previous code, cannot be resolved.
                    if (prevCommand == -1 || command > codeTable.size())
                    {
                        throw new IOException("Invalid LZW code " + command
                                + ", code table size is " + codeTable.size());
                    }
                    byte[] prev = codeTable.get((int) prevCommand);
                    byte[] repeat = Arrays.copyOf(prev, prev.length + 1);
                    repeat[prev.length] = prev[0];
                    toWrite = repeat;
                    out.write(toWrite);
                    codeTable.add(repeat);
                }
                // The width is chosen from the size after this step's entry was added. With
                // earlyChange 1, reads switch to 10 bits once the table holds 511 entries.
                chunk = codeWidth(codeTable.size(), earlyChange);
                prevCommand = command;
            }
        }
        catch (EOFException e)
        {
            // LZW streams can miss the EOD.
            Log.w("PdfBox-Android", "Premature EOF in LZW stream, EOD code missing");
        }
        // Reached both after EOD and after a stream that ended early, so buffered output is pushed
        // out in either case.
        out.flush();
    }

    @Override
    public FilterResult decode(InputStream encoded, OutputStream decoded,
                               AdSlot parameters, int index)
            throws IOException
    {
        PdfDictionary decodeParams = Filter.getDecodeParams(parameters, index);

        // Without parameters there is no predictor and earlyChange is 1. Any earlyChange other
        // than 0 or 1 is forced back to 1.
        int predictor = -1;
        int earlyChange = 1;
        if (decodeParams != null)
        {
            predictor = decodeParams.getInt(PdfNames.PREDICTOR, null, -1);
            earlyChange = decodeParams.getInt(PdfNames.EARLY_CHANGE, null, 1);

            // error correction
            if (earlyChange != 0 && earlyChange != 1)
            {
                earlyChange = 1;
            }
        }

        // predictor can exceed 1 only when decodeParams was non-null, since it stays -1 otherwise.
        // The reads below rely on that.
        if (predictor > 1)
        {
            // decode to a tmp buffer
            int colors = Math.min(decodeParams.getInt(PdfNames.COLORS, null, 1), 32);
            int bitsPerPixel = decodeParams.getInt(PdfNames.BITS_PER_COMPONENT, null, 8);
            int columns = decodeParams.getInt(PdfNames.COLUMNS, null, 1);
            // All LZW output is collected in memory first, because the predictor step reads it as
            // a separate input stream. Colors are capped at 32 before being passed on.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            decodeLzw(encoded, baos, earlyChange);
            // undo the predictor
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            DriveClient.decode(predictor, colors, bitsPerPixel, columns, bais, decoded);
            decoded.flush();
            baos.reset();
            bais.reset();
        }
        else
        {
            decodeLzw(encoded, decoded, earlyChange);
        }

        return new FilterResult(parameters);
    }

    @Override
    public void encode(ByteArrayInputStream rawData, ByteArrayOutputStream encoded,
                       AdViewBinder parameters) throws IOException
    {
        // A 9-bit CLEAR is written first so that the decoder starts from a fresh table.
        List<byte[]> codeTable = newCodeTable();
        BitOutputStream lzwOut = new BitOutputStream(encoded);
        int chunk = 9;
        // clear dictionary
        lzwOut.writeBits(chunk, LzwFilter.LZW_CLEAR_TABLE);
        // build dictionary
        int c;
        // prev is the longest input string matched so far and prevCommand is its code. A null prev
        // means no byte has been read yet.
        int prevCommand = -1;
        byte[] prev = null;
        while ((c = rawData.read()) != -1)
        {
            byte b = (byte) c;

            // fill first buffer
            if (prev == null)
            {
                prev = new byte[] { b };
                prevCommand = b & 0xFF;
                continue;
            }
            // try to expand prev buf
            byte[] buf = Arrays.copyOf(prev, prev.length + 1);
            buf[buf.length - 1] = b;
            final int maxLen = 1;
            int match = -1;
            int matchLen = 0;
            // search the buffer in the dictionary, starting from the end
            for (int i = codeTable.size() - 1 ; i >= 0; --i)
            {
                // single byte codes, <Clear> and <EOD>
                if (i <= LZW_EOD)
                {
                    // Entries at 257 and below are single bytes or null. The candidate is always
                    // at least two bytes long, so the scan stops here, keeping any match found
                    // among learned entries or reporting none.
                    if (match != -1)
                    {
                        // use previous find
                        break;
                    }
                    if (buf.length > maxLen)
                    {
                        // no match
                        match = -1;
                        break;
                    }
                }
                byte[] vec = codeTable.get(i);
                if ((match != -1 || vec.length > matchLen) && Arrays.equals(vec, buf))
                {
                    match = i;
                    matchLen = vec.length;
                }
            }
            if (match == -1)
            {
                // write current
                int tmpEarlyChange = 1;
                // The code is written before the new entry is added, hence size minus one. With
                // 511 entries, codeWidth(510, 1) gives 9 bits; after the add, the next code is
                // written at 10.
                chunk = codeWidth(codeTable.size() - 1, tmpEarlyChange);
                lzwOut.writeBits(chunk, prevCommand);
                // use the buffer as a template for a new word
                codeTable.add(buf);
                // At 4096 entries no new code fits in 12 bits. So a CLEAR is written at the
                // current width, the table restarts, and the byte b begins a fresh match.
                if (codeTable.size() == 4096)
                {
                    // clear dictionary
                    lzwOut.writeBits(chunk, LzwFilter.LZW_CLEAR_TABLE);
                    codeTable = newCodeTable();
                }
                prev = new byte[] { b };
                prevCommand = b & 0xFF;
            }
            else
            {
                prev = buf;
                prevCommand = match;
            }
        }
        // prevCommand is still -1 only for empty input, which then encodes as just CLEAR followed
        // by EOD.
        if (prevCommand != -1)
        {
            int tmpEarlyChange = 1;
            chunk = codeWidth(codeTable.size() - 1, tmpEarlyChange);
            lzwOut.writeBits(chunk, prevCommand);
        }
        int tmpEarlyChange = 1;
        // write EOD
        chunk = codeWidth(codeTable.size(), tmpEarlyChange);
        lzwOut.writeBits(chunk, LzwFilter.LZW_EOD);
        // write partial
        lzwOut.writeBits(7, 0);
        lzwOut.checkClosed();
        lzwOut.flushBefore(lzwOut.streamPos);
        lzwOut.close();
    }

}
