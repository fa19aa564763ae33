/*
 * Holds string keys for the toolbox copy-text action and its text field.
 */
package com.fenmetix.supersdk.constant;

public class ToolboxKeys {
    public static final String TYPE_COPY_TEXT = "ToolboxCopyText";
    public static final String TEXT = "text";
}
