/*
 * Keeps one HTTP client in step with the latest server info from a flow. The constructor blocks
 * for the flow's first value and builds a client and URL builder from it. A background coroutine
 * on the IO dispatcher then rebuilds both whenever a different value arrives, closing the old
 * client first. The mutex orders each swap against getHttpClient, and remoteTargets reads the same
 * state flow.
 */
package central.client

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.http.URLBuilder
import io.ktor.http.path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import services.client.ServiceClient

class CentralClient private constructor(
    private val config: HttpClientConfig<*>.() -> Unit = {},
    serverInfoFlow: Flow<ServerInfo>,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ServiceClient {
    private val serverInfoMutex = Mutex()
    // Last value applied, compared under the mutex, so a repeated equal value does not rebuild the
    // client.
    private var currentServerInfo: ServerInfo

    private val serverInfoJob: Job
    private val serverInfoStateFlow: MutableStateFlow<ResolvedServerInfo>

    // Each call builds a new client, which the caller must close; the url lambda sets the given
    // path on the server's base URL.
    private fun resolve(serverInfo: ServerInfo) = ResolvedServerInfo(
        httpClient = createCentralHttpClient(
            // Any server other than the production one counts as staging
            staging = !serverInfo.url.startsWith("https://api.example"),
            config = config
        ),
        url = { path -> URLBuilder(serverInfo.url).apply { path(path) }.buildString() }
    )

    init {
        val loggingServerInfoFlow = serverInfoFlow.onEach { logger.debug { "Central $it" } }
        // Blocks the constructing thread until the flow emits; a flow that never emits leaves
        // construction hanging.
        currentServerInfo = runBlocking { loggingServerInfoFlow.first() }
        serverInfoStateFlow = MutableStateFlow(resolve(currentServerInfo))
        // Collecting again subscribes anew, so a first value equal to currentServerInfo is skipped
        // by the check below.
        serverInfoJob = CoroutineScope(ioDispatcher).launch {
            loggingServerInfoFlow.collect { serverInfo ->
                serverInfoMutex.withLock {
                    if (serverInfo != currentServerInfo) {
                        currentServerInfo = serverInfo
                        // The old client closes before the new one is published, so a holder of
                        // the old reference gets a closed client.
                        serverInfoStateFlow.value.httpClient.close()
                        serverInfoStateFlow.value = resolve(serverInfo)
                    }
                }
            }
        }
    }

    // Taking the mutex makes callers wait out a swap in progress rather than receive a client
    // about to close.
    suspend fun getHttpClient(): HttpClient = serverInfoMutex.withLock {
        serverInfoStateFlow.value.httpClient
    }

    // Stops following server info, then closes the current client; no call works after this.
    suspend fun close() {
        // Joining first stops the collector from creating a client after the final close.
        serverInfoJob.cancelAndJoin()
        serverInfoStateFlow.value.httpClient.close()
    }

    // Declared after init, so the state flow is already set when this initializer runs.
    val remoteTargets = RemoteTargetsClient(serverInfoStateFlow, ioDispatcher)

    companion object {
        // Always uses the default IO dispatcher; only the private constructor can take another.
        fun create(
            serverInfoFlow: Flow<ServerInfo>,
            config: HttpClientConfig<*>.() -> Unit = {},
        ) = CentralClient(config, serverInfoFlow)
    }
}
