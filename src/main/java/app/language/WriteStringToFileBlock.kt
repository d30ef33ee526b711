package app.language

import java.io.File
import java.io.FileOutputStream

internal class WriteStringToFileBlock( private val file: File, private val content: String )
{

    operator fun invoke()
    {
        var fos: FileOutputStream? = null;
        try
        {
            //Tạo folder cha
            val parent: File? = file.parentFile;
            if( parent != null && !parent.exists() )
            {
                parent.mkdirs();
            }

            file.delete();

            file.createNewFile();

            // Append mode has no effect on old content because the file was just recreated empty.
            fos = FileOutputStream( file, true );
            val bytes: ByteArray = content.toByteArray( Charsets.UTF_8 );
            fos.write( bytes );
            fos.flush();
        }
        catch( e: Exception )
        {
            // Failures are printed, not thrown, so callers cannot tell whether the write
            // succeeded.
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
