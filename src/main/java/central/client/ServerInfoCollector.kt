/*
 * Reacts to each resolved server info by stopping any running server-message job and starting a
 * replacement through ServerMessagesFlowBlock.startSseJob. The job sits in a shared Ref holder, so
 * the next emission can find and stop it.
 */
package central.client

import central.shared.dto.ServerMessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

import kotlin.jvm.internal.Ref

// Restarts the SSE job each time new server info arrives
internal class ServerInfoCollector(
  private val sseJob: Ref.ObjectRef<Job?>,
  private val scope: CoroutineScope,
  private val client: RemoteTargetsClient,
  private val installationId: String,
  private val channel: ProducerScope<ServerMessageDto>
): FlowCollector<ResolvedServerInfo> {
  override suspend fun emit(value: ResolvedServerInfo) {
    if (sseJob.element != null) {
      logger.debug { "Got new server info, restarting server messages flow" }
      // cancelAndJoin waits for the old job to finish, so it has stopped before its replacement
      // starts.
      sseJob.element?.cancelAndJoin()
    }

    sseJob.element = ServerMessagesFlowBlock.startSseJob(scope, client, installationId, channel, value)
  }
}
