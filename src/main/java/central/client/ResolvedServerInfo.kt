/*
 * Pairs an HTTP client with a function that turns request paths into URLs.
 */
package central.client

import io.ktor.client.HttpClient

data class ResolvedServerInfo(
    val httpClient: HttpClient,
    val url: (path: String) -> String,
)
