/*
 * Serializable ids of received links, which sendReceipt reports for one installation.
 */
package central.shared.dto

import kotlinx.serialization.Serializable

@Serializable
data class LinksReceiptDto(val linkIds: List<String>)
