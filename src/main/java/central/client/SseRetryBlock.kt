/*
 * One connection attempt opens a Ktor SSE request to the installation's messages endpoint on the
 * resolved server and hands the session to SseSessionBlock.
 */
package central.client

import central.shared.dto.ServerMessageDto

import io.ktor.client.plugins.sse.sse
import io.ktor.client.request.url

import kotlinx.coroutines.channels.ProducerScope

import shared.util.RetryScope

internal class SseRetryBlock(
  private val client: RemoteTargetsClient,
  private val serverInfo: ResolvedServerInfo,
  private val installationId: String,
  private val channel: ProducerScope<ServerMessageDto>
) : suspend (RetryScope) -> Unit {
  override suspend operator fun invoke(scope: RetryScope) {
    client.httpClient.sse(
      request = {
        url(serverInfo.url("/api/v1/$installationId/messages"))
      },
      block = SseSessionBlock(client, channel)
    )
  }
}
