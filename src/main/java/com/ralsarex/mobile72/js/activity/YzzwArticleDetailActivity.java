/*
 * Shows one article with its comments: a list header holds the title, author line, HTML body,
 * comment count, a vote button and a back button, and the list rows below it show the comments.
 * The article comes either already loaded as a serialized extra in the Intent or from a background
 * fetch by id, and both paths build a CommentAdapter and then call updateView. The vote button
 * posts a vote for writingId in its own background task and reports the returned result code. Both
 * tasks share mProgressDialog and context, and setupView must run before getData because getData
 * fills views that setupView creates.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.ArticleDetail;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.YzzwComment;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class YzzwArticleDetailActivity extends BaseActivity {
    /**
     * Holds -1 when the Intent gave no id, until getData copies the id from the passed article;
     * the vote task always reads the current value.
     */
    private long writingId;
    private ListView mListView;
    private View mHeaderView;
    private BaseAdapter adapter;
    protected ProgressDialog mProgressDialog;
    private Button btnVote;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yzzw_article_detail_layout);
        // -1 is the default when the "id" extra is absent, which selects the preloaded-article
        // path in getData.
        writingId = getIntent().getLongExtra("id", -1);
        context = this;
        // Must come before getData, which sets the adapter on mListView and writes into
        // mHeaderView.
        setupView();
        getData();
    }
    
    /*
     * 未传入id时，使用Intent中传入的已加载好的文章数据；否则从网络加载
     */
    private void getData() {
        if(writingId == -1) {
            ArticleDetail artiDetail = (ArticleDetail)getIntent().getSerializableExtra("article");
            adapter = new CommentAdapter(context, artiDetail);
            mListView.setAdapter(adapter);
            // Copied so the vote button votes for the passed article even though no id came in the
            // Intent.
            writingId = artiDetail.id;
            updateView(artiDetail);
        } else {
        // The header stays empty until DetailTask's onPostExecute calls updateView on the main
        // thread.
        new DetailTask().execute();
        }
    }

    private void setupView() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mListView = (ListView)findViewById(R.id.list);
        mHeaderView = getLayoutInflater().inflate(R.layout.stream_header_article, null);
        // The header is added here, before getData sets any adapter, as older Android versions
        // require for ListView headers.
        mListView.addHeaderView(mHeaderView);
        mListView.setDivider(null);
        
        btnVote = (Button)mHeaderView.findViewById(R.id.vote);
        btnVote.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A new task is created on every click, because an AsyncTask can be executed only
                // once.
                new AsyncTask<Void, Void, Result>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mProgressDialog.setMessage("正在提交...");
                        if (!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                    }
                    
                    @Override
                    protected Result doInBackground(Void... params) {
                        Result result = null;
                        try {
                            // A ClientException is swallowed, so result stays null and is reported
                            // below as a network error.
                            result = getApi().voteArticle(context, writingId);
                        } catch (ClientException e) {
                        }
                        return result;
                    }
                    
                    @Override
                    protected void onPostExecute(Result result) {
                        super.onPostExecute(result);
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Code 1 means success and -7 means this work already got its three votes
                        // today, per the message; any other code gives a generic retry message.
                        if(result != null) {
                            if(result.resultcode == 1){
                                AlertUtil.showText(context, "投票成功");
                            } else if(result.resultcode == -7){
                                AlertUtil.showText(context, "投票失败，今天对此作品投票已达三次");
                            } else {
                                AlertUtil.showText(context, "投票失败，请重试");
                            }
                        } else {
                            AlertUtil.showText(context, "投票失败，网络连接出错");
                        }
                    }
                }.execute();
            }
        });

        mHeaderView.findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Fills the header views, so it needs setupView to have run first; for id 12 and title
     * "Spring", the title reads "【12号】 Spring", and Html.fromHtml renders the tags in content as
     * styled text.
     */
    public void updateView(ArticleDetail articleDetail) {
        ((TextView)mHeaderView.findViewById(R.id.title)).setText("【"+articleDetail.id+"号】 " + articleDetail.title);
        ((TextView)mHeaderView.findViewById(R.id.author)).setText("作者："+articleDetail.author.author_name+"（"+articleDetail.author.school_name+"  "+articleDetail.author.grade_name+"）");
        ((TextView)mHeaderView.findViewById(R.id.content_text)).setText(Html.fromHtml(articleDetail.content));
        ((TextView)mHeaderView.findViewById(R.id.comment_count_text)).setText("评论（共"+articleDetail.comment_count+"条）");

    }

    /**
     * Loads the article for writingId off the main thread, then builds the comment list and header
     * from it.
     */
    private class DetailTask extends AsyncTask<Void, Void, ArticleDetail> {
        @Override
        protected ArticleDetail doInBackground(Void... params) {
            ArticleDetail detail = null;
            try {
                detail = getApi().getArticleDetail(context, writingId);
            } catch (ClientException e) {
            }
            return detail;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only if not already showing, since the vote task uses the same
            // dialog.
            mProgressDialog.setMessage("在正加载...");
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArticleDetail result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Null here covers both a swallowed ClientException and a null reply, and in that case
            // no adapter is set, so the list shows only the header.
            if(result != null) {
                adapter = new CommentAdapter(context, result);
                mListView.setAdapter(adapter);
                updateView(result);
            }  else {
                AlertUtil.showText(context, "请求失败，网络连接出错");
            }
        }
    }
    
    /**
     * Renders each comment as one clickable text line; a null article or a null comment list makes
     * getCount return 0, so no rows appear.
     */
    private class CommentAdapter extends BaseAdapter {

        private List<YzzwComment> comments;
        private Context ctx;
        
        public CommentAdapter(Context ctx,ArticleDetail articleDetail){
            this.ctx = ctx;
            if(articleDetail!=null)
                comments = articleDetail.comments;
        }
        
        @Override
        public int getCount() {
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // A recycled row is reused as is; every field below is overwritten, so no old text
                // carries over.
                convertView = getLayoutInflater().inflate(R.layout.yzzw_comment_item, null);
            }
            YzzwComment tmpComment = comments.get(position);
            TextViewHasLink tv = (TextViewHasLink)convertView.findViewById(R.id.content);
            SpannableString spStr;
            // An empty or null reply name gives "nick：content" with one span over the nickname;
            // otherwise "nick 回复 other : content" gets two spans.
            if(tmpComment.replyed_user_nickname == null ||tmpComment.replyed_user_nickname.length() == 0){
                spStr = new SpannableString(tmpComment.user_nickname + "："+tmpComment.content);
                spStr.setSpan(new NoLineClickSpan(tmpComment.user_id,ctx), 0, tmpComment.user_nickname.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                spStr = new SpannableString(tmpComment.user_nickname + " 回复 "+tmpComment.replyed_user_nickname+" : "+tmpComment.content);
                spStr.setSpan(new NoLineClickSpan(tmpComment.user_id,ctx), 0, tmpComment.user_nickname.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                // The second span starts after the nickname plus the 4-character " 回复 "; for "Ann"
                // replying to "Bo" the spans cover [0,3) and [7,9).
                spStr.setSpan(new NoLineClickSpan(tmpComment.replyed_user_id,ctx), tmpComment.user_nickname.length() + " 回复 ".length(),tmpComment.user_nickname.length() + " 回复 ".length()+ tmpComment.replyed_user_nickname.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tv.setText(spStr);
            // LinkMovementMethod routes taps on the text to the spans, so each nickname span
            // receives the click for its user id.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // Keeping the TextView unfocusable stops it from taking focus away from the list row.
            tv.setFocusable(false);
            tv.setClickFlag(false);
            return convertView;
        }
        
    }
}
