package shared.util

/**
 * The receiver of one try of retryUntilCancelled's block.
 */
class RetryScope
