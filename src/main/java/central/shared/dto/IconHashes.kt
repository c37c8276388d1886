/*
 * Serializable list of icon hashes, both asked and answered by fetchMissingIconHashes.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class IconHashes(val hashes: List<String>)
