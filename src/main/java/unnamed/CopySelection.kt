/*
 * A single extension on SelectionManager reads the current value and cuts out the selected
 * substring. It may collapse the selection through onValueChange and setHandleState, and then
 * wraps the text in a ClipData.
 */
package unnamed

import android.content.ClipboardManager

// Copies the selected text to the clipboard; when asked, the selection is collapsed to its end first.
internal suspend fun SelectionManager.copySelection(collapseAfter: Boolean) {
    var selected: StyledText? = null
    if (!SelectionRanges.isCollapsed(currentValue().selection)) {
        // The text is taken before collapsing, because afterwards the selection is empty.
        selected = TextSelections.selectedText(currentValue())
        if (collapseAfter) {
            val end = SelectionRanges.end(currentValue().selection)
            // Example: a selection from 2 to 5 becomes the collapsed range 5 to 5 over the same
            // text.
            val collapsed = SelectionManager.withSelection(currentValue().text, RangeFactory.range(end, end))
            onValueChange(collapsed)
            // With no range selected, the selection handles are hidden.
            setHandleState(HandleState.None)
        }
    }
    // Nothing is copied for a collapsed selection or without a clipboard.
    if (selected != null) {
        val board = clipboard
        if (board != null) {
            // clipboard must be a ClipboardManager, or the cast below throws.
            val entry = ClipEntries.fromText(selected)
            (board as ClipboardManager).setPrimaryClip(entry)
        }
    }
}
