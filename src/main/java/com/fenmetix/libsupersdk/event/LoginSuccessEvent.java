package com.fenmetix.libsupersdk.event;

/**
 * Posted once the SuperSDK server has verified the user.
 */
public class LoginSuccessEvent extends BaseEvent {
    private final String supersdkUid;

    public LoginSuccessEvent(String supersdkUid) {
        this.supersdkUid = supersdkUid;
    }

    public String getSupersdkUid() {
        return supersdkUid;
    }
}
