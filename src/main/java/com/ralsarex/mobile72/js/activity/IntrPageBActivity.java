package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;

/**
 * 引导页
 */
public class IntrPageBActivity extends BaseActivity{

    /**
     * Assigned in onCreate to the most recently created instance. Nothing in this class clears it,
     * so the reference outlives the activity unless other code resets it.
     */
    public static IntrPageBActivity instance = null;
    private ImageView firstImage, secondImage, thirdImage, fourthImage;
    private Animation leftAnimation, rightAnimation;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView. Android rejects window
        // feature requests once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intr_b);
        instance = this;
        initViews();
    }

    protected void initViews(){
        firstImage = (ImageView)findViewById(R.id.image1);
        secondImage = (ImageView)findViewById(R.id.image2);
        thirdImage = (ImageView)findViewById(R.id.image3);
        fourthImage = (ImageView)findViewById(R.id.image4);

        leftAnimation = AnimationUtils.loadAnimation(this,R.anim.left_in);
        rightAnimation = AnimationUtils.loadAnimation(this,R.anim.right_in);
        // The left-in animation begins 500 ms after it is started. The right-in animation gets no
        // offset and no listener here.
        leftAnimation.setStartOffset(500);
        IntrAnimationListener listener = new IntrAnimationListener(1);
        leftAnimation.setAnimationListener(listener);
    }

    private class IntrAnimationListener implements Animation.AnimationListener{
        /**
         * Set from the constructor argument; initViews passes 1.
         */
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
