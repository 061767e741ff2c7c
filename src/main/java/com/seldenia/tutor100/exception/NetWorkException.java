package com.seldenia.tutor100.exception;

/** 没有可用的网络连接（请求未发出） */
public class NetWorkException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetWorkException(String message) {
        super(message);
    }
}
