package com.ralsarex.lib.util;

/** Same helper under this package name; see com.ralsarex.common.util.UriPathHelper. */
public class UriPathHelper extends com.ralsarex.common.util.UriPathHelper {}
