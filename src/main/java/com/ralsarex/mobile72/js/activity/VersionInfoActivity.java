/*
 * Shows the installed version name and the change notes held in ChmobileApplication.versionInfo.
 * Both the home icon and the back key open HomeActivity and close this screen, instead of
 * returning to the previous one.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

public class VersionInfoActivity extends BaseActivity2 {

    @Override
    protected void setMainView() {
        setContentView(R.layout.version_info_layout);
    }

    @Override
    protected void setView() {
        ((TextView) findViewById(R.id.version_name)).setText("版本信息： v" + getVersion());
        ((TextView) findViewById(R.id.change_content))
                .setText(ChmobileApplication.versionInfo);
        ((ImageView)findViewById(R.id.goto_home)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent( context, HomeActivity.class));
                finish();
            }
        });
    }

    /** 返回当前程序版本名 */
    public String getVersion() {
        // On any lookup failure the empty default is returned, so the label shows just the "v"
        // prefix.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to HomeActivity instead of the previous screen; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(context, HomeActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
