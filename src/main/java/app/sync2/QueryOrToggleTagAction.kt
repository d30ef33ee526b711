/*
 * Does one of two unrelated jobs chosen by kind, giving its three generic fields a different
 * meaning in each. With kind 0 they are an SQL string, one bound text and a list of further bound
 * texts, and each result row becomes a SyncState. With any other kind it handles a click on a
 * feature tag row: it flips the tag's selection, mirrors that into the bottom sheet's tags and its
 * mode count, switches the sheet into or out of search mode for the "New Feature" tag, and redraws
 * the row.
 */
package app.sync2

import app.config2.NewFeaturesTag
import app.listing.FeatureListAdapter
import app.ui.callback.FeatureBottomSheet
import app.filter.ui.BackgroundTaskRunnable
import app.sync4.SyncState
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

class QueryOrToggleTagAction(val markerId: Any, val featureId: Any, val data: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        if (kind == 0) {
            val stmt = (p1 as SQLiteConnection).prepare(markerId as String)
            val result = mutableListOf<SyncState>()
            try {
                stmt.bindText(1, featureId as String)
                // Slot 1 holds featureId, so list entries bind from 2 upward in list order.
                var index = 2
                for (id in (data as List<String>)) {
                    stmt.bindText(index, id)
                    index++
                }

                // Each index is looked up once by the column name given; a result missing any of
                // these columns throws here, before any row is read.
                val entityTypeIdx = getColumnIndexOrThrow(stmt, "google_id")
                val fileSizeIdx = getColumnIndexOrThrow(stmt, "item_type")
                val bookHandleIdx = getColumnIndexOrThrow(stmt, "item_uuid")
                val statusIdx = getColumnIndexOrThrow(stmt, "status")
                val dirtyIdx = getColumnIndexOrThrow(stmt, "dirty")
                val localTimeIdx = getColumnIndexOrThrow(stmt, "local_edit_time")
                val remoteTimeIdx = getColumnIndexOrThrow(stmt, "remote_edit_time")
                val errorIdx = getColumnIndexOrThrow(stmt, "message")
                val displayIdx = getColumnIndexOrThrow(stmt, "display_name")
                val helpUrlIdx = getColumnIndexOrThrow(stmt, "page_count")
                val localDeletedIdx = getColumnIndexOrThrow(stmt, "locally_deleted")
                val flagIdx = getColumnIndexOrThrow(stmt, "cover_thumbnail_link")
                val actionIdx = getColumnIndexOrThrow(stmt, "updated_at")
                val panelIdx = getColumnIndexOrThrow(stmt, "rs_1")
                val flowIdx = getColumnIndexOrThrow(stmt, "rs_2")
                val eventIdx = getColumnIndexOrThrow(stmt, "rs_3")
                val sourceIdx = getColumnIndexOrThrow(stmt, "rs_4")
                val referIdx = getColumnIndexOrThrow(stmt, "rs_5")
                val adSetIdx = getColumnIndexOrThrow(stmt, "rl_1")
                val storeTimeIdx = getColumnIndexOrThrow(stmt, "rl_2")
                val joinTimeIdx = getColumnIndexOrThrow(stmt, "rl_3")
                val eventDateIdx = getColumnIndexOrThrow(stmt, "rl_4")
                val captureTimeIdx = getColumnIndexOrThrow(stmt, "rl_5")

                // Each row becomes one SyncState with arguments in the order the indexes were
                // looked up; dirty and locally_deleted become true for any non-zero value, so 2 is
                // true, and page_count is narrowed to Int.
                while (stmt.step()) {
                    result.add(SyncState(
                        stmt.getText(entityTypeIdx),
                        stmt.getText(fileSizeIdx),
                        stmt.getText(bookHandleIdx),
                        stmt.getText(statusIdx),
                        stmt.getLong(dirtyIdx).toInt() != 0,
                        stmt.getLong(localTimeIdx),
                        stmt.getLong(remoteTimeIdx),
                        stmt.getText(errorIdx),
                        stmt.getText(displayIdx),
                        stmt.getLong(helpUrlIdx).toInt(),
                        stmt.getLong(localDeletedIdx).toInt() != 0,
                        stmt.getText(flagIdx),
                        stmt.getLong(actionIdx),
                        stmt.getText(panelIdx),
                        stmt.getText(flowIdx),
                        stmt.getText(eventIdx),
                        stmt.getText(sourceIdx),
                        stmt.getText(referIdx),
                        stmt.getLong(adSetIdx),
                        stmt.getLong(storeTimeIdx),
                        stmt.getLong(joinTimeIdx),
                        stmt.getLong(eventDateIdx),
                        stmt.getLong(captureTimeIdx)
                    ))
                }
            } finally {
                // Closed in finally so the statement is released even when a lookup or row read
                // throws; the exception then propagates and no partial list is returned.
                stmt.close()
            }
            // An empty result set gives an empty list, not null.
            return result
        } else {
            with(p1 as View) {
                val holder = markerId as FeatureListAdapter.FeatureViewHolder
                // RecyclerView reports -1 when the holder has no current position, and the click
                // is then ignored with nothing changed.
                val pos = holder.adapterPosition
                if (pos == -1) {
                    return Unit
                }

                val item = featureId as NewFeaturesTag
                // The value before the flip drives everything below: false means this click
                // selects the tag.
                val wasSelected = item.isSelect
                item.isSelect = !wasSelected

                val adapter = data as FeatureListAdapter
                val listener = adapter.lis
                // Without a listener only the tag's own flag flips and the row redraws; the
                // sheet's tags, mode and views stay as they were.
                if (listener != null) {
                    // The listener's target must be a FeatureBottomSheet, otherwise this cast
                    // throws ClassCastException.
                    val source = listener.target as FeatureBottomSheet
                    val key = item.tagName
                    // Only the list is copied; its elements are the sheet's own tag objects, so
                    // setting isSelect on them changes the sheet's tags.
                    val features = source.features.toMutableList()
                    // Every tag with a matching name is updated and mode moves by one per match,
                    // so two tags sharing a name change mode by two.
                    for (elem in features) {
                        if (elem.tagName == key) {
                            if (!wasSelected) {
                                source.mode++
                                elem.isSelect = true
                            } else {
                                source.mode--
                                elem.isSelect = false
                            }
                        }
                    }

                    // Only the tag named exactly "New Feature" switches search mode, and
                    // isSearching follows its new selection state.
                    if (key == "New Feature") {
                        source.isSearching = !wasSelected
                        val ctx = source.activity
                        if (!wasSelected) {
                            source.hintView?.visibility = View.VISIBLE
                            // Focus and the soft keyboard are requested 120 ms later, after the
                            // view has been made visible; the callback reads hintView again and
                            // does nothing if it is null by then.
                            source.hintView?.postDelayed({
                                val hint = source.hintView ?: return@postDelayed
                                hint.requestFocus()
                                (ctx.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                                    ?.showSoftInput(hint, InputMethodManager.SHOW_IMPLICIT)
                            }, 120L)

                            // In search mode the edit text and icon are hidden and the footer is
                            // shown.
                            source.editText?.visibility = View.GONE
                            source.iconView?.visibility = View.GONE

                            source.footerView?.visibility = View.VISIBLE

                            // The list gets a start margin from a dimension resource and no end
                            // margin.
                            source.recyclerView?.let { rv ->
                                val params = rv.layoutParams as ConstraintLayout.LayoutParams
                                params.marginStart = source.context.resources.getDimensionPixelSize(2131165376)
                                params.marginEnd = 0
                                rv.layoutParams = params
                            }

                            if (source.linearLayoutManager == null) {
                                // Created once and reused; horizontal, not reversed.
                                source.linearLayoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
                            }
                            val layoutManager = source.linearLayoutManager
                            if (layoutManager != null) {
                                source.recyclerView?.layoutManager = layoutManager
                                source.adapter?.let { a ->
                                    val newList = mutableListOf<NewFeaturesTag>()

                                    // The last tag always leads the list, then the selected tags, then the rest
                                    val featureList = source.features
                                    // last() throws NoSuchElementException when the sheet has no
                                    // tags, so this path needs a non-empty features list.
                                    val lastTag = featureList.last()

                                    // Entering search always selects the last tag, adding one to
                                    // mode only if it was not already selected.
                                    if (!lastTag.isSelect) {
                                        source.mode++
                                        lastTag.isSelect = true
                                    }
                                    newList.add(lastTag)

                                    // idx is incremented before the check, so idx - 1 is the
                                    // current position and only the last tag, already added, is
                                    // skipped.
                                    var idx = 0
                                    for (tag in featureList) {
                                        idx++
                                        if (idx - 1 == featureList.lastIndex) continue
                                        if (tag.isSelect) newList.add(tag)
                                    }

                                    // Second pass adds the unselected tags; for tags A, B, C with
                                    // only B selected, C is forced on and the order becomes C, B,
                                    // A.
                                    var idx2 = 0
                                    for (tag in featureList) {
                                        idx2++
                                        if (idx2 - 1 == featureList.lastIndex) continue
                                        if (!tag.isSelect) newList.add(tag)
                                    }

                                    // The adapter receives a fresh ArrayList, so newList is not
                                    // shared with it.
                                    a.replaceItems(ArrayList(newList))
                                }
                            }
                        } else {
                            // Leaving search drops focus and hides the keyboard with the hint's
                            // window token; any failure is printed and otherwise ignored so the
                            // steps after it still run.
                            source.hintView?.clearFocus()
                            source.hintView?.let { hint ->
                                val token = hint.windowToken
                                try {
                                    val imm = ctx.getSystemService("input_method") as InputMethodManager
                                    imm.hideSoftInputFromWindow(token, 2)
                                } catch (t: Throwable) {
                                    t.printStackTrace()
                                }
                            }
                            // A BackgroundTaskRunnable built with the sheet and 2 is posted to run
                            // 100 ms later, and only when hintView is non-null.
                            source.hintView?.postDelayed(BackgroundTaskRunnable(source, 2), 100L)
                        }
                    }

                    // Runs after every toggle that reached the sheet, in both modes, once mode and
                    // the selections have been updated.
                    source.updateDoneButton()
                }

                // Redraws the clicked row at its saved position, whether or not a listener was
                // set.
                adapter.notifyItemChanged(pos)
            }
        }
        // The click path always returns Unit; only kind 0 returns data.
        return Unit
    }
}
