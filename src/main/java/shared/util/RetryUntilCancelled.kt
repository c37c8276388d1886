package shared.util

import io.github.oshai.kotlinlogging.KLogger
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

private val retryDelay = 1.seconds

/**
 * Runs block again each time it returns or throws, after a short fixed delay. Cancellation is
 * rethrown, never retried, so only cancelling the calling coroutine ends it.
 */
suspend fun retryUntilCancelled(
    logger: KLogger,
    name: String,
    block: suspend RetryScope.() -> Unit
): Nothing {
    while (true) {
        try {
            RetryScope().block()
            logger.info { "$name ended, retrying in $retryDelay" }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logger.warn(exception) { "$name failed, retrying in $retryDelay" }
        }
        delay(retryDelay)
    }
}
