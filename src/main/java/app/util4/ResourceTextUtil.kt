/*
 * Turns filter values into translated labels, and marks a search match inside a text with a
 * background colour. Two getTypeLabel overloads cover two different FilterType2 types, one from
 * package filter and one from package filtertype, and both map null to an empty string.
 * highlightSearchTerm either highlights the match in the whole text or cuts a short excerpt around
 * it.
 */
package app.util4

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.BackgroundColorSpan
import pdf.scanner.scannerapp.free.pdfscanner.R
import filter.FilterType2

object ResourceTextUtil {
    
    fun getTypeLabel(type: FilterType2?, context: Context): String {
        // The when has no else branch, so it must name every value of the type. ThirdParty and
        // ThirdPartyWebs share a label. CompletedAlt reuses the completed label with 2 appended.
        return when (type) {
            FilterType2.AllApp -> context.getString(R.string.all_apps)
            FilterType2.ThirdParty -> context.getString(R.string.third_party)
            FilterType2.AllDownload -> context.getString(R.string.show_all)
            FilterType2.OngoingAndPaused -> context.getString(R.string.ongoing_tasks)
            FilterType2.Ongoing -> context.getString(R.string.ongoing)
            FilterType2.Paused -> context.getString(R.string.paused)
            FilterType2.Waiting -> context.getString(R.string.error_group_waiting)
            FilterType2.Completed -> context.getString(R.string.completed)
            FilterType2.CompletedAlt -> context.getString(R.string.completed) + "2"
            FilterType2.ThirdPartyWebs -> context.getString(R.string.third_party)
            FilterType2.Subscription -> context.getString(R.string.subscription)
            FilterType2.Bookmarked -> context.getString(R.string.bookmarks_header)
            FilterType2.Error -> context.getString(R.string.pulse_errors)
            FilterType2.Summary -> context.getString(R.string.summary)
            FilterType2.Other -> context.getString(R.string.other)
            null -> ""
        }
    }
    
    /** The label of a filter of the filter strip; a null type gives an empty string. */
    fun getTypeLabel(type: filtertype.FilterType2?, context: Context): String {
        // As in the other overload, a new filter value must be added here or the when no longer
        // compiles.
        return when (type) {
            filtertype.FilterType2.RAW -> context.getString(R.string.filter_original)
            filtertype.FilterType2.SUPER_AUTO -> context.getString(R.string.filter_auto)
            filtertype.FilterType2.SUPER_AI -> context.getString(R.string.filter_ai)
            filtertype.FilterType2.SUPER_DOCS -> context.getString(R.string.filter_docs)
            filtertype.FilterType2.REMOVE_SHADOW -> context.getString(R.string.filter_no_shadow)
            filtertype.FilterType2.SUPER_IMAGE -> context.getString(R.string.filter_image)
            filtertype.FilterType2.SUPER_IMAGE_2 -> context.getString(R.string.filter_image2)
            filtertype.FilterType2.CUSTOM2 -> context.getString(R.string.filter_enhance2)
            filtertype.FilterType2.CONTRAST -> context.getString(R.string.filter_enhance)
            filtertype.FilterType2.BLEND_ALPHA -> context.getString(R.string.filter_super)
            filtertype.FilterType2.CUSTOM_BW1 -> context.getString(R.string.filter_bw)
            filtertype.FilterType2.CUSTOM_BW2 -> context.getString(R.string.filter_bw2)
            filtertype.FilterType2.GRAYSCALE -> context.getString(R.string.filter_gray)
            filtertype.FilterType2.REVERSE_COLOR -> context.getString(R.string.filter_invert)
            null -> ""
        }
    }

    fun highlightSearchTerm(rawString: String, searchedTag: String, showFullText: Boolean): Spanned {
        // The search ignores case and uses only the first match. With no match, the text comes
        // back without any styling.
        val iStart = rawString.indexOf(searchedTag, 0, true)
        val query = searchedTag
        
        if (iStart < 0) {
            return SpannedString(rawString)
        }
        
        if (showFullText) {
            val spannable: Spannable = SpannableString(rawString)
            if (iStart >= 0) {
                spannable.setSpan(BackgroundColorSpan(Color.parseColor("#83107DFF")), iStart, iStart + query.length, 0)
            }
            return spannable
        } else {
            // shortened excerpt around the match, wrapped in ellipses
            val start = if (iStart > 4) iStart - 4 else 0
            // Up to four characters are kept on each side of the match. For Hello world example
            // and world, the match is at 6 and the excerpt runs from 2 to 15, giving llo world
            // exa. That becomes ...llo world exa..., where the highlight starts at 7.
            val end = if (query.length + iStart + 4 < rawString.length) query.length + iStart + 4 else rawString.length
            val sourceString = rawString.substring(start, end)
            // Ellipses are added on both sides, even when the excerpt already starts or ends where
            // the text does.
            val sinkString = "..." + sourceString + "..."
            // The match is searched for again because the leading ellipsis shifts every offset by
            // three.
            val excerptStart = sinkString.indexOf(searchedTag, 0, true)
            
            if (excerptStart < 0) {
                return SpannedString(rawString)
            }
            
            val excerpt: Spannable = SpannableString(sinkString)
            excerpt.setSpan(BackgroundColorSpan(Color.parseColor("#83107DFF")), excerptStart, excerptStart + searchedTag.length, 0)
            return excerpt
        }
    }
}
