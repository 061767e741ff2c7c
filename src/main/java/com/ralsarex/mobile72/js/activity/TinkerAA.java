/*
 * Shows the string from the "text" intent extra in the layout's text view.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;

public class TinkerAA extends BaseActivity {
    private TextView textView;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa);
        String text = getIntent().getStringExtra("text");
         textView = (TextView) findViewById(R.id.tttt);
         imageView = (ImageView) findViewById(R.id.vvvv);
        // A missing extra gives null, which TextView shows as empty text.
        textView.setText(text);
    }
}
