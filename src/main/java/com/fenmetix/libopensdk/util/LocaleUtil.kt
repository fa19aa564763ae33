package com.fenmetix.libopensdk.util

import java.util.Locale

object LocaleUtil {

    /**
     * The device language as a language tag, e.g. "en-US"; sent as Accept-Language.
     */
    fun getDefaultLocale(): String = Locale.getDefault().toLanguageTag()
}
