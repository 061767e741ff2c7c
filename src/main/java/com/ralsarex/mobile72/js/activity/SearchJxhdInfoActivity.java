/*
 * Searches the locally stored home-school messages for a keyword and lists the matches, either for
 * the SMS messages of the current user or, in class mode, for one class's messages of four types.
 * A keyword search runs the ORMLite query in a background SearchTask and copies the rows into the
 * results list that the MessageAdapter was built on. Tapping a row opens its detail page in a web
 * view, and a long press offers edit or delete. A delete is posted to the server first; on success
 * the row is removed from the list and the local table, then a broadcast comes back into
 * refreshReceiver, which reruns the search. The task reads account and isSms, so initViews must
 * have run before any search starts.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.adapter.MessageAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.http.JXBean;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 家校互动消息搜索Activity。
 */
public class SearchJxhdInfoActivity extends BaseActivity implements OnClickListener {
    /**
     * Used as the tag for requests that deleteMessage adds to the application request queue.
     */
    private static final String tag = SearchJxhdInfoActivity.class.getSimpleName();
    /**
     * Made visible by searchTextWatcher only while the input has text, and hidden again when it is
     * tapped.
     */
    private TextView clearButton;

    private EditText searchInput;
    
    private Button searchButton;
    
    private MessageAdapter adapter;
    private LinearLayout resultLayout;
    private LinearLayout emptyLayout;
    private ListView listView;
    private SearchTask searchTask;
    private AccountData account;
    /**
     * Read from the "isSms" extra, default false; it picks which of the two queries SearchTask
     * builds.
     */
    private boolean isSms;

    /**
     * Only the isSms extra is set here, so with isSms false onCreate finds clazzId 0, shows the
     * error toast and finishes.
     */
    public static void start(Context context, boolean isSms) {
        Intent intent = new Intent(context, SearchJxhdInfoActivity.class);
        intent.putExtra("isSms", isSms);
        context.startActivity(intent);
    }
    /**
     * Read from the "clazzId" extra, where 0 means no class was given; the class query compares it
     * as text against classroomId.
     */
    private long clazzId = 0;

    /**
     * 搜索结果集合
     */
    List<JXBean> results = new ArrayList<JXBean>();
    
    /**
     * Runs the keyword query off the UI thread with the keyword as args[0]; search() cancels the
     * previous task first, so only the latest one is meant to publish.
     */
    private class SearchTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays null when the query throws, and then onPostExecute shows the earlier results
         * unchanged.
         */
        private List<JXBean> found;

        @Override
        protected Void doInBackground(String... args) {
            try {
                QueryBuilder<JXBean, Integer> queryBuilder = getDbManager().getJXBeanDao().queryBuilder();
                String keyWords = args[0];
                
                // SMS mode matches rows of type 1 for the current user whose text columns contain
                // the keyword anywhere, since it is wrapped in % on both sides, for example "exam"
                // becomes "%exam%".
                if (isSms) {
                	Where<JXBean, Integer> where = queryBuilder.where();
					where.and(
							where.eq("smsMessageType", 1),
							where.eq("userId", account.getUserId()),
							where.or(
			                        where.like("messageContent", "%" + keyWords + "%"),
			                        where.like("recvUserName", "%" + keyWords + "%"),
			                        where.like("subjectName", "%" + keyWords + "%"),
			                        where.like("showTime", "%" + keyWords + "%"),
			                        where.like("recvUserName", "%" + keyWords + "%"))
					);
				} else {
					// Class mode keeps rows with messageState 0 when logged in and 1 otherwise,
					// matching the flag given to the adapter in initViews.
					int messageState=isLoggedIn()?0:1;
					// These are the four types that the item click maps to a detail page: 2
					// notice, 4 result, 14 homework and 16 courseware.
					Integer[] types = { 2, 4, 14, 16 };
					// All four conditions in the inner and must hold, plus any one keyword match;
					// clazzId is turned into text first, for example 1024 becomes "1024".
					Where<JXBean, Integer> where = queryBuilder.where();
					where.and(
							where.and(
									where.eq("classroomId", clazzId + ""),
									where.in("smsMessageType", types),
									where.eq("messageState", messageState),
									where.eq("userId", account.getUserId())
							),
		                    where.or(
		                            where.like("messageContent", "%" + keyWords + "%"),
		                            where.like("recvUserName", "%" + keyWords + "%"),
		                            where.like("subjectName", "%" + keyWords + "%"),
		                            where.like("showTime", "%" + keyWords + "%"),
		                            where.like("recvUserName", "%" + keyWords + "%")
		                    )
					);
				} 

                // Ascending on readFlag, so rows with the lower readFlag value come first.
                queryBuilder.orderBy("readFlag", true);
                List<JXBean> searchresults = queryBuilder.query();
                found = searchresults;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (found != null) {
                results.clear();
                results.addAll(found);
            }
            showResults(result);
        }
        
        /**
         * An empty result hides the list layout and shows the empty-state layout; otherwise the
         * list is shown and handed to the adapter again.
         */
        protected void showResults(Void result) {
            if (results != null) {
                if (results.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    adapter.setData(results);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Only toggles the clear button; typing never starts a search, which happens only on the
     * search button or a refresh broadcast.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) { // 搜索的文字有内容
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchjxhdinfo);
        isSms=getIntent().getBooleanExtra("isSms", false);
        clazzId=getIntent().getLongExtra("clazzId",0);
        // finish() does not stop onCreate, so the views are still built and the receiver is still
        // registered, which keeps the unregister in onDestroy matched.
        if (!isSms&&clazzId==0) {
        	Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
        	finish();
		}
        initViews();
        
        // 注册消息刷新广播接收器
        registerReceiver(refreshReceiver, new IntentFilter("broadcast_action_push_class_sms"));
    }

    @Override
    protected void onDestroy() {
        // 取消任务
        CommonUtils.cancelTask(searchTask);

        super.onDestroy();
        // 注销广播接收器
        unregisterReceiver(refreshReceiver);
    }
    
    /**
     * Built once on the first long press and reused; its click listeners are set again on each
     * call so they act on the latest bean and position.
     */
    private Dialog editDialog;
    private boolean isFiltered = false;
    
    /**
     * 长按编辑
     */
    public void showEditDialog(final JXBean bean,final int position) {
        if (editDialog == null) {
        	editDialog = new Dialog(context, R.style.NoFrameDialogStyle);
        	editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	editDialog.setContentView(R.layout.dialog_class_jxhd_edit);
        	editDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = editDialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // Wraps the dialog width to its content and centres it.
            lp.width = LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        Window window = editDialog.getWindow();
        
    	View viewById = window.findViewById(R.id.tvEdit);
    	viewById.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if (editDialog.isShowing()) {
    				editDialog.dismiss();
    			}
    			// The send screen gets the message id, its receive time and type "2" when
    			// messageState is "0", otherwise "1".
    			JxhdOfficeSmsSendActivity.startEditWithType(context, bean.getId()+"", bean.getRecvTime(), bean.getMessageState().equals("0")? "2":"1");
    		}
    	});
    	
        View tvDel = window.findViewById(R.id.tvDel);
        tvDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog confirmDialog = new CommonDialog(context, "提示消息", "您确定删除该记录？", "取消", "确定");
                confirmDialog.setCancelable(true);
                confirmDialog.setCancelListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }
                });
                confirmDialog.setOkListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // deleteMessage runs only while the confirm dialog is still showing, so a
                        // tap that arrives after it is dismissed sends no second request.
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                            deleteMessage(bean,position);
                        }
                        if (editDialog.isShowing()) {
                        	editDialog.dismiss();
                        } 
                    }
                    
                });
                confirmDialog.show();
            }
        });
        
        // A long press while the dialog is open closes it instead of showing it again.
        if (editDialog.isShowing()) {
        	editDialog.dismiss();
        }else{
        	editDialog.show();
        }
    }
    
    /**
     * Posts the delete to the server and changes local state only after a success reply; the saved
     * position may be stale by then, because the list can be refilled in the meantime.
     */
    private void deleteMessage(final JXBean bean,final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "deleteMessage");
		params.put("type", bean.getMessageState());
		params.put("id", String.valueOf(bean.getId()));
		params.put("smsMessageType", bean.getSmsMessageType());
		// The receive time is sent in the form produced by TimeUtils.formatTime.
		params.put("time", TimeUtils.formatTime(bean.getRecvTime()));
		JsonPostRequest jsonPostRequest = new JsonPostRequest(ApiConfig.deleteMessageUrl, Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// optInt gives 0 when "ret" is absent, so such a reply takes the success
						// branch.
						int ret = response.optInt("ret");
						if (ret == 0) {
							try {
								// When the response arrives, the id is taken from the chosen bean.
								// The row at the saved position is removed from the list only if
								// it still holds that id, and the id is removed from the local table.
								long id = bean.getId();
								// Example: the list is refilled from 5 rows down to 3 before the
								// reply arrives and the saved position is 4; the bounds check
								// fails and no row is removed, yet the table delete still runs and
								// the broadcast's new search rebuilds the list.
								if (position < adapter.getCount() && adapter.getBean(position).getId() == id) {
									adapter.remove(position);
									adapter.notifyDataSetChanged();
								}
								DeleteBuilder<JXBean, Integer> db = getDbManager().getJXBeanDao().deleteBuilder();
								db.where().eq("id", id);
								db.delete();
								// This broadcast also reaches refreshReceiver in this activity,
								// which repeats the search when the search field has text.
								Intent pushSmsIntent = new Intent("broadcast_action_push_class_sms");
								pushSmsIntent.putExtra("isJxhdSms", true);
								pushSmsIntent.putExtra("isFirstLoad", true);
								sendBroadcast(pushSmsIntent);
								
								// Sent with type 0 to whatever listens on this action; nothing in
								// this activity receives it.
								Intent jxhdNewCountIntent = new Intent("RECEIVER_QUERY_JXHD");
								jxhdNewCountIntent.putExtra("type", 0);
								sendBroadcast(jxhdNewCountIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ErrorHandler.handleError(response, context);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the error path dismisses a progress dialog here.
						DialogUtil.dismissProgress();
						ErrorHandler.handleError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(jsonPostRequest, tag);
	}

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        clearButton = (TextView) findViewById(R.id.tv_del);
        clearButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(searchTextWatcher);
        searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.llNoneData);
        resultLayout = (LinearLayout) findViewById(R.id.llResult);
        listView = (ListView) findViewById(R.id.list);
        
        // The adapter is built on this new list, and SearchTask later clears and refills this same
        // list.
        results = new ArrayList<JXBean>();
        adapter = new MessageAdapter(context, results);
        // Gives the adapter the same login flag that picks messageState in the class query.
        if (isLoggedIn()) {
        	adapter.setLoggedIn(true);
		}else {
			adapter.setLoggedIn(false);
		}
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Passes the row's position so a later delete can check that the row still holds
                // the same id.
                showEditDialog(adapter.getBean(position),position);
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Builds the detail-page parameters: type "2" when logged in, otherwise "1", an
            	// empty time, and the row's student and class ids.
            	HashMap<String, String> params = new HashMap<String, String>();
                JXBean clickedItem = adapter.getBean(position);
                params.put("messageId", String.valueOf(clickedItem.getId()));
                params.put("smsMessageType", clickedItem.getSmsMessageType());
				params.put("type", isLoggedIn() ? "2" : "1");
                params.put("time", "");
				params.put("studentId", clickedItem.getRecvuserid());
                params.put("classId", String.valueOf(clickedItem.getClassroomId()));
                
            	String forWhat="";
				String title = null;
				// Each of the four types picks a page title and a page key; any other type leaves
				// title null and forWhat empty.
				if ("2".equals(clickedItem.getSmsMessageType())) {
					title = "通知详情";
					forWhat = "HomeSHNotification";
				} else if ("4".equals(clickedItem.getSmsMessageType())) {
					title = "成绩详情";
					forWhat = "HomeSHResult";
				} else if ("14".equals(clickedItem.getSmsMessageType())) {
					title = "作业详情";
					forWhat = "HomeSHHomework";
				} else if ("16".equals(clickedItem.getSmsMessageType())) {
					title = "课件详情";
					forWhat = "HomeSHCourseware";
				}
				
				Intent intent = NewWebViewActivity.buildIntent(context,
						title, ApiConfig.homeSchoolUrl, true,
						ShareHelper.echoParams(params), new WebAppBridge(),
						forWhat);
				intent.putExtra("forWhat", 10004);
				intent.putExtra("id", ""+clickedItem.getId());
                startActivity(intent);
                // Any caller waiting for a result from this screen will get RESULT_OK once a
                // message has been opened.
                setResult(RESULT_OK);
            }
        });
        
        // Loaded last, but before any search can start; SearchTask reads its user id.
        account = TApplication.getInstance().getDefaultAccount();
    }

   
    /**
     * A blank keyword only shows a toast; otherwise the running task is cancelled and a new one
     * queries with the raw text, surrounding spaces included.
     */
    public void search() {
        String keyWords = searchInput.getText().toString();

        if(StringUtils.isBlank(keyWords)){
            Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        } else {
            // 取消上个搜索任务
            CommonUtils.cancelTask(searchTask);
            // 开启新的搜索
            searchTask = new SearchTask();
            searchTask.execute(keyWords);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_btn:
                search();
                break;
            case R.id.tv_del:
                // Clearing the input leaves the current results on screen.
                searchInput.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Reruns the search for refresh broadcasts, including the one deleteMessage sends, but only
     * while the input holds a non-blank keyword.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!StringUtils.isBlank(searchInput.getText().toString())) {
                search();
            }
        }
    };
}
