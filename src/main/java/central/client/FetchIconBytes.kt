/*
 * Response handler that reads the whole body channel into one in-memory byte array.
 */
package central.client

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.toByteArray

private val fetchIconBytesResponse: suspend HttpResponse.() -> ByteArray = {
  bodyAsChannel().toByteArray()
}
