/*
 * Lets a message collector accept raw server-sent events: each event is converted by
 * client.sseToServerMessage and passed on as exactly one message.
 */
package central.client

import central.shared.dto.ServerMessageDto

import io.ktor.sse.ServerSentEvent

import kotlinx.coroutines.flow.FlowCollector

internal class SseToMessageCollector(
  private val collector: FlowCollector<ServerMessageDto>,
  private val client: RemoteTargetsClient
): FlowCollector<ServerSentEvent> {
  override suspend fun emit(value: ServerSentEvent) {
    collector.emit(client.sseToServerMessage(value))
  }
}
