/*
 * Serializable list of InstallationTargetsDto, one of the two kinds of streamed server message.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class InstallationTargetsListDto(val installations: List<InstallationTargetsDto>) : ServerMessageDto
