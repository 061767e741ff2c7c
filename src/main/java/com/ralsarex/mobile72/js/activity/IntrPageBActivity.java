/*
 * Shows a full-screen guide page whose four images slide in. The first and third come from the
 * left after a 500 ms delay, and the second and fourth come from the right at once. A tap on the
 * content area ends the guide. Ending it stores first_install = 1 through app.getSp(), opens
 * LoginActivity unless the launching intent carried a non-zero "from" extra, and finishes the
 * activity. The static instance field points at the live page, and onDestroy clears it only while
 * it still refers to this object.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;

/**
 * 引导页. SplashActivity opens it with from=0 while SP "XKZ" first_install is 0. The pictures
 * come in from the left and the right; a tap marks the guide as seen (first_install = 1) and,
 * for from=0, opens the login screen.
 */
public class IntrPageBActivity extends BaseActivity{

    /**
     * Assigned in onCreate to the most recently created instance and cleared when that instance is
     * destroyed.
     */
    public static IntrPageBActivity instance = null;
    private ImageView firstImage, secondImage, thirdImage, fourthImage;
    private Animation leftAnimation, rightAnimation;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intr_b);
        instance = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Guards the case where an older instance is destroyed after a newer one has already
        // stored itself here; without the check, the newer page's reference would be cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    protected void initViews(){
        firstImage = (ImageView)findViewById(R.id.image1);
        secondImage = (ImageView)findViewById(R.id.image2);
        thirdImage = (ImageView)findViewById(R.id.image3);
        fourthImage = (ImageView)findViewById(R.id.image4);

        leftAnimation = AnimationUtils.loadAnimation(this,R.anim.left_in);
        rightAnimation = AnimationUtils.loadAnimation(this,R.anim.right_in);
        // The offset is set only on the left animation. Because the same Animation object drives
        // images 1 and 3, both start 500 ms after the right-hand pair, which starts immediately.
        leftAnimation.setStartOffset(500);
        // The listener is attached only to the left animation, and its callbacks have empty
        // bodies, so the animations drive no further logic.
        IntrAnimationListener listener = new IntrAnimationListener(1);
        leftAnimation.setAnimationListener(listener);
        firstImage.startAnimation(leftAnimation);
        secondImage.startAnimation(rightAnimation);
        thirdImage.startAnimation(leftAnimation);
        fourthImage.startAnimation(rightAnimation);
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
    }

    private void finishGuide() {
        // commit writes synchronously, so the flag is stored before the login screen is started or
        // the activity finishes.
        app.getSp().edit().putInt("first_install", 1).commit();
        // A missing extra also reads as 0, so a launch without "from" opens the login screen. Any
        // other value only closes the guide.
        if (getIntent().getIntExtra("from", 0) == 0) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    private class IntrAnimationListener implements Animation.AnimationListener{
        private int animationType = 0;

        public IntrAnimationListener(int type){
            this.animationType = type;
        }
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
