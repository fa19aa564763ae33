package com.fenmetix.libopensdk.service.login.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Makes the page fragments: the string parameters become the fragment's arguments.
 */
object FragmentFractory {

    /**
     * Null when clazz is not a Fragment with a public no-argument constructor.
     */
    fun createFragment(clazz: Class<*>, data: Map<String, String>?): Fragment? {
        if (!Fragment::class.java.isAssignableFrom(clazz)) return null
        val fragment = try {
            clazz.getConstructor().newInstance() as Fragment
        } catch (e: ReflectiveOperationException) {
            return null
        }
        fragment.arguments = Bundle().apply {
            data?.forEach { (key, value) -> putString(key, value) }
        }
        return fragment
    }
}
