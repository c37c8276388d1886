package central.client

import central.server.StandInCentralServer
import central.shared.dto.AccountData
import central.shared.dto.InstallationTargetsListDto
import central.shared.dto.TargetedLinkDto
import central.shared.dto.TargetedLinkListDto
import java.net.URI
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

@Timeout(20)
class ServerMessagesFlowTest {
    @Test
    fun `the targets list comes at once, then the links sent to the installation`() = runBlocking {
        val server = StandInCentralServer()
        // A MutableStateFlow can be given a new ServerInfo later; only the third test does that.
        val remote = CentralClient.create(MutableStateFlow(ServerInfo(server.url))).remoteTargets
        remote.sendTargets(phone)
        val messages = remote.serverMessagesFlow("phone").produceIn(this)
        // The first message is the targets list, which already holds phone because phone was
        // stored before the stream opened.
        assertEquals(InstallationTargetsListDto(listOf(phone)), messages.receive())
        val links = TargetedLinkListDto(listOf(TargetedLinkDto("link-1", "notes", "https://example.org/1")))
        remote.sendLinks("phone", links)
        assertEquals(links, messages.receive())
        messages.cancel()
        server.stop()
    }

    @Test
    fun `a dropped stream is reopened on the restarted server`() = runBlocking {
        val server = StandInCentralServer()
        val remote = CentralClient.create(MutableStateFlow(ServerInfo(server.url))).remoteTargets
        remote.sendTargets(phone)
        val messages = remote.serverMessagesFlow("phone").produceIn(this)
        assertEquals(InstallationTargetsListDto(listOf(phone)), messages.receive())
        server.stop()
        // The restarted server reuses the old port, so the client's unchanged ServerInfo reaches
        // it.
        val restarted = StandInCentralServer(URI(server.url).port)
        assertEquals(InstallationTargetsListDto(emptyList()), messages.receive())
        messages.cancel()
        restarted.stop()
    }

    @Test
    fun `a new server info moves the calls and the open stream to that server`() = runBlocking {
        val first = StandInCentralServer()
        val second = StandInCentralServer()
        val serverInfo = MutableStateFlow(ServerInfo(first.url))
        val client = CentralClient.create(serverInfo)
        val remote = client.remoteTargets
        remote.sendTargets(laptop)
        // The stream is opened for phone while only laptop is stored; the targets list still
        // carries every stored installation.
        val messages = remote.serverMessagesFlow("phone").produceIn(this)
        assertEquals(InstallationTargetsListDto(listOf(laptop)), messages.receive())
        // This keeps the first client so the test can check that a new ServerInfo brings a
        // different HttpClient instance.
        val firstHttpClient = client.getHttpClient()
        serverInfo.value = ServerInfo(second.url)
        // The empty list comes from the second server, which has nothing stored yet.
        assertEquals(InstallationTargetsListDto(emptyList()), messages.receive())
        assertNotSame(firstHttpClient, client.getHttpClient())
        remote.sendTargets(phone)
        assertEquals(InstallationTargetsListDto(listOf(phone)), messages.receive())
        // Only phone is listed, because laptop was sent to the first server.
        assertEquals(CentralClientResult.Success(AccountData(listOf(phone.installation))), remote.fetchAccount())
        messages.cancel()
        first.stop()
        second.stop()
    }
}
