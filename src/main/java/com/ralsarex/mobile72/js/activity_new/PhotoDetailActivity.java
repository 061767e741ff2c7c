/*
 * Shows one photo with its owner, time and praise line, and lets the viewer open the owner's
 * space, comment, praise or unpraise, and delete their own photo. initParmas reads the photo id
 * into streamId and fixes appId; the praise calls send both, and the detail and delete calls send
 * streamId. getDetail loads the photo and showDetail fills the header that getHeaderView builds.
 * The praise list arrives in onGetPraiseListSuccess, and setPraiseText, the praise click and
 * AddOrCancelPraiseTask all redraw through setPraiseSpan, sharing praises and isPraisedByMe.
 * Deletion goes from a confirm dialog to DelPhotoTask, which flags other screens to reload and
 * finishes with RESULT_DELETE.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.DetailBaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.GetPhotoDetailRet;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.Praise;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailActivity extends DetailBaseActivity<PhotoBean> {
    /**
     * Holds the names of the users who praised the photo. It is assigned in getHeaderView, so
     * setPraiseSpan, which also reads headerView, can only draw once the header exists.
     */
    private TextView tvPraiseName;

    /**
     * Holds the praisers other than the current user, because setPraiseText removes the current
     * user's entry and that praise is drawn separately as spanOfMyPraise. It is null until the
     * list loads, and setPraiseSpan may replace null with an empty list.
     */
    public List<Praise> praises; //赞人姓名

    /**
     * Set true when the loaded list contains the current user. A click flips it at once, so the UI
     * changes before the server answers, and AddOrCancelPraiseTask sets it back if the call fails.
     */
    private boolean isPraisedByMe = false;//我有没有赞

    /**
     * 启动PhotoDetailActivity
     *
     * @param activity Activity
     * @param user     照片所属用户
     * @param id       照片id
     */
    public static void start(Activity activity, User user, long id) {
        Intent i = new Intent(activity, PhotoDetailActivity.class);
        i.putExtra("id", id);
        i.putExtra("user", user);
        // The request code pairs with setResult(RESULT_DELETE) in DelPhotoTask, so the caller can
        // tell when the photo was deleted.
        activity.startActivityForResult(i, ScrollPicsActivity.REQUEST_SEE_DETAIL);
    }

    @Override
    protected void initParmas() {
        super.initParmas();
        // appId is sent as a string with streamId to addPraise and cancelPraise.
        appId = 1022L;
        // Defaults to 0 when the Intent carries no id.
        streamId = getIntent().getLongExtra("id", 0);
    }

    @Override
    protected void refreshList() {
        AlbumDetailActivity.hasChanged = true;
    }

    protected String getDetailHeadName() {
        return "照片";
    }

    @Override
    protected View getHeaderView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.v2_photo_detail, null);

        int[] resIds = new int[]{R.id.avatar, R.id.nickname, R.id.iv_delete, R.id.delete, R.id.iv_good, R.id.good, R.id.iv_give_comment, R.id.give_comment};
        // Only the photo's owner may delete. For anyone else the delete icon and label are set
        // INVISIBLE, which, unlike GONE, keeps their space in the layout.
        if (user.id != ChmobileApplication.mUser.id) {
            headerView.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
            headerView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
        }

        tvPraiseName = (TextView) headerView.findViewById(R.id.give_good_names);

        // This activity is the one listener for all eight views, and onClick tells them apart by
        // id.
        AppUtils.setOnClickForViewsOfView(headerView, resIds, this);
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
            case R.id.iv_give_comment:
                operateType = 0;
                showFrame();
                break;
            case R.id.delete:
            case R.id.iv_delete:
                AppUtils.showAlertDialog(context, "删除提示", "确认删除该条内容么？", "删除", posAndNegButtonClickListener);
                break;
            case R.id.iv_good:
            case R.id.good:
                // The flag is flipped and drawn before the request starts. The task receives the
                // new value, so it adds a praise when the photo was not yet praised and cancels
                // one otherwise.
                isPraisedByMe = !isPraisedByMe;
                setPraiseSpan();
                new AddOrCancelPraiseTask(isPraisedByMe).execute();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onListItemClick(View v, int position) {
    }

    @Override
    protected PhotoBean getDetail() {
        PhotoBean data = null;
        try {
            // If any exception is thrown, or checkResult rejects the response, data stays null.
            GetPhotoDetailRet ret = getApi().photoSingleV2(context, streamId);
            if (Result2.checkResult(context, ret)) {
                data = ret.data;
            }
        } catch (Exception e1) {
        }
        return data;
    }

    @Override
    protected void showDetail() {
        // The avatar URL is built from the owner's id; the large picture comes from
        // detail.url_large.
        ImageDownloader.getinstace(context).download(AppUtils.getUserProfileUrl(user.id), (ImageView) headerView.findViewById(R.id.avatar));
        ((TextView) headerView.findViewById(R.id.nickname)).setText(user.nickname);
        ((TextView) headerView.findViewById(R.id.time)).setText(detail.time);
        ImageDownloader.getinstace(context).download(detail.url_large, (ImageView) headerView
                .findViewById(R.id.pic));
    }

    @Override
    protected void onGetPraiseListSuccess(GetPraiseListRet ret) {
        // Keeps the server's list object itself, and setPraiseText edits that list in place.
        praises = ret.data.praiseList;
        setPraiseText();
    }

    private void setPraiseText() {
        if (praises != null) {
            for (int i = 0; i < praises.size(); i++) {
                // The loop stops at the first entry for the current user, so at most one entry is
                // removed. isPraisedByMe is never cleared here.
                if (praises.get(i).userid == ChmobileApplication.mUser.id) {
                    isPraisedByMe = true;
                    praises.remove(i);
                    break;
                }
            }
            setPraiseSpan();
        }
    }

    private void setPraiseSpan() {
        // The praise row is shown when the current user or anyone else has praised; otherwise it
        // is hidden with GONE.
        if (isPraisedByMe || (praises != null && praises.size() != 0)) {
            if (praises == null) {
                praises = new ArrayList<Praise>();
            }
            headerView.findViewById(R.id.ll_good).setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int maxShow = 10;
            if (isPraisedByMe) {
                maxShow = maxShow - 1;
                builder.append(spanOfMyPraise);
                ((ImageView) headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_a);
                ((TextView) headerView.findViewById(R.id.good)).setText("已赞");
            }else{
                ((ImageView) headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
                ((TextView) headerView.findViewById(R.id.good)).setText("赞");
            }

            long count = praises.size() > maxShow ? maxShow : praises.size();
            for (int i = 0; i < count; i++) {
                SpannableString span = new SpannableString(praises.get(i).userNickName + "、");
                // Only the name is clickable; the 、 after it is left out of the span's range.
                span.setSpan(new NoLineClickSpan(praises.get(i).userid, context), 0, praises.get(i).userNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(span);
            }
            // Drops the last character of the built text. When any names were added, that
            // character is the 、 after the final name.
            builder.delete(builder.length() - 1, builder.length());
            if(praises.size()>maxShow){
                // Adds one to the count for the current user, whose entry was removed from
                // praises.
                builder.append("等" + (isPraisedByMe?praises.size()+1:praises.size())+ "人觉得很赞");
            }

            tvPraiseName.setText(builder);
            // LinkMovementMethod is needed so that the NoLineClickSpan on each name receives taps.
            tvPraiseName.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            headerView.findViewById(R.id.ll_good).setVisibility(View.GONE);
        }
    }

    private class AddOrCancelPraiseTask extends AsyncTask<Void, Void, Result2> {

        private boolean isAdd;

        /**
         * isAdd is fixed when the task is created, so the request and the later revert follow the
         * state at the time of the tap.
         */
        public AddOrCancelPraiseTask(boolean isAdd) {
            this.isAdd = isAdd;
        }

        @Override
        protected Result2 doInBackground(Void... arg0) {
            Result2 result = null;
            try {
                if (isAdd) {
                    // Both ids are sent as decimal strings.
                    result = getApi().addPraise(context, appId + "", streamId + "");
                } else {
                    result = getApi().cancelPraise(context, appId + "", streamId + "");
                }
            } catch (ClientException e) {
            }
            // result is null when a ClientException was thrown.
            return result;
        }

        @Override
        protected void onPostExecute(Result2 result) {
            super.onPostExecute(result);
            // On success, the user space and class feed are flagged to reload. Otherwise
            // isPraisedByMe is set back to its value before this request, and the praise line is
            // redrawn.
            if (Result2.checkResult(context, result,true)) {
               UserSpaceActivity.hasChanged=true;
               ClassDynamicActivity.hasChanged=true;
            } else {
                isPraisedByMe = !isAdd;
                setPraiseSpan();
            }
        }
    }

    private OnPosAndNegButtonClickListener posAndNegButtonClickListener = new OnPosAndNegButtonClickListener() {

        public void onPosButtonClick() {
            // Runs only after the user confirms in the dialog; the negative button does nothing.
            DelPhotoTask task = new DelPhotoTask();
            task.execute();
        }

        @Override
        public void onNegButtonClick() {
        }
    };

    private class DelPhotoTask extends AsyncTask<Void, Void, Result> {

        @Override
        protected Result doInBackground(Void... arg0) {
            Result result = null;
            try {
                result = getApi().deletePhoto(context, streamId);
            } catch (ClientException e) {
            }
            // result is null when a ClientException was thrown, and onPostExecute then shows 未知错误.
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only result 1 counts as deleted. Album, album list and user space are marked to
                // reload, and the caller gets RESULT_DELETE. Any other value shows the server message,
                // or "未知错误" when there is none.
                if (result.result == 1) {/** 删除成功 */
                    AlbumDetailActivity.hasChanged = true;
                    AlbumActivityNew.hasChanged = true;
                    UserSpaceActivity.hasChanged=true;
                    setResult(RESULT_DELETE);
                    finish();
                } else {
                    AlertUtil.showText(context, result.msg != null ? result.msg : "未知错误");
                }
            } else {
                AlertUtil.showText(context, "未知错误");
            }
        }
    }
}
