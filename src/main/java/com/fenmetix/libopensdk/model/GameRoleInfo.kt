/*
 * Parcelable holder of a game role's id and name and its server's id and name, each defaulting
 * when omitted.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GameRoleInfo (
    val roleId: String = "",
    val roleName: String = "",
    val serverId: String = "",
    val serverName: String = "",
): Parcelable
