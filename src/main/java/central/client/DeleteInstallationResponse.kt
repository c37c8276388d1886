/*
 * Response handler that reads nothing from the response and returns Unit.
 */
package central.client

import io.ktor.client.statement.HttpResponse

private val deleteInstallationResponse: suspend HttpResponse.() -> Unit = {}
