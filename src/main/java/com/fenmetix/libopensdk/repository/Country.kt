/*
 * Holds one country entry from the init config's country list.
 */
package com.fenmetix.libopensdk.repository

data class Country(
    val name: String?,
    val code: String?,
    /*国家码*/
    val number: String?
)
