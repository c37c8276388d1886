/*
 * Serializable target id, name, and the hash its icon is stored under.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class TargetDto(val id: String, val name: String, val iconHash: String)
