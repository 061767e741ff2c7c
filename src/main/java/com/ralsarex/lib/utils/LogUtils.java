package com.ralsarex.lib.utils;

import com.ralsarex.common.log.Logger;

/** The project logger under this name; see com.ralsarex.common.log.Logger. */
public class LogUtils extends Logger {}
