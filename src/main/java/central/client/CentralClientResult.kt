package central.client

sealed interface CentralClientResult<out T, out E> {
    data class Success<out T>(val data: T) : CentralClientResult<T, Nothing>
    data class Error<out E>(val error: E) : CentralClientResult<Nothing, E>
}

/**
 * Maps a Success's data and passes an Error on. Inline, so mapping may call suspending functions.
 */
inline fun <T, E, R> CentralClientResult<T, E>.mapData(mapping: (T) -> R): CentralClientResult<R, E> =
    when (this) {
        is CentralClientResult.Success -> CentralClientResult.Success(mapping(data))
        is CentralClientResult.Error -> this
    }
