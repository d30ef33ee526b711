package app.sync5

import app.sync.manifest.Folder
import app.util3.compareNullable
import com.google.android.gms.common.api.Scope

// Mode 0 orders folders by uuid; any other mode orders scopes by their URI.
internal class KeyComparator(
    private val mode: Int,
) : Comparator<Any> {
    /**
     * Both arguments must be of the mode's type, or the cast throws ClassCastException.
     */
    override fun compare(left: Any, right: Any): Int = when (mode) {
        0 -> compareNullable((left as Folder).uuid, (right as Folder).uuid)
        else -> (left as Scope).scopeUri.compareTo(
            (right as Scope).scopeUri
        )
    }
}
