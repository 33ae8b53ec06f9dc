/*
 * Public non-final static strings, each equal to its own field name.
 */
package com.brilavan.core.common.utils;

/** Keys of the attribution values that the statistics server hands back. */
public class StringConfig {
    public static String dn_group_id = "dn_group_id";
    public static String dn_plan_id = "dn_plan_id";
    public static String dn_advertisement_id = "dn_advertisement_id";
}
