package ru.ralretec

import io.github.ralretec.byedpi.data.SmartVpnProfile
import java.net.URI
import java.net.URLDecoder

/**
 * Reads a VLESS REALITY share link,
 * vless://UUID@HOST:PORT?security=reality&sni=…&pbk=…&sid=…&fp=…&flow=…&encryption=…#label.
 * The label is not part of the profile. Throws with a message the user can read when the link is
 * empty, of another scheme, or gives a profile that isValid rejects.
 */
fun parseSmartVpnLink(link: String): SmartVpnProfile {
    val text = link.trim()
    require(text.isNotEmpty()) { "The link is empty" }
    val uri = URI(text)
    require(uri.scheme.equals("vless", ignoreCase = true)) { "Not a vless:// link" }
    val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to
            URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
    val profile = SmartVpnProfile(
        uri.host.orEmpty(),
        uri.port,
        query["sni"].orEmpty(),
        uri.userInfo.orEmpty(),
        query["pbk"].orEmpty(),
        query["sid"].orEmpty(),
        query["fp"].orEmpty(),
        query["flow"].orEmpty(),
        query["encryption"].orEmpty(),
    )
    require(profile.isValid) { "The link lacks a host, port, server name (sni), UUID or public key (pbk)" }
    return profile
}
