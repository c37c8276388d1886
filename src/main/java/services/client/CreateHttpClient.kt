@file:JvmName("ServiceClientKt")

package services.client

import io.github.oshai.kotlinlogging.KLogger
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json

/**
 * A CIO client with JSON content negotiation that logs its traffic through logger: headers on
 * staging, request lines only in production, bodies never (they would hold SSE streams). block
 * runs last, so it can override any of this.
 */
fun createHttpClient(
    logger: KLogger,
    staging: Boolean,
    block: HttpClientConfig<*>.() -> Unit
): HttpClient = HttpClient(CIO) {
    install(ContentNegotiation) {
        json()
    }
    install(Logging) {
        this.logger = object : Logger {
            override fun log(message: String) = logger.info { message }
        }
        level = if (staging) LogLevel.HEADERS else LogLevel.INFO
    }
    block()
}
