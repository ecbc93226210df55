/*
 * Checks Quill's level filtering and its handling of a failing message builder, reading what a
 * LogcatQuillWriter wrote from Robolectric's ShadowLog under the tag prefix-QuillTest.
 */
package com.brivelix.quill

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class QuillTest {
    private val tag = "QuillTest"

    /** Each test adds its own writer under its own prefix: writers stay registered across tests. */
    private fun logged(prefix: String) = ShadowLog.getLogsForTag("$prefix-$tag")

    @Test
    fun writerBelowItsLevelNeitherBuildsNorWritesTheMessage() {
        Quill.addWriter(LogcatQuillWriter(minLevel = QuillLevel.WARN, tagPrefix = "Level"))
        var built = false
        // INFO is below the writer's WARN, so the builder lambda must not run and built stays
        // false.
        Quill.info(tag) { built = true; "info" }
        Quill.warn(tag, "warned")
        Quill.error(tag, IllegalStateException("e"), "failed")

        assertFalse(built)
        assertEquals(listOf("warned", "failed"), logged("Level").map { it.msg })
    }

    @Test
    fun failingMessageBuilderPublishesFallbackCarryingBothThrowables() {
        Quill.addWriter(LogcatQuillWriter(minLevel = QuillLevel.WARN, tagPrefix = "Fallback"))
        val original = IllegalStateException("original")
        // The builder throws while an ERROR entry is formatted; the entry still appears, with the
        // fallback text for the original throwable, the builder's exception as its throwable and
        // the original attached as suppressed.
        Quill.error(tag, original) { throw IllegalArgumentException("builder") }

        val entry = logged("Fallback").single()
        assertEquals(Quill.messageSupplierFailureMessage(original), entry.msg)
        assertEquals("builder", entry.throwable.message)
        assertSame(original, entry.throwable.suppressed.single())
    }
}
