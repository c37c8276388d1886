/*
 * Serializable list of InstallationDto, the body fetchAccount answers with.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class AccountData(val installations: List<InstallationDto>)
