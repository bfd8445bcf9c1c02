/*
 * Stand-in for Adjust's log level (Adjust is an ad attribution service; not rebuilt here).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT
}
