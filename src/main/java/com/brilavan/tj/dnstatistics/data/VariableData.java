/*
 * Singleton whose public initTime TJManager sets to wall-clock milliseconds at the first event.
 */
package com.brilavan.tj.dnstatistics.data;

/** When the statistics module started (0 before its first event). */
public class VariableData {
    private static final VariableData instance = new VariableData();
    public long initTime;

    public static VariableData getInstance() {
        return instance;
    }
}
