package com.ralsarex.mobile72.js.data.model;

/** Reply of the client-log call; nobody reads its content. */
public class LogRet {
}
