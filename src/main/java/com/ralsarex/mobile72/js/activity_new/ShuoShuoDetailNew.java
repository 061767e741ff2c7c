package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.DetailBaseActivity;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.GetDynamicDetailRet;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.Praise;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

/**
 * Detail of a talk (说说): author, time, the text with its faces and its first picture, who praised
 * it, and its comments (DetailBaseActivity). Extras: "user" (the author) and "id" (the talk).
 */
public class ShuoShuoDetailNew extends DetailBaseActivity<Dynamic> {

	private TextView tvPraiseName;

	public static void start(Context context, User user, long id) {
		context.startActivity(intent(context, ShuoShuoDetailNew.class, user, id));
	}

	static Intent intent(Context context, Class<?> screen, User user, long id) {
		Intent intent = new Intent(context, screen);
		intent.putExtra("user", user);
		intent.putExtra("id", id);
		return intent;
	}

	@Override
	protected void initParmas() {
		super.initParmas();
		appId = 9002;
		streamId = getIntent().getLongExtra("id", 0);
	}

	@Override
	protected String getDetailHeadName() {
		return "说说";
	}

	/** The item from the server. */
	protected GetDynamicDetailRet load() throws ClientException {
		return getApi().getShuoshuoDetailV2(context, streamId);
	}

	@Override
	protected Dynamic getDetail() {
		try {
			GetDynamicDetailRet ret = load();
			return ret != null && ret.code == 0 ? ret.data : null;
		} catch (ClientException e) {
			return null;
		}
	}

	@Override
	protected View getHeaderView() {
		headerView = LayoutInflater.from(context).inflate(R.layout.v2_shuoshuo_detail_head, null);
		tvPraiseName = (TextView) headerView.findViewById(R.id.give_good_names);
		tvPraiseName.setMovementMethod(LinkMovementMethod.getInstance());
		AppUtils.setOnClickForViewsOfView(headerView, new int[] { R.id.avatar, R.id.nickname, R.id.give_comment },
				this);
		return headerView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.avatar:
		case R.id.nickname:
			UserSpaceActivity.start(context, user, 1);
			break;
		case R.id.give_comment:
			operateType = 0;
			showFrame();
			break;
		default:
			break;
		}
	}

	@Override
	protected void showDetail() {
		ImageDownloader.getinstace(context).download(AppUtils.getUserProfileUrl(user.id),
				(ImageView) headerView.findViewById(R.id.avatar));
		((TextView) headerView.findViewById(R.id.nickname)).setText(user.nickname);
		((TextView) headerView.findViewById(R.id.time)).setText(detail.update_time);
		String text = detail.title != null ? detail.title + "\n" + detail.description : detail.description;
		((TextView) headerView.findViewById(R.id.content)).setText(TextUtil.formatContent(context, text));
		if (detail.attachment != null && detail.attachment.size() > 0 && detail.attachment.get(0).IsPicture()) {
			ImageView pic = (ImageView) headerView.findViewById(R.id.pic);
			pic.setVisibility(View.VISIBLE);
			ImageDownloader.getinstace(context).download(detail.attachment.get(0).getFullAttachmentUrl(), pic);
		}
	}

	@Override
	protected void onGetPraiseListSuccess(GetPraiseListRet ret) {
		List<Praise> praises = ret.data != null ? ret.data.praiseList : null;
		if (praises == null || praises.isEmpty()) {
			tvPraiseName.setVisibility(View.GONE);
			return;
		}
		SpannableStringBuilder names = new SpannableStringBuilder();
		for (Praise praise : praises) {
			if (names.length() > 0) {
				names.append("、");
			}
			SpannableString name = new SpannableString(praise.userNickName);
			name.setSpan(new NoLineClickSpan(praise.userid, context), 0, name.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			names.append(name);
		}
		tvPraiseName.setText(names.append(" 觉得很赞"));
		tvPraiseName.setVisibility(View.VISIBLE);
	}

	@Override
	protected void refreshList() {
		UserSpaceActivity.hasChanged = true;
		ClassDynamicActivity.hasChanged = true;
	}

	@Override
	protected void onListItemClick(View view, int position) {
	}
}
