/*
 * Searches users by nickname one page at a time, lists them, and sends a friend request with a
 * short message to a chosen user. The search button resets the list and starts GetFriendsTask.
 * That task fetches page `page` of `pageSize` users from the client, appends them to `content` and
 * advances `page`. Tapping the footer fetches the next page while `hasMore` holds. Tapping a
 * non-friend row's add button stores its position in `addPos` and shows the message overlay. The
 * send button then starts AddFriendTask with that user's id and `message`. A still-running fetch
 * is cancelled before a new one starts, so its result is never delivered to onPostExecute.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.UserClazz;
import com.ralsarex.mobile72.js.data.model.singleUser;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends BaseActivity {

	private EditText etName;
	private Button btnSearch;
	private ListView lvFriend;

	private View footerView;

	/**
	 * The same list instance is handed to FriendAdapter, so adding to or clearing it and then
	 * calling notifyDataSetChanged is how rows change.
	 */
	private List<singleUser> content = new ArrayList<singleUser>();
	private FriendAdapter adapter;

	private ProgressDialog mProgressDialog;

	private String nickname;
	/**
	 * Next page to request, starting at 1. It is incremented only after a non-null response, so a
	 * failed request leaves it unchanged and the next tap asks for the same page again.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Starts false. Each non-empty page sets it true and an empty page sets it false; footer taps
	 * fetch only while it is true.
	 */
	private boolean hasMore;

	private FrameLayout flSendMessage;
	private EditText etMsg;
	private Button btnSend;

	private String message;

	/**
	 * Position in `content` of the user whose add button was tapped last. The send button reads
	 * it, and it stays -1 until some add button is tapped.
	 */
	private int addPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriend_layout);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		etName = (EditText) findViewById(R.id.name);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);

		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: after a first page of 10 users, hasMore is true and page is 2, so a tap
				// requests page 2; once an empty page comes back, taps do nothing.
				if (content.size() != 0 && hasMore) {
					if (gfTask != null
							&& gfTask.getStatus() != AsyncTask.Status.FINISHED) {
						gfTask.cancel(true);
						gfTask = null;
					}

					gfTask = new GetFriendsTask().execute();
				}
			}
		});

		adapter = new FriendAdapter(this, content);

		lvFriend = (ListView) findViewById(R.id.list);
		lvFriend.addFooterView(footerView);
		lvFriend.setAdapter(adapter);

		btnSearch = (Button) findViewById(R.id.search);
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list and page are reset before the nickname is checked, so a click with an
				// empty name still empties the list.
				content.clear();

				page = 1;

				((TextView) footerView.findViewById(R.id.ask_for_more))
						.setText("更多");

				adapter.notifyDataSetChanged();

				Editable edit = etName.getText();
				nickname = edit.toString();

				// An empty nickname shows a toast and no request is made.
				if (nickname.length() == 0) {
					Toast.makeText(SearchFriendActivity.this, "昵称不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					if (gfTask != null
							&& gfTask.getStatus() != AsyncTask.Status.FINISHED) {
						gfTask.cancel(true);
						gfTask = null;
					}

					gfTask = new GetFriendsTask().execute();
				}
			}
		});

		flSendMessage = (FrameLayout) findViewById(R.id.sendmessage);
		etMsg = (EditText) findViewById(R.id.message);
		btnSend = (Button) findViewById(R.id.send);

		// Swallow clicks so they don't reach the list behind the overlay
		flSendMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				return;
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Editable edit = etMsg.getText();
				message = edit.toString();

				// The limit is on the character count: a 45-character message is sent, while 46
				// shows a toast and leaves the overlay open for editing.
				if (message.length() > 45) {
					Toast.makeText(SearchFriendActivity.this,
							"文字长度超出45，请修改后再发送", Toast.LENGTH_SHORT).show();
				} else {
					flSendMessage.setVisibility(View.GONE);
					// The overlay is hidden before the task starts; the id comes from the row
					// chosen through addPos.
					afTask = new AddFriendTask().execute(content.get(addPos).id);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// While the message overlay is showing, Back only hides it and the key is consumed (true
		// is returned); otherwise normal Back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& flSendMessage.getVisibility() == View.VISIBLE) {
			flSendMessage.setVisibility(View.GONE);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private AsyncTask<Void, Void, List<singleUser>> gfTask;

	private class GetFriendsTask extends AsyncTask<Void, Void, List<singleUser>> {
		@Override
		protected List<singleUser> doInBackground(Void... params) {
			// Stays null if the client throws, and onPostExecute then changes nothing besides
			// dismissing the dialog.
			List<singleUser> lfc = null;
			try {
				lfc = ChmobileApplication.client.getFriendList(
						SearchFriendActivity.this, nickname, page, pageSize);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return lfc;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(List<singleUser> result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			if (result != null) {
				// The page advances even when the page is empty, because the request itself
				// succeeded.
				page++;
				// An empty page marks the end: the footer switches to its "no more" text and the
				// list is not refreshed, since nothing was added.
				if (result.size() == 0) {
					hasMore = false;
					((TextView) footerView.findViewById(R.id.ask_for_more))
							.setText("没有更多了");
				} else {
					hasMore = true;
					for (singleUser u : result) {
						content.add(u);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	class FriendAdapter extends BaseAdapter {
		private Context context;
		private List<singleUser> userList;
		private singleUser coursor;

		public FriendAdapter(Context context, List<singleUser> userList) {
			this.context = context;
			this.userList = userList;
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are looked up by position, not id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused. Every field and the add listener are set again below, so a
			// reused view shows only the current user.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.friend_list_item, null);

			// Shared field overwritten on each getView call; it is read only within this call.
			coursor = userList.get(position);

			// The last six characters of profile_url are replaced with "big", so "abc123456"
			// becomes "abcbig". A URL shorter than six characters is not downloaded.
			if (coursor.profile_url.length() >= 6) {
				ImageDownloader.getinstace(context).download(
						coursor.profile_url.substring(0,
								coursor.profile_url.length() - 6) + "big",
						(ImageView) convertView.findViewById(R.id.pic));
			}
			((TextView) convertView.findViewById(R.id.name))
					.setText(coursor.nickname);
			// Only the first class entry is shown; a user with none gets an empty school line.
			if (coursor.clazz.size() != 0) {
				((TextView) convertView.findViewById(R.id.school))
						.setText(getSchoolInfo(coursor.clazz.get(0)));
			} else {
				((TextView) convertView.findViewById(R.id.school)).setText("");
			}
			if (coursor.is_friend) {
				((Button) convertView.findViewById(R.id.add))
						.setBackgroundResource(R.drawable.btn_is_friend_sel);
			} else {
				((Button) convertView.findViewById(R.id.add))
						.setBackgroundResource(R.drawable.btn_add_friend_sel);
			}
			// The listener is replaced on every bind so it captures this row's current position.
			convertView.findViewById(R.id.add).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Taps on users who are already friends are ignored.
							if (!userList.get(position).is_friend) {
								addPos = position;

								etMsg.setText("");
								flSendMessage.setVisibility(View.VISIBLE);
							}
						}
					});

			return convertView;
		}

		private String getSchoolInfo(UserClazz clazz) {
			StringBuilder sb = new StringBuilder();
			// The four parts are joined with no separators.
			sb.append(clazz.city_name).append(clazz.school_name)
					.append(clazz.grade_name).append(clazz.class_name);
			return sb.toString();
		}
	}

	private AsyncTask<Long, Void, Result> afTask;

	private class AddFriendTask extends AsyncTask<Long, Void, Result> {
		@Override
		protected Result doInBackground(Long... params) {
			Result lfc = null;
			try {
				// params[0] is the selected user's id. `message` is read from the field as it was
				// set when send was tapped.
				lfc = ChmobileApplication.client.addfriend(
						SearchFriendActivity.this, params[0], message);
			} catch (ClientException e) {
				// On failure the result stays null, so onPostExecute only dismisses the dialog.
				doError(e);
			}
			return lfc;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// The server's desc is shown whatever the outcome it reports.
				AlertUtil.showText(SearchFriendActivity.this, result.desc);
			}
		}
	}
}
