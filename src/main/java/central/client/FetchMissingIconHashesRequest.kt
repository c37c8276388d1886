/*
 * Builds a request configurator that sends the given icon hashes as a JSON body.
 */
package central.client

import central.shared.dto.IconHashes
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

private fun fetchMissingIconHashesRequest(
  iconHashes: IconHashes
): suspend HttpRequestBuilder.() -> Unit {
  return {
    // Marks the body as JSON for serialization.
    contentType(ContentType.Application.Json)
    setBody(iconHashes)
  }
}
