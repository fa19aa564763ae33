/*
 * Holds an error's numeric code, name and message as one value.
 */
package com.fenmetix.libopensdk.model

data class ErrorInfo(val errorCode: Int, val errorName: String, val errorMsg: String)
