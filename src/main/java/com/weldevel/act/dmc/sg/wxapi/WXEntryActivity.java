/*
 * Re-exposes the SDK's WXEntryActivity under this package with no added behavior.
 */
package com.weldevel.act.dmc.sg.wxapi;

public class WXEntryActivity extends com.fenmetix.supersdk.specialwxapi.WXEntryActivity {

}
