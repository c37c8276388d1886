/*
 * Response handler that decodes the body into IconHashes, the same type the request sends.
 */
package central.client

import central.shared.dto.IconHashes
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

private val fetchMissingIconHashesResponse: suspend HttpResponse.() -> IconHashes = {
  body<IconHashes>()
}
