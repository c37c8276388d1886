package central.client

/**
 * Where the Central server is; instances are compared by equality.
 */
data class ServerInfo(val url: String)
