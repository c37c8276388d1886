/*
 * Runs each remoteTargets call against a StandInCentralServer on a free local port. JUnit makes a
 * new instance for each test, so each test gets a fresh server and client from the fields, and
 * stop shuts that server down afterwards; no state carries from one test to the next. laptop,
 * phone and done are top-level, so ServerMessagesFlowTest in this package uses them too. Results
 * are compared through data class equality.
 */
package central.client

import central.server.StandInCentralServer
import central.shared.dto.AccountData
import central.shared.dto.IconHashes
import central.shared.dto.InstallationDto
import central.shared.dto.InstallationTargetsDto
import central.shared.dto.LinksReceiptDto
import central.shared.dto.TargetDto
import central.shared.dto.TargetedLinkDto
import central.shared.dto.TargetedLinkListDto
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

val laptop = InstallationTargetsDto(InstallationDto("laptop", "Laptop"), listOf(TargetDto("browser", "Browser", "icon-1")))
val phone = InstallationTargetsDto(InstallationDto("phone", "Phone"), listOf(TargetDto("notes", "Notes", "icon-2")))
/**
 * This is the result of a call that sends data and returns nothing: Success carrying Unit.
 */
val done = CentralClientResult.Success(Unit)

/**
 * JUnit reads the 20 as seconds, so a stream that stalls fails the test instead of hanging.
 */
@Timeout(20)
class RemoteTargetsClientTest {
    private val server = StandInCentralServer()
    private val remote = CentralClient.create(flowOf(ServerInfo(server.url))).remoteTargets

    @AfterEach
    fun stop() = server.stop()

    @Test
    fun `sendTargets and sendTargetsRequest store the targets that fetchAccount sees`() = runBlocking {
        assertEquals(done, remote.sendTargets(laptop))
        assertEquals(done, remote.sendTargetsRequest(phone))
        // laptop comes before phone because that is the order in which they were sent.
        assertEquals(CentralClientResult.Success(AccountData(listOf(laptop.installation, phone.installation))), remote.fetchAccount())
    }

    @Test
    fun `a sent icon is no longer missing and comes back as sent`() = runBlocking {
        // The bytes include 0 and negative values, so the round trip has to keep raw bytes, not
        // text.
        val bytes = byteArrayOf(0, 1, -2, 127)
        assertEquals(done, remote.sendIcon("icon-1", bytes))
        // Only icon-2 comes back, because icon-1 was sent just above.
        assertEquals(CentralClientResult.Success(IconHashes(listOf("icon-2"))), remote.fetchMissingIconHashes(IconHashes(listOf("icon-1", "icon-2"))))
        // assertArrayEquals compares the contents; == on Kotlin arrays compares identity.
        assertArrayEquals(bytes, (remote.fetchIconBytes("icon-1") as CentralClientResult.Success).data)
    }

    @Test
    fun `sent links stay pending until their receipt`() = runBlocking {
        val links = listOf(TargetedLinkDto("link-1", "notes", "https://example.org/1"), TargetedLinkDto("link-2", "notes", "https://example.org/2"))
        remote.sendTargets(phone)
        assertEquals(done, remote.sendLinks("phone", TargetedLinkListDto(links)))
        assertEquals(done, remote.sendReceipt(LinksReceiptDto(listOf("link-1")), "phone"))
        // The first message is the targets list and the second is the links; link-1 has a receipt,
        // so only link-2 is left.
        assertEquals(TargetedLinkListDto(links.drop(1)), remote.serverMessagesFlow("phone").take(2).toList().last())
    }

    @Test
    fun `deleteInstallation removes it from the account`() = runBlocking {
        remote.sendTargets(laptop)
        remote.sendTargets(phone)
        assertEquals(done, remote.deleteInstallation("laptop", originInstallationId = "phone"))
        assertEquals(CentralClientResult.Success(AccountData(listOf(phone.installation))), remote.fetchAccount())
    }

    @Test
    fun `an unknown icon or installation is Client 404`() = runBlocking {
        val notFound = CentralClientResult.Error(CentralClientError.Client(404))
        assertEquals(notFound, remote.fetchIconBytes("icon-9"))
        // "tablet" was never sent, so deleting it is not found.
        assertEquals(notFound, remote.deleteInstallation("tablet", originInstallationId = "phone"))
    }
}
