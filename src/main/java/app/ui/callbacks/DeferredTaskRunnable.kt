/*
 * Runs several deferred jobs through one Runnable, with kind choosing both the branch and the type
 * target is cast to. The largest branch splits a row of views between a primary row and an
 * overflow row by the width available. It first pulls every movable view back into the primary row
 * and measures. Then it pushes views from the front of the primary row into the overflow row until
 * the rest fits. Other branches flush and release a listener registry, send ON_PAUSE and ON_STOP
 * from the fields of a B_2, or schedule a delayed focus runnable for a rename dialog.
 */
package app.ui.callbacks

import analytics.EventCollector
import android.view.View
import android.view.ViewGroup
import app.language.DelayedFocusRunnable
import app.sync12.RenameAiDocumentDialog
import androidx.lifecycle.B_2
import androidx.lifecycle.k_2
import com.inmobi.media.Jj
import events.ListenerRegistry
import helpers.UnderscoreJoiner
import media.InsertFileCall
import settings.SettingsState
import java.util.concurrent.CopyOnWriteArraySet

class DeferredTaskRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val self = target as LegacyBaseline
                val primary: ViewGroup? = self.primaryRow
                if (primary != null) {
                    val overflow: ViewGroup? = self.overflowRow
                    if (overflow != null) {
                        val root = self.root
                        // This is the width inside the root's horizontal padding, and the primary
                        // row must fit within it.
                        val available = root.width - root.paddingLeft - root.paddingRight
                        // Move every overflow child except the last back to the front of the primary row
                        while (true) {
                            val ovCount = overflow.childCount
                            if (ovCount <= 1) {
                                break
                            }
                            // Taking the second-to-last child each time and inserting it at the
                            // primary row's front keeps the original order: overflow [A, B, C, X]
                            // gives primary [A, B, C, ...] and leaves X in place.
                            val lastIdx = overflow.childCount - 2
                            val child = overflow.getChildAt(lastIdx)
                            overflow.removeViewAt(lastIdx)
                            primary.addView(child, 0)
                        }
                        val moreBtn: View? = self.moreButton
                        if (moreBtn != null) {
                            moreBtn.visibility = View.GONE
                        }
                        // The primary row's last child is never counted or moved, because count
                        // stops one short of childCount; the more view's width is always included.
                        var needed = LegacyBaseline.measureWidth(self.moreView)
                        val count = primary.childCount - 1
                        var j = 0
                        while (j < count) {
                            val child = primary.getChildAt(j)
                            needed += LegacyBaseline.measureWidth(child)
                            j += 1
                        }
                        if (needed <= available) {
                            val indView: View? = self.indicatorView
                            if (indView != null) {
                                // When everything fits, a visible indicator is animated in, unless
                                // its show animation has already started; any hide animation is
                                // cancelled first.
                                if (indView.visibility == View.VISIBLE && !self.showAnimator.isStarted()) {
                                    self.hideAnimator.cancel()
                                    self.showAnimator.start()
                                }
                            }
                        } else {
                            if (moreBtn != null) {
                                moreBtn.visibility = View.VISIBLE
                                // Once the more button is shown, its width counts too. Views are
                                // then taken from the front until the total fits. For example,
                                // available 300, more view 50, three children of 100 and a button
                                // of 40 give 390; removing one child leaves 290, so only that
                                // child moves.
                                needed += LegacyBaseline.measureWidth(moreBtn)
                            }
                            val movers = ArrayList<View>()
                            var k = 0
                            while (k < count) {
                                val child = primary.getChildAt(k)
                                needed -= LegacyBaseline.measureWidth(child)
                                movers.add(child)
                                if (needed <= available) {
                                    break
                                }
                                k += 1
                            }
                            if (!movers.isEmpty()) {
                                primary.removeViews(0, movers.size)
                                var m = 0
                                while (m < movers.size) {
                                    val insertAt = overflow.childCount - 1
                                    // Each mover goes just before the overflow row's last child,
                                    // so the movers keep their order and that last child stays at
                                    // the end.
                                    overflow.addView(movers.get(m), insertAt)
                                    m += 1
                                }
                            }
                        }
                    }
                }
            }
            1 -> {
                val self = target as EventCollector
                val eventInfo = self.createEventInfo()
                self.sendEvent(eventInfo, 1028, UnderscoreJoiner(eventInfo))
                val listenerSet = self.listeners
                val pending = listenerSet.entries
                // Every entry is marked released. An entry with needsFinish reaches onFinished
                // once, with the flag cleared first. A CopyOnWriteArraySet is iterated over a
                // snapshot, so the set can change during the loop without error.
                for (share in pending as CopyOnWriteArraySet<ListenerRegistry.Entry>) {
                    share.released = true
                    if (share.needsFinish) {
                        share.needsFinish = false
                        val key = share.flagsBuilder.build()
                        listenerSet.handler.onFinished(share.listener, key)
                    }
                }
                pending.clear()
                listenerSet.released = true
            }
            2 -> {
                val self = target as B_2
                val cnt = self.b
                val owner = self.f
                // When b is 0, c is set and ON_PAUSE is sent to f. ON_STOP is sent, and d set,
                // only if a is also 0 and c is set; c may still be set from an earlier run.
                if (cnt == 0) {
                    self.c = true
                    owner.f(k_2.a_2.ON_PAUSE)
                }
                if (self.a == 0 && self.c) {
                    owner.f(k_2.a_2.ON_STOP)
                    self.d = true
                }
            }
            3 -> {
                val self = target as InsertFileCall
                // A released call never reaches its callback.
                if (!self.released) {
                    val cb = self.callback
                    cb.onReady(self)
                }
            }
            4 -> {
                val self = target as Jj
                Jj.a(self)
            }
            5 -> {
                val self = target as SettingsState
                self.update()
            }
            else -> {
                val self = target as RenameAiDocumentDialog
                val activity = self.activity
                // The focus runnable is posted 120 ms later, and only when the dialog still has an
                // activity and an edit text; a failure to post is printed, not rethrown.
                if (activity != null) {
                    val editText = self.nameEditText
                    if (editText != null) {
                        try {
                            editText.postDelayed(DelayedFocusRunnable(0, editText, activity), 120)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
