/*
 * RecyclerView adapter that lists every OcrLanguage entry with a checkbox, in enum order. Check
 * state lives in items, one AdapterData per language, built once in init from selectedLanguages.
 * Rows read that state when bound, and LanguageClickListener flips it on click. selectedLanguages
 * keeps the starting choice for comparison, while getSelectedLanguages reads the current choice
 * from items.
 */
package app.ocr

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ocr2.OcrLanguage
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.SelectOCRLanActivity

class OcrLanguageAdapter(
    context: SelectOCRLanActivity,
    @JvmField val selectedLanguages: ArrayList<OcrLanguage>,
    val activity: SelectOCRLanActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Same size and order as OcrLanguage.entries, so a row position is also an index into the
     * entries.
     */
    public val items: ArrayList<AdapterData> = ArrayList()
    val inflater: LayoutInflater = LayoutInflater.from(context)

    class AdapterData(
        public var checked: Boolean,
        public var language: OcrLanguage
    ) {
        // Two entries are equal only when both the flag and the language match, so the same
        // language checked and unchecked compares unequal.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AdapterData) return false
            if (checked != other.checked) return false
            if (language != other.language) return false
            return true
        }

        override fun hashCode(): Int {
            var result = checked.hashCode()
            result = 31 * result + language.hashCode()
            return result
        }

        override fun toString(): String =
            "AdapterData(isChecked=$checked, ocrLanType=$language)"
    }

    init {
        val languages = OcrLanguage.entries
        // An empty choice defaults to EN. This changes the caller's list, and EN becomes the
        // baseline that LanguageClickListener compares against.
        if (selectedLanguages.isEmpty()) {
            selectedLanguages.add(OcrLanguage.EN)
        }
        for (index in languages.indices) {
            val language = languages[index]
            // contains uses equals, so a language repeated in selectedLanguages still yields one
            // checked row.
            items.add(AdapterData(selectedLanguages.contains(language), language))
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Builds a fresh list on each call, in enum order rather than click order, and returns it
     * empty when no row is checked.
     */
    fun getSelectedLanguages(): ArrayList<OcrLanguage> {
        val list = ArrayList<OcrLanguage>()
        for (data in items) {
            if (data.checked) {
                list.add(data.language)
            }
        }
        return list
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val languageHolder = holder as LanguageViewHolder
        languageHolder.title.text = items[position].language.displayName
        languageHolder.checkBox.isChecked = items[position].checked
        // A new listener is made on every bind so it captures this bind's position and holder.
        languageHolder.itemView.setOnClickListener(
            LanguageClickListener(
                this,
                position,
                languageHolder
            )
        )
    }

    /**
     * viewType is ignored, and every row uses the same layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view, because RecyclerView attaches it itself.
        val view =
            inflater.inflate(0x7f0d0156, parent, false)
        return LanguageViewHolder(view)
    }

    class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        public val title: AppCompatTextView = view.findViewById(0x7f0a068e)
        public val checkBox: AppCompatCheckBox = view.findViewById(0x7f0a00f5)
    }
}
