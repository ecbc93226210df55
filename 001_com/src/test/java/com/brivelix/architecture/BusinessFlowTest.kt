/*
 * Checks the flow helpers a request passes through: withLoading wraps a source of
 * ArchitectureBusiness values, consumeLoading reports start and completion to a progress
 * processor, consumeError hands errors to an error processor and drops them, and
 * consumeSuccessMeta turns successes into (data, metadata) pairs. One object plays both processors
 * and records each callback as text in events, which is fresh for each test because JUnit makes a
 * new instance per test.
 */
package com.brivelix.architecture

import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.architecture.business.function.consumeError
import com.brivelix.architecture.business.function.consumeLoading
import com.brivelix.architecture.business.function.consumeSuccessMeta
import com.brivelix.architecture.business.function.withLoading
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.architecture.business.processor.BusinessErrorProcessor
import com.brivelix.architecture.business.processor.BusinessProgressProcessor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The loading/error/success pipeline that every view model request runs through. */
class BusinessFlowTest {

    private val events = mutableListOf<String>()
    private val processor = object : BusinessProgressProcessor, BusinessErrorProcessor {
        override fun onBusinessStart() { events += "start" }
        override fun onBusinessCompletion() { events += "completion" }
        override fun onBusinessError(error: ArchitectureBusiness.Error<*, *>) {
            // Puts both the exception message and the metadata into the entry, e.g. "error:bad
            // code:401", so the test sees that each reached the processor.
            events += "error:${error.exception.message}:${error.metadata}"
        }
    }

    /**
     * Applies the consumers in the order loading, error, success and collects everything;
     * runBlocking makes the test wait for the whole flow.
     */
    private fun Flow<ArchitectureBusiness<String, Int>>.run() = runBlocking {
        consumeLoading(processor).consumeError(processor).consumeSuccessMeta().toList()
    }

    @Test
    fun successIsDeliveredAfterLoadingCompletes() {
        val out = withLoading(flowOf(ArchitectureBusiness.success("data", 0))).run()

        assertEquals(listOf("data" to 0), out)
        // A success records only start and completion, with no error entry.
        assertEquals(listOf("start", "completion"), events)
    }

    @Test
    fun errorGoesToTheProcessorAndNotDownstream() {
        val out = flowOf(ArchitectureBusiness.error<String, Int>(BusinessException("bad code"), metadata = 401))
            .withLoading().run()

        assertTrue(out.isEmpty())
        // completion is recorded before the error entry, so loading is reported finished before
        // the error reaches its processor.
        assertEquals(listOf("start", "completion", "error:bad code:401"), events)
    }

    @Test
    fun loadingCompletesWhenTheSourceFails() {
        val failing = flow<ArchitectureBusiness.Outcome<String, Int>> { throw IllegalStateException("io") }
        // The source throws when collected; runCatching swallows the exception so the assertion
        // can check that completion was still reported.
        runCatching { withLoading(failing).run() }

        assertEquals(listOf("start", "completion"), events)
    }
}
