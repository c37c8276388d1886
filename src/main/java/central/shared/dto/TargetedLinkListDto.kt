/*
 * Serializable batch of links, sent by sendLinks and streamed as a server message.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class TargetedLinkListDto(val links: List<TargetedLinkDto>) : ServerMessageDto
