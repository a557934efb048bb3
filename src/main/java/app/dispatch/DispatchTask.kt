/*
 * Runs one of many unrelated deferred jobs: an integer code picks the job and an untyped payload
 * carries its object, so one Runnable class can be posted to executors, handlers and queues. run()
 * casts the payload to the type that the code expects, and a code paired with the wrong payload
 * type fails at that cast with a ClassCastException. The largest branch compares the current
 * semantics nodes of a compose view with stored copies from the previous pass and sends
 * accessibility events for each difference, then stores the current nodes as the new baseline.
 * Other branches fold queued text-input commands into keyboard calls, reset a bandwidth meter
 * after a network change, release subscriptions, count down a latch, and forward to static entry
 * points.
 */
package app.dispatch

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioManager
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.MotionEvent
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager
import app.util.AudioCallbackHolder
import app.util.AudioHandler
import app.util.AudioPlayer
import collection.IntSet
import collection.IntSetIterator
import com.dormevan.app.dance.App
import com.dormevan.app.dance.channel.ChannelServiceLocator
import com.dormevan.app.dance.channel.LicenseAuthSnapshot
import com.dormevan.app.dance.ui.player.PlayerActivity
import common.Flusher
import common.SemanticsUtils
import common.WeakRefTask
import control.CountryUtils
import control.ScrollingController
import events.Consumer
import events.Subscription
import frame.FrameScheduler
import frame.ReferenceCounter
import frame.VsyncCallback
import host.FrameCallback
import host.ViewHolder
import host.ViewReference
import host.WrapperHolder
import lambda.SemanticsRunnable
import media.compose.AndroidTextInputService
import media.compose.InputCommand
import media.compose.TextInputSession
import network.TelephonyLocaleRef
import owner.OwnerUtils
import platform.AccessibilityDelegate
import platform.AndroidComposeView
import platform.ScrollObservation
import platform.SemanticsNodeUtils
import platform.SemanticsWrapper
import playback.PlaybackHost
import playback.PlaybackState
import semantics.AccessibilityAction
import semantics.RoleInfo
import semantics.ScrollAxisRange
import semantics.SemanticsActions
import semantics.SemanticsNode
import semantics.SemanticsProperties
import session.SessionController
import state.ValueHolder
import strings.TextJoiner
import sync.CountdownLatch
import tasks.SyncTask
import tasks.TimerCallback
import text.AnnotatedText
import text.TextRange
import util.Helpers
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService

/**
 * Runs one of several deferred tasks, selected by [code], on [payload].
 */
class DispatchTask(@JvmField val code: Int, @JvmField val payload: Any?) : Runnable {
    override fun run() {
        // Each branch reads the payload only through its own cast, so the code alone decides how
        // the payload is interpreted. Codes with no branch of their own fall through to the final
        // else.
        when (code) {
            // The static helper receives the bridge as its argument; no other work happens here.
            0 -> AccessibilityBridge.performCheckTouchExplorationState(payload as AccessibilityBridge)
            1 -> {
                val view = payload as AndroidComposeView
                // The view is marked as no longer hovered before the stored event is replayed.
                view.isHovered = false
                // The view must still hold a last hover event here; a null value throws at the
                // non-null assertion.
                val lastEvent = view.lastHoverEvent!!
                // If the stored event is no longer a hover exit, this throws IllegalStateException
                // with the message below and nothing is sent.
                check(lastEvent.actionMasked == MotionEvent.ACTION_HOVER_EXIT) {
                    "The ACTION_HOVER_EXIT event was not cleared."
                }
                // The stored hover-exit event itself is dispatched, not a copy built here.
                view.sendMotionEvent(lastEvent)
            }
            2 -> {
                val delegate = payload as AccessibilityDelegate
                // Measure and layout run first, so the semantics tree read below matches the
                // current layout.
                OwnerUtils.measureAndLayout(delegate.view)
                val view = delegate.view
                // Both property-change and content-capture events compare the live root with
                // previousSemanticsRoot. That root is replaced at the end of this branch, so these
                // calls must come before it.
                if (delegate.canUseSemanticsSnapshotObserver()) {
                    delegate.sendSemanticsPropertyChangeEvents(
                        view.semanticsOwner.unmergedRootNode,
                        delegate.previousSemanticsRoot
                    )
                }
                if (delegate.contentCaptureSession != null) {
                    delegate.sendContentCaptureChangeEvents(
                        view.semanticsOwner.unmergedRootNode,
                        delegate.previousSemanticsRoot
                    )
                }
                val currentNodes = delegate.currentNodes
                val scrollObservations = delegate.scrollObservationScopes
                // The old observations are copied before the live list is cleared. Existing
                // observation objects can then be found by id and reused, while the live list is
                // rebuilt with one entry for each node that still has a scroll range.
                val oldScrollObservations = ArrayList(scrollObservations)
                scrollObservations.clear()
                val previousNodes = delegate.previousSemanticsNodes
                // currentNodes is walked by its own keys, and previousNodes holds the wrappers
                // saved by the last pass. A node with no saved copy only reports its text; every
                // other node goes through the per-property diff.
                for (id in currentNodes.keys) {
                    val previousNode = previousNodes[id]
                    // The key comes from the same map, so this fails only when an entry holds no
                    // semantics node; error() throws IllegalStateException.
                    val newNode = currentNodes[id]?.semanticsNode
                        ?: error("no value for specified key")
                    val nodeId = newNode.id
                    val newConfig = newNode.unmergedConfig
                    if (previousNode == null) {
                        // Every key is scanned, but only Text sends an event, and it carries the
                        // first element of the text list. When that list is missing or empty the
                        // value is null and toString() yields the string "null".
                        for ((key, _) in newConfig) {
                            if (key == SemanticsProperties.Text) {
                                val text = (newConfig.props[SemanticsProperties.Text] as List<*>?)
                                    ?.firstOrNull() as AnnotatedText?
                                delegate.sendEventForVirtualViewId(nodeId, text.toString())
                            }
                        }
                        // New nodes skip the diff and the removed-property check, so they never
                        // trigger the generic content-change event.
                        continue
                    }

                    // propertyChanged collects changes that have no event of their own; it leads
                    // to one generic content-change event after the key loop.
                    var propertyChanged = false
                    val oldConfig = previousNode.config
                    for (entry in newConfig) {
                        val key = entry.key
                        // A scroll range seen for the first time is always reported.
                        var isNewScrollScope = false
                        if (key == SemanticsProperties.HorizontalScrollAxisRange ||
                            key == SemanticsProperties.VerticalScrollAxisRange
                        ) {
                            val existingScope =
                                SemanticsNodeUtils.findTraversingNodeById(id, oldScrollObservations)
                            isNewScrollScope = existingScope == null
                            // The found observation is reused; otherwise a new one is built with
                            // this id and the live list. Either way it goes into the live list,
                            // and the scroll branch below looks it up there.
                            scrollObservations.add(existingScope ?: ScrollObservation(id, scrollObservations))
                        }
                        // A key missing from the old config reads as null, so a newly added
                        // non-null value counts as changed. A scroll range with a new observation
                        // is handled even when its value is equal to the old one.
                        if (!isNewScrollScope && entry.value == SemanticsUtils.getOrNull(oldConfig, key)) continue

                        // Only the first element of each text list is compared, so a change
                        // limited to later elements sends nothing from this branch.
                        if (key == SemanticsProperties.Text) {
                            val oldTextContent = (SemanticsUtils.getOrNull(oldConfig, SemanticsProperties.Text) as List<*>?)
                                ?.firstOrNull() as AnnotatedText?
                            val newTextContent = (newConfig.props[SemanticsProperties.Text] as List<*>?)
                                ?.firstOrNull() as AnnotatedText?
                            if (oldTextContent != newTextContent) {
                                delegate.sendEventForVirtualViewId(nodeId, newTextContent.toString())
                            }
                        } else if (key == SemanticsProperties.PaneTitle) {
                            // A pane-title change is reported only if the old config already had a
                            // title; a node that gains a title is announced as appeared in the
                            // pane pass below.
                            val paneTitle = entry.value as String
                            if (oldConfig.props.containsKey(SemanticsProperties.PaneTitle)) {
                                delegate.sendPaneChangeEvents(
                                    paneTitle,
                                    id,
                                    AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_TITLE
                                )
                            }
                        } else if (key == SemanticsProperties.StateDescription ||
                            key == SemanticsProperties.ToggleableState
                        ) {
                            // Two events go out for the same node: a state-description change,
                            // then an undefined content change.
                            delegate.sendEventForVirtualView(
                                delegate.toVirtualViewId(id),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION
                            )
                            delegate.sendEventForVirtualView(
                                delegate.toVirtualViewId(id),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                AccessibilityEvent.CONTENT_CHANGE_TYPE_UNDEFINED
                            )
                        } else if (key == SemanticsProperties.ProgressBarRangeInfo) {
                            // Progress range changes send the same pair of events as state
                            // description and toggleable state.
                            delegate.sendEventForVirtualView(
                                delegate.toVirtualViewId(id),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION
                            )
                            delegate.sendEventForVirtualView(
                                delegate.toVirtualViewId(id),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                AccessibilityEvent.CONTENT_CHANGE_TYPE_UNDEFINED
                            )
                        } else if (key == SemanticsProperties.Selected) {
                            // When the role is missing or does not match value 4, a
                            // state-description event is sent and then an undefined change. When
                            // the role matches and the node is now selected, a TYPE_VIEW_SELECTED
                            // event is sent and the generic event is skipped. A matching role on a
                            // node that is not selected sends only the undefined change.
                            val role = SemanticsUtils.getOrNull(newNode.config, SemanticsProperties.Role) as RoleInfo?
                            val virtualViewId: Int
                            if (role == null || !RoleInfo.equalsValue(role.value, 4)) {
                                delegate.sendEventForVirtualView(
                                    delegate.toVirtualViewId(id),
                                    AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                    AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION
                                )
                                virtualViewId = delegate.toVirtualViewId(id)
                            } else {
                                if (SemanticsUtils.getOrNull(newNode.config, SemanticsProperties.Selected) == true) {
                                    val event = delegate.createEvent(
                                        delegate.toVirtualViewId(id),
                                        AccessibilityEvent.TYPE_VIEW_SELECTED
                                    )
                                    // A second node is built over the same modifier node, layout
                                    // node and config, and the description and text below are read
                                    // from its config rather than from newNode's.
                                    val mergedNode = SemanticsNode(
                                        newNode.modifierNode,
                                        true,
                                        newNode.layoutNode,
                                        newConfig
                                    )
                                    val contentDescription =
                                        SemanticsUtils.getOrNull(mergedNode.config, SemanticsProperties.ContentDescription)
                                            as List<*>?
                                    val contentDescriptionString =
                                        if (contentDescription != null) TextJoiner.join(contentDescription, ",") else null
                                    val text =
                                        SemanticsUtils.getOrNull(mergedNode.config, SemanticsProperties.Text) as List<*>?
                                    val textString =
                                        if (text != null) TextJoiner.join(text, ",") else null
                                    if (contentDescriptionString != null) {
                                        event.contentDescription = contentDescriptionString
                                    }
                                    if (textString != null) {
                                        event.text.add(textString)
                                    }
                                    delegate.sendEvent(event)
                                    // The selected event replaces both the content-change event
                                    // and the generic change event for this key.
                                    continue
                                }
                                virtualViewId = delegate.toVirtualViewId(id)
                            }
                            delegate.sendEventForVirtualView(
                                virtualViewId,
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                AccessibilityEvent.CONTENT_CHANGE_TYPE_UNDEFINED
                            )
                        } else if (key == SemanticsProperties.ContentDescription) {
                            // The new description list is passed with the event; the old one is
                            // not used.
                            delegate.sendEventForVirtualView(
                                delegate.toVirtualViewId(id),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                AccessibilityEvent.CONTENT_CHANGE_TYPE_CONTENT_DESCRIPTION,
                                entry.value as List<String>
                            )
                        } else if (key == SemanticsProperties.EditableText) {
                            // Only nodes that expose a SetText action get text-change events.
                            // Other nodes fall through to a plain text content change.
                            if (newConfig.props.containsKey(SemanticsActions.SetText)) {
                                val oldText: CharSequence =
                                    oldConfig.props[SemanticsProperties.EditableText] as AnnotatedText? ?: ""
                                val newText: CharSequence =
                                    newConfig.props[SemanticsProperties.EditableText] as AnnotatedText? ?: ""
                                val trimmedText = AccessibilityDelegate.trimToSize(newText)
                                val oldLength = oldText.length
                                val newLength = newText.length
                                // The change is found by cutting the common prefix and suffix. For
                                // old "cat" and new "cart", commonLength is 3, the prefix is 2
                                // ("ca") and the suffix is 1 ("t"), so removedCount is 3-1-2 = 0
                                // and addedCount is 4-1-2 = 1, starting at index 2.
                                val commonLength = if (oldLength > newLength) newLength else oldLength
                                var prefixLength = 0
                                while (prefixLength < commonLength &&
                                    oldText[prefixLength] == newText[prefixLength]
                                ) {
                                    prefixLength++
                                }
                                var suffixLength = 0
                                // The suffix is capped at commonLength minus the prefix, so prefix
                                // and suffix never overlap in the shorter text and both counts
                                // stay non-negative.
                                while (suffixLength < commonLength - prefixLength &&
                                    oldText[oldLength - 1 - suffixLength] == newText[newLength - 1 - suffixLength]
                                ) {
                                    suffixLength++
                                }
                                val removedCount = oldLength - suffixLength - prefixLength
                                val addedCount = newLength - suffixLength - prefixLength
                                val oldNode = previousNode.semanticsNode
                                // A password switch is detected only when the old node had SetText
                                // in its unmerged config; presence of Password is compared on the
                                // merged configs of the old and new node.
                                val becamePassword =
                                    oldNode.unmergedConfig.props.containsKey(SemanticsActions.SetText) &&
                                        !oldNode.config.props.containsKey(SemanticsProperties.Password) &&
                                        newNode.config.props.containsKey(SemanticsProperties.Password)
                                val stoppedBeingPassword =
                                    oldNode.unmergedConfig.props.containsKey(SemanticsActions.SetText) &&
                                        oldNode.config.props.containsKey(SemanticsProperties.Password) &&
                                        !newNode.config.props.containsKey(SemanticsProperties.Password)

                                val accessibilityEvent: AccessibilityEvent
                                if (!becamePassword && !stoppedBeingPassword) {
                                    accessibilityEvent = delegate.createEvent(
                                        delegate.toVirtualViewId(id),
                                        AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED
                                    )
                                    accessibilityEvent.fromIndex = prefixLength
                                    accessibilityEvent.removedCount = removedCount
                                    accessibilityEvent.addedCount = addedCount
                                    accessibilityEvent.beforeText = oldText
                                    // The event carries the trimmed new text, while beforeText
                                    // keeps the full old text.
                                    accessibilityEvent.text.add(trimmedText)
                                } else {
                                    // When the node switches between password and plain text,
                                    // the whole new text is reported.
                                    accessibilityEvent = delegate.createTextSelectionChangedEvent(
                                        delegate.toVirtualViewId(id),
                                        0,
                                        0,
                                        newLength,
                                        trimmedText
                                    )
                                }
                                // The class name is set on both the text-changed and the
                                // selection-changed event before sending.
                                accessibilityEvent.className = "android.widget.EditText"
                                delegate.sendEvent(accessibilityEvent)

                                // After a password switch the same event object is sent a second
                                // time with the selection range. The packed value holds the start
                                // in the high 32 bits and the end in the low 32, so a packed value
                                // of (5 shl 32) or 8 gives from 5 and to 8.
                                if (becamePassword || stoppedBeingPassword) {
                                    val selection =
                                        (newConfig.getValue(SemanticsProperties.TextSelectionRange) as TextRange).packedValue
                                    accessibilityEvent.fromIndex = (selection shr 32).toInt()
                                    accessibilityEvent.toIndex = (selection and 0xffffffffL).toInt()
                                    delegate.sendEvent(accessibilityEvent)
                                }
                                // Editable nodes with SetText skip the generic change flag,
                                // because the text event already describes the change.
                                continue
                            }
                            delegate.sendEventForVirtualView(
                                delegate.toVirtualViewId(id),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT
                            )
                        } else if (key == SemanticsProperties.TextSelectionRange) {
                            // The selection event uses the length of the untrimmed editable text,
                            // or of "" when it is missing, together with the trimmed text.
                            val text =
                                (newConfig.props[SemanticsProperties.EditableText] as AnnotatedText?)?.text ?: ""
                            val selection =
                                newConfig.getValue(SemanticsProperties.TextSelectionRange) as TextRange
                            val virtualViewId = delegate.toVirtualViewId(id)
                            val packedSelection = selection.packedValue
                            delegate.sendEvent(
                                delegate.createTextSelectionChangedEvent(
                                    virtualViewId,
                                    (packedSelection shr 32).toInt(),
                                    (packedSelection and 0xffffffffL).toInt(),
                                    text.length,
                                    AccessibilityDelegate.trimToSize(text)
                                )
                            )
                            // The pending traversal event for this node is sent only after the
                            // selection event.
                            delegate.sendPendingTextTraversedEvent(nodeId)
                        } else if (key == SemanticsProperties.HorizontalScrollAxisRange ||
                            key == SemanticsProperties.VerticalScrollAxisRange
                        ) {
                            // The observation was added to the live list earlier in this same key
                            // iteration, so the lookup finds it and the non-null assertion holds.
                            delegate.notifySubtreeChanged(newNode.layoutNode)
                            val scrollScope = SemanticsNodeUtils.findTraversingNodeById(id, scrollObservations)!!
                            scrollScope.horizontalRange =
                                newConfig.props[SemanticsProperties.HorizontalScrollAxisRange] as ScrollAxisRange?
                            scrollScope.verticalRange =
                                newConfig.props[SemanticsProperties.VerticalScrollAxisRange] as ScrollAxisRange?
                            if (scrollScope.allScopes.contains(scrollScope)) {
                                delegate.view.snapshotObserver.observeReads(
                                    scrollScope,
                                    delegate.scrollEventScheduler,
                                    SemanticsRunnable(scrollScope, 17, delegate)
                                )
                            }
                        } else if (key == SemanticsProperties.Focused) {
                            // A node that gains focus first gets TYPE_VIEW_FOCUSED; losing or
                            // gaining focus both then send an undefined content change.
                            if (entry.value as Boolean) {
                                delegate.sendEvent(
                                    delegate.createEvent(
                                        delegate.toVirtualViewId(nodeId),
                                        AccessibilityEvent.TYPE_VIEW_FOCUSED
                                    )
                                )
                            }
                            delegate.sendEventForVirtualView(
                                delegate.toVirtualViewId(nodeId),
                                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                                AccessibilityEvent.CONTENT_CHANGE_TYPE_UNDEFINED
                            )
                        } else if (key == SemanticsActions.CustomActions) {
                            val newActions = newConfig.getValue(SemanticsActions.CustomActions) as List<*>
                            val oldActions =
                                SemanticsUtils.getOrNull(oldConfig, SemanticsActions.CustomActions) as List<*>?
                            if (oldActions != null) {
                                val newLabels = LinkedHashSet<Any?>()
                                // Any element in either list ends here with an exception.
                                if (newActions.size > 0) {
                                    Helpers.unreachable(newActions[0])
                                    throw NullPointerException()
                                }
                                val oldLabels = LinkedHashSet<Any?>()
                                if (oldActions.size > 0) {
                                    Helpers.unreachable(oldActions[0])
                                    throw NullPointerException()
                                }
                                propertyChanged =
                                    !(newLabels.containsAll(oldLabels) && oldLabels.containsAll(newLabels))
                                continue
                            }
                            // Without an old action list, the node counts as changed only when the
                            // new list is non-empty.
                            if (newActions.isNotEmpty()) {
                                propertyChanged = true
                            }
                        } else {
                            val newValue = entry.value
                            // An accessibility action counts as unchanged when it is the same
                            // object, or when both have the same label and both or neither have an
                            // action. For example, two actions labelled "Open" that each hold a
                            // different lambda are still equal here.
                            if (newValue is AccessibilityAction<*>) {
                                val oldValue = SemanticsUtils.getOrNull(oldConfig, key)
                                if (newValue === oldValue) {
                                    continue
                                }
                                if (oldValue is AccessibilityAction<*> && newValue.label == oldValue.label) {
                                    if ((newValue.action != null || oldValue.action == null) &&
                                        (newValue.action == null || oldValue.action != null)
                                    ) {
                                        continue
                                    }
                                }
                            }
                            // Any other differing value sets the flag without sending an event of
                            // its own.
                            propertyChanged = true
                        }
                    }

                    // Check if there's any property removed from the node.
                    if (!propertyChanged) {
                        // The removal check runs only when nothing changed yet: a key of the old
                        // config that is missing from the new merged config also counts as a
                        // change.
                        propertyChanged = oldConfig.any { (oldKey, _) ->
                            !newNode.config.props.containsKey(oldKey)
                        }
                    }

                    // If anything of the node has changed then we send a content change event.
                    if (propertyChanged) {
                        delegate.sendEventForVirtualView(
                            delegate.toVirtualViewId(id),
                            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                            AccessibilityEvent.CONTENT_CHANGE_TYPE_UNDEFINED
                        )
                    }
                }

                // Panes that lost their title are reported as disappeared.
                val removedPanes = IntSet(0)
                // paneDisplayed holds the ids announced as appeared. Ids to drop are gathered in
                // removedPanes and removed after the loop, so the set is not changed while its
                // iterator walks it.
                val displayedPanes = delegate.paneDisplayed
                val paneIterator = IntSetIterator(displayedPanes)
                while (paneIterator.hasNext()) {
                    val paneId = (paneIterator.next() as Number).toInt()
                    val node = delegate.currentNodes[paneId]?.semanticsNode
                    // A pane stays displayed while its current node still has a title in the
                    // merged config; a vanished node or a lost title both count as disappeared.
                    if (node != null && node.config.props.containsKey(SemanticsProperties.PaneTitle)) {
                        continue
                    }
                    removedPanes.add(paneId)
                    val previousNode = previousNodes[paneId]
                    // The title comes from the previous copy, and it is null when no copy was
                    // saved.
                    val paneTitle = previousNode?.config?.props?.get(SemanticsProperties.PaneTitle) as String?
                    delegate.sendPaneChangeEvents(
                        paneTitle,
                        paneId,
                        AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED
                    )
                }
                // Removal happens only after the iterator is done.
                for (i in 0 until removedPanes.size) {
                    displayedPanes.remove(removedPanes.values[i])
                }

                // Replace the copies of the old nodes with the current ones.
                previousNodes.clear()
                for (entry in delegate.currentNodes.entries) {
                    val config = entry.value.semanticsNode.config
                    // A titled node is announced as appeared only when displayedPanes.add returns
                    // true. Presence is checked in the merged config, while the title sent is read
                    // from the unmerged config.
                    if (config.props.containsKey(SemanticsProperties.PaneTitle) &&
                        displayedPanes.add(entry.key)
                    ) {
                        delegate.sendPaneChangeEvents(
                            entry.value.semanticsNode.unmergedConfig.getValue(SemanticsProperties.PaneTitle) as String,
                            entry.key,
                            AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED
                        )
                    }
                    // Each current node is wrapped together with the currentNodes map, and the
                    // next pass compares against these wrappers.
                    previousNodes[entry.key] = SemanticsWrapper(entry.value.semanticsNode, delegate.currentNodes)
                }
                // The root baseline is replaced here, after the property and content-capture
                // events above have used the old one.
                delegate.previousSemanticsRoot =
                    SemanticsWrapper(view.semanticsOwner.unmergedRootNode, delegate.currentNodes)
                // The flag is cleared only after the baseline is fully replaced.
                delegate.checkingForSemanticsChanges = false
            }
            3 -> {
                val pendingTextInput = payload as TextInputSession
                // The stored runnable reference is cleared before the queue is read.
                pendingTextInput.pendingCommandRunnable = null
                // The queue is folded into two flags, where null means no command of that kind
                // arrived, and later commands override earlier ones. For example, start then hide
                // gives startInput true and showKeyboard false; stop then show leaves showKeyboard
                // false, because show is ignored once input is stopped.
                var startInput: Boolean? = null
                var showKeyboard: Boolean? = null
                val commandQueue = pendingTextInput.commandQueue
                val queueSize = commandQueue.size
                if (queueSize > 0) {
                    val queue = commandQueue.content
                    var i = 0
                    // A do-while is safe here because queueSize was checked to be positive; only
                    // the first queueSize slots of the backing array are read.
                    do {
                        val command = queue[i] as InputCommand
                        // Ordinals: 0 starts input, 1 stops it, 2 and 3 change keyboard visibility.
                        when (command.ordinal) {
                            0 -> {
                                startInput = true
                                showKeyboard = true
                            }
                            1 -> {
                                startInput = false
                                showKeyboard = false
                            }
                            2, 3 -> {
                                if (startInput != false) {
                                    // showKeyboard becomes true only for ShowKeyboard; the other
                                    // visibility command sets it to false.
                                    showKeyboard = command == InputCommand.ShowKeyboard
                                }
                            }
                        }
                    } while (++i < queueSize)
                }
                // The queue is cleared after folding, so each command takes effect once.
                commandQueue.clear()

                // The order differs by direction: on start, input restarts before the keyboard is
                // shown; on stop, the keyboard is hidden first and input restarts afterwards.
                if (startInput == true) {
                    val textInputService = pendingTextInput.platformTextInputService as AndroidTextInputService
                    (textInputService.inputMethodManager.value as InputMethodManager)
                        .restartInput(textInputService.view)
                }

                val keyboardVisible = showKeyboard
                if (keyboardVisible != null) {
                    val textInputService = pendingTextInput.platformTextInputService
                    if (keyboardVisible) {
                        (textInputService as AndroidTextInputService).softwareKeyboardController.show()
                    } else {
                        (textInputService as AndroidTextInputService).softwareKeyboardController.hide()
                    }
                }

                if (startInput == false) {
                    val textInputService = pendingTextInput.platformTextInputService as AndroidTextInputService
                    (textInputService.inputMethodManager.value as InputMethodManager)
                        .restartInput(textInputService.view)
                }
            }
            4 -> {
                val self = payload as ScrollingController
                // The state change is made only while the controller's config is enabled;
                // otherwise nothing happens.
                if (self.config.enabled) {
                    self.host.controller.setState(3, false)
                }
            }
            5 -> {
                val task = payload as WeakRefTask
                // The listener is held weakly; once it has been collected the task does nothing.
                val listener = task.listenerRef.get() as TelephonyLocaleRef?
                if (listener != null) {
                    val networkType = task.networkTypeObserver.getNetworkType()
                    val meter = listener.meter
                    // All meter fields below are read and written under the meter's own monitor.
                    synchronized(meter) {
                        val previousNetworkType = meter.networkType
                        // The update runs only when the stored type is 0 or the reset flag is set,
                        // and only when the type differs or no country code exists yet. For
                        // example, stored 2 with the flag off is skipped even if the new type is
                        // 3.
                        if ((previousNetworkType == 0 || meter.resetOnNetworkTypeChange) &&
                            (previousNetworkType != networkType || meter.countryCode == null)
                        ) {
                            meter.networkType = networkType
                            // For types 0, 1 and 8 the new type is stored, but the country code
                            // and estimates are left as they were.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (meter.countryCode == null) {
                                    val context = meter.context
                                    val telephonyManager =
                                        context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                                    var countryIso: String? = telephonyManager?.networkCountryIso
                                    // The network country from TelephonyManager is used when it is
                                    // non-empty; otherwise, and when no context or service is
                                    // available, the default locale's country is used before
                                    // normalizing.
                                    if (TextUtils.isEmpty(countryIso)) {
                                        countryIso = Locale.getDefault().country
                                    }
                                    meter.countryCode = CountryUtils.normalizeCountryCode(countryIso)
                                }
                                // The estimate restarts from the initial value for the new type.
                                // The reported elapsed time is now minus the sample start while
                                // streams are active, else 0; for example, a start of 10000 and
                                // now of 12500 with one stream gives 2500.
                                meter.bitrateEstimate = meter.getInitialBitrateEstimate(networkType)
                                val now = SystemClock.elapsedRealtime()
                                meter.maybeNotifyBandwidthSample(
                                    if (meter.streamCount > 0) (now - meter.sampleStartTimeMs).toInt() else 0,
                                    meter.sampleBytesTransferred,
                                    meter.bitrateEstimate
                                )
                                // Counters are zeroed and the sliding percentile is emptied, so
                                // later estimates rest only on samples taken after the network
                                // change.
                                meter.sampleStartTimeMs = now
                                meter.sampleBytesTransferred = 0L
                                meter.totalElapsedTimeMs = 0L
                                meter.totalBytesTransferred = 0L
                                val percentile = meter.slidingPercentile
                                percentile.samples.clear()
                                percentile.currentSortOrder = -1
                                percentile.nextSampleIndex = 0
                                percentile.totalWeight = 0
                            }
                        }
                    }
                }
            }
            6 -> {
                val holder = payload as WrapperHolder
                (holder.owner as ViewHolder).executor.execute(DispatchTask(8, holder))
            }
            7 -> {
                val reference = payload as ViewReference
                // A frame callback built from the reference is queued on the reference's own
                // queue.
                val callback = FrameCallback(reference, 5)
                reference.queue.enqueue(callback, true)
            }
            8 -> {
                ((payload as WrapperHolder).owner as ViewHolder).callback
            }
            9 -> {
                val holder = payload as AudioCallbackHolder
                val audioManager = holder.audioManager as AudioManager?
                if (audioManager != null) {
                    val callback = holder.callback as AudioDeviceCallback
                    audioManager.unregisterAudioDeviceCallback(callback)
                }
            }
            10 -> {
                payload as AudioHandler
                throw NullPointerException()
            }
            11 -> {
                val player = payload as AudioPlayer
                val sessionId = CountryUtils.getAudioManager(player.context).generateAudioSessionId()
                // A result of AudioManager.ERROR (-1) is passed on as 0, and any other id is
                // passed on unchanged.
                player.sessionIdCallback.update(if (sessionId != -1) sessionId else 0)
            }
            12 -> {
                Helpers.unreachable((payload as ValueHolder).value)
                throw NullPointerException()
            }
            13 -> {
                val controller = payload as SessionController
                val session = controller.currentSession()
                // An event with a timer callback for the current session is sent, then the
                // controller's event queue is flushed.
                controller.sendEvent(session, 1028, TimerCallback(session, 2))
                controller.eventQueue.flush()
            }
            14 -> {
                val host = payload as PlaybackHost
                // Once elapsedSinceReset reaches 300000, the playback state is flagged for refresh
                // and the counter restarts at 0; at 299999 both are left as they are.
                if (host.elapsedSinceReset >= 300000L) {
                    (host.stateHolder.state as PlaybackState).needsRefresh = true
                    host.elapsedSinceReset = 0L
                }
            }
            15 -> {
                val subscription = payload as Subscription
                // The released flag makes a second run a no-op. The listener, when present, is
                // told before the subscription leaves its owner's list.
                if (!subscription.released) {
                    subscription.listener?.onReleased(subscription.key)
                    subscription.owner.subscriptions.remove(subscription)
                    subscription.released = true
                }
            }
            // The consumer is completed with a null value.
            16 -> (payload as Consumer).complete(null)
            17 -> {
                val latch = payload as CountdownLatch
                // The count is changed under the latch's lock, and a canceled latch is left
                // untouched.
                synchronized(latch.lock) {
                    if (!latch.isCanceled) {
                        val remaining = --latch.pendingCount
                        // Reaching exactly 0 calls onCountdownFinished while the lock is held.
                        // Going below 0 stores an IllegalStateException instead: with pendingCount
                        // 1, the first run finishes the latch and a second run records the error.
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                val error = IllegalStateException()
                                // Java monitors are reentrant, so taking the same lock again here
                                // does not block.
                                synchronized(latch.lock) {
                                    latch.error = error
                                }
                            } else {
                                latch.onCountdownFinished()
                            }
                        }
                    }
                }
            }
            // The scheduler's frame task is executed directly on the current thread.
            19 -> (payload as FrameScheduler).frameTask.execute()
            // The counter is lowered by one.
            20 -> (payload as ReferenceCounter).count--
            21 -> {
                val callback = payload as VsyncCallback
                // The callback posts itself to its own choreographer.
                callback.choreographer.postVsyncCallback(callback)
            }
            // The remaining codes forward the cast payload to a single static or instance entry
            // point.
            22 -> SyncTask.runTask(payload as SyncTask)
            23 -> (payload as Flusher).flush()
            24 -> App.runScheduledTask(payload as ScheduledExecutorService)
            25 -> App.onStartupTask(payload as App)
            26 -> ChannelServiceLocator.applySnapshot(payload as LicenseAuthSnapshot)
            else -> PlayerActivity.onScheduledUpdate(payload as PlayerActivity)
        }
    }
}
