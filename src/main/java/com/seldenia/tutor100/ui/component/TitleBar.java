/*
 * A compound title-bar view. The attribute-set constructor reads a style and a title from XML
 * attributes, inflates a layout found by name, and shows the back icon and title text views
 * according to that style. The left button carries the style as its tag. Until a caller listener
 * is set, clicking it closes the activity passed to bindActivity. setDisplayName and
 * setOnClickListener store a caller listener and rewire the left button, the right button and the
 * first title text view to it, which replaces the closing behaviour.
 */
package com.seldenia.tutor100.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldenia.tutor100.utils.ResHelper;

/**
 * 标题条组件
 * 
 * setDisplayName(String displayName, int type, OnClickListener onClickListener)设置标题、样式和按钮事件
 * setOnClickListener(OnClickListener listener)设置按钮的onclick事件
 */
public class TitleBar extends FrameLayout {

	/**
	 * 标题条显示样式
	 */
	public static class Style {
		/** 显示标题和一个返回按钮 */
		public static int MAIN = 0;
		/** 显示标题和一个返回按钮 */
		public static int BACK = 1;
		/** 显示标题和功能性按钮 */
		public static int NO_ACTION = 2;
	}

	/** 按钮事件 */
	private View.OnClickListener mOnClickListener;

	/**
	 * Activity closed by the default left-button handler. It stays null until bindActivity is
	 * called, and until then clicks do nothing.
	 */
	private Activity mBindActivity;

	private String mDisplayName;

	/**
	 * One of the Style values. The build, update and click code compare it with ==, and it is
	 * copied onto the button tags.
	 */
	private int mStyle;

	/**
	 * Only the (Context, AttributeSet) constructor inflates the layout. This constructor and the
	 * three-argument one leave the bar with no children, so lookups of its button and text ids
	 * find nothing.
	 */
	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styleable array and its indexes come from ResHelper, looked up by name strings.
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResHelper.getResourceDeclareStyleableIntArray(getContext(),
						"TitleBar"));
		// Without a display_style attribute the bar defaults to Style.MAIN. Without displayname
		// the title is null.
		mStyle = a.getInt(ResHelper.getStyleableResIDByName(getContext(),
				"TitleBar_display_style"), Style.MAIN);
		mDisplayName = a.getString(ResHelper.getStyleableResIDByName(
				getContext(), "TitleBar_displayname"));
		// The TypedArray is released once both values are read, and it must not be read after this
		// call.
		a.recycle();

		// Instance field initializers run before this constructor body, so mDefOnClickListener is
		// already set when buildTitleBar attaches it.
		buildTitleBar();
	}

	/**
	 * MAIN shows the back icon, the fixed text 返回 in title_name and the title in title_name2. BACK
	 * shows the back icon and the title in title_name and hides the right button. Other styles
	 * keep the visibility the inflated layout declares.
	 */
	private void buildTitleBar() {
		// The layout is inflated with no parent and added as this FrameLayout's child. It must
		// contain title_btn_left and title_btn_right, which are cast to ImageButton.
		addView(LinearLayout.inflate(getContext(),
				ResHelper.getLayoutResIDByName(getContext(),
						"component_titlebar"), null));
		ImageButton leftBtn = (ImageButton) findViewById(ResHelper
				.getIdResIDByName(getContext(), "title_btn_left"));
		ImageButton rightBtn = (ImageButton) findViewById(ResHelper
				.getIdResIDByName(getContext(), "title_btn_right"));
		if (mStyle == Style.MAIN) {
			leftBtn.setImageResource(ResHelper.getDrawableResIDByName(
					getContext(), "ic_common_back"));
			leftBtn.setVisibility(View.VISIBLE);
			TextView nameView = (TextView) findViewById(ResHelper
					.getIdResIDByName(getContext(), "title_name"));
			nameView.setText("返回");
			nameView.setVisibility(View.VISIBLE);
			nameView = (TextView) findViewById(ResHelper.getIdResIDByName(
					getContext(), "title_name2"));
			nameView.setText(mDisplayName);
			nameView.setVisibility(View.VISIBLE);
		} else if (mStyle == Style.BACK) {
			leftBtn.setImageResource(ResHelper.getDrawableResIDByName(
					getContext(), "ic_common_back"));
			leftBtn.setVisibility(View.VISIBLE);
			TextView nameView = (TextView) findViewById(ResHelper
					.getIdResIDByName(getContext(), "title_name"));
			nameView.setText(mDisplayName);
			nameView.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.INVISIBLE);
		}
		// The tag lets mDefOnClickListener read the style at click time; it holds the style as it
		// was when the bar was built.
		leftBtn.setTag(mStyle);
		leftBtn.setOnClickListener(mDefOnClickListener);
	}

	/**
	 * Both buttons and title_name are pointed at the caller's listener, so the left button's
	 * default finish behaviour is gone afterwards. The tags are refreshed with the current style
	 * so that listener can read it.
	 */
	private void resetOnClickListener() {
		ImageButton leftBtn = (ImageButton) findViewById(ResHelper
				.getIdResIDByName(getContext(), "title_btn_left"));
		ImageButton rightBtn = (ImageButton) findViewById(ResHelper
				.getIdResIDByName(getContext(), "title_btn_right"));
		TextView backTextView = (TextView) findViewById(ResHelper
				.getIdResIDByName(getContext(), "title_name"));
		/** *************左边按钮事件********************** */
		if (mStyle == Style.MAIN) {
		} else if (mStyle == Style.BACK) {

		}
		leftBtn.setTag(mStyle);
		leftBtn.setOnClickListener(mOnClickListener);
		backTextView.setOnClickListener(mOnClickListener);
		rightBtn.setTag(mStyle);
		rightBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * 设置标题和样式
	 * 
	 * @param displayName
	 *            标题名
	 * @param type
	 *            样式
	 * @param onClickListener
	 *            按钮事件
	 */
	public void setDisplayName(String displayName, int type,
			OnClickListener onClickListener) {
		this.mDisplayName = displayName;
		this.mStyle = type;

		TextView nameView = (TextView) findViewById(ResHelper
				.getIdResIDByName(getContext(), "title_name"));
		// title_name first gets the title; for MAIN it is then overwritten with 返回 and the title
		// goes to title_name2. Views made visible here are not hidden again on a later call, so
		// title_name2 stays visible after a MAIN call followed by a BACK call.
		nameView.setText(mDisplayName);
		if (mStyle == Style.MAIN) {
			ImageButton leftBtn = (ImageButton) findViewById(ResHelper
					.getIdResIDByName(getContext(), "title_btn_left"));
			leftBtn.setImageResource(ResHelper.getDrawableResIDByName(
					getContext(), "ic_common_back"));
			leftBtn.setVisibility(View.VISIBLE);
			nameView = (TextView) findViewById(ResHelper.getIdResIDByName(
					getContext(), "title_name"));
			nameView.setText("返回");
			nameView.setVisibility(View.VISIBLE);
			nameView = (TextView) findViewById(ResHelper.getIdResIDByName(
					getContext(), "title_name2"));
			nameView.setText(mDisplayName);
			nameView.setVisibility(View.VISIBLE);
		} else if (mStyle == Style.BACK) {
			ImageButton leftBtn = (ImageButton) findViewById(ResHelper
					.getIdResIDByName(getContext(), "title_btn_left"));
			leftBtn.setImageResource(ResHelper.getDrawableResIDByName(
					getContext(), "ic_common_back"));
			leftBtn.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			ImageButton rightBtn = (ImageButton) findViewById(ResHelper
					.getIdResIDByName(getContext(), "title_btn_right"));
			rightBtn.setVisibility(View.INVISIBLE);
		} else if (mStyle == Style.NO_ACTION) {
			ImageButton leftBtn = (ImageButton) findViewById(ResHelper
					.getIdResIDByName(getContext(), "title_btn_left"));
			leftBtn.setVisibility(View.INVISIBLE);
			ImageButton rightBtn = (ImageButton) findViewById(ResHelper
					.getIdResIDByName(getContext(), "title_btn_right"));
			rightBtn.setVisibility(View.VISIBLE);
		}
		// The listener is stored before resetOnClickListener reads it. A null listener clears the
		// click handlers of the three views.
		this.mOnClickListener = onClickListener;
		resetOnClickListener();
	}

	/**
	 * The listener goes to the inner buttons and title_name rather than to this FrameLayout, since
	 * super is not called.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
		resetOnClickListener();
	}

	/** 默认的按钮事件 */
	private View.OnClickListener mDefOnClickListener = new View.OnClickListener() {

		// Only clicks on the left button are handled. MAIN and BACK both finish the bound
		// activity, while a null binding or any other style does nothing. The cast expects the
		// Integer tag set in buildTitleBar.
		@Override
		public void onClick(View v) {
			if (v.getId() == ResHelper.getIdResIDByName(TitleBar.this
					.getContext(), "title_btn_left")) {
				int style = (Integer) v.getTag();
				if (style == Style.MAIN) {
					if (mBindActivity != null) {
						mBindActivity.finish();
					}
				} else if (style == Style.BACK) {
					if (mBindActivity != null) {
						mBindActivity.finish();
					}
				}
			}
		}

	};

	public void getDownLocationOnScreen(int[] loc) {

	}

	/**
	 * Must be called before the default back button can close anything.
	 */
	public void bindActivity(Activity activity) {
		this.mBindActivity = activity;
	}
}
