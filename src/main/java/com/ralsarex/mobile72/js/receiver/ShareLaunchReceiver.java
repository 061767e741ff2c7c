package com.ralsarex.mobile72.js.receiver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Opens this app's launcher entry in a new task and finishes at once. A toast is shown if the
 * launch fails.
 */
public class ShareLaunchReceiver extends Activity {

    private void launchApp(Context context) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "找不到页面", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(context, "权限不足，无法跳转", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法跳转", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchApp(this);
        finish();
    }
    
}
