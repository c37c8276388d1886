/*
 * Builds a request configurator that adds the origin installation ID as a URL query parameter.
 */
package central.client

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter

private fun deleteInstallationRequest(originInstallationId: String): suspend HttpRequestBuilder.() -> Unit {
  return {
    parameter("originInstallationId", originInstallationId)
  }
}
