/*
 * Sends JSON requests over OkHttp and keeps an in-memory store of memory contents. A task's invoke
 * calls send. send builds the request with resolveUrl and applyHeaders, runs it through execute
 * and parses the whole body into a JsonElement. PathRequestTask picks GET or POST by its variant,
 * and PathBodyRequestTask sends PATCH with a JSON body. DatabaseOps.perform runs a task such as
 * DeleteMemoryTask on a LocalDatabase and holds the database's monitor only when inTransaction is
 * true.
 */
package unnamed

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

typealias ApiDispatcher = CoroutineDispatcher

@Serializable
data class MemoryContentBody(val content: String)

fun <T> Json.encode(serializer: SerializationStrategy<T>, value: T): String = encodeToString(serializer, value)

// The API's HTTP client: paths are resolved against baseUrl and sent with OkHttp.
class ApiHttpClient(private val baseUrl: String) {
    private val http = OkHttpClient()
    val json: Json = Json

    /**
     * Trailing slashes of baseUrl are dropped and exactly one is added, so a base ending in
     * "api//" with path "v1/m" gives "api/v1/m". A leading slash on path is kept, which yields a
     * double slash.
     */
    fun resolveUrl(path: String) = baseUrl.trimEnd('/') + "/" + path

    fun applyHeaders(request: RequestBuilder) {
        request.header("Accept", "application/json")
    }

    /**
     * Only 2xx answers come back, still open, so the caller must close them. Any other code closes
     * the response and throws an IOException naming the code and the URL.
     */
    fun execute(request: BuiltRequest): Response {
        val response = http.newCall(request.request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code} for ${request.request.url}")
        }
        return response
    }
}

class RequestBuilder(variant: Int) : Request.Builder()

class BuiltRequest(builder: RequestBuilder) {
    val request = builder.build()
}

object EmptyBodies {
    val EMPTY = ByteArray(0).toRequestBody()
}

private fun ApiHttpClient.send(path: String, method: String, body: RequestBody?): JsonElement {
    val request = RequestBuilder(0)
    request.url(resolveUrl(path))
    request.method(method, body)
    applyHeaders(request)
    // use closes the response after the body is read; a body that is empty or not JSON makes
    // parsing throw.
    return execute(BuiltRequest(request)).use { json.parseToJsonElement(it.body!!.string()) }
}

// Variant 0 GETs the path, variant 1 POSTs an empty body to it; both return the decoded answer.
class PathRequestTask(
    private val client: ApiHttpClient,
    private val path: String,
    continuation: Continuation<Any?>?,
    private val variant: Int,
) : ScopeTask {
    /**
     * POST gets the zero-length body because OkHttp rejects a POST without a body, while GET must
     * be sent with none.
     */
    override suspend fun invoke(p1: CoroutineScope): Any? =
        if (variant == 1) client.send(path, "POST", EmptyBodies.EMPTY) else client.send(path, "GET", null)
}

class PathBodyRequestTask(
    private val client: ApiHttpClient,
    private val path: String,
    private val body: String,
    continuation: Continuation<Any?>?,
) : ScopeTask {
    override suspend fun invoke(p1: CoroutineScope): Any? =
        client.send(path, "PATCH", body.toRequestBody("application/json".toMediaType()))
}

// The local database is an in-process map of memory contents by id; a transaction holds its lock.
class LocalDatabase {
    val memories = mutableMapOf<String, String>()
}

object Databases {
    val main = LocalDatabase()
}

object DatabaseOps {
    /**
     * With inTransaction the task runs under db's monitor, so transactional tasks on one database
     * never overlap; without it the task runs unlocked.
     */
    fun perform(task: (LocalDatabase) -> Any?, db: LocalDatabase, readOnly: Boolean, inTransaction: Boolean): Any? =
        if (inTransaction) synchronized(db) { task(db) } else task(db)
}

class DeleteMemoryTask(private val id: String, variant: Int) : (LocalDatabase) -> Any? {
    /**
     * Returns the removed content, or null when no memory has this id.
     */
    override fun invoke(db: LocalDatabase): Any? = db.memories.remove(id)
}
