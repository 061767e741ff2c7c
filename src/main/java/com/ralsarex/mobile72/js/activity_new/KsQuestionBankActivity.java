/*
 * Lets the user pick a class from a popup list and a difficulty level from 1 to 3, then checks the
 * question bank for that level before starting KsGamePlayingActivity. GetQuestionsTask fetches the
 * server edition and compares its timeLine with the one saved in the "ks" preferences. If they
 * match, the game starts at once; otherwise a dialog offers downLoadTask, which saves the new
 * timeLine and then starts the game. Both tasks share mProgressDialog, and both read class_index
 * and the static degreeOfDiffcult, which initView and the level tiles set before a check runs.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.KsQuestions;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.task.LogTask;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DownFile;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class KsQuestionBankActivity extends BaseActivity implements
		OnClickListener {
    private Context context;
    private TextView tvTitle;

    private PopupWindow mPopupWin;
    private Clazz mCurrentClazz;

    /**
     * Starts at -1, is set from classIndex in initView and is replaced by the popup row position.
     * It is passed to the game activity as the "class_index" extra.
     */
    private int class_index = -1;

    /**
     * Popup width in pixels; the title click uses it to centre the popup under the title. For
     * example, a 600-pixel title gives an x offset of (600 - 400) / 2 = 100, and a 300-pixel title
     * gives -50.
     */
    private static final int POPUP_WINDOW_WIDTH = 400;
    protected ProgressDialog mProgressDialog;
    private AsyncTask<?, ?, ?> downloadTask;
    private AsyncTask<?, ?, ?> getBankTask;
    /**
     * Zero means no level is chosen yet, and begin_calc refuses to start while it is zero. Being
     * public static, the value outlives this activity instance, which is why onCreate resets it.
     */
    public static int degreeOfDiffcult = 0;

    /**
     * Preference keys indexed by level minus one, so level 2 reads and writes "time_2". Each key
     * holds the timeLine of the bank last downloaded for that level.
     */
    private static final String timeParams[] = { "time_1", "time_2", "time_3" };

    /**
     * While a download is still running, the level cannot be changed and only a notice is shown.
     * Otherwise the static level and the highlighted tile are updated together.
     */
    private void onItemClick(int type) {
	if (downloadTask != null
		&& downloadTask.getStatus() != Status.FINISHED) {
	    AlertUtil.showText(context, "在正下载题库，请耐心等待一下吧...");
	} else {
	    degreeOfDiffcult = type;
	    changeDegreeView(type);
	}
    }

    /**
     * Highlights the tile and shows the selector for the given level. Any other value, including
     * 0, clears all three tiles.
     */
    private void changeDegreeView(int type) {
	switch (type) {
	case 1:
	    findViewById(R.id.normal_level).setBackgroundResource(
		    R.drawable.ks_grade_selected);
	    findViewById(R.id.middle_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.hard_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.normal_selector).setVisibility(View.VISIBLE);
	    findViewById(R.id.middle_selector).setVisibility(View.INVISIBLE);
	    findViewById(R.id.hard_selector).setVisibility(View.INVISIBLE);
	    break;
	case 2:
	    findViewById(R.id.normal_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.middle_level).setBackgroundResource(
		    R.drawable.ks_grade_selected);
	    findViewById(R.id.hard_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.normal_selector).setVisibility(View.INVISIBLE);
	    findViewById(R.id.middle_selector).setVisibility(View.VISIBLE);
	    findViewById(R.id.hard_selector).setVisibility(View.INVISIBLE);
	    break;
	case 3:
	    findViewById(R.id.normal_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.middle_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.hard_level).setBackgroundResource(
		    R.drawable.ks_grade_selected);
	    findViewById(R.id.normal_selector).setVisibility(View.INVISIBLE);
	    findViewById(R.id.middle_selector).setVisibility(View.INVISIBLE);
	    findViewById(R.id.hard_selector).setVisibility(View.VISIBLE);
	    break;
	default:
	    findViewById(R.id.normal_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.middle_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.hard_level).setBackgroundResource(
		    R.drawable.ks_grade_not_selected);
	    findViewById(R.id.normal_selector).setVisibility(View.INVISIBLE);
	    findViewById(R.id.middle_selector).setVisibility(View.INVISIBLE);
	    findViewById(R.id.hard_selector).setVisibility(View.INVISIBLE);
	    break;
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ks_question_bank);
	new LogTask(KsQuestionBankActivity.this, MENU_KS, "0").execute();
	context = this;
	// Clears a level left over from an earlier visit, so the user must pick one again.
	degreeOfDiffcult = 0;
	// initView must run before setView, because setView reads mCurrentClazz for the title.
	initView();
	setView();
	if (ChmobileApplication.mUser.clazz.size() == 1) {
	    LogUtil.i("TAG", "只有1个班级。");
	}
    }

    private void setView() {
	findViewById(R.id.back).setOnClickListener(this);
	findViewById(R.id.class_rank).setOnClickListener(this);
	findViewById(R.id.normal_level).setOnClickListener(this);
	findViewById(R.id.middle_level).setOnClickListener(this);
	findViewById(R.id.hard_level).setOnClickListener(this);
	findViewById(R.id.begin_calc).setOnClickListener(this);
	tvTitle = (TextView) findViewById(R.id.title);
	tvTitle.setOnClickListener(this);
	tvTitle.setText(mCurrentClazz.getName());
	setupPopWindow();
    }

    private void initView() {
	// classIndex must be a valid index into the user's class list, or get throws
	// IndexOutOfBoundsException.
	mCurrentClazz = ChmobileApplication.mUser.clazz.get(classIndex);
	class_index = classIndex;
	mProgressDialog = new ProgressDialog(this);
	mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
	    finish();
	    break;
	case R.id.title:
	    // Tapping the title toggles the class popup open and closed.
	    boolean isShow = mPopupWin.isShowing();
	    if (isShow) {
		mPopupWin.dismiss();
	    } else {
		int width = tvTitle.getWidth();
		mPopupWin.showAsDropDown(tvTitle,
			(width - POPUP_WINDOW_WIDTH) / 2, 0);
	    }
	    break;
	case R.id.class_rank:
	    startActivity(new Intent(context, KsRankActivity.class));
	    break;
	case R.id.begin_calc:
	    if (degreeOfDiffcult == 0) {
		AlertUtil.showText(context, "还没有选择难度哦!");
		break;
	    }
	    // A new check starts only when CleanUtil.isAsynctaskFinished accepts the current
	    // getBankTask.
	    if (CleanUtil.isAsynctaskFinished(getBankTask)) {
		getBankTask = new GetQuestionsTask().execute();
	    }
	    break;
	case R.id.normal_level:
	    onItemClick(1);
	    break;
	case R.id.middle_level:
	    onItemClick(2);
	    break;
	case R.id.hard_level:
	    onItemClick(3);
	    break;
	default:
	    break;
	}
    }

    /**
     * Shows the shared class list in the popup, inflating a fresh TextView with the class name for
     * each row. Every item id is 0, so the click listener uses position instead.
     */
    private class ClassAdapter extends BaseAdapter {
	private List<Clazz> mData;

	public ClassAdapter(Context context, List<Clazz> data) {
	    mData = data;
	}

	public int getCount() {
	    return mData.size();
	}

	public Object getItem(int position) {
	    return mData.get(position);
	}

	public long getItemId(int position) {
	    return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    TextView tv = (TextView) getLayoutInflater().inflate(
		    R.layout.popup_listview_item, null);
	    tv.setText(mData.get(position).getName());
	    return tv;
	}
    }

    /**
     * Setting a background drawable together with outside touchable and focusable lets a touch
     * outside the popup close it.
     */
    private void setupPopWindow() {
	mPopupWin = new PopupWindow(context);
	mPopupWin.setBackgroundDrawable(getResources().getDrawable(
		R.drawable.popup_window_bg));
	mPopupWin.setWidth(POPUP_WINDOW_WIDTH);
	mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	mPopupWin.setOutsideTouchable(true);
	mPopupWin.setTouchable(true);
	mPopupWin.setFocusable(true);

	View contentView = getLayoutInflater().inflate(
		R.layout.popup_listview, null);
	mPopupWin.setContentView(contentView);

	ListView listView = (ListView) contentView
		.findViewById(R.id.class_listview);

	ClassAdapter adapter = new ClassAdapter(context,
		ChmobileApplication.mUser.clazz);

	listView.setAdapter(adapter);

	listView.setOnItemClickListener(new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		Clazz item = (Clazz) parent.getItemAtPosition(position);
		// The position is stored even when the same class is picked again. The title and
		// mCurrentClazz change only when the id differs.
		class_index = position;
		if (item.id != mCurrentClazz.id) {
		    mCurrentClazz = item;
		    tvTitle.setText(mCurrentClazz.getName());
		}
		mPopupWin.dismiss();
	    }
	});
    }

    /**
     * Downloads the bank file named by bankDetail into the app's files directory under "/" plus
     * its type. A result of 0 means success.
     */
    private class downLoadTask extends AsyncTask<Void, Void, Integer> {

	private KsQuestions bankDetail;

	public downLoadTask(KsQuestions detail) {
	    bankDetail = detail;
	}

	protected void onPreExecute() {
	    super.onPreExecute();
	    mProgressDialog.setMessage("正在下载题库...");
	    if (!mProgressDialog.isShowing())
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
	    return new DownFile().downfile(bankDetail.fileName,
		    getFilesDir().toString(), "/" + bankDetail.type);
	}

	@Override
	protected void onPostExecute(Integer result) {
	    super.onPostExecute(result);
	    if (mProgressDialog.isShowing())
		mProgressDialog.dismiss();
	    // Saving the timeLine under the level's key makes the next check find equal times and skip
	    // the dialog; for example, type 3 writes "time_3". commit completes the write before the
	    // game activity starts.
	    if (result == 0) {
		// 下载成功
		AlertUtil.showText(context, "下载完成");
		SharedPreferences sharedPreferences = getSharedPreferences(
			"ks", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(timeParams[bankDetail.type - 1],
			bankDetail.timeLine);
		editor.commit();
		startActivity(new Intent(context, KsGamePlayingActivity.class)
			.putExtra("class_index", class_index));
	    } else {
		// 下载失败
		AlertUtil.showText(context, "下载失败");
	    }
	}
    }

    /**
     * Asks the server for the bank edition of the chosen level and decides whether to play
     * directly or offer a download.
     */
    private class GetQuestionsTask extends
	    AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {

	private int type;

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    mProgressDialog.setMessage("正在检查题库更新...");
	    if (!mProgressDialog.isShowing())
		mProgressDialog.show();
	}

	@Override
	protected Result doInBackground(Void... params) {
	    // Captures the level when the request runs, so onPostExecute uses this value for the
	    // preference key even if a tile is tapped meanwhile.
	    type = degreeOfDiffcult;
	    Result result = null;
	    try {
		// A ClientException leaves result null, which onPostExecute reports as a network error.
		result = getApi().getQuestionsEdition(context, type);
	    } catch (ClientException e) {
	    }
	    return result;
	}

	@Override
	protected void onPostExecute(Result result) {
	    super.onPostExecute(result);
	    if (mProgressDialog.isShowing())
		mProgressDialog.dismiss();
	    if (result != null) {
		// A result code other than 1 is shown as an error, with the server's desc appended when it
		// is not null.
		if (result.result == 1) {
		    if (result.data != null) {
			SharedPreferences sharedPreferences = getSharedPreferences(
				"ks", MODE_PRIVATE);
			// Defaults to 0 when no bank has ever been saved for this level, which makes the
			// dialog use the "no bank" wording.
			long oldtime = sharedPreferences.getLong(
				timeParams[type - 1], 0);
			// Any difference in timeLine, older or newer, prompts a download.
			if (oldtime != result.data.timeLine) {
			    // 弹出下载框
			    showDownloadDialog(oldtime, result.data);
			} else {
			    startActivity(new Intent(context,
				    KsGamePlayingActivity.class).putExtra(
				    "class_index", class_index));
			}
		    } else {
			AlertUtil.showText(context, "暂时还没有题库");
		    }
		} else {
		    AlertUtil.showText(context, "获取题库出错 "
			    + (result.desc == null ? "" : result.desc));
		}
	    } else {
		AlertUtil.showText(context, "网络连接出错");
	    }
	}
    }

    private void showDownloadDialog(long oldTime, final KsQuestions result) {
	String title;
	String msg;
	String confirm;
	// An oldTime of 0 selects first-download wording; any other value selects update wording.
	if (oldTime == 0) {
	    title = "没有题库";
	    msg = "您目前没有题库哦，赶紧下载吧";
	    confirm = "免费下载";
	} else {
	    title = "题库更新";
	    msg = "您的题库有更新啦，速速更新来比拼吧";
	    confirm = "立即更新";
	}
	CustomDialog dialog = new CustomDialog(context);
	dialog.setCustomTitle(title)
		.setMessage(msg)
		.setPositiveButton(confirm,
			new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(
				    DialogInterface dialog,
				    int which) {
				dialog.dismiss();
				// Storing the task lets onItemClick block level changes during the download and
				// lets onDestroy cancel it.
				downloadTask = new downLoadTask(result).execute();
			    }
			})
		.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(
				    DialogInterface dialog,
				    int which) {
				dialog.dismiss();
			    }
			}).show();
    }

    @Override
    protected void onDestroy() {
	// Cancelling both tasks means AsyncTask calls onCancelled instead of onPostExecute, so neither
	// can start an activity after this one is gone.
	if (downloadTask != null) {
	    downloadTask.cancel(true);
	    downloadTask = null;
	}
	if (getBankTask != null) {
	    getBankTask.cancel(true);
	    getBankTask = null;
	}
	super.onDestroy();
    }
}
