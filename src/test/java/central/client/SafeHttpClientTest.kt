/*
 * Checks how the safe request extensions sort outcomes. A mock engine that replies with the status
 * number written in the request path covers 2xx, 3xx, 4xx and 5xx. A real CIO client pointed at a
 * closed port covers a network failure.
 */
package central.client

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpStatusCode
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test

class SafeHttpClientTest {
    // Answers each request with the status that its path names.
    private val client = HttpClient(MockEngine { request ->
        respond("", HttpStatusCode.fromValue(request.url.encodedPath.drop(1).toInt()))
    })

    @Test
    fun `a 2xx is Success and a 3xx, 4xx or 5xx is an error with its status`() = runBlocking {
        // For 204 the test checks only that the result is a Success; its data is not compared.
        assertInstanceOf(CentralClientResult.Success::class.java, client.safeGet("http://central/204"))
        assertEquals(CentralClientResult.Error(CentralClientError.Redirect(304)), client.safePost("http://central/304"))
        assertEquals(CentralClientResult.Error(CentralClientError.Client(404)), client.safePut("http://central/404"))
        assertEquals(CentralClientResult.Error(CentralClientError.Server(503)), client.safeDelete("http://central/503"))
    }

    @Test
    fun `a refused connection is Network`() = runBlocking {
        // Binding port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so the connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        assertEquals(
            CentralClientResult.Error(CentralClientError.Network),
            HttpClient(CIO).use { it.safeGet("http://127.0.0.1:$port/") },
        )
    }
}
