package com.ralsarex.core.util;

/** Same logger under this package name; see com.ralsarex.common.log.Logger. */
public class Logger extends com.ralsarex.common.log.Logger {}
