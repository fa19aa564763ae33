package com.fenmetix.libopensdk.api

import com.fenmetix.libopensdk.repository.InitConfig

/** open/sdk/init */
class InitHandler : GsonHandler<InitConfig>(InitConfig::class.java)
