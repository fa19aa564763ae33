package com.fenmetix.libsupersdk.util;

public class TypeCheckUtil {
    /**
     * True when the text is a decimal int (optional minus sign, within int range).
     */
    public static boolean checkIsInt(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
