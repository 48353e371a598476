// Stand-in for the VK ID SDK (a sign-in service that can't be had here): only what the project uses.
package com.vk.id.auth

class AuthCodeData(val code: String, val deviceId: String)

enum class Prompt { BLANK, LOGIN, CONSENT }

class VKIDAuthUiParams private constructor(val codeChallenge: String?, val scopes: Set<String>) {
    class Builder {
        private var codeChallenge: String? = null
        private var scopes = emptySet<String>()

        fun setCodeChallenge(codeChallenge: String) = apply { this.codeChallenge = codeChallenge }

        fun setScopes(scopes: Set<String>) = apply { this.scopes = scopes }

        fun build() = VKIDAuthUiParams(codeChallenge, scopes)
    }
}
