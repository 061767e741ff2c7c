/*
 * A toolbar of three image buttons (inbox, outbox and favorites) and a moving marker. onLayout
 * looks up the child views again on every layout pass, so the public fields stay null until the
 * first layout. setbutton stores the selected index and, once the views exist, gives the selected
 * button its "2" drawable and the others their "1" drawable. Both methods map index 0 to
 * revbox_btn, 1 to sendbox_btn and 2 to favbox_btn.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsarex.mobile72.js.R;

public class ToolbarRelativeLayout extends RelativeLayout {

    
    //收藏箱
    public ImageView favbox_btn;
    //收件箱
    public ImageView revbox_btn;
    //发件箱
    public ImageView sendbox_btn;
    //图标移动
    public ImageView  toolbar_move;
    //当前选中图标num
    private int btnindex = 0;
    
    private int fromx = 0;
    int toolmoveleft = 0;
    
    public ToolbarRelativeLayout(Context context) {
    	 super(context);
	}
    

    public ToolbarRelativeLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
	public ToolbarRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public void setbutton(int currIndex){
    	btnindex = currIndex;
    	// Before the first layout the fields are null, so only the index is stored.
    	if(sendbox_btn != null &&  revbox_btn != null 
    			&&  favbox_btn != null && toolbar_move != null){
		    sendbox_btn.setImageResource(R.drawable.v3_inbox1);
		    revbox_btn.setImageResource(R.drawable.v3_outbox1);
		    favbox_btn.setImageResource(R.drawable.v3_fav1);
		    ImageView btn = null;
		    // Each case sets all three icons, overriding the reset above. For an index outside
		    // 0..2, btn stays null and btn.getLeft() below throws NullPointerException.
		    switch(btnindex){
					case 0:
						revbox_btn.setImageResource(R.drawable.v3_inbox2);
						sendbox_btn.setImageResource(R.drawable.v3_outbox1);
						favbox_btn.setImageResource(R.drawable.v3_fav1);
						btn =  revbox_btn;
						break;
					case 1: 
						sendbox_btn.setImageResource(R.drawable.v3_outbox2);
						revbox_btn.setImageResource(R.drawable.v3_inbox1);
						favbox_btn.setImageResource(R.drawable.v3_fav1);
						btn =  sendbox_btn;
						break;
					case 2:
						favbox_btn.setImageResource(R.drawable.v3_fav2);
						revbox_btn.setImageResource(R.drawable.v3_inbox1);
						sendbox_btn.setImageResource(R.drawable.v3_outbox1);
						btn =  favbox_btn;
						break;
		    	}
		    int topmove = toolbar_move.getLeft();
		    // Centers the marker under btn; a button at left 100 and 80 wide with a 40-wide marker
		    // gives 100 + (80-40)/2 = 120.
		    int leftmove = btn.getLeft() + (btn.getWidth() - toolbar_move.getWidth())/2;
    	}
    }
    
    
    
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Repeated on each pass, so the fields follow the current children found by these ids.
		toolbar_move = (ImageView)findViewById(R.id.tool_move);
	    revbox_btn = (ImageView)findViewById(R.id.revbox_image_btn);
	    sendbox_btn = (ImageView)findViewById(R.id.sendbox_image_btn);
	    favbox_btn = (ImageView)findViewById(R.id.favbox_image_btn);
	    ImageView btn = null;
	    switch(btnindex){
				case 0:
					btn =  revbox_btn;
					break;
				case 1: 
					btn =  sendbox_btn;
					break;
				case 2:
					btn =  favbox_btn;
					break;
	    	}
	}


}
