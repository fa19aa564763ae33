/*
 * String constants: a parameter name, stop and resume values, and configuration keys for the debug
 * flag, the switch and tags.
 */
package com.fenmetix.supersdk.jpushgoogle;

public class SDKConfig {
    // 额外参数
    public static final String SWITCH_PARAM = "Switch";

    // 暂停
    public static final String JPUSH_STOP = "stop";
    // 恢复
    public static final String JPUSH_RESUME = "resume";

    // 配置项
    public static final String JPUSH_DEBUG = "JPUSH_DEBUG";
    public static final String JPUSH_SWITCH = "JPushSwitch";
    public static final String JPUSH_TAGS = "JPushTags";
    public static final String JPUSH_SET_TAGS = "JPushSetTags";
}
