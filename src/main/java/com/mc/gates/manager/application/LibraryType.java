/*
 * Kinds of library, each carrying a fixed int priority returned by getPriority.
 */
package com.mc.gates.manager.application;

public enum LibraryType {
    API(Integer.MAX_VALUE, "接口库"),
    AD(2147483643, "广告库"),
    EVENT(2147483644, "打点库"),
    IMAGE(0, "图库"),
    LOG(2147483646, "日志库"),
    NEWS(0, "新闻库"),
    KV(2147483645, "KV库"),
    OTHER(0, "其它");

    /**
     * The name argument is not stored; only the priority is kept.
     */
    LibraryType(final int value, final String name) {
        this.priority = value;
    }

    private final int priority;

    public final int getPriority() {
        return priority;
    }
}
