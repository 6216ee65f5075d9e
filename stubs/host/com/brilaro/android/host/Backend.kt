// Stand-in for the app's backend and its VPN endpoint (not part of the app): a small HTTP server
// on this machine that answers every path of Constants.RequestUrls from members kept in memory,
// and a TCP endpoint that accepts and holds VPN connections. Tests and the start run it in-process
// and point the app at it with the api.host system property. It never grants time: new members are
// expired and store purchases can't be verified here. Signs are not checked.
package com.brilaro.android.host

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.random.Random

object Backend {
    class Member(var username: String, var password: String, val sid: Int) {
        val token = UUID.randomUUID().toString()
        var email = ""
        var expires = 0L
        var pendingEmail = ""
        var code = ""
        fun account() = mapOf("username" to username, "sid" to sid, "user_type" to 1, "expires" to expires,
                "is_expired" to if (expires * 1000 > System.currentTimeMillis()) 0 else 1,
                "is_bind_mail" to if (email.isEmpty()) 0 else 1, "token" to token)
    }

    private val dataDir = File("stubs/host/com/brilaro/android/host")
    val members = ArrayList<Member>()
    private val devices = HashMap<String, Member>()
    /** What the stand-in "mailed", newest last: one line per code sent. */
    val mails = ArrayList<String>()
    lateinit var host: String
    var vpnPort = 0

    private fun find(name: String?) = members.find { it.username == name || (it.email.isNotEmpty() && it.email == name) }
    private fun byToken(token: String?) = members.find { it.token == token }
    private fun reply(code: Int, msg: String, data: Any? = null) = mapOf("code" to code, "msg" to msg, "data" to data)

    private fun newMember(name: String, password: String, device: String?) =
            Member(name, password, 1000 + members.size).also { members += it; if (device != null) devices[device] = it }

    private fun sendCode(member: Member, email: String): Map<String, Any?> {
        member.code = "%06d".format(Random.nextInt(1_000_000))
        member.pendingEmail = email
        synchronized(mails) { mails += "to $email: code ${member.code}" }
        println("[backend mail] to $email: your code is ${member.code}")
        return reply(0, "Code sent to $email")
    }

    @Synchronized
    fun answer(path: String, p: Map<String, String>): Any? = when (path) {
        "/member/quick-reg" -> reply(0, "ok", (devices[p["identify"]] ?: newMember("guest" + (members.size + 1), "", p["identify"])).account())
        "/member/login" -> find(p["username"])?.takeIf { it.password.isNotEmpty() && it.password == p["password"] }
                ?.let { devices[p["identify"] ?: ""] = it; reply(0, "Welcome back, ${it.username}") }
                ?: reply(1, "Wrong username or password")
        "/member/reg" -> when {
            p["username"].isNullOrEmpty() || p["password"].isNullOrEmpty() -> reply(1, "Username and password are required")
            find(p["username"]) != null -> reply(1, "That username is taken")
            else -> newMember(p["username"]!!, p["password"]!!, p["identify"]).let { reply(0, "Registered as ${it.username}") }
        }
        "/member/find-password-code" -> find(p["email"])?.let { sendCode(it, p["email"]!!) } ?: reply(1, "No member has that email")
        "/member/find-password" -> find(p["email"])?.takeIf { it.code.isNotEmpty() && it.code == p["code"] }
                ?.let { it.password = p["password"] ?: ""; it.code = ""; reply(0, "Password reset") }
                ?: reply(1, "Wrong email or code")
        "/member/bind-email-code" -> byToken(p["token"])?.let { sendCode(it, p["username"] ?: "") } ?: reply(1, "Please log in first")
        "/member/bind-email" -> byToken(p["token"])?.takeIf { it.code.isNotEmpty() && it.code == p["code"] && it.pendingEmail == p["username"] }
                ?.let { it.email = it.pendingEmail; it.password = p["password"] ?: it.password; it.code = ""; reply(0, "Email bound") }
                ?: reply(1, "Wrong code")
        "/member/modify-password" -> byToken(p["token"])?.takeIf { it.password == p["old_password"] && !p["new_password"].isNullOrEmpty() }
                ?.let { it.password = p["new_password"]!!; reply(0, "Password changed") }
                ?: reply(1, "Wrong old password")
        "/server/list" -> JsonParser.parseString(File(dataDir, "servers.json").readText()).asJsonArray
                .onEach { it.asJsonObject.addProperty("port", vpnPort) }
        "/server/config" -> reply(0, "ok", JsonParser.parseString(File(dataDir, "config.json").readText()))
        "/iap/android", "/trade/gen" -> reply(1, "Unpaid: the purchase could not be verified with the store",
                byToken(p["token"])?.account()?.filterKeys { it == "expires" || it == "is_expired" })
        else -> null
    }

    private fun handle(exchange: HttpExchange) {
        val params = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val answer = answer(exchange.requestURI.path, params)
        val body = (if (answer == null) "{\"code\":404,\"msg\":\"no such path\"}" else Gson().toJson(answer)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /** Starts both servers once on free ports of this machine and sets api.host. */
    @Synchronized
    fun start(): Backend {
        if (vpnPort != 0) return this
        val endpoint = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        vpnPort = endpoint.localPort
        thread(isDaemon = true) {
            while (true) endpoint.accept().let { client -> thread(isDaemon = true) { client.use { it.getInputStream().readBytes() } } }
        }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { handle(it) }
        server.start()
        host = "http://127.0.0.1:${server.address.port}"
        System.setProperty("api.host", host)
        return this
    }
}
