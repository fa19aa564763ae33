package com.fenmetix.supersdk.inputmanagercompat;

/**
 * Gets every game pad result as the JSON string that the game gets ("GamePadDebug").
 */
public interface AndroidEventListener {
    void onResult(String result);
}
