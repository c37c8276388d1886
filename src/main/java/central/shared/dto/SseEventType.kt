package central.shared.dto

/**
 * The name of a server-sent event, which says which DTO its data holds.
 */
enum class SseEventType {
    INSTALLATION_TARGETS_LIST,
    TARGETED_LINKS_LIST,
}
