/*
 * Serializable installation with its targets, the body that sendTargets sends.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class InstallationTargetsDto(val installation: InstallationDto, val targets: List<TargetDto>)
