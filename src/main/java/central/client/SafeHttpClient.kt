package central.client

import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.serialization.SerializationException

// Provide a safe call for GET requests
suspend fun HttpClient.safeGet(
    url: String,
    config: (suspend HttpRequestBuilder.() -> Unit)? = null,
): CentralClientResult<HttpResponse, CentralClientError> {
    return safeRequest {
        method = HttpMethod.Get
        url(url)
        // config runs after the method and URL are set, so it can override either of them.
        config?.invoke(this)
    }
}

// Provide a safe call for POST requests
suspend fun HttpClient.safePost(
    url: String,
    config: (suspend HttpRequestBuilder.() -> Unit)? = null,
): CentralClientResult<HttpResponse, CentralClientError> {
    return safeRequest {
        method = HttpMethod.Post
        url(url)
        config?.invoke(this)
    }
}

// Provide a safe call for PUT requests
suspend fun HttpClient.safePut(
    url: String,
    config: (suspend HttpRequestBuilder.() -> Unit)? = null,
): CentralClientResult<HttpResponse, CentralClientError> {
    return safeRequest {
        method = HttpMethod.Put
        url(url)
        config?.invoke(this)
    }
}

// Provide a safe call for DELETE requests
suspend fun HttpClient.safeDelete(
    url: String,
    config: (suspend HttpRequestBuilder.() -> Unit)? = null,
): CentralClientResult<HttpResponse, CentralClientError> {
    return safeRequest {
        method = HttpMethod.Delete
        url(url)
        config?.invoke(this)
    }
}

suspend fun HttpClient.safeRequest(
    request: suspend HttpRequestBuilder.() -> Unit,
): CentralClientResult<HttpResponse, CentralClientError> {
    // Returns Success only for statuses below 300. Exceptions not caught below, including
    // coroutine cancellation, propagate to the caller.
    return try {
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.request()
        // Set after the caller's block runs, so that block cannot turn it off. Without it, 3xx,
        // 4xx and 5xx responses would come back as Success instead of throwing into the catches
        // below.
        requestBuilder.expectSuccess = true
        // Only failures inside this call are mapped. Decoding the body later from the returned
        // response is not covered here.
        // Each error keeps only the numeric HTTP status. Both timeout types are caught before
        // IOException, and all three map to Network.
        CentralClientResult.Success(HttpStatement(requestBuilder, this).execute())
    } catch (exception: RedirectResponseException) {
        // 3xx Redirect response
        CentralClientResult.Error(CentralClientError.Redirect(exception.response.status.value))
    } catch (exception: ClientRequestException) {
        // 4xx Client error response
        CentralClientResult.Error(CentralClientError.Client(exception.response.status.value))
    } catch (exception: ServerResponseException) {
        // 5xx Server error response
        CentralClientResult.Error(CentralClientError.Server(exception.response.status.value))
    } catch (exception: SerializationException) {
        // Serialization -> JSON | Body
        CentralClientResult.Error(CentralClientError.Serialization)
    } catch (exception: ContentConvertException) {
        // Serialization -> Body
        CentralClientResult.Error(CentralClientError.Serialization)
    } catch (exception: ConnectTimeoutException) {
        // Network issue
        CentralClientResult.Error(CentralClientError.Network)
    } catch (exception: SocketTimeoutException) {
        // Network issue
        CentralClientResult.Error(CentralClientError.Network)
    } catch (exception: IOException) {
        // Network issue
        CentralClientResult.Error(CentralClientError.Network)
    }
}
