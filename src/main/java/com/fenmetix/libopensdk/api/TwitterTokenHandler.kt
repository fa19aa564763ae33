package com.fenmetix.libopensdk.api

import com.fenmetix.libopensdk.model.TwitterToken

/** open/twitter/token */
class TwitterTokenHandler : GsonHandler<TwitterToken>(TwitterToken::class.java)
