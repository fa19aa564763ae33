package com.fenmetix.libopensdk.architecture.ui;

/**
 * Anything that receives the results of an SDK event (a page, the login activity, the pay service).
 */
public interface BaseView {
}
