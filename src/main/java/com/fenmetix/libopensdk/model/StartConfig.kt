/*
 * StartConfig bundles the start-up settings; url may be omitted.
 */
package com.fenmetix.libopensdk.model

data class StartConfig(
    val grantApp: String,
    val channel: String,
    val publicKey: String,
    val url: String = ""
)
