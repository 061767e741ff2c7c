/*
 * Shows message boxes as swipeable tabs: received and sent for every user, plus a favorites tab
 * for users whose type is not 1. onCreate picks a layout by user type, empties the local favbox
 * table, builds one pull-to-refresh list page per tab, then starts a GetTask per tab. Each GetTask
 * fetches its box from the remote client in the background, stores new rows through the matching
 * DAO, and in onPostExecute refills that tab's adapter and hides its loading indicators through
 * dofinish. Every task registers with a TaskManager, so onStop can cancel all running ones.
 * getdata cancels a still-running task for a tab before starting a new one.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.FavBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.ListPagerAdapter;
import com.ralsarex.mobile72.js.activity.adapter.RecvBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.SendBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.ralsarex.mobile72.js.widget.ToolbarRelativeLayout;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is its own click and item-click listener, so every button goes to onClick and every
 * tab's list goes to onItemClick.
 */
public class SmsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    private Button newmsg_btn, back_btn;
    private Button searchmsg_btn;
    private ImageButton revbox_btn, sendbox_btn, favbox_btn;
    private ViewPager mPager;// 页卡内容
    /**
     * Each favorites request asks for FAVBOXLIMIT * 2 + FAVBOXLIMIT / 2 = 10 * 2 + 5 = 25 rows.
     * onPostExecute compares the fetched count with the same expression to decide whether more
     * remain.
     */
    private int FAVBOXLIMIT = 10;
    private List<View> listViews;// Tab页面列表
    /**
     * Set in onCreate to 2 for user type 1 and to 3 otherwise; it fixes how many pages are
     * inflated.
     */
    int tab_num;// 标签的个数
    private RecvBoxAdapter recvadapter;
    private SendBoxAdapter sendadapter;
    private FavBoxAdapter favadapter;
    private AsyncTask<?, ?, ?> task;
    /**
     * One slot per tab index, holding the task started by getdata so that a later refresh of the
     * same tab can cancel it.
     */
    private AsyncTask<?, ?, ?> tasks[] = new AsyncTask[3];
    private FavBoxDaoImpl favboxdao;
    private RecvBoxDaoImpl recvboxdao;
    private SendBoxDaoImpl sendboxdao;
    /**
     * Running GetTasks register here as observers, so cancleAll reaches each one still registered.
     */
    private TaskManager taskmanager = new TaskManager();
    /**
     * Follows the selected page; it indexes yearMOnthList, and that list has entries only for tabs
     * 0 and 1.
     */
    private int currIndex = 0;// 当前页卡编号
    private TextView title, tvDate;
    private ToolbarRelativeLayout toolbarrelativelayout;
    private int query_type;
    private Calendar calendar;
    /**
     * Each box array holds {year, month}, with the month zero-based as Calendar.MONTH returns it,
     * so 0 is January.
     */
    private int[] monthnum, yearMOnthOfSend = new int[2], yearMOnthOfRecv = new int[2];
    /**
     * Index 0 is the received box and index 1 the sent box, matching the tab indices. The
     * favorites tab has no entry, so the date label and date picker act only on tabs 0 and 1.
     */
    private List<int[]> yearMOnthList = new ArrayList<int[]>();
    private boolean[] inited;
    /**
     * One footer is inflated per tab, but only footer[2] is attached to a list. Its has_more text
     * changes when a favorites page comes back short.
     */
    View[] footer;

    private List<RecvBox> listrecv;
    private List<SendBox> listsend;
    private List<FavBox> listfav;
    private long accountid;
	/**
	 * Number of favorites fetched by the latest tab-2 task. It is reset to 0 whenever such a task
	 * starts.
	 */
	private int curTimeCountFav;

    /**
     * The same array objects are added to yearMOnthList here that onCreate later fills, so the
     * list sees those values without being rebuilt.
     */
    public SmsActivity() {
        yearMOnthList.add(yearMOnthOfRecv);
        yearMOnthList.add(yearMOnthOfSend);
        listrecv = new ArrayList<RecvBox>();
        listsend = new ArrayList<SendBox>();
        listfav = new ArrayList<FavBox>();
        accountid = 0;
        curTimeCountFav = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // User type 1 gets the teacher layout and, below, only two tabs.
        if (ChmobileApplication.mUser.type == 1) {
            setContentView(R.layout.sms_teacher);
        } else {
            setContentView(R.layout.sms);
        }

        mInflater = getLayoutInflater();
        monthnum = new int[3];
        inited = new boolean[3];
        footer = new View[3];
        accountid = ChmobileApplication.mUser.id;
        calendar = Calendar.getInstance();
        yearMOnthOfRecv[0] = calendar.get(Calendar.YEAR);
        yearMOnthOfRecv[1] = calendar.get(Calendar.MONTH);
        yearMOnthOfSend[0] = calendar.get(Calendar.YEAR);
        yearMOnthOfSend[1] = calendar.get(Calendar.MONTH);
        recvboxdao = new RecvBoxDaoImpl(SmsActivity.this);
        sendboxdao = new SendBoxDaoImpl(SmsActivity.this);
        favboxdao = new FavBoxDaoImpl(SmsActivity.this);
        // The local favorites cache is wiped on every create, so it only ever holds rows fetched
        // during this screen's life.
        favboxdao.execSql("delete from favbox", null);
        tab_num = ChmobileApplication.mUser.type == 1 ? 2 : 3;
        query_type = getIntent().getIntExtra("query_type", 1);
        title = (TextView) findViewById(R.id.title);
        // Type 3 users with query_type 1 get a fixed title. Otherwise query_type, which defaults
        // to 1, indexes the string array from 1, so 1 selects element 0.
        if (ChmobileApplication.mUser.type == 3 && query_type == 1) {
            title.setText("老师来信");
        } else {
            title.setText(getResources().getStringArray(R.array.query_type)[query_type - 1]);
        }

        // Order matters: the page listener set in InitViewPager uses tvDate and the toolbar from
        // initview. initlistview reads the ViewHold tags InitViewPager sets. The tasks come last
        // because onPreExecute reads listViews.
        initview();
        InitViewPager();
        initlistview();
        // The cast works because GetTask also implements Observer. The one-argument constructor
        // leaves isMore true, so each tab shows its loading row while the first load runs.
        taskmanager.addTask((Observer) new GetTask(0).execute());
        taskmanager.addTask((Observer) new GetTask(1).execute());
        if (tab_num == 3) {
            taskmanager.addTask((Observer) new GetTask(2).execute());
        }

    }

    private void initview() {
        newmsg_btn = (Button) findViewById(R.id.newmsg_btn);
        back_btn = (Button) findViewById(R.id.back_btn);
        revbox_btn = (ImageButton) findViewById(R.id.revbox_btn);
        sendbox_btn = (ImageButton) findViewById(R.id.sendbox_btn);
        favbox_btn = (ImageButton) findViewById(R.id.favbox_btn);
        searchmsg_btn = (Button) findViewById(R.id.searchmsg_btn);
        tvDate = (TextView) findViewById(R.id.date);
        // The month is zero-based, so it is shifted by one and padded below 9. Stored month 8
        // prints as YYYY-09, and month 9 prints as YYYY-10.
        if (yearMOnthOfRecv[1] < 9) {
            tvDate.setText(yearMOnthOfRecv[0] + "-0" + (yearMOnthOfRecv[1] + 1));
        } else {
            tvDate.setText(yearMOnthOfRecv[0] + "-" + (yearMOnthOfRecv[1] + 1));
        }
        searchmsg_btn.setOnClickListener(this);
        newmsg_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        sendbox_btn.setOnClickListener(this);
        revbox_btn.setOnClickListener(this);
        favbox_btn.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        toolbarrelativelayout = (ToolbarRelativeLayout) findViewById(R.id.toolbarrelativelayout);
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        listViews = new ArrayList<View>();

        for (int i = 0; i < tab_num; i++) {
            // Each page keeps its list and loading row in a ViewHold set as the view's tag, so
            // later code can find them from listViews alone.
            View view = mInflater.inflate(R.layout.pulltorefreshlist, null);
            footer[i] = mInflater.inflate(R.layout.simplelistview_footer, null);
            ViewHold viewhold = new ViewHold();
            viewhold.listview = (PullToRefreshListView) view.findViewById(R.id.list);
            viewhold.llloading = (LinearLayout) view.findViewById(R.id.llloading);
            view.setTag(viewhold);
            listViews.add(view);
        }

        mPager.setAdapter(new ListPagerAdapter(listViews));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currIndex = position;
                // Only tabs 0 and 1 have a year/month, so selecting the favorites page leaves the
                // date label as it was.
                if (currIndex < 2) {
                    if (yearMOnthList.get(currIndex)[1] < 9) {
                        tvDate.setText(yearMOnthList.get(currIndex)[0] + "-0" + (yearMOnthList.get(currIndex)[1] + 1));
                    } else {
                        tvDate.setText(yearMOnthList.get(currIndex)[0] + "-" + (yearMOnthList.get(currIndex)[1] + 1));
                    }
                }
                toolbarrelativelayout.setbutton(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPager.setCurrentItem(0);
    }

    /**
     * Each list's tag is set to its tab index, which onItemClick and the search button read back.
     * A pull-to-refresh calls getdata with isMore false, which for favorites clears the table and
     * reloads from the start.
     */
    private void initlistview() {
        recvadapter = new RecvBoxAdapter(this, listrecv);
        View view = listViews.get(0);
        ViewHold viewhold = (ViewHold) view.getTag();
        viewhold.listview.setTag(0);
        viewhold.listview.setAdapter(recvadapter);
        viewhold.listview.setOnItemClickListener(this);
        viewhold.listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getdata(0, false);
            }
        });

        sendadapter = new SendBoxAdapter(this, listsend);
        view = listViews.get(1);
        viewhold = (ViewHold) view.getTag();
        viewhold.listview.setTag(1);
        viewhold.listview.setAdapter(sendadapter);
        viewhold.listview.setOnItemClickListener(this);
        viewhold.listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getdata(1, false);
            }
        });

        if (ChmobileApplication.mUser.type != 1) {
            favadapter = new FavBoxAdapter(this, listfav);
            view = listViews.get(2);
            viewhold = (ViewHold) view.getTag();
            viewhold.listview.setTag(2);
            // The footer is added before setAdapter, which ListView required on older platform
            // versions.
            viewhold.listview.addFooterView(footer[2]);
            viewhold.listview.setAdapter(favadapter);
            viewhold.listview.setOnItemClickListener(this);
            viewhold.listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					getdata(2, false);
				}
            });
            if (favadapter.getCount() > 0) {
                setfootview(2, true);
            }
        }
    }

    /**
     * isMore passes through to GetTask. For tab 2 it chooses between continuing after the current
     * first item and reloading from scratch. For tabs 0 and 1 it only controls whether the loading
     * row shows.
     */
    private void getdata(int tab, boolean isMore){
        if(tasks[tab]!=null&&!CleanUtil.isAsynctaskFinished(tasks[tab])){
            tasks[tab].cancel(true);
        }
        tasks[tab] = new GetTask(tab, isMore).execute();
        taskmanager.addTask((Observer) tasks[tab]);
    }

    /**
     * Folds entries that share a msg_id into the first one, joining receivers with commas and
     * removing the later duplicates in place. After a removal, j-- rechecks the element that
     * shifted into slot j. Example: [A(id 5, r1), B(id 7, r2), C(id 5, r3)] becomes [A(id 5,
     * "r1,r3"), B]. A null list is ignored.
     */
    public void mergeSendList(List<SendBox> listsend) {
        if (listsend != null) {
            for (int i = 0; i < listsend.size(); i++) {
                StringBuffer receivers = new StringBuffer();
                receivers.append(listsend.get(i).receiver);
                long msgId = listsend.get(i).msg_id;
                for (int j = i + 1; j < listsend.size(); j++) {
                    if (listsend.get(j).msg_id == msgId) {
                        receivers.append("," + listsend.get(j).receiver);
                        listsend.remove(j);
                        listsend.get(i).receiver = receivers.toString();
                        j--;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.date:
            // Tab 2 has no year/month entry, so the date click does nothing there.
            if (currIndex >= yearMOnthList.size()) {
                break;
            }
            // The picker opens on day 1 of the tab's stored month. Only year and month are kept
            // from the choice. The tab is then refetched with isMore true, so its loading row
            // shows.
            DatePickerDialog dd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
                    yearMOnthList.get(currIndex)[0] = y;
                    yearMOnthList.get(currIndex)[1] = monthOfYear;
                    if (yearMOnthList.get(currIndex)[1] < 9) {
                        tvDate.setText(yearMOnthList.get(currIndex)[0] + "-0" + (yearMOnthList.get(currIndex)[1] + 1));
                    } else {
                        tvDate.setText(yearMOnthList.get(currIndex)[0] + "-" + (yearMOnthList.get(currIndex)[1] + 1));
                    }
                    getdata(currIndex, true);
                }
            }, yearMOnthList.get(currIndex)[0], yearMOnthList.get(currIndex)[1], 1);
            dd.show();
            break;
        case R.id.back_btn:
            finish();
            break;
        case R.id.searchmsg_btn:
            // The pager's current page gives the list, and the list's tag gives the box index
            // handed to the search screen.
            ViewHold viewhold = (ViewHold) listViews.get(mPager.getCurrentItem()).getTag();
            int tag = (Integer) viewhold.listview.getTag();
            Intent intent = new Intent(this, SmsSearchActivity.class);
            intent.putExtra("smsbox_tag", tag).putExtra("query_type", query_type);
            startActivity(intent);
            break;
        case R.id.newmsg_btn:

            // Started by action string rather than by class, so the target is whatever activity
            // declares that action.
            Intent newsms = new Intent("com.ralsarex.mobile72.js.sms.new");
            newsms.putExtra("query_type", query_type);
            startActivity(newsms);
            break;
        case R.id.revbox_btn:
            // The date row is shown for the received and sent tabs and hidden for favorites, which
            // have no month filter.
            findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
            mPager.setCurrentItem(0);
            break;
        case R.id.sendbox_btn:
            findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
            mPager.setCurrentItem(1);
            break;
        case R.id.favbox_btn:
            findViewById(R.id.rl_date).setVisibility(View.GONE);
            mPager.setCurrentItem(2);
            break;
        default:
            break;
        }
    }

    /**
     * Loads one tab's data off the main thread. As an Observer, it can be cancelled through
     * TaskManager.
     */
    private class GetTask extends AsyncTask<Void, Void, Boolean> implements Observer {

        private int tabindex = 0;
		private boolean isMore = true;
		/**
		 * The favorites page fetched in doInBackground, kept here for onPostExecute to append to
		 * listfav.
		 */
		private List<FavBox> favPage;

        public GetTask(int tab) {
            tabindex = tab;
        }

		public GetTask(int tab, boolean isMore) {
			tabindex = tab;
			this.isMore = isMore;
		}

        @Override
		protected Boolean doInBackground(Void... params) {
			try {
				switch (tabindex) {
				case 0:
					// The month argument is year followed by the two-digit one-based month with no
					// separator. Stored month 0 gives YYYY01, and month 11 gives YYYY12.
					long maxmsgid = 0;
					// Replaces the activity's listrecv field from the background thread.
					// onPostExecute later copies it into the adapter.
					listrecv = ChmobileApplication.client.getRecvBox(
							SmsActivity.this, 
							yearMOnthList.get(tabindex)[1] < 9 ? yearMOnthList.get(tabindex)[0] + "0" + (yearMOnthList.get(tabindex)[1] + 1)
									: yearMOnthList.get(tabindex)[0] + ""+ (yearMOnthList.get(tabindex)[1] + 1), 
							query_type, maxmsgid);
					if (listrecv != null) {
						// store new messages until the first one already in the database
						for (int i = 0; i < listrecv.size(); i++) {
							if (!recvboxdao.isExist("select * from recvbox where msg_id=?", new String[] { String.valueOf(listrecv.get(i).msg_id) })) {
								// accountId and query_type are filled only on rows being inserted.
								// The whole fetched list still reaches the screen.
								listrecv.get(i).accountId = accountid;
								listrecv.get(i).query_type = query_type;
								recvboxdao.insert(listrecv.get(i));
							}else{
								break;
							}
						}

						// An empty list still counts as success; only a null result, or an
						// exception, leads to the failure toast.
						return true;
					}
					break;
				case 1:
					long maxmsgid1 = 0;
					listsend = ChmobileApplication.client.getSendBox(
							SmsActivity.this, 
							yearMOnthList.get(tabindex)[1] < 9 ? yearMOnthList.get(tabindex)[0] + "0"+ (yearMOnthList.get(tabindex)[1] + 1)
									: yearMOnthList.get(tabindex)[0] + ""+ (yearMOnthList.get(tabindex)[1] + 1), 
							query_type, maxmsgid1);
					if (listsend != null) {
						for (int i = 0; i < listsend.size(); i++) {
							if (!sendboxdao.isExist("select * from sendbox where msg_id=?", new String[] { String.valueOf(listsend.get(i).msg_id) })) {
								listsend.get(i).accountId = accountid;
								listsend.get(i).query_type = query_type;
								sendboxdao.insert(listsend.get(i));
							} else {
								break;
							}
						}
						return true;
					}
					break;
				case 2:
					curTimeCountFav = 0;
					long maxmsgid2 = 0;
					// Load-more anchors the request on the id of the adapter's first favorite, or
					// 0 when it is empty. A fresh load instead clears the local table first.
					if(isMore){
						if(favadapter.favList.size()>0){
							maxmsgid2 = favadapter.favList.get(0).id;
						}
					}else{
						favboxdao.execSql("delete from favbox", null);
					}
					List<FavBox> listf = ChmobileApplication.client.getFavBox(
							SmsActivity.this, FAVBOXLIMIT * 2 + FAVBOXLIMIT / 2, query_type, maxmsgid2);
					if (listf != null) {
						curTimeCountFav = listf.size();
						// Only a non-empty page is tagged and stored. An empty page leaves favPage
						// null, so onPostExecute adds nothing.
						if(curTimeCountFav > 0){
							for (FavBox b : listf) {
								b.query_type = query_type;
								b.accountId = accountid;
							}
							favPage = listf;
							favboxdao.insertList(listf);
						}
						return true;
					}
					break;
				default:
					break;
				}
			} catch (ClientException e) {
				// Client errors go to doError, and the method then falls through to return false.
				doError(e);
			}
			return false;
		}

        @Override
        protected void onPreExecute() {
        	// The loading row shows only for load-more. A pull-to-refresh has the list's own
        	// refresh indicator.
        	if(isMore){
	            View view = listViews.get(tabindex);
	            ViewHold viewhold = (ViewHold) view.getTag();
	            viewhold.llloading.setVisibility(View.VISIBLE);
        	}
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The task deregisters first, so once finished it no longer receives a later
            // cancel-all.
            taskmanager.deleteObserver(this);
            if (result) {
                switch (tabindex) {
                case 0:
                    // The received and sent tabs are replaced wholesale with the latest fetch
                    // rather than appended.
                    recvadapter.clear();
                    recvadapter.addCommentList(listrecv);
                    break;
                case 1:
                    sendadapter.clear();
                    sendadapter.addCommentList(listsend);
                    break;
                case 2:
                    // A short page (fewer than 25 rows) sets the footer to its no-more text.
                    // Nothing here sets the text back.
                    if(curTimeCountFav<(FAVBOXLIMIT * 2 + FAVBOXLIMIT / 2)){
            			((TextView) footer[2].findViewById(R.id.has_more)).setText("没有更多了");  
            		}
                    if (favPage != null) {
                        // A refresh replaces listfav and a load-more appends to it.
                        // notifyDataSetChanged then redraws the list built from listfav.
                        if(!isMore){
                            listfav.clear();
                        }
                        listfav.addAll(favPage);
                    }
                    favadapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }

            } else {
                AlertUtil.showText(SmsActivity.this, "加载失败，检查网络后再试");
            }
            // Runs on success and failure alike, so the refresh indicator and loading row are
            // always cleared.
            dofinish(tabindex);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            taskmanager.deleteObserver(this);
            dofinish(tabindex);
            super.onCancelled();
        }

        @Override
        public void update(Observable observable, Object data) {
            if ((Integer) data == TaskManager.CANCLE_ALL && getStatus() == GetTask.Status.RUNNING) {
                cancel(true);
            }
        }
    }

    /**
     * Ends the pull-to-refresh state and hides the loading row of the given tab's page.
     */
    private void dofinish(int tabindex) {
        View view = listViews.get(tabindex);
        ViewHold viewhold = (ViewHold) view.getTag();
        viewhold.listview.onRefreshComplete();
        viewhold.llloading.setVisibility(View.GONE);
    }

    private class ViewHold {
        public PullToRefreshListView listview;
        public LinearLayout llloading;
    }

    /**
     * Observable delivers nothing unless setChanged is called before notifyObservers, hence the
     * pair in cancleAll.
     */
    private class TaskManager extends Observable {
        public static final int CANCLE_ALL = 0;

        public void cancleAll() {
            setChanged();
            notifyObservers(CANCLE_ALL);
        }

        public void addTask(Observer task) {
            addObserver(task);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's tag is the tab index set in initlistview.
        int tag = (Integer) parent.getTag();
        Intent intent = new Intent(this, SmsDetailActivity.class);
        intent.putExtra("smsbox_tag", tag);
        intent.putExtra("query_type", 1);// 保存的是1
        String timestamp;
        RecvBox recv;
        SendBox send;
        List<RecvBox> listrecv;
        List<SendBox> listsend;
        // pos shifts the clicked position down by one, so position 1 maps to adapter item 0. pos
        // equal to the adapter count means the row after the last item was clicked, which triggers
        // loading more instead of opening details.
        int pos = position - 1;
        switch (tag) {
        case 0:
            // More received messages come from the local database, older than the last shown
            // item's timestamp. With an empty adapter, the current time formatted by format4 is
            // used instead.
            if (pos == recvadapter.getCount()) {
                if (pos == 0) {
                    timestamp = DateFormatUtil.format4(new Date());
                } else {
                    recv = (RecvBox) recvadapter.getItem(recvadapter.getCount() - 1);
                    timestamp = recv.timestamp;
                }
                listrecv = recvboxdao.recvlistquerylastmonth(query_type, accountid, timestamp);
                if (listrecv == null || listrecv.size() == 0) {
                    AlertUtil.showText(this, R.string.nomore);
                } else {
                    recvadapter.addCommentList(listrecv);
                }
            } else {
                intent.putExtra("smsetail", (RecvBox) recvadapter.getItem(pos));
                startActivity(intent);
            }

            break;
        case 1:
            // Same local load-more as the received tab, using the sent box DAO and the last sent
            // item's timestamp.
            if (pos == sendadapter.getCount()) {
                if (pos == 0) {
                    timestamp = DateFormatUtil.format4(new Date());
                } else {
                    send = (SendBox) sendadapter.getItem(sendadapter.getCount() - 1);
                    timestamp = send.timestamp;
                }
                listsend = sendboxdao.sendlistquerylastmonth(query_type, accountid, timestamp);
                if (listsend == null || listsend.size() == 0) {
                    AlertUtil.showText(this, R.string.nomore);
                } else {
                    sendadapter.addCommentList(listsend);
                }
            } else {
                intent.putExtra("smsetail", (SendBox) sendadapter.getItem(pos));
                startActivity(intent);
            }
            break;
        case 2:
            // Favorites load more from the server through getdata with isMore true, anchored on
            // the adapter's first item id.
            if (pos == favadapter.getCount()) {
                getdata(2, true);
            } else {
                intent.putExtra("smsetail", (FavBox) favadapter.getItem(pos));
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops every task still registered, and each cancelled task runs
        // onCancelled, which clears its tab's indicators.
        taskmanager.cancleAll();
    }
    
	/**
	 * Builds the first day of the given zero-based month at 00:01 and logs it before returning.
	 * Month 0 gives YYYY-01-01 00:01.
	 */
	private String getStdTime(int year, int month) {
		Log.v("getStdTime",
				(month < 9 ? (year + "-0" + (month + 1) + "-01 00:01")
						: (year + "-" + (month + 1) + "-01 00:01")));
		return month < 9 ? (year + "-0" + (month + 1) + "-01 00:01") : (year
				+ "-" + (month + 1) + "-01 00:01");
	}
	
	/**
	 * Removing the footer before adding it keeps it from being attached twice when this runs
	 * repeatedly with visible true.
	 */
	private void setfootview(int index, boolean visible){
		ViewHold viewhold = (ViewHold) listViews.get(index).getTag();
		if (visible) {
			viewhold.listview.removeFooterView(footer[index]);
			viewhold.listview.addFooterView(footer[index]);
		} else{
			viewhold.listview.removeFooterView(footer[index]);
		}
	}
}
