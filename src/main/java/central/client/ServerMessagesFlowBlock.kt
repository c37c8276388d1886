/*
 * Streams server messages into a producer by collecting the client's server-info flow with a
 * collector that shares a mutable job holder with run. startSseJob launches one coroutine per
 * resolved server, running a retry wrapper bound to that server.
 */
package central.client

import central.shared.dto.ServerMessageDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class ServerMessagesFlowBlock(
    private val client: RemoteTargetsClient,
    private val installationId: String,
    private val producer: ProducerScope<ServerMessageDto>,
) {
    /**
     * Returns Nothing because collecting serverInfoFlow never completes normally; it ends only by
     * exception or cancellation.
     */
    suspend fun run(scope: CoroutineScope): Nothing {
        // Shared holder so the collector can track and replace the running SSE job
        val sseJob = Ref.ObjectRef<Job?>()
        client.serverInfoFlow.collect(ServerInfoCollector(sseJob, scope, client, installationId, producer))
    }

    companion object {
        @JvmStatic
        fun startSseJob(
            scope: CoroutineScope,
            client: RemoteTargetsClient,
            installationId: String,
            producer: ProducerScope<ServerMessageDto>,
            serverInfo: ResolvedServerInfo,
        ): Job = scope.launch {
            ServerMessagesRetry(client, serverInfo, installationId, producer)(this)
        }
    }
}
