/*
 * Builds a request configurator that uses the given byte array as the request body.
 */
package central.client

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody

private fun sendIconRequest(bytes: ByteArray): suspend HttpRequestBuilder.() -> Unit {
  return {
    setBody(bytes)
  }
}
