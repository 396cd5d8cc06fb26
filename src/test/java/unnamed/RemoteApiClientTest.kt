/*
 * Tests RemoteApiClient over real HTTP against a fresh StubApiServer bound to a free loopback
 * port. Each test seeds the server maps directly, calls the client, then checks both the returned
 * JSON and the server's state afterwards. Errors are checked by their type: a 404 from the server
 * must surface as IOException, while other failures pass through unchanged.
 */
package unnamed

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteApiClientTest {
    private val server = StubApiServer().start()
    private val client = RemoteApiClient(ApiHttpClient(server.baseUrl), Dispatchers.IO)
    private val conversation = JsonObject(mapOf("title" to JsonPrimitive("Hi")))

    @After
    fun stop() = server.stop()

    @Test
    fun getConversation() = runBlocking<Unit> {
        server.conversations["c1"] = conversation
        assertEquals(conversation, client.getConversation("c1"))
        // An unknown id makes the server answer 404, which the client must report as IOException.
        assertTrue(runCatching { client.getConversation("c2") }.exceptionOrNull() is IOException)
    }

    @Test
    fun updateMemory() = runBlocking<Unit> {
        server.memories["m1"] = "old"
        // The PATCH answer echoes the id with the new content, and the server's map is updated to
        // match.
        assertEquals("""{"id":"m1","content":"new"}""", client.updateMemory("m1", "new").toString())
        assertEquals("new", server.memories["m1"])
    }

    @Test
    fun deleteMemoryRemoteThenLocal() = runBlocking<Unit> {
        server.memories["d1"] = "x"
        Databases.main.memories.putAll(mapOf("d1" to "x", "d2" to "y"))
        client.deleteMemory("d1")
        assertTrue("d1" !in server.memories && "d1" !in Databases.main.memories)
        // d2 is absent on the server, so the remote delete fails. The local copy of d2 must stay,
        // which shows the local entry is removed only after the remote delete succeeds.
        assertTrue(runCatching { client.deleteMemory("d2") }.exceptionOrNull() is IOException)
        assertEquals("y", Databases.main.memories["d2"])
    }

    @Test
    fun reviewCourseProposal() = runBlocking<Unit> {
        server.proposals.putAll(mapOf("p1" to "pending", "p2" to "pending"))
        client.reviewCourseProposal("p1", true)
        client.reviewCourseProposal("p2", false)
        assertEquals(mapOf("p1" to "approve", "p2" to "reject"), server.proposals)
    }

    @Test
    fun sendWithFallback() = runBlocking<Unit> {
        server.conversations["c1"] = conversation
        // The first call fails with a 404, so the fallback runs and its result is returned.
        assertEquals(conversation, client.sendWithFallback({ client.getConversation("gone") }, { client.getConversation("c1") }))
        var second = false
        val failure = runCatching { client.sendWithFallback({ error("boom") }, { second = true }) }.exceptionOrNull()
        // A failure that is not an IOException propagates at once, and the fallback is never
        // called.
        assertTrue(failure is IllegalStateException && !second)
    }
}
