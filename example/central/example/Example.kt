// A short example: calls each job of CentralClient.remoteTargets once, on made-up data, against
// the Central server whose URL is the first argument, and prints what comes back.
package central.example

import central.client.CentralClient
import central.client.ServerInfo
import central.client.mapData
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

/**
 * runBlocking keeps main running until every call below has returned; args must hold the URL, or
 * args[0] throws.
 */
fun main(args: Array<String>) = runBlocking {
    // flowOf emits a single ServerInfo, so the server address stays the same for the whole run.
    val client = CentralClient.create(flowOf(ServerInfo(args[0])))
    val remote = client.remoteTargets
    // Each installation has one target, whose icon hash ("icon-1", "icon-2") is the hash the icon
    // calls below use.
    val laptop = InstallationTargetsDto(InstallationDto("laptop", "Laptop"), listOf(TargetDto("browser", "Browser", "icon-1")))
    val phone = InstallationTargetsDto(InstallationDto("phone", "Phone"), listOf(TargetDto("notes", "Notes", "icon-2")))
    println("sendTargets laptop: ${remote.sendTargets(laptop)}")
    println("sendTargets phone: ${remote.sendTargets(phone)}")
    println("fetchAccount: ${remote.fetchAccount()}")
    // This asks before sendIcon runs, so both hashes can still be reported as missing.
    println("fetchMissingIconHashes: ${remote.fetchMissingIconHashes(IconHashes(listOf("icon-1", "icon-2")))}")
    println("sendIcon: ${remote.sendIcon("icon-1", "icon bytes".toByteArray())}")
    // mapData turns a Success's bytes into text and passes an Error through unchanged.
    println("fetchIconBytes: ${remote.fetchIconBytes("icon-1").mapData { it.decodeToString() }}")
    // The targetId "notes" is phone's target, and the link goes to installation "phone".
    val link = TargetedLinkDto("link-1", "notes", "https://example.org/article")
    println("sendLinks: ${remote.sendLinks("phone", TargetedLinkListDto(listOf(link)))}")
    // take(2) stops collecting after the second message, so toList can return.
    println("serverMessagesFlow phone: ${remote.serverMessagesFlow("phone").take(2).toList()}")
    // The receipt comes first and the installation id second, the reverse of sendLinks.
    println("sendReceipt: ${remote.sendReceipt(LinksReceiptDto(listOf(link.id)), "phone")}")
    println("deleteInstallation laptop: ${remote.deleteInstallation("laptop", originInstallationId = "phone")}")
    client.close()
}
