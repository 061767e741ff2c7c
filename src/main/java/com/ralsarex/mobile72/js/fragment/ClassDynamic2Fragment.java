/*
 * Shows a paged feed of posts for one of the user's classes, plus a second feed list of friends'
 * posts, with pull-to-refresh, tap-to-load-more, inline comments and a popup for switching class.
 * The BaseFragment hooks pick the class id, build a ListViewFrag record per list, the comment
 * input frame and two popups: one to add a post, one to choose a class. All fetching goes through
 * GetDynamicTask: page 1 clears and refills a list, later pages append to it, and most call sites
 * first check with CleanUtil.isAsynctaskFinished that no fetch is running. A tap on an item's
 * comment control reaches the handler, opens the frame, and CommentTask then posts the text and
 * reloads page 1. A classId of -1 means the user has no class and turns loading off.
 */
package com.ralsarex.mobile72.js.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.activity_new.HomeTabActivity;
import com.ralsarex.mobile72.js.activity_new.SendphotoActivityNew;
import com.ralsarex.mobile72.js.activity_new.WriteShuoshuoActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.Comment;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.GetDyncamicRet;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.Chmobileutil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.ralsarex.mobile72.js.widget.RefreshListView;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

/**
 * 班级动态 --class space
 *
 */
public class ClassDynamic2Fragment extends BaseFragment {

    /**
     * Width in pixels for the class chooser popup; the click handler also uses it to centre the
     * popup under the class name.
     */
    private static final int POPUP_WINDOW_WIDTH = 400;
    /**
     * Static, so it is shared by every instance and replaced each time initFrame runs.
     */
    public static CommonFrame frame;
    /**
     * Set outside this class; when true at initView, the current list reloads page 1 and the flag
     * is reset.
     */
    public static boolean hasChanged;

    private TextView rgDynamics;
    private ListViewFrag classFrag;
    private ListViewFrag friendFrag;
    /**
     * The list that refresh, load-more, comment and class-switch actions act on; the shown code
     * only ever sets it to classFrag.
     */
    private ListViewFrag curListFrag;
    public static PopupWindow popupWindow;
    private FrameLayout bottomContent;
    private List<Clazz> mClazz;
    private PopupWindow mPopupWin;
    private Clazz mCurrentClazz;
    /**
     * Read by GetDynamicTask while it runs, so changing it in the class chooser changes which
     * class any later fetch asks for.
     */
    private long classId;//班级id
    private AsyncTask<?, ?, ?> getDetailTask;
    public static int REQUESET_CODE = 999;// 发文字和照片的requestcode
    protected Comment replyComment;
    protected int activePos;
    /**
     * Message MSG_COMMENT carries the tapped item position in arg1 and the comment being answered in obj;
     * CommentTask later reads activePos to pick the item.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Constants.MSG_COMMENT:
                activePos = msg.arg1;
                replyComment = (Comment) msg.obj;
                showFrame();
                break;

            default:
                break;
            }
        }
    };
    private String commitContent;
    /**
     * Any result for REQUESET_CODE, whatever its resultCode, reloads page 1 of the current list;
     * this call does not first check for a running fetch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESET_CODE) {
            curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1, 0)
                    .execute();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_class_space, container, false);
    }

    @Override
    protected void initParam() {
        try {
            if (ChmobileApplication.mUser.clazz != null
                    && ChmobileApplication.mUser.clazz.size() > 0) {
                // Takes the id of the class at HomeTabActivity.classIndex; an exception here, such
                // as an index outside the list, is only logged and classId keeps the value it had.
                classId = ChmobileApplication.mUser.clazz.get(HomeTabActivity.classIndex).id;
            } else {
                // -1 marks a user with no class: initView hides the loading controls and
                // GetDynamicTask returns without fetching.
                classId = -1;
            }
        } catch (Exception e) {
            LogUtil.e("TAG", e.getMessage());
        }
    }

    /**
     * 发送评论，赞框
     */
    private void initFrame() {
        // Builds the shared comment input bar and places it in the bottom container, so
        // bottomContent must be set before this runs.
        frame = CommonFrame.createCommentFrame(context,
                new CommonFrame.OnCommitBtnClick() {

                    @Override
                    public void onCommit(String s) {
                        // Only text that TextUtil.checkUserInput accepts is stored and posted;
                        // CommentTask reads it from commitContent rather than from a parameter.
                        if (TextUtil.checkUserInput(context, s, 140)) {
                            commitContent = s;
                            new CommentTask().execute();
                        }
                    }
                });
        bottomContent.addView(frame);
    }

    protected void showFrame() {
        // A reply names the comment's author in the hint, for example "回复" plus the user's name;
        // without a reply target the generic hint is used.
        if (replyComment != null) {
            frame.setHint("回复" + replyComment.user.name + "：");
            frame.setCommitBtn("发送");
        } else {
            frame.setHint("说点什么吧...");
            frame.setCommitBtn("发送");
        }
        frame.showFrame();
    }

    /**
     * Order matters here: the lists must exist before the no-class branch hides friendFrag.pb, and
     * bottomContent must be found before initFrame adds the frame to it.
     */
    protected void initView() {
        initListFrag();
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.space_add_pop, null);
        contentView.findViewById(R.id.pop_one).setOnClickListener(this);
        contentView.findViewById(R.id.pop_two).setOnClickListener(this);
        // The add-post popup is half the screen width and closes on outside touches as well as on
        // either menu item.
        popupWindow = new PopupWindow(contentView, context
                .getWindowManager().getDefaultDisplay().getWidth() / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        bottomContent = (FrameLayout) findViewById(R.id.bottom_container);
        initFrame();
        // With no class, the add button, both progress bars and the icon are hidden and none of
        // the class-only views below are set up.
        if (classId == -1) {
            findViewById(R.id.add).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.progress1).setVisibility(View.GONE);
            friendFrag.pb.setVisibility(View.GONE);
            findViewById(R.id.icon).setVisibility(View.GONE);
        } else {
            frame.refreshInputView();
            // A reload requested through hasChanged is skipped if a fetch is already running, but
            // the flag is cleared either way.
            if (hasChanged) {
                if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
                    curListFrag.getDynamicTask = new GetDynamicTask(
                            curListFrag, 1, 0).execute();
                }
                hasChanged = false;
            }
            mClazz = ChmobileApplication.mUser.clazz;
            // Picks the current class by BaseActivity2.classIndex, which is the class whose name
            // rgDynamics shows and which the chooser compares against.
            if (BaseActivity2.classIndex != -1) {
                mCurrentClazz = mClazz.get(BaseActivity2.classIndex);
            }
            setupPopWindow();

            rgDynamics = (TextView) findViewById(R.id.rg_dynamic);
            rgDynamics.setText(mCurrentClazz.getName());

            rgDynamics.setOnClickListener(this);
        }
    }

    /**  
     *   初始化listview  
     */
    private void initListFrag() {
        // Both lists are wired the same way: a footer that triggers load-more through onClick, the
        // shared refresh and item listeners, a header with the personal-space section and avatar
        // hidden, and its own progress bar.
        classFrag = new ListViewFrag();
        classFrag.type = 0;
        classFrag.footerView = LayoutInflater.from(context).inflate(
                R.layout.listview_footer, null);
        classFrag.footerView.setOnClickListener(this);
        classFrag.lvDynamic = (RefreshListView) findViewById(R.id.list);
        classFrag.lvDynamic.addFooterView(classFrag.footerView);
        classFrag.adapter = new DynamicListAdapter(context, handler, true);
        classFrag.lvDynamic.setAdapter(classFrag.adapter);
        classFrag.lvDynamic.setOnItemClickListener(onItemClickListener);
        classFrag.lvDynamic.setonRefreshListener(onRefreshListener);
        // The header comes from RefreshListView itself, so its child views are reached through
        // getHeaderView rather than the fragment layout.
        classFrag.headerView = classFrag.lvDynamic.getHeaderView();
        ((ViewGroup) classFrag.headerView.findViewById(R.id.ll_my_space))
                .setVisibility(View.GONE);
        classFrag.headerView.findViewById(R.id.avatar).setVisibility(View.GONE);
        classFrag.pb = (ProgressBar) findViewById(R.id.progress);
        curListFrag = classFrag;

        friendFrag = new ListViewFrag();
        // type 1 makes GetDynamicTask call the friend feed instead of the class feed.
        friendFrag.type = 1;
        friendFrag.footerView = LayoutInflater.from(context).inflate(
                R.layout.listview_footer, null);
        friendFrag.footerView.setOnClickListener(this);
        friendFrag.lvDynamic = (RefreshListView) findViewById(R.id.list1);
        friendFrag.lvDynamic.addFooterView(friendFrag.footerView);
        friendFrag.adapter = new DynamicListAdapter(context, handler, true);
        friendFrag.lvDynamic.setAdapter(friendFrag.adapter);
        friendFrag.lvDynamic.setonRefreshListener(onRefreshListener);
        friendFrag.lvDynamic.setOnItemClickListener(onItemClickListener);
        friendFrag.headerView = friendFrag.lvDynamic.getHeaderView();
        ((ViewGroup) friendFrag.headerView.findViewById(R.id.ll_my_space))
                .setVisibility(View.GONE);
        friendFrag.headerView
                .findViewById(R.id.avatar).setVisibility(View.GONE);
        friendFrag.pb = (ProgressBar) findViewById(R.id.progress1);
        ((HomeTabActivity) context).registerMyTouchListener(mTouchListener);
    }

    /**
     * Item taps do nothing; comments are started through the handler instead.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        }
    };

    private RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A pull on either list reloads page 1 of curListFrag, and only when no fetch is
            // running.
            if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
                curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1,
                        0).execute();
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment becomes visible again the class list reloads page 1, starting a
        // new task without checking for one already running.
        if (!hidden) {
            classFrag.getDynamicTask = new GetDynamicTask(classFrag, 1, 0)
                    .execute();
        }
    };

    /**
     * Only the add button is wired here; footers, popup items and the class name get this listener
     * in initView and initListFrag.
     */
    protected void setView() {
        AppUtils.setOnClickForViews(context, new int[] {
                R.id.add
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opens the post editor for a result, so onActivityResult reloads the list on return.
        case R.id.add:
            Intent intent = new Intent(context, WriteShuoshuoActivity.class);
            intent.putExtra("is_open", true);
            startActivityForResult(intent, REQUESET_CODE);
            break;
        case R.id.footer:
            // Example: after page 2 came back with 15 items hasMore is true and a tap asks for
            // page 3 with type 1; after a short page it only shows the "没有更多了" toast.
            if (!curListFrag.hasMore) {
                AlertUtil.showText(context, "没有更多了");
                break;
            }
            if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
                curListFrag.getDynamicTask = new GetDynamicTask(curListFrag,
                        curListFrag.page + 1, 1).execute();
            }
            break;
        case R.id.pop_one:
            popupWindow.dismiss();
            startActivity(new Intent(context, WriteShuoshuoActivity.class)
                    .putExtra("is_open", true));
            break;
        case R.id.pop_two:
            popupWindow.dismiss();
            startActivity(new Intent(context, SendphotoActivityNew.class));
            break;
        case R.id.rg_dynamic:
            // mPopupWin is created in setupPopWindow only when the user has a class, and the
            // rg_dynamic listener is set only on that path.
            boolean isShow = mPopupWin.isShowing();
            if (isShow) {
                mPopupWin.dismiss();
            } else {
                // Offset centres the chooser under the name: a 600-pixel-wide name gives (600 -
                // 400) / 2 = 100, a 300-pixel one gives -50, shifting the popup left.
                int width = rgDynamics.getWidth();
                mPopupWin.showAsDropDown(rgDynamics,
                        (width - POPUP_WINDOW_WIDTH) / 2, 0);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onDestroyView() {
        // Fetches still running are cancelled so they don't update views that are being destroyed;
        // the null checks cover a view torn down before initView ran.
        CleanUtil.cancelTask(getDetailTask);
        if (classFrag != null) {
            CleanUtil.cancelTask(classFrag.getDynamicTask);
        }
        if (friendFrag != null) {
            CleanUtil.cancelTask(friendFrag.getDynamicTask);
        }
        super.onDestroyView();
    }

    /**
     * 见要分页和下拉加载的内容提取出来
     * 
     */
    private class ListViewFrag {
        /**
         * 0 for the class feed, 1 for the friend feed; chooses which API call GetDynamicTask
         * makes.
         */
        int type;
        RefreshListView lvDynamic;
        /**
         * Last page successfully loaded, starting at 0; load-more asks for page + 1.
         */
        int page;
        /**
         * Cleared when a page comes back with fewer than 15 items, which stops the footer from
         * fetching.
         */
        boolean hasMore = true;
        View headerView;
        DynamicListAdapter adapter;
        ProgressBar pb;
        View footerView;
        /**
         * The list's current fetch, replaced on each new request and checked with
         * CleanUtil.isAsynctaskFinished before most new starts.
         */
        private AsyncTask<?, ?, ?> getDynamicTask;
    }

    /**
     * Registered with HomeTabActivity in initListFrag; any touch it forwards closes the add-post
     * popup if it is open.
     */
    private HomeTabActivity.MyTouchListener mTouchListener = new HomeTabActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    /**
     * Fetches the detail for one feed item before opening it, choosing the call from
     * data.feed_type.
     */
    private class GetDetailTask extends AsyncTask<Void, Void, Result2> {
        private Dynamic data;

        public GetDetailTask(Dynamic t) {
            this.data = t;
        }

        @Override
        protected Result2 doInBackground(Void... params) {
            try {
                switch (data.feed_type) {
                case 1:
                    return context.getApi().getBlogDetailV2(context,
                            data.source_id);
                case 2:
                    return context.getApi().getShuoshuoDetailV2(context,
                            data.source_id);
                // Type 3 yields no result and type 4 a local Result2 with code 0, without a
                // network call; unlisted types also yield null.
                case 3:
                    return null;
                case 4:
                    Result2 r = new Result2();
                    r.code = 0;
                    return r;
                default:
                    break;
                }
            } catch (ClientException e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result2 result) {
            super.onPostExecute(result);
            LogUtil.i("TAG", "GetDetailTask onPostExecute");

            // Type 6 opens the item whatever the result; every other type opens only when
            // Result2.checkResult accepts the result.
            if (data.feed_type == 6) {
                LogUtil.i("TAG",
                        "GetDetailTask onPostExecute TYPE_FABIAOZUOYE");
                Chmobileutil.launchActivity(context, data);
            } else {
                if (Result2.checkResult(context, result)) {
                    Chmobileutil.launchActivity(context, data);
                }
            }
        }

    }

    /**
     * One page fetch for one list; pageNum is the page to request and type picks the loading
     * indicator, 0 for the list's progress bar and 1 for the footer spinner.
     */
    private class GetDynamicTask extends
            AsyncTask<Void, Void, GetDyncamicRet> {

        private int pageNum;
        private int type;
        private ListViewFrag frag;

        private GetDynamicTask(ListViewFrag frag, int pageNum, int type) {
            this.pageNum = pageNum;
            this.type = type;
            this.frag = frag;
        }

        @Override
        protected void onPreExecute() {
            // With no class, nothing is shown as loading and doInBackground returns null.
            if (classId == -1) {
                return;
            }
            super.onPreExecute();
            switch (type) {
            case 0:
                frag.pb.setVisibility(View.VISIBLE);
                break;
            case 1:
                ((TextView) frag.footerView.findViewById(R.id.ask_for_more))
                        .setText("正在加载...");
                frag.footerView.findViewById(R.id.rectangleProgressBar)
                        .setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }

        }

        @Override
        protected GetDyncamicRet doInBackground(Void... params) {
            if (classId == -1) {
                return null;
            }
            try {
                // The class feed asks for pages of 15 items, the same size onPostExecute uses to
                // decide whether more pages exist.
                return frag.type == 0 ? (context.getApi()
                        .getClassDynamicV2(context, classId, 0, pageNum, 15))
                        : (context.getApi().getFriendDynamicV2(context, 0,
                                pageNum, -1));
            } catch (ClientException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(GetDyncamicRet result) {
            super.onPostExecute(result);
            // Null with no class leaves the list and the loading indicators as they are; a null
            // from a ClientException clears the indicators and is reported by checkResult.
            if (result == null && classId == -1) {
                return;
            }
            // The progress bar is hidden after every finished fetch, whichever indicator was
            // shown.
            frag.pb.setVisibility(View.INVISIBLE);
            switch (type) {
            case 1:
                ((TextView) frag.footerView.findViewById(R.id.ask_for_more))
                        .setText("查看更多");
                frag.footerView.findViewById(R.id.rectangleProgressBar)
                        .setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
            // The page number is recorded only for an accepted result, so a failed load-more is
            // retried with the same page.
            if (Result2.checkResult(context, result)) {
                frag.page = pageNum;
                // Page 1 replaces the list contents; any later page is appended after the items
                // already shown.
                if (pageNum == 1) {
                    frag.adapter.clear();
                }
                // Example: a page of 15 items keeps load-more on; 9 items, or null data, sets
                // hasMore to false and the footer to "没有更多了".
                if (result.data == null || result.data.size() < 15) {
                    frag.hasMore = false;
                    ((TextView) frag.footerView.findViewById(R.id.ask_for_more))
                            .setText("没有更多了");
                } else {
                    frag.hasMore = true;
                    ((TextView) frag.footerView.findViewById(R.id.ask_for_more))
                            .setText("查看更多");
                }
                frag.adapter.addMore(result.data);
                frag.adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            // A load-more cancelled by a class switch puts its footer back.
            if (type == 1) {
                ((TextView) frag.footerView.findViewById(R.id.ask_for_more))
                        .setText("查看更多");
                frag.footerView.findViewById(R.id.rectangleProgressBar)
                        .setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Posts the text in commitContent as a comment on the feed item at activePos in the current
     * list.
     */
    private class CommentTask extends AsyncTask<Void, Void, Result2> {

        Dynamic dynamic = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the item chosen through the handler message on the UI thread.
            dynamic = (Dynamic) curListFrag.adapter.getItem(activePos);
        }

        @Override
        protected Result2 doInBackground(Void... params) {
            // With no item at activePos, an empty Result2 is handed to checkResult without any
            // network call.
            if (dynamic == null) {
                return new Result2();
            } else {
                try {
                    // The comment is sent with the item's app id, its source id and its author's
                    // user id.
                    return context.getApi().addCommentV2(context,
                            dynamic.getAppId(), dynamic.source_id,
                            dynamic.user.id, commitContent);
                } catch (ClientException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result2 result) {
            super.onPostExecute(result);

            // On success the input bar closes and page 1 reloads, unless a fetch is already
            // running, in which case only the adapter is notified.
            if (Result2.checkResult(context, result, true)) {
                frame.hideFrame();
                AlertUtil.showText(context, "评论成功");

                if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
                    curListFrag.getDynamicTask = new GetDynamicTask(
                            curListFrag, 1, 0).execute();
                }
                curListFrag.adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Builds the class chooser popup from mClazz; it needs mClazz and mCurrentClazz set, which
     * initView does before calling this.
     */
    private void setupPopWindow() {

        mPopupWin = new PopupWindow(context);
        mPopupWin.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.popup_window_bg));
        mPopupWin.setWidth(POPUP_WINDOW_WIDTH);
        mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWin.setOutsideTouchable(true);
        mPopupWin.setTouchable(true);
        // Focusable, so the popup takes touches, and together with outside-touchable a tap outside
        // dismisses it.
        mPopupWin.setFocusable(true);

        View contentView = context.getLayoutInflater().inflate(
                R.layout.popup_listview, null);
        mPopupWin.setContentView(contentView);
        ListView listView = (ListView) contentView
                .findViewById(R.id.class_listview);
        ClassAdapter adapter = new ClassAdapter(context, mClazz);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Clazz item = (Clazz) parent.getItemAtPosition(position);
                // Choosing the class already shown only dismisses the popup; a different class
                // updates classId and the label, clears the list and fetches its page 1.
                if (item.id != mCurrentClazz.id) {
                    mCurrentClazz = item;
                    classId = mCurrentClazz.id;
                    rgDynamics.setText(mCurrentClazz.getName());
                    // A running fetch is cancelled so the reload below fills the cleared list
                    // for the new class.
                    curListFrag.adapter.clear();
                    CleanUtil.cancelTask(curListFrag.getDynamicTask);
                    curListFrag.getDynamicTask = new GetDynamicTask(
                            curListFrag, 1, 0).execute();
                }
                mPopupWin.dismiss();
            }
        });
    }

    // PopupWindow适配器
    @SuppressWarnings("deprecation")
    private class ClassAdapter extends BaseAdapter {

        /**
         * Holds the same list object as mClazz, not a copy.
         */
        private List<Clazz> mData;

        public ClassAdapter(Context context, List<Clazz> data) {
            mData = data;
        }

        @Override
        public int getCount() {

            return mData.size();
        }

        @Override
        public Object getItem(int position) {

            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {

            // All rows report id 0; the click handler reads the class from getItemAtPosition, not
            // from the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call and convertView is never reused.
            TextView tv = (TextView) context.getLayoutInflater().inflate(
                    R.layout.popup_listview_item, null);
            tv.setText(mData.get(position).getName());
            return tv;
        }
    }
}
