/*
 * Copies the whole input stream into file in 1024-byte chunks, replacing any earlier content. Both
 * streams are closed whether or not the copy succeeds.
 */
package app.language

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

internal class WriteStreamBlock( private val file: File, private val input: InputStream? )
{

    operator fun invoke()
    {
        if( !file.exists() )
        {
            file.createNewFile();
        }
        var fos: FileOutputStream? = null;
        try
        {
            fos = FileOutputStream( file );
            val data = ByteArray( 1024 );
            var count: Int;

            // A null input fails here with a NullPointerException; like I/O errors, it reaches the
            // caller once the finally block has run.
            while( input!!.read( data ).also { count = it } > 0 )
            {
                fos.write( data, 0, count );
            }
        }
        finally
        {
            try
            {
                input?.close();
                fos?.close();
            }
            catch( e: Throwable )
            {
                e.printStackTrace();
            }
        }
    }

}
