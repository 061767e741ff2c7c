package com.ralsarex.mobile72.js.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.js.imol.service.IMChatService;

/**
 * Starts the chat service on every broadcast this receiver gets, whatever its action.
 */
public class BootupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, IMChatService.class);
		context.startService(service);
		
	}
}
