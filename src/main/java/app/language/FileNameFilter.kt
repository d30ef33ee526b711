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
            val char: Char = source.first();
            if( invalidFileNameChars.contains( char ) )
            {
                // An empty string drops the inserted text.
                return "";
            }
        }

        // reject input once the current name exceeds 240 UTF-8 bytes
        val textNew: String = dest.toString();
        // Measures the text before this edit, so a single insertion can push the name past 240
        // bytes.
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
