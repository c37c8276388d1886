/*
 * A client for a central server's installation API. Each suspend method switches to the injected
 * IO dispatcher, makes one HTTP call through safeGet, safePost, safePut or safeDelete, and maps
 * the response into a typed result, using Unit where the body is ignored. The HTTP client and base
 * URL are read from serverInfoFlow's current value on every call, so a new server info applies to
 * the next request without rebuilding this object. serverMessagesFlow hands its producer scope to
 * ServerMessagesFlowBlock, and sseToServerMessage turns a single server-sent event into a message
 * DTO.
 */
package central.client

import central.shared.dto.AccountData
import central.shared.dto.IconHashes
import central.shared.dto.InstallationTargetsDto
import central.shared.dto.InstallationTargetsListDto
import central.shared.dto.LinksReceiptDto
import central.shared.dto.ServerMessageDto
import central.shared.dto.SseEventType
import central.shared.dto.TargetedLinkListDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.sse.ServerSentEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json

class RemoteTargetsClient(

    internal val serverInfoFlow: StateFlow<ResolvedServerInfo>,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * A getter rather than a stored field: every access reads serverInfoFlow.value again, so it
     * follows server changes.
     */
    internal val httpClient: HttpClient
        get() = serverInfoFlow.value.httpClient

    /**
     * Resolves the path against whichever server info is current when called, not when this client
     * was built.
     */
    internal fun url(path: String): String = serverInfoFlow.value.url(path)

    suspend fun fetchAccount(): CentralClientResult<AccountData, CentralClientError> =
        withContext(ioDispatcher) {
            // The mapping lambda decodes the response body as JSON into AccountData.
            httpClient.safeGet(
                url = url("/api/v1/account"),
            ).mapData(mapping = { response -> response.body<AccountData>() })
        }

    suspend fun sendLinks(
        installationId: String,
        targetedLinks: TargetedLinkListDto,
    ): CentralClientResult<Unit, CentralClientError> =
        withContext(ioDispatcher) {
            // Posts the link list as JSON under the installation's path; the empty mapping turns
            // the result into Unit and drops any response body.
            httpClient.safePost(
                url = url("/api/v1/$installationId/links"),
                config = {
                    contentType(ContentType.Application.Json)
                    setBody(targetedLinks)
                },
            ).mapData(mapping = { })
        }

    /**
     * No return type is declared, so the public type is inferred from mapData; changing the
     * mapping lambda changes what callers receive.
     */
    suspend fun sendTargets(installationTargets: InstallationTargetsDto) =
        withContext(ioDispatcher) {
            httpClient.safePost(
                url = url("/api/v1/targets"),
                config = {
                    contentType(ContentType.Application.Json)
                    setBody(installationTargets)
                },
            ).mapData(mapping = { })
        }

    /**
     * channelFlow is needed because events are sent from inside withContext; a plain flow builder
     * forbids emitting from another context. send suspends while the collector is busy, which
     * holds back reading further events. The flow follows the server info: it reopens the stream
     * whenever it drops and moves it to each new server, ending only when its collector stops.
     */
    fun serverMessagesFlow(installationId: String): Flow<ServerMessageDto> = channelFlow {
        withContext(ioDispatcher) {
            // The block gets both this client and the channelFlow scope, which lets it send
            // messages into the flow, while run receives the IO-dispatcher scope from withContext.
            ServerMessagesFlowBlock(this@RemoteTargetsClient, installationId, this@channelFlow).run(this)
        }
    }

    suspend fun sendReceipt(
        linksReceiptDto: LinksReceiptDto,
        installationId: String,
    ): CentralClientResult<Unit, CentralClientError> =
        withContext(ioDispatcher) {
            httpClient.safePost(
                url = url("/api/v1/$installationId/links-receipt"),
                config = {
                    contentType(ContentType.Application.Json)
                    setBody(linksReceiptDto)
                },
            ).mapData(mapping = { })
        }

    suspend fun deleteInstallation(
        installationId: String,
        originInstallationId: String,
    ): CentralClientResult<Unit, CentralClientError> =
        withContext(ioDispatcher) {
            // The installation to delete goes in the path, and the originating installation goes
            // as a query parameter.
            httpClient.safeDelete(
                url = url("/api/v1/$installationId"),
                config = {
                    parameter("originInstallationId", originInstallationId)
                },
            ).mapData(mapping = { })
        }

    suspend fun fetchMissingIconHashes(
        iconHashes: IconHashes
    ): CentralClientResult<IconHashes, CentralClientError> =
        withContext(ioDispatcher) {
            // Posts a set of hashes as JSON and decodes the reply as another IconHashes.
            httpClient.safePost(
                url = url("/api/v1/icons/missing"),
                config = {
                    contentType(ContentType.Application.Json)
                    setBody(iconHashes)
                },
            ).mapData(mapping = { response -> response.body<IconHashes>() })
        }

    suspend fun sendIcon(
        hash: String,
        bytes: ByteArray,
    ): CentralClientResult<Unit, CentralClientError> =
        withContext(ioDispatcher) {
            // No content type is set; the raw bytes are sent as the body under the icon's hash.
            httpClient.safePut(
                url = url("/api/v1/icons/$hash"),
                config = {
                    setBody(bytes)
                },
            ).mapData(mapping = { })
        }

    suspend fun fetchIconBytes(hash: String): CentralClientResult<ByteArray, CentralClientError> =
        withContext(ioDispatcher) {
            // Reads the whole response body into memory as a ByteArray.
            httpClient.safeGet(
                url = url("/api/v1/icons/$hash"),
            ).mapData(mapping = { response -> response.body<ByteArray>() })
        }

    // The SSE event name selects which DTO the data payload is decoded into
    internal fun sseToServerMessage(event: ServerSentEvent): ServerMessageDto =
        when (SseEventType.valueOf(event.event!!)) {
            // An event with no name throws at the !!, and an unknown name makes valueOf throw;
            // either exception ends that connection, and the retry reopens it.
            SseEventType.INSTALLATION_TARGETS_LIST ->
                Json.decodeFromString(InstallationTargetsListDto.serializer(), event.data.toString())
            // Both branches use the default Json instance, so an unexpected key in the payload
            // throws. Null data becomes the text "null", which also fails to decode.
            SseEventType.TARGETED_LINKS_LIST ->
                Json.decodeFromString(TargetedLinkListDto.serializer(), event.data.toString())
        }

}
