/*
 * Marks an outgoing request builder as JSON and sets the given targeted link list as its body.
 */
package central.client

import central.shared.dto.TargetedLinkListDto

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

private fun HttpRequestBuilder.sendLinksBody(targetedLinks: TargetedLinkListDto) {
    contentType(ContentType.Application.Json)
    setBody(targetedLinks)
}
