/*
 * Serializable id and name of one installation; calls address installations by id.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class InstallationDto(val id: String, val name: String)
