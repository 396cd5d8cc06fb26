package unnamed

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteApiClient(
    @JvmField val httpClient: ApiHttpClient,
    @JvmField val dispatcher: ApiDispatcher,
) {
    suspend fun getConversation(id: String): Any? {
        val path = "v1/conversations/$id"
        return withContext(Dispatchers.IO, PathRequestTask(httpClient, path, null, 0))
    }

    suspend fun deleteMemory(id: String) {
        val request = RequestBuilder(5)
        val path = "v1/memories/$id"
        val client = httpClient
        request.url(client.resolveUrl(path))
        request.method("DELETE", EmptyBodies.EMPTY)
        client.applyHeaders(request)
        // The remote delete runs on the calling context; the local copy is removed in a write transaction afterwards.
        client.execute(BuiltRequest(request)).close()
        // If the remote call throws, this line is never reached, so the local copy remains after a
        // failed remote delete.
        DatabaseOps.perform(DeleteMemoryTask(id, 0), Databases.main, false, true)
    }

    suspend fun updateMemory(id: String, content: String): Any? {
        val path = "v1/memories/$id"
        val client = httpClient
        // The body is encoded on the calling context before the switch to the IO context.
        val body = client.json.encode(MemoryContentBody.serializer(), MemoryContentBody(content))
        return withContext(Dispatchers.IO, PathBodyRequestTask(client, path, body, null))
    }

    suspend fun reviewCourseProposal(id: String, approved: Boolean) {
        // The last path segment comes from approved: an id of 7 gives
        // v1/course/proposals/7/approve when true and v1/course/proposals/7/reject when false.
        val path = "v1/course/proposals/$id/${if (approved) "approve" else "reject"}"
        withContext(Dispatchers.IO, PathRequestTask(httpClient, path, null, 1))
    }

    // Falls back to the second call only when the first one fails with an IOException.
    suspend fun <T> sendWithFallback(primary: suspend () -> T, secondary: suspend () -> T): T = try {
        primary()
    } catch (e: IOException) {
        // Exceptions from secondary propagate unchanged, and failures of primary other than
        // IOException are not retried.
        secondary()
    }
}
