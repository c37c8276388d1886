/*
 * Marks an outgoing request builder as JSON and sets the given links receipt as its request body.
 */
package central.client

import central.shared.dto.LinksReceiptDto

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

private fun HttpRequestBuilder.sendReceiptBody(linksReceiptDto: LinksReceiptDto) {
    contentType(ContentType.Application.Json)
    setBody(linksReceiptDto)
}
