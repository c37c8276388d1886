/*
 * Runs the server-message connection for one resolved server by handing an SseRetryBlock to
 * retryUntilCancelled, whose log entries use the name "Server messages flow".
 */
package central.client

import central.shared.dto.ServerMessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

import shared.util.retryUntilCancelled

internal class ServerMessagesRetry(
  private val client: RemoteTargetsClient,
  private val serverInfo: ResolvedServerInfo,
  private val installationId: String,
  private val channel: ProducerScope<ServerMessageDto>
) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    // Each attempt reuses the serverInfo fixed at construction, so a new server address needs a
    // new instance.
    retryUntilCancelled(
      logger = logger,
      name = "Server messages flow",
      block = SseRetryBlock(client, serverInfo, installationId, channel)
    )
  }
}
