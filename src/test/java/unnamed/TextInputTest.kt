/*
 * Runs under Robolectric, so a real View, the clipboard and the input method service are
 * available. The tests check three things: that a text input session exists only while its job
 * runs, that the cursor rectangle sent for a caret matches the laid-out text, and that copying a
 * selection puts the text on the clipboard and collapses the selection to its end.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextInputTest {
    /**
     * SuspendBlock is cast to a suspend lambda so it can be passed to launch as the block.
     */
    @Suppress("UNCHECKED_CAST")
    private fun SuspendBlock.asBlock() = this as suspend CoroutineScope.() -> Unit

    @Test
    fun inputSessionStartsAndEndsWithTheJob() = runBlocking {
        val view = View(getApplication())
        val holder = SessionHolder()
        var told: InputSession? = null
        val listener = object : SessionListener { override fun accept(t: InputSession) { told = t } }
        val job = launch(block = SuspendBlock(InputViewHost(view), listener, holder, object : SessionObserver {}, null, 0).asBlock())
        // yield lets the launched block run up to the point where it opens the session.
        yield()
        // The listener and the holder must see the same session object, and the session is bound
        // to the view given to InputViewHost.
        assertSame(told, holder.current)
        assertSame(view, told!!.view)
        // Robolectric's shadow of the input method manager shows that starting the session also
        // showed the soft keyboard.
        assertTrue(shadowOf(told!!.manager.manager).isSoftInputVisible)
        job.cancelAndJoin()
        // Cancelling the job ends the session, and holder.current goes back to null.
        assertNull(holder.current)
        assertTrue(job.isCancelled)
    }

    @Test
    fun cursorRectIsRequested() = runBlocking {
        val style = StyleSpec(10f)
        val density = DensitySpec(2f)
        val got = mutableListOf<RectArea>()
        // Each case is a text and a collapsed caret offset: inside the text, at its end, and in
        // empty text.
        for ((text, end) in listOf("abc" to 1, "abc" to 3, "" to 0)) {
            val layout = LayoutResultHolder(TextLayout(LayoutInput(StyledText(text), style, density)))
            val value = SelectionValue(StyledText(text), RangeFactory.range(end, end))
            val state = FieldState(LayoutInputs(style, density, FontResolver()))
            launch(block = SuspendBlock(RectRequester { got += it }, value, state, layout, OffsetMapper { it }, null, 2).asBlock()).join()
        }
        // With font size 10 and density 2, every rectangle is 20 tall. Carets at offsets 1 and 3
        // give zero-width rectangles at x 12 and 24, and empty text gives a rectangle 1 wide at x
        // 0.
        assertEquals(listOf(RectArea(12f, 0f, 12f, 20f), RectArea(24f, 0f, 24f, 20f), RectArea(0f, 0f, 1f, 20f)), got)
    }

    @Test
    fun copySelectionCopiesAndCollapses() = runBlocking {
        val board = getApplication().getSystemService(ClipboardManager::class.java)!!
        // Selecting 1 to 4 of "hello" covers "ell".
        val manager = SelectionManager(SelectionValue(StyledText("hello"), RangeFactory.range(1, 4)), board)
        manager.setHandleState(HandleState.Selection)
        manager.copySelection(true)
        assertEquals("ell", board.primaryClip!!.getItemAt(0).text)
        // After copying, the selection collapses to its end, 4, and the handle state goes back to
        // None.
        assertEquals(RangeFactory.range(4, 4), manager.currentValue().selection)
        assertEquals(HandleState.None, manager.handle)
        // collapsed: nothing copied
        board.setPrimaryClip(ClipData.newPlainText(null, "x"))
        // The selection is now collapsed, so this call copies nothing and the clipboard keeps "x".
        manager.copySelection(true)
        assertEquals("x", board.primaryClip!!.getItemAt(0).text)
        // no clipboard: collapses, copies nothing
        val bare = SelectionManager(SelectionValue(StyledText("hi"), RangeFactory.range(0, 2)), null)
        bare.copySelection(true)
        assertEquals(RangeFactory.range(2, 2), bare.currentValue().selection)
        assertEquals("x", board.primaryClip!!.getItemAt(0).text)
    }
}
