/*
 * Stand-in for the com.jkb.vcedittext code-entry widget (not served by Maven Central): the listener that the
 * captcha pages set on VerificationCodeEditText.
 */
package com.jkb.vcedittext;

public interface VerificationAction {

    interface OnVerificationCodeChangedListener {

        /** The code text changed (same arguments as TextWatcher.onTextChanged). */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** Every digit of the code is in. */
        void onInputCompleted(CharSequence s);
    }
}
