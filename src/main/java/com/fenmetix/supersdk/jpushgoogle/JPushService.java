/*
 * An empty subclass, so all behaviour comes from JPush's JCommonService.
 */
package com.fenmetix.supersdk.jpushgoogle;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
