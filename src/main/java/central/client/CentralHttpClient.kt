/*
 * Builds Central HTTP clients on the shared factory, adding SSE with a 250 ms reconnection delay,
 * then the caller's config, which runs last and can override it.
 */
@file:JvmName("CentralClientKt")

package central.client

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.sse.SSE
import kotlin.time.Duration.Companion.milliseconds
import services.client.createHttpClient

private val centralHttpClientConfig: HttpClientConfig<*>.() -> Unit = {
    install(SSE) {
        reconnectionTime = 250.milliseconds
    }
}

internal fun createCentralHttpClient(
    staging: Boolean,
    config: HttpClientConfig<*>.() -> Unit
): HttpClient = createHttpClient(logger, staging) {
    apply(centralHttpClientConfig)
    config()
}
