package com.welvavia.rtc.api.model;

/**
 * Log level constants ordered from FATAL at 0 up to DEBUG at 5.
 */
public interface RtcLogLevel {
     int FATAL = 0;
     int ERROR = 1;
     int WARNING = 2;
     int INFO = 3;
     int VERBOS = 4;
     int DEBUG = 5;
}
