/*
 * Copies a file or a whole directory tree from source to target. A file is streamed in 1024-byte
 * chunks into the target path plus ".tmp" and then renamed onto the target. Any failure is thrown
 * only after the temp file is removed and the streams are closed. A directory is created at the
 * target, and each existing child is copied one after another by a new CopyFileBlock inside
 * withContext(Dispatchers.IO). A top-level file copy runs on the caller's dispatcher.
 */
package app.language

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CopyFileBlock( private val source: File, private val target: File )
{

    suspend fun invoke()
    {
        if( !this.source.isDirectory )
        {
            val desParent: File? = this.target.parentFile;
            if( desParent != null && !desParent.exists() )
            {
                desParent.mkdirs();
            }

            var bf: FileInputStream? = null;
            var fr: FileOutputStream? = null;
            // copy into a temporary file first, then rename it onto the target
            val tmpFile: File = File( this.target.absolutePath + ".tmp" );
            try
            {
                if( tmpFile.exists() )
                {
                    tmpFile.delete();
                }
                bf = FileInputStream( source );
                fr = FileOutputStream( tmpFile );
                val data = ByteArray( 1024 );
                var byteNum: Int;
                // read returns -1 at end of stream, which ends the loop; each write passes on only
                // the byteNum bytes actually read.
                while( bf.read( data ).also { byteNum = it } > 0 )
                {
                    fr.write( data, 0, byteNum );
                }
                fr.flush();
                fr.close();
                bf.close();

                // Clearing the references keeps the finally block from closing the already closed
                // streams a second time.
                bf = null;
                fr = null;
                // If the first rename fails, an existing target is deleted and the rename is tried
                // once more; a second failure throws IOException.
                val requestRename: Boolean = tmpFile.renameTo( this.target );
                if( !requestRename )
                {
                    if( this.target.exists() )
                    {
                        this.target.delete();
                    }

                    val requestRename2: Boolean = tmpFile.renameTo( this.target );
                    if( !requestRename2 )
                    {
                        throw IOException( String.format( Locale.ENGLISH, "rename tmp to des failed: %s", this.target.absolutePath ) );
                    }
                }
            }
            finally
            {
                try
                {
                    // This runs on success and on failure; after a successful rename the temp file
                    // is gone, so only a failed copy leaves one to delete.
                    if( tmpFile.exists() )
                    {
                        tmpFile.delete();
                    }
                }
                catch( ex: Throwable )
                {
                    ex.printStackTrace();
                }

                try
                {
                    bf?.close();
                    fr?.close();
                }
                catch( e: Throwable )
                {
                    e.printStackTrace();
                }


            }
        }
        else
        {
            if( !this.target.exists() )
            {
                this.target.mkdirs();
            }

            // A null listing, as when the folder cannot be read, ends the copy with only the empty
            // target folder created.
            val list: Array< String > = this.source.list() ?: return;
            for( fileName in list )
            {
                val sF = File( source, fileName );
                val dF = File( target, fileName );
                if( !sF.exists() )
                {
                    continue;
                }
                withContext( Dispatchers.IO ) {
                    CopyFileBlock( sF, dF ).invoke();
                }
            }
        }
    }
}
