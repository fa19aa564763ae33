/*
 * A BaseEvent subtype with no members; subscribers select it by type.
 */
package com.fenmetix.libsupersdk.event;

public class InitSuccessEvent extends BaseEvent {
}
