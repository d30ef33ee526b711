/*
 * Runs one of several deferred UI jobs chosen by kind, and casts target to the class that job
 * expects; a target of the wrong class throws ClassCastException. Kinds 0 to 2 reschedule a camera
 * helper's pending action, show the soft keyboard in the note editor, and align a tip bubble's
 * arrows, and every other kind refreshes a list screen's scroll state. Kind 3 is the largest job.
 * It updates the owner view's layout and compares each current semantics node's config with the
 * snapshot kept in previousNodes. It sends accessibility events for the properties that differ and
 * updates the pane and scroll-scope bookkeeping. Finally it overwrites both snapshots and clears
 * isCheckScheduled.
 */
package camera

import accessibility.AccessibilityDelegate
import accessibility.AccessibilityUtils
import accessibility.ScrollChangeCallback
import accessibility.ScrollScope
import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager
import helpers.IterableHelper
import pages.ListScreen
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.AiDocumentNoteActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterTipBubbleView
import scheduling.Scheduler
import semantics.AccessAction
import semantics.ActionKeys
import semantics.Properties
import semantics.PropertyMaps
import semantics.TreeNode

/**
 * target is typed Any because each branch of run casts it to a different class; kind picks the
 * branch, and any value outside 0 to 3 falls to the list-screen branch.
 */
class AccessibilityRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Replace the pending action with a new one scheduled after 30
                val cameraView = target as CameraHelper
                // The old actionThread is read and passed into ScheduledAction before the field is
                // overwritten with the newly scheduled handle; reading it after the assignment
                // would yield the new handle instead.
                val currentThread = cameraView.actionThread
                cameraView.actionThread = Scheduler.schedule(
                    30,
                    ScheduledAction(currentThread, cameraView)
                )
            }
            1 -> {
                // show keyboard
                val activity = target as AiDocumentNoteActivity
                // Focus is requested before showSoftInput because the input method shows the
                // keyboard for the view that has focus.
                activity.getEditText().requestFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(activity.getEditText(), InputMethodManager.SHOW_IMPLICIT)
                // Setting the selection to the text length puts the cursor after the last
                // character; for example, a 12-character note gets cursor position 12.
                activity.getEditText().setSelection(activity.getEditText().text.toString().length)
            }
            2 -> {
                // align arrows
                (target as FilterTipBubbleView).alignArrows()
            }
            3 -> {
                // Compare the semantics tree with the previous snapshot and send the resulting events
                val accessibilityView = target as AccessibilityDelegate
                val ownerView = accessibilityView.view
                // The layout update runs first, so the semantics tree read below reflects it.
                ownerView.updateLayout(true)
                // previousRoot is the root snapshot that the end of the previous kind-3 run
                // stored, so the subtree comparison is against the last state that was checked.
                accessibilityView.sendSubtreeChanges(
                    ownerView.semanticsOwner.rootNode(),
                    accessibilityView.previousRoot
                )
                val newSemanticsNodes = accessibilityView.currentNodes()
                val subtreeChangedLayoutSemanticsNodesIds = accessibilityView.scrollScopes
                // The scroll scopes from the last run are copied before the live list is cleared.
                // The copy is searched for scopes to reuse, and the live list is refilled only for
                // nodes whose config still holds a scroll-range entry in this run.
                val previousSubtreeChangedLayoutSemanticsNodesIds = ArrayList(subtreeChangedLayoutSemanticsNodesIds)
                subtreeChangedLayoutSemanticsNodesIds.clear()
                val previousNodes = accessibilityView.previousNodes
                // Only keys in the current node map are visited, so a node removed since the last
                // run gets no per-node event here.
                for (key in newSemanticsNodes.keys) {
                    // a new node has no previous state to compare with
                    val removedNode = previousNodes[key] ?: continue
                    // The !! cannot fail, because key comes from the keys of this same map.
                    val newNode = newSemanticsNodes[key]?.node!!
                    val oldConfig = removedNode.config
                    val newConfig = newNode.unmergedConfig

                    // typeHasChanged records whether a generic content-change event with 0 is owed
                    // for this node once all its entries have been checked.
                    var typeHasChanged = false
                    for (entry in newConfig) {
                        var isNewScope = false
                        if (entry.key == Properties.horizontalScrollRange ||
                            entry.key == Properties.verticalScrollRange
                        ) {
                            // A scroll-range entry reuses the scope that findScrollScope finds for
                            // this key in last run's list. If none is found, a new ScrollScope is
                            // created and isNewScope forces the entry through the handling below
                            // even when its value equals the old one.
                            var scope = AccessibilityUtils.findScrollScope(
                                previousSubtreeChangedLayoutSemanticsNodesIds, key
                            )
                            if (scope == null) {
                                scope = ScrollScope(subtreeChangedLayoutSemanticsNodesIds, key)
                                isNewScope = true
                            }
                            subtreeChangedLayoutSemanticsNodesIds.add(scope)
                        }

                        // An entry is skipped when its value equals the old config's value by ==,
                        // unless it just created a scroll scope; a key missing from the old config
                        // compares against null.
                        if (!isNewScope && entry.value == PropertyMaps.getOrNull(oldConfig, entry.key)) {
                            continue
                        }

                        val propertyKey = entry.key
                        if (propertyKey == Properties.paneTitle) {
                            // A pane change is sent here only when the old config already had a
                            // pane title. A node that gains its first title is announced by the
                            // snapshot loop at the end instead.
                            val newPaneTitle = entry.value as String
                            if (oldConfig.contains(Properties.paneTitle)) {
                                accessibilityView.sendPaneChange(key, 8, newPaneTitle)
                            }
                        } else if (propertyKey == Properties.toggleableState ||
                            propertyKey == Properties.checkedState
                        ) {
                            // Toggle and checked changes send a content-change pair, first with 64
                            // and then with 0, the same pair that stateDescription sends below.
                            accessibilityView.sendEvent(
                                accessibilityView.viewId(key),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                64
                            )
                            accessibilityView.sendEvent(
                                accessibilityView.viewId(key),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                0
                            )
                        } else if (propertyKey == Properties.stateDescription) {
                            accessibilityView.sendEvent(
                                accessibilityView.viewId(key),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                64
                            )
                            accessibilityView.sendEvent(
                                accessibilityView.viewId(key),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                0
                            )
                        } else if (propertyKey == Properties.selected) {
                            // For a selected change, a node whose role value is 4 gets
                            // TYPE_VIEW_SELECTED when it is now selected, or a single content
                            // change with 0 when deselected. Every other role, including a missing
                            // role, gets the 64-then-0 pair.
                            val role = PropertyMaps.getOrNull(newNode.config(), Properties.role)
                            if (role != null && role.value == 4) {
                                if (PropertyMaps.getOrNull(newNode.config(), Properties.selected) == true) {
                                    val accessibilityEvent = accessibilityView.createEvent(
                                        accessibilityView.viewId(key),
                                        AccessibilityEvent.TYPE_VIEW_SELECTED
                                    )

                                    // Read the label and text from the merged node
                                    val mergedConfig = TreeNode(newNode.layoutNode, true)
                                    // contentDescription and text are each joined into one text by
                                    // IterableHelper.joinToText; a property absent from the merged
                                    // config leaves the matching event field unset.
                                    val labelText = PropertyMaps.getOrNull(
                                        mergedConfig.config(), Properties.contentDescription
                                    )?.let { IterableHelper.joinToText(it) }
                                    val stateDescriptionText = PropertyMaps.getOrNull(
                                        mergedConfig.config(), Properties.text
                                    )?.let { IterableHelper.joinToText(it) }

                                    if (labelText != null) {
                                        accessibilityEvent.contentDescription = labelText
                                    }
                                    if (stateDescriptionText != null) {
                                        accessibilityEvent.text.add(stateDescriptionText)
                                    }
                                    accessibilityView.dispatchEvent(accessibilityEvent)
                                } else {
                                    accessibilityView.sendEvent(
                                        accessibilityView.viewId(key),
                                        AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                        0
                                    )
                                }
                            } else {
                                accessibilityView.sendEvent(
                                    accessibilityView.viewId(key),
                                    AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                    64
                                )
                                accessibilityView.sendEvent(
                                    accessibilityView.viewId(key),
                                    AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                    0
                                )
                            }
                        } else if (propertyKey == Properties.contentDescription) {
                            // The new content description value is passed on as is, with an
                            // unchecked cast to List<String>.
                            accessibilityView.sendContentChange(
                                accessibilityView.viewId(key),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, 4,
                                entry.value as List<String>
                            )
                        } else if (propertyKey == Properties.editableText) {
                            // A text-changed event with a computed diff is sent only for nodes
                            // whose config holds setText; other nodes get a content change with 2.
                            // A missing editableText on either side counts as empty, so text that
                            // appears on a node is reported as fully added.
                            if (newConfig.contains(ActionKeys.setText)) {
                                val oldText: CharSequence =
                                    PropertyMaps.getOrNull(oldConfig, Properties.editableText) ?: ""
                                val newText: CharSequence =
                                    PropertyMaps.getOrNull(newConfig, Properties.editableText) ?: ""

                                // Pick identical characters from the head and tail of the text.
                                // Remaining characters are the changed part.
                                val oldTextLength = oldText.length
                                val newTextLength = newText.length
                                // Worked example with old "hello world" and new "hello there
                                // world". The head loop stops at index 6 ('w' against 't'), so
                                // headIndex is 6. The tail loop matches "world" for 5 characters
                                // and stops at its limit of 11 - 6 = 5. This gives removed
                                // 11-5-6=0 and added 17-5-6=6, which is "there ".
                                var headIndex = 0
                                val checkRange = oldTextLength.coerceAtMost(newTextLength)
                                while (headIndex < checkRange) {
                                    if (oldText[headIndex] != newText[headIndex]) {
                                        break
                                    }
                                    headIndex++
                                }

                                var tailIndex = 0
                                // The tail limit checkRange - headIndex keeps the head and tail
                                // from overlapping in the shorter text. For example, old "aa" and
                                // new "aaa" give headIndex 2 and a tail limit of 0, so removed is
                                // 0 and added is 1 rather than negative counts.
                                while (tailIndex < checkRange - headIndex) {
                                    if (oldText[oldTextLength - 1 - tailIndex] !=
                                        newText[newTextLength - 1 - tailIndex]
                                    ) {
                                        break
                                    }
                                    tailIndex++
                                }

                                val removedLength = oldTextLength - tailIndex - headIndex
                                val addedLength = newTextLength - tailIndex - headIndex

                                val event = accessibilityView.createEvent(
                                    accessibilityView.viewId(key),
                                    AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED
                                )
                                event.fromIndex = headIndex
                                event.removedCount = removedLength
                                event.addedCount = addedLength
                                // beforeText holds the full old text, while the text list gets the
                                // new text after trimToSize.
                                event.beforeText = oldText
                                event.text.add(
                                    AccessibilityDelegate.trimToSize(newText)
                                )
                                accessibilityView.dispatchEvent(event)
                            } else {
                                accessibilityView.sendEvent(
                                    accessibilityView.viewId(key),
                                    AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                    2
                                )
                            }
                        } else if (propertyKey == Properties.textSelectionRange) {
                            // A missing editableText yields "", so the item count sent is 0.
                            val newText = PropertyMaps.getOrNull(newConfig, Properties.editableText)?.text ?: ""
                            val selectionRange = newConfig.get(Properties.textSelectionRange)
                            val virtualViewId = accessibilityView.viewId(key)
                            // packedValue holds the selection start in its high 32 bits and the
                            // end in its low 32 bits. For example, 0x0000000300000007 unpacks to
                            // start 3 and end 7.
                            val packedRange = selectionRange.packedValue
                            accessibilityView.dispatchEvent(
                                accessibilityView.createSelectionEvent(
                                    virtualViewId,
                                    (packedRange shr 32).toInt(),
                                    (packedRange and 0xffffffffL).toInt(),
                                    newText.length,
                                    AccessibilityDelegate.trimToSize(newText) as String
                                )
                            )
                            // onSelectionChanged is called with the node id only after the
                            // selection event has been dispatched.
                            accessibilityView.onSelectionChanged(newNode.id)
                        } else if (propertyKey == Properties.horizontalScrollRange ||
                            propertyKey == Properties.verticalScrollRange
                        ) {
                            // The !! relies on the scope that this same entry's scroll-range
                            // handling above added to the live list for key. The scope then gets
                            // the current horizontal and vertical ranges, either of which may be
                            // null.
                            accessibilityView.markLayoutChanged(newNode.layoutId)
                            val textNodeInfo = AccessibilityUtils.findScrollScope(
                                subtreeChangedLayoutSemanticsNodesIds, key
                            )!!
                            textNodeInfo.horizontalRange =
                                PropertyMaps.getOrNull(newConfig, Properties.horizontalScrollRange)
                            textNodeInfo.verticalRange =
                                PropertyMaps.getOrNull(newConfig, Properties.verticalScrollRange)
                            // Read observation through the snapshot observer is registered with a
                            // ScrollChangeCallback only when the scope is present in its own
                            // allScopes list.
                            if (textNodeInfo.allScopes.contains(textNodeInfo)) {
                                val layoutNode = ownerView.snapshotObserver
                                val scrollChangeCallback = ScrollChangeCallback(
                                    textNodeInfo, accessibilityView
                                )
                                layoutNode.observeReads(
                                    textNodeInfo, accessibilityView.scrollObserver, scrollChangeCallback
                                )
                            }
                        } else if (propertyKey == Properties.focused) {
                            val checkedState = entry.value as Boolean
                            // A node that gains focus gets TYPE_VIEW_FOCUSED before the content
                            // change, while a node that loses focus gets only the content change.
                            // Both events use newNode.id rather than key.
                            if (checkedState) {
                                accessibilityView.dispatchEvent(
                                    accessibilityView.createEvent(
                                        accessibilityView.viewId(newNode.id),
                                        AccessibilityEvent.TYPE_VIEW_FOCUSED
                                    )
                                )
                            }
                            accessibilityView.sendEvent(
                                accessibilityView.viewId(newNode.id),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                0
                            )
                        } else if (propertyKey == ActionKeys.customActions) {
                            val newActions = newConfig.get(ActionKeys.customActions)
                            val oldActions = PropertyMaps.getOrNull(oldConfig, ActionKeys.customActions)
                            // Custom actions are compared only as sets of labels, so reordering or
                            // repeated labels do not count. For example, [Copy, Share] against
                            // [Share, Copy] sets false. With no old list, any non-empty new list
                            // counts as changed.
                            if (oldActions != null) {
                                val newLabels = LinkedHashSet<Any?>()
                                for (i in 0 until newActions.size) {
                                    newLabels.add(newActions[i].label)
                                }
                                val oldLabels = LinkedHashSet<Any?>()
                                for (i in 0 until oldActions.size) {
                                    oldLabels.add(oldActions[i].label)
                                }
                                typeHasChanged = !(newLabels.containsAll(oldLabels) &&
                                    oldLabels.containsAll(newLabels))
                            } else if (newActions.isNotEmpty()) {
                                typeHasChanged = true
                            }
                        } else if (entry.value is AccessAction) {
                            val actionNew = entry.value as AccessAction
                            val actionOld = PropertyMaps.getOrNull(oldConfig, entry.key)
                            // Two actions are the same when they are the identical object, or when
                            // their labels match and both have, or both lack, an action. For
                            // example, a matching label where the old action is null and the new
                            // one is not counts as changed.
                            val sameAction = if (actionNew === actionOld) {
                                true
                            } else if (actionOld is AccessAction && actionNew.label == actionOld.label) {
                                (actionNew.action != null || actionOld.action == null) &&
                                    (actionNew.action == null || actionOld.action != null)
                            } else {
                                false
                            }
                            typeHasChanged = !sameAction
                        } else {
                            // Any other changed property counts as a content change
                            typeHasChanged = true
                        }
                    }

                    if (!typeHasChanged) {
                        // If no entry flagged a change, any key in the old config that is missing
                        // from newNode.config() still triggers the content-change event.
                        typeHasChanged = oldConfig.any { !newNode.config().contains(it.key) }
                    }
                    if (typeHasChanged) {
                        accessibilityView.sendEvent(
                            accessibilityView.viewId(key),
                            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                            0
                        )
                    }
                }

                // Drop panes that are gone or no longer have a title.
                val paneIds = accessibilityView.paneIds
                // Removal goes through the iterator so that paneIds can shrink while it is being
                // traversed without a ConcurrentModificationException.
                val stateIdsIterator = paneIds.iterator()
                while (stateIdsIterator.hasNext()) {
                    val id = stateIdsIterator.next()
                    val currentNode = accessibilityView.currentNodes()[id]?.node
                    if (currentNode != null && currentNode.config().contains(Properties.paneTitle)) {
                        continue
                    }
                    stateIdsIterator.remove()

                    // The old title comes from the previous snapshot and is null when the node had
                    // no snapshot; sendPaneChange with 32 is sent in both cases.
                    val oldNode = previousNodes[id]?.config
                    val oldStateDescription =
                        if (oldNode != null) {
                            PropertyMaps.getOrNull(oldNode, Properties.paneTitle)
                        } else {
                            null
                        }
                    accessibilityView.sendPaneChange(id, 32, oldStateDescription)
                }

                // Store the current nodes as the snapshot for the next check.
                previousNodes.clear()
                // paneIds.add returns true only for an id not yet tracked, so a titled node is
                // announced with 16 once, on the first run that sees its title, and later runs
                // skip it.
                for (entry in accessibilityView.currentNodes().entries) {
                    if (entry.value.node.config().contains(Properties.paneTitle) &&
                        paneIds.add(entry.key)
                    ) {
                        accessibilityView.sendPaneChange(
                            entry.key,
                            16,
                            entry.value.node.unmergedConfig.get(Properties.paneTitle)
                        )
                    }
                    // Each snapshot is built from the node together with the current node map, and
                    // becomes the old state that the next run compares against.
                    previousNodes[entry.key] = AccessibilityDelegate.NodeSnapshot(
                        entry.value.node, accessibilityView.currentNodes()
                    )
                }
                // The root snapshot stored here is the one the next run passes to
                // sendSubtreeChanges.
                accessibilityView.previousRoot = AccessibilityDelegate.NodeSnapshot(
                    ownerView.semanticsOwner.rootNode(), accessibilityView.currentNodes()
                )
                // The flag is cleared only after both snapshots are stored.
                accessibilityView.isCheckScheduled = false
            }
            else -> {
                val listScreen = target as ListScreen
                // updateScrollState gets true only when listRCV is scrollable and the screen is
                // not locked.
                listScreen.updateScrollState(
                    listScreen.isScrollable(listScreen.listRCV) && !listScreen.isLocked
                )
            }
        }
    }
}
