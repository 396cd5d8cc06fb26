/*
 * Models a text field's text, selection and single-line monospace layout. RangeFactory packs
 * ranges into Longs, and SelectionRanges reads them back; TextSelections uses it to cut out the
 * selected substring. TextMetrics turns font size and density into an em in pixels. Both the
 * default size and TextLayout's cursor rectangles follow from that em.
 */
package unnamed

import android.content.ClipData
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.math.ceil

class StyledText(val content: String)

// A text field's text and selection.
class SelectionValue(val text: StyledText, val selection: Long)

// Text ranges are Longs: start in the high and end in the low 32 bits.
object RangeFactory {
    /**
     * Example: range(3, 7) is (3 shl 32) or 7. The end is masked so that a negative end cannot
     * overwrite the start.
     */
    fun range(start: Int, end: Int): Long = (start.toLong() shl 32) or (end.toLong() and 0xffffffffL)
}

object SelectionRanges {
    fun start(range: Long): Int = (range shr 32).toInt()
    /**
     * toInt keeps the low 32 bits, undoing the packing.
     */
    fun end(range: Long): Int = range.toInt()
    fun isCollapsed(range: Long): Boolean = start(range) == end(range)
}

object TextRanges {
    fun endOf(range: Long): Int = SelectionRanges.end(range)
}

object TextSelections {
    fun selectedText(value: SelectionValue): StyledText = StyledText(
        value.text.content.substring(SelectionRanges.start(value.selection), SelectionRanges.end(value.selection))
    )
}

class LayoutInputs(val style: Any?, val density: Any?, val fontResolver: Any?)

class StyleSpec(val fontSize: Float)

class DensitySpec(val density: Float)

// Resolves font families; the monospace metrics here need none.
class FontResolver

object TextMetrics {
    // One empty line: a monospace advance (0.6 em) wide and one em high, in whole pixels.
    fun defaultSize(style: StyleSpec, density: DensitySpec, fontResolver: FontResolver): Long {
        val em = em(style, density)
        // Example: font size 16 at density 2 gives an em of 32, a width of ceil(19.2) = 20 and a
        // height of 32, packed as 20 in the high word and 32 in the low.
        return (ceil(em * ADVANCE).toLong() shl 32) or ceil(em).toLong()
    }

    // The monospace advance of one character, in em.
    internal const val ADVANCE = 0.6f

    /**
     * Font size times density, so em is in pixels.
     */
    internal fun em(style: StyleSpec, density: DensitySpec) = style.fontSize * density.density
}

data class RectArea(val left: Float, val top: Float, val right: Float, val bottom: Float)

class LayoutInput(val text: StyledText, val style: StyleSpec, val density: DensitySpec)

// A single-line monospace layout of its input.
class TextLayout(val input: LayoutInput) {
    fun cursorRect(offset: Int): RectArea {
        val em = TextMetrics.em(input.style, input.density)
        // Example: with an em of 32, offset 3 sits at x 57.6; the rect has zero width and spans
        // from 0 to em vertically.
        val x = offset * em * TextMetrics.ADVANCE
        return RectArea(x, 0f, x, em)
    }
}

class LayoutResultHolder(val result: TextLayout)

fun interface OffsetMapper {
    fun toTransformed(offset: Int): Int
}

// Hands each requested rect to its owner.
class RectRequester(private val owner: suspend (RectArea) -> Unit) {
    fun request(rect: RectArea, continuation: Continuation<Any?>): Any? =
        suspend { owner(rect) }.startCoroutineUninterceptedOrReturn(continuation)
}

enum class HandleState { None, Selection }

// A text field's selection: its value, handle state and clipboard.
class SelectionManager(private var value: SelectionValue, val clipboard: Any?) {
    var handle = HandleState.None

    fun currentValue() = value
    fun onValueChange(newValue: SelectionValue) { value = newValue }
    fun setHandleState(state: HandleState) { handle = state }

    companion object {
        fun withSelection(text: StyledText, range: Long) = SelectionValue(text, range)
    }
}

object ClipEntries {
    /**
     * The clip gets no label, only the plain text.
     */
    fun fromText(text: StyledText): ClipData = ClipData.newPlainText(null, text.content)
}
