package com.fenmetix.libopensdk.api

import com.fenmetix.libopensdk.model.Captcha

/** Captcha requests */
class CaptchaHandler : GsonHandler<Captcha>(Captcha::class.java)
