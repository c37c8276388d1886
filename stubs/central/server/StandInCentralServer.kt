// A stand-in for the Central server, which can't be had here: it serves the routes that the
// client calls, keeps its state in memory and computes every answer from what it was sent.
package central.server

import central.shared.dto.AccountData
import central.shared.dto.IconHashes
import central.shared.dto.InstallationTargetsDto
import central.shared.dto.InstallationTargetsListDto
import central.shared.dto.LinksReceiptDto
import central.shared.dto.SseEventType
import central.shared.dto.TargetedLinkDto
import central.shared.dto.TargetedLinkListDto
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.connector
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.sse.SSE
import io.ktor.server.sse.sse
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

class StandInCentralServer(port: Int = 0) {
    private val installations = LinkedHashMap<String, InstallationTargetsDto>()
    private val pendingLinks = HashMap<String, List<TargetedLinkDto>>()
    private val icons = ConcurrentHashMap<String, ByteArray>()

    // Each change names the installation whose links changed, or null when the list changed.
    private val changes = MutableSharedFlow<String?>(extraBufferCapacity = 64)

    private val server = embeddedServer(CIO, configure = {
        connector {
            host = "127.0.0.1"
            this.port = port
        }
        reuseAddress = true
    }) { routes() }.start(wait = false)

    val url = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }

    fun stop() = server.stop(0, 500)

    private fun targetsList() = synchronized(this) { InstallationTargetsListDto(installations.values.toList()) }

    private suspend fun RoutingContext.storeTargets() {
        val targets = call.receive<InstallationTargetsDto>()
        synchronized(this@StandInCentralServer) { installations[targets.installation.id] = targets }
        changes.emit(null)
        call.respond(HttpStatusCode.OK)
    }

    private fun Application.routes() {
        install(ContentNegotiation) { json() }
        install(SSE)
        routing {
            route("/api/v1") {
                post("targets") { storeTargets() }
                post("{installationId}/targets") { storeTargets() }
                get("account") {
                    call.respond(AccountData(targetsList().installations.map { it.installation }))
                }
                post("{installationId}/links") {
                    val id = call.parameters["installationId"]!!
                    val links = call.receive<TargetedLinkListDto>().links
                    val known = synchronized(this@StandInCentralServer) {
                        (id in installations).also { if (it) pendingLinks[id] = pendingLinks[id].orEmpty() + links }
                    }
                    if (!known) return@post call.respond(HttpStatusCode.NotFound)
                    changes.emit(id)
                    call.respond(HttpStatusCode.OK)
                }
                sse("{installationId}/messages") {
                    val id = call.parameters["installationId"]!!
                    changes.onSubscription { emit(null); emit(id) }.collect { changed ->
                        if (changed == null) {
                            val data = Json.encodeToString(InstallationTargetsListDto.serializer(), targetsList())
                            send(data, SseEventType.INSTALLATION_TARGETS_LIST.name)
                        } else if (changed == id) {
                            val links = synchronized(this@StandInCentralServer) { pendingLinks[id].orEmpty() }
                            if (links.isNotEmpty()) {
                                send(Json.encodeToString(TargetedLinkListDto.serializer(), TargetedLinkListDto(links)),
                                    SseEventType.TARGETED_LINKS_LIST.name)
                            }
                        }
                    }
                }
                post("{installationId}/links-receipt") {
                    val id = call.parameters["installationId"]!!
                    val received = call.receive<LinksReceiptDto>().linkIds.toSet()
                    synchronized(this@StandInCentralServer) {
                        pendingLinks[id]?.let { links -> pendingLinks[id] = links.filter { it.id !in received } }
                    }
                    call.respond(HttpStatusCode.OK)
                }
                delete("{installationId}") {
                    val id = call.parameters["installationId"]!!
                    if (call.request.queryParameters["originInstallationId"] == null) {
                        return@delete call.respond(HttpStatusCode.BadRequest)
                    }
                    val removed = synchronized(this@StandInCentralServer) {
                        pendingLinks.remove(id)
                        installations.remove(id) != null
                    }
                    if (!removed) return@delete call.respond(HttpStatusCode.NotFound)
                    changes.emit(null)
                    call.respond(HttpStatusCode.OK)
                }
                post("icons/missing") {
                    call.respond(IconHashes(call.receive<IconHashes>().hashes.filterNot(icons::containsKey)))
                }
                put("icons/{hash}") {
                    icons[call.parameters["hash"]!!] = call.receive<ByteArray>()
                    call.respond(HttpStatusCode.OK)
                }
                get("icons/{hash}") {
                    val bytes = icons[call.parameters["hash"]!!] ?: return@get call.respond(HttpStatusCode.NotFound)
                    call.respondBytes(bytes)
                }
            }
        }
    }
}

/**
 * Serves on 127.0.0.1 at the port given as the first argument (8080 without one) until stopped.
 */
fun main(args: Array<String>) {
    val server = StandInCentralServer(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in Central server at ${server.url}")
    Thread.currentThread().join()
}
