package com.fenmetix.libopensdk.service.login.ui;

import androidx.fragment.app.FragmentManager;

/**
 * The login activity as its presenter sees it.
 */
public interface MainView {
    FragmentManager getFM();
}
