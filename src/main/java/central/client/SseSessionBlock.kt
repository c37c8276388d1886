/*
 * Handles one open SSE session by turning its incoming events into server messages and sending
 * each to the channel, returning when the event flow completes.
 */
package central.client

import central.shared.dto.ServerMessageDto

import io.ktor.client.plugins.sse.ClientSSESession

import kotlinx.coroutines.channels.ProducerScope

internal class SseSessionBlock(
  private val client: RemoteTargetsClient,
  private val channel: ProducerScope<ServerMessageDto>
) : suspend (ClientSSESession) -> Unit {
  override suspend operator fun invoke(session: ClientSSESession) {
    SseToMessageFlow(session.incoming, client).collect(ServerMessageCollector(channel))
  }
}
