/*
 * Shows one chat message row from a message cursor. An incoming row has the left avatar and the
 * "from" bubble; an outgoing row has the right avatar and the "to" bubble. The body is either text
 * with face images swapped in or a picture. Calls must come in order: inflation runs
 * onFinishInflate to find the child views, init caches column indexes and the chat type, then
 * bindView runs for each row. bindView briefly moves to the previous row to decide whether to show
 * a date header. isToday and isSameDay compare calendar year and day-of-year in the device's
 * default time zone.
 */
package com.ralsarex.mobile72.js.im.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.im.common.Ws;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.umeng.common.Log;

import java.util.Calendar;
import java.util.Date;

public class MessageView extends LinearLayout {

	private Activity mActivity;

	private LinearLayout mConentLayout;

	private LinearLayout mContentWraper;

	private ImageView mLeftImageView, mRightImageView, mMessagePic;

	private TextView mMessageText;

	private TextView mDateText;

	private TextView mNameText;

	private View mMessageView;
	
	private ProgressBar mLeftProgressBar, mRightProgressBar;

	/**
	 * The menu reads forward, copy, delete; only index 2 (delete) does anything in
	 * createLongListener.
	 */
	private static final String[] MENUS = { "转发", "复制", "删除" };

	private static final String[] CONTACT_PROJECTION = { "profile_url", "name" };

	/**
	 * The column indexes below are set only by init, and bindView relies on them, so init must run
	 * first with a cursor of the same shape.
	 */
	private int mIdColumn;

	private int mBodyColumn;

	private int mIsInBoundColumn;

	private int mBuddyIdColumn;

	private int mSentTimeColumn;

	private int mReceiveTimeColumn;

	private int mMimeTypeColumn;

	/**
	 * Chat type given to init; only type 2 shows the sender's name on incoming rows.
	 */
	private int mType;

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (Activity) context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setFocusable(false);
		setFocusableInTouchMode(false);
		mDateText = (TextView) findViewById(R.id.date_text);
		mMessageView = (View) findViewById(R.id.messageView);

		mNameText = (TextView) findViewById(R.id.username);

		mConentLayout = (LinearLayout) findViewById(R.id.content_layout);

		mContentWraper = (LinearLayout) findViewById(R.id.content_wraper);

		mLeftImageView = (ImageView) findViewById(R.id.leftAvatar);
		mRightImageView = (ImageView) findViewById(R.id.rightAvatar);
		mMessageText = (TextView) findViewById(R.id.message_text);
		mMessagePic = (ImageView) findViewById(R.id.message_picture);
		
		mLeftProgressBar = (ProgressBar) findViewById(R.id.left_status_progress);
		mRightProgressBar= (ProgressBar) findViewById(R.id.right_status_progress);
	}

	public void init(Cursor cursor, int type) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
		// columns.
		mIdColumn = cursor.getColumnIndexOrThrow("_id");
		mBodyColumn = cursor.getColumnIndexOrThrow("body");
		mIsInBoundColumn = cursor.getColumnIndexOrThrow("is_inbound");
		mSentTimeColumn = cursor.getColumnIndexOrThrow("sent_time");
		mReceiveTimeColumn = cursor.getColumnIndexOrThrow("received_time");
		mMimeTypeColumn = cursor.getColumnIndexOrThrow("type");
		mBuddyIdColumn = cursor.getColumnIndexOrThrow("sender_id");
		mType = type;
	}

	/**
	 * The incoming modes leave mNameText as it is; bindView shows or hides it after the contact
	 * lookup.
	 */
	private void setModeInText() {

		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftProgressBar.setVisibility(View.GONE);
		
		mMessagePic.setVisibility(View.GONE);
		mMessageText.setVisibility(View.VISIBLE);
		
		mRightProgressBar.setVisibility(View.INVISIBLE);
		mRightImageView.setVisibility(View.GONE);
		
		mConentLayout.setGravity(Gravity.LEFT);
		mMessageView.setBackgroundResource(R.drawable.chatfrom_bg_normal);
	}

	private void setModeInImage() {
		
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftProgressBar.setVisibility(View.GONE);
		
		mMessagePic.setVisibility(View.VISIBLE);
		mMessageText.setVisibility(View.GONE);
		
		mRightProgressBar.setVisibility(View.INVISIBLE);
		mRightImageView.setVisibility(View.GONE);
		
		mConentLayout.setGravity(Gravity.LEFT);
		mMessageView.setBackgroundResource(R.drawable.chatfrom_bg_normal);
	}

	/**
	 * Outgoing rows always hide the name and keep the left progress bar INVISIBLE, so it still
	 * takes up space.
	 */
	private void setModeOutText() {
		mLeftImageView.setVisibility(View.GONE);
		mLeftProgressBar.setVisibility(View.INVISIBLE);
		
		mMessagePic.setVisibility(View.GONE);
		mMessageText.setVisibility(View.VISIBLE);
		
		mRightProgressBar.setVisibility(View.GONE);
		mRightImageView.setVisibility(View.VISIBLE);
		
		mConentLayout.setGravity(Gravity.RIGHT);
		mNameText.setVisibility(View.GONE);
		mMessageView.setBackgroundResource(R.drawable.chatto_bg_normal);
	}

	private void setModeOutImage() {
		mLeftImageView.setVisibility(View.GONE);
		mLeftProgressBar.setVisibility(View.INVISIBLE);
		
		mMessagePic.setVisibility(View.VISIBLE);
		mMessageText.setVisibility(View.GONE);
		
		mRightProgressBar.setVisibility(View.GONE);
		mRightImageView.setVisibility(View.VISIBLE);
		
		mConentLayout.setGravity(Gravity.RIGHT);
		mNameText.setVisibility(View.GONE);
		mMessageView.setBackgroundResource(R.drawable.chatto_bg_normal);
	}
	
	
	/**
	 * Only the left progress bar changes here; the next bindView resets it through whichever
	 * setMode method it calls.
	 */
	public void updateProgress(){
		mLeftProgressBar.setVisibility(View.VISIBLE);	
	}
	
	public void uploadEnd(){
		mLeftProgressBar.setVisibility(View.INVISIBLE);
	}

	public void bindView(Cursor cursor) {
		cursor.getLong(mIdColumn);
		int inOrOut = cursor.getInt(mIsInBoundColumn);
		String body = cursor.getString(mBodyColumn);
		int memiType = cursor.getInt(mMimeTypeColumn);
		long buddyId = cursor.getLong(mBuddyIdColumn);
		long dateTime = cursor.getLong(mSentTimeColumn);

		// show the date header for the first message or when the previous message is on another day
		boolean isFirst;
		// Moving back lets the previous row's sent_time be read; the else branch steps forward
		// again to return to this row.
		if (cursor.moveToPrevious())
			isFirst = false;
		else
			isFirst = true;
		if (isFirst) {
			mDateText.setVisibility(View.VISIBLE);
			if (isToday(dateTime))
				mDateText.setText(DateFormatUtil.format3(new Date(dateTime)));
			else
				mDateText.setText(DateFormatUtil.format5(new Date(dateTime)));
		} else {
			// This reads the previous row's time. E.g. previous at 23:50 yesterday and this at
			// 00:10 today: isSameDay is false, so the header shows, in format3 because the date is
			// today.
			long nextTime = cursor.getLong(mSentTimeColumn);
			if (!isSameDay(dateTime, nextTime)) {
				mDateText.setVisibility(View.VISIBLE);
				if (isToday(dateTime))
					mDateText.setText(DateFormatUtil.format3(new Date(dateTime)));
				else
					mDateText.setText(DateFormatUtil.format5(new Date(dateTime)));
			} else {
				mDateText.setVisibility(View.GONE);
			}
			cursor.moveToNext();
		}

		// 0: sent by myself, 1: received from a contact
		switch (inOrOut) {
		case 0:
			ChmobileApplication.getApplication();
			// Outgoing rows always show the current user's own profile picture on the right.
			String profileUrl = ChmobileApplication.fetchMyselfProfile();
			ImageDownloader myimageLoader = ImageDownloader.getinstace(mActivity);
			myimageLoader.download(profileUrl, mRightImageView);
			// 1: text, 2: image
			switch (memiType) {
			case 1:
				setModeOutText();
				SpannableString faceText = Face.getinstance().replaceFace(body, getResources());
				mMessageText.setText(faceText);
				break;
			case 2:

				setModeOutImage();
				// For an outgoing image the body is a local file path, decoded in place; for an
				// incoming one (546) it is passed to ImageDownloader instead.
				Bitmap bitmap = BitmapFactory.decodeFile(body);
				mMessagePic.setImageBitmap(bitmap);

				break;
			default:
				break;
			}
			break;
		case 1:
			// The sender's id is appended to the user provider URI to find the avatar URL and
			// name.
			Uri uri = ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, buddyId);
			ContentResolver cr = mActivity.getContentResolver();
			// The selection limits the lookup to groups of type 3, 4 or 5. Indexes 0 and 1 follow
			// CONTACT_PROJECTION order: profile_url, then name. With no match, the avatar is
			// cleared, the name is hidden and an error is logged.
			Cursor contactCursor = cr.query(uri, CONTACT_PROJECTION,
					"groupId in ( select groupId from groups WHERE groupType in ('3','4','5') )", null, null);
			if (contactCursor != null && contactCursor.moveToFirst()) {
				profileUrl = contactCursor.getString(0);
				ImageDownloader imageLoader = ImageDownloader.getinstace(mActivity);
				imageLoader.download(profileUrl, mLeftImageView);
				String name = contactCursor.getString(1);
				if (mType == 2) {
					mNameText.setVisibility(View.VISIBLE);
					mNameText.setText(name);
				} else {
					mNameText.setVisibility(View.GONE);
				}
			} else {
				mLeftImageView.setTag(null);
				mLeftImageView.setImageDrawable(null);
				mNameText.setVisibility(View.GONE);
				Log.e("ThreadListItem", "fetch userinfo fail.");
			}
			if (contactCursor != null)
				contactCursor.close();
			switch (memiType) {
			case 1:
				setModeInText();
				SpannableString faceText = Face.getinstance().replaceFace(body, getResources());
				mMessageText.setText(faceText);
				break;
			case 2:
				setModeInImage();
				ImageDownloader imageLoader = ImageDownloader.getinstace(mActivity);
				imageLoader.download(body, mMessagePic);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		mMessageView.requestLayout();
	}

	/**
	 * Returns true when time falls on the current calendar day. Calendar.getInstance() holds "now"
	 * until setTime replaces it, so today's fields must be read first.
	 */
	static boolean isToday(long time) {
		Date date = new Date(time);
		Calendar c = Calendar.getInstance();
		int todayYear = c.get(Calendar.YEAR);
		int today = c.get(Calendar.DAY_OF_YEAR);
		c.setTime(date);
		int pastYear = c.get(Calendar.YEAR);
		int pastDay = c.get(Calendar.DAY_OF_YEAR);
		return todayYear == pastYear && today == pastDay;
	}

	/**
	 * Two timestamps on the same calendar day but different years, e.g. day 100 of two years, give
	 * false because the year is compared too.
	 */
	static boolean isSameDay(long old, long newer) {
		Date date = new Date(old);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int oldYear = c.get(Calendar.YEAR);
		int oldDay = c.get(Calendar.DAY_OF_YEAR);
		date = new Date(newer);
		c.setTime(date);
		int pastYear = c.get(Calendar.YEAR);
		int pastDay = c.get(Calendar.DAY_OF_YEAR);
		return oldYear == pastYear && oldDay == pastDay;
	}

	/**
	 * Long-pressing shows the three-item menu. Choosing delete removes the message row with this
	 * id through Ws.MessageTable.CONTENT_URI, and returning true consumes the long click.
	 */
	private View.OnLongClickListener createLongListener(final long id) {
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(mActivity).setTitle("menu").setItems(MENUS, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 2:
							Uri uri = ContentUris.withAppendedId(Ws.MessageTable.CONTENT_URI, id);
							mActivity.getContentResolver().delete(uri, null, null);
							break;
						default:
							break;
						}

					}

				}).setCancelable(true).create().show();
				return true;
			}
		};
	}
}
