/*
 * Presents a session's event flow as a flow of server messages; nothing is read from the source
 * until collect is called, and each call collects it anew.
 */
package central.client

import central.shared.dto.ServerMessageDto

import io.ktor.sse.ServerSentEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SseToMessageFlow(
  private val flow: Flow<ServerSentEvent>,
  private val client: RemoteTargetsClient
): Flow<ServerMessageDto> {
  override suspend fun collect(collector: FlowCollector<ServerMessageDto>) {
    flow.collect(SseToMessageCollector(collector, client))
  }
}
