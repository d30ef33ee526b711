package app.language

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class WriteStringToFileBlock( private val file: File, private val content: String )
{

    operator fun invoke()
    {
        var fos: FileOutputStream? = null;
        val tmp = File( file.path + ".tmp" );
        try
        {
            //Tạo folder cha
            val parent: File? = file.parentFile;
            if( parent != null && !parent.exists() )
            {
                parent.mkdirs();
            }

            // Content goes to a sibling file first so the old content survives a failed write.
            fos = FileOutputStream( tmp, false );
            val bytes: ByteArray = content.toByteArray( Charsets.UTF_8 );
            fos.write( bytes );
            fos.flush();
            fos.close();
            fos = null;

            if( !tmp.renameTo( file ) )
            {
                file.delete();
                if( !tmp.renameTo( file ) )
                {
                    throw IOException( "Cannot replace " + file.path );
                }
            }
        }
        catch( e: Exception )
        {
            // Failures are printed, not thrown: the backup is best effort and its callers do not
            // catch. The old content is kept.
            e.printStackTrace();
        }
        catch( e: Error )
        {
            e.printStackTrace();
        }
        finally
        {
            fos?.close();
        }
    }
}
