// Stand-in for the remote API server RemoteApiClient talks to: JDK HttpServer on loopback, state kept in memory.
package unnamed

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Serves JSON on loopback under /v1/ from public in-memory maps: GET conversations, PATCH and
 * DELETE memories, and POST approve or reject on existing proposals. Unknown ids or routes get a
 * 404 with an error object.
 */
class StubApiServer(port: Int = 0) {
    val conversations = mutableMapOf<String, JsonElement>()
    val memories = mutableMapOf<String, String>()
    val proposals = mutableMapOf<String, String>() // id to "pending", "approve" or "reject"
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/v1/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/v1/").split('/')
            val answer = answer(exchange.requestMethod, path, exchange.requestBody.readBytes().decodeToString())
            val bytes = (answer ?: """{"error":"not found"}""").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    private fun answer(method: String, p: List<String>, body: String): String? = when {
        p.size == 2 -> when ("$method ${p[0]}") {
            "GET conversations" -> conversations[p[1]]?.toString()
            "DELETE memories" -> memories.remove(p[1])?.let { memory(p[1], it) }
            "PATCH memories" -> memories.computeIfPresent(p[1]) { _, _ ->
                Json.parseToJsonElement(body).jsonObject["content"]!!.jsonPrimitive.content
            }?.let { memory(p[1], it) }
            else -> null
        }
        method == "POST" && p.size == 4 && p[0] == "course" && p[1] == "proposals" && p[3] in setOf("approve", "reject") ->
            proposals.computeIfPresent(p[2]) { _, _ -> p[3] }?.let { json("id" to p[2], "status" to it) }
        else -> null
    }

    private fun memory(id: String, content: String) = json("id" to id, "content" to content)

    private fun json(vararg fields: Pair<String, String>) = JsonObject(fields.associate { it.first to JsonPrimitive(it.second) }).toString()
}
