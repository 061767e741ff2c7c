package com.ralsarex.mobile72.js.im.adapter;

import com.ralsarex.mobile72.js.im.IImConnection;

/**
 * An IM connection of RemoteChatService as its binder clients see it.
 */
public class ImConnectionAdapter extends IImConnection.Stub {
}
