/*
 * Log categories a debug message may carry for per-type console filtering.
 */
package com.Quarilor.CMI.Modules.Logs;

public enum CMILogType {
    Schedule;

}
