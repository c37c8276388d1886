/*
 * Failure kinds for Central calls: status-class errors keep the HTTP code; the other two carry
 * none.
 */
package central.client

sealed interface CentralClientError {
    data class Redirect(val status: Int) : CentralClientError
    data class Client(val status: Int) : CentralClientError
    data class Server(val status: Int) : CentralClientError
    data object Serialization : CentralClientError
    data object Network : CentralClientError
}
