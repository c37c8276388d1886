/*
 * One logger for the package, named by kotlin-logging from this file.
 */
@file:JvmName("CentralClientLoggerKt")

package central.client

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

val logger: KLogger = KotlinLogging.logger {}
