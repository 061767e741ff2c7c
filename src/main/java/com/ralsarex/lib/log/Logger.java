package com.ralsarex.lib.log;

/** Same logger under this package name; see com.ralsarex.common.log.Logger. */
public class Logger extends com.ralsarex.common.log.Logger {
}
