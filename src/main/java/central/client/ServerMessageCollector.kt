/*
 * Forwards each received server message into the producer channel after logging it, and send
 * suspends while the channel cannot take more.
 */
package central.client

import central.shared.dto.ServerMessageDto

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class ServerMessageCollector(
  private val channel: ProducerScope<ServerMessageDto>
): FlowCollector<ServerMessageDto> {
  override suspend fun emit(value: ServerMessageDto) {
    logger.debug { "Received server message: $value" }
    channel.send(value)
  }
}
