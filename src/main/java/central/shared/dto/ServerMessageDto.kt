package central.shared.dto

/**
 * What the server sends on the messages stream.
 */
sealed interface ServerMessageDto
