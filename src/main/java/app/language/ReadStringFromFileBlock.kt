/*
 * Reads the whole text file at path through a BufferedReader over a FileReader, which uses the
 * platform default charset, and returns its lines joined without separators. Any failure,
 * including a missing file, is logged through ErrorLogger and returns an empty string, so callers
 * cannot tell an error from an empty file.
 */
package app.language

import app.log.ErrorLogger
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

internal class ReadStringFromFileBlock( private val path: String )
{

    operator fun invoke(): String
    {
        var bfReader: BufferedReader? = null;

        try
        {
            val file = File( path );
            bfReader = BufferedReader( FileReader( file ) );
            val textSB = StringBuilder()

            do
            {
                val linText: String? = bfReader.readLine()
                if( linText != null )
                {
                    textSB.append( linText );
                }
            } while( linText != null )

            bfReader.close();
            return textSB.toString();
        }
        catch( e: Throwable )
        {
            ErrorLogger.logError( "rsff", e );
            return "";
        }
        finally
        {
            try
            {
                bfReader?.close();
            }
            catch( e: Throwable )
            {
                // close failures are ignored
            }
        }
    }
}
