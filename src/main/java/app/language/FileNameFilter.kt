package app.language

import android.text.InputFilter
import android.text.Spanned

class FileNameFilter : InputFilter
{
    override fun filter( source: CharSequence, sourceStart: Int, sourceEnd: Int,
                        dest: Spanned, destStart: Int, destEnd: Int ): CharSequence?
    {
        // reject forbidden file name characters
        if( source.isNotEmpty() )
        {
            if( source.subSequence( sourceStart, sourceEnd ).any { invalidFileNameChars.contains( it ) } )
            {
                // An empty string drops the inserted text.
                return "";
            }
        }

        // reject input once the resulting name exceeds 240 UTF-8 bytes
        val textNew: String = dest.substring( 0, destStart ) +
                source.subSequence( sourceStart, sourceEnd ).toString() +
                dest.substring( destEnd );
        // Measures the text as it would be after this edit.
        val bytes: ByteArray = textNew.toByteArray( Charsets.UTF_8 );
        if( bytes.size > 240 )
        {
            return "";
        }

        // Null accepts the source unchanged.
        return null;
    }

    companion object
    {
        // 0x7F is the DEL control character.
        val invalidFileNameChars: List< Char > = listOf(
            '\"', '*', '/', ':', '<', '>', '?', '\\', '|', 0x7F.toChar()
        );
    }
}
