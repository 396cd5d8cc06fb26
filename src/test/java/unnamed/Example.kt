/*
 * Demonstrates RemoteApiClient end to end. It starts the stub server on a port the OS picks, seeds
 * it with one conversation, two memories and two pending proposals, then makes each client call in
 * turn. For each call it prints what the client returned and what the server and the local
 * database hold afterwards.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Runs RemoteApiClient against the stub API server on a free local port.
fun main(): Unit = runBlocking {
    val server = StubApiServer(0).start()
    server.conversations["c1"] = buildJsonObject { put("id", "c1"); put("title", "Planning the course") }
    server.memories.putAll(mapOf("m1" to "Likes tea", "m2" to "Lives in Oslo"))
    server.proposals.putAll(mapOf("p7" to "pending", "p8" to "pending"))
    // Seeds the local copy of m2 so the deleteMemory call below has a local entry to remove once
    // the remote delete succeeds.
    Databases.main.memories["m2"] = "Lives in Oslo"
    val client = RemoteApiClient(ApiHttpClient(server.baseUrl), Dispatchers.IO)
    try {
        println("getConversation(c1) -> ${client.getConversation("c1")}")
        println("updateMemory(m1, \"Likes green tea\") -> ${client.updateMemory("m1", "Likes green tea")}")
        client.deleteMemory("m2")
        println("deleteMemory(m2) -> local copy now ${Databases.main.memories}")
        client.reviewCourseProposal("p7", true)
        client.reviewCourseProposal("p8", false)
        println("reviewCourseProposal(p7, true), (p8, false) -> done")
        println("server holds memories ${server.memories}, proposals ${server.proposals}")
    } finally {
        // The server is stopped in finally so its listener is shut down even when a client call
        // throws.
        server.stop()
    }
}
