/*
 * Accepts a receipt response and ignores it, returning Unit without reading it.
 */
package central.client

import io.ktor.client.statement.HttpResponse

private suspend fun sendReceiptResponse(response: HttpResponse): Unit = Unit
