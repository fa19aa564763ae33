/*
 * Holds app settings; baseUrl, language and deviceId have defaults and stay mutable.
 */
package com.fenmetix.libopensdk.model

data class AppConfig(
    val grantApp: String,
    val channel: String,
    val publicKey: String,
    var baseUrl: String = "http://router.example/opensdk-router/",
    var language: String = "en-US",
    var deviceId: String = ""
)
