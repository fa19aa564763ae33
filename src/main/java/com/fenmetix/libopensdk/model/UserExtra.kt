/*
 * UserExtra holds a nickname, declared var so it can be reassigned.
 */
package com.fenmetix.libopensdk.model

data class UserExtra(var nickname:String)
