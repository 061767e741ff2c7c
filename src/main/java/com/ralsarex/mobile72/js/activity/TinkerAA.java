package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;

public class TinkerAA extends BaseActivity {
    private TextView t;
    private ImageView v;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa);
        String text = getIntent().getStringExtra("text");
         t = (TextView) findViewById(R.id.tttt);
         v = (ImageView) findViewById(R.id.vvvv);
        t.setText(text);
    }
}
