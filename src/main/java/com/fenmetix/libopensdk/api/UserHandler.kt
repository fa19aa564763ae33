package com.fenmetix.libopensdk.api

import com.fenmetix.libopensdk.model.UserResponse

/** Sign-in and bind answers */
class UserHandler : GsonHandler<UserResponse>(UserResponse::class.java)
