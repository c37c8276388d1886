/*
 * Returns a response handler that converts the body into AccountData through Ktor's typed body
 * reading.
 */
package central.client

import central.shared.dto.AccountData
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

private fun fetchAccountResponse(): suspend HttpResponse.() -> AccountData {
  return {
    body<AccountData>()
  }
}
