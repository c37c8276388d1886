/*
 * Posts an installation's targets as JSON to that installation's targets endpoint, turning
 * successful data into Unit.
 */
package central.client

import central.shared.dto.InstallationTargetsDto

import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

suspend fun RemoteTargetsClient.sendTargetsRequest(
    installationTargets: InstallationTargetsDto,
): CentralClientResult<Unit, CentralClientError> =
    httpClient.safePost(url("/api/v1/${installationTargets.installation.id}/targets")) {
        contentType(ContentType.Application.Json)
        setBody(installationTargets)
    }.mapData { }
