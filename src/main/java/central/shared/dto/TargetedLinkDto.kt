/*
 * Serializable link with its own id, the id of its target, and a URL.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class TargetedLinkDto(val id: String, val targetId: String, val url: String)
