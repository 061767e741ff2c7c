/*
 * Lets the user pick a grade, subject, semester or courseware and returns the choice through
 * setResult with the type, id and name extras. The type extra selects the mode. Types 1 to 3 are
 * read from the local database by LoadCoursewareTask. Type 4 fetches coursewares page by page from
 * the server, filtered by the ids that launchWithIds passes. Both sources fill the items list
 * shown by CoursewareAdapter. For type 4 the task loads nothing and then starts the first page
 * request, and each later page loads when the list is scrolled to its last row.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.CoursewareBase;
import com.ralsarex.mobile72.js.data.CoursewareGrade;
import com.ralsarex.mobile72.js.data.CoursewareModel;
import com.ralsarex.mobile72.js.data.CoursewareSemester;
import com.ralsarex.mobile72.js.data.CoursewareSubject;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择课件Activity
 *
 */
public class JxhdSelectKejianActivity extends BaseActivity implements View.OnClickListener{

    private String tag = JxhdSelectKejianActivity.class.getSimpleName();
    private int type = 0; //1 年级,2 科目,3 学期, 4 课件
    private LoadCoursewareTask loadTask;
    private List<CoursewareBase> items = new ArrayList<CoursewareBase>();
    private CoursewareAdapter adapter;
    private ListView listView;
    private LinearLayout resultLayout, emptyLayout;
    private String gradeId; //年级
    private String subjectId; //科目
    private String semesterId; //学期
    /**
     * Holds the number of the last page requested. totalCount starts at 1, so the paging check
     * currentPage <= totalCount passes before any response has arrived.
     */
    private int currentPage = 0;
    private int totalCount = 1;
    /**
     * Set to true when a page request is queued and back to false on its response or error. It
     * stops the scroll listener from sending a second request and tells onDestroy whether a
     * request is still outstanding.
     */
    private boolean loading = false;
    private JsonPostRequest coursewareRequest;

    /**
     * Both launchers use request code 5. The result carries the type, so one request code covers
     * every mode.
     */
    public static void launch(Activity context, int type){
        Intent intent = new Intent(context, JxhdSelectKejianActivity.class);
        intent.putExtra("type",type);
        context.startActivityForResult(intent, 5);
    }

    /**
     * Used for type 4. The three ids are stored unchanged and later sent as the gradeId, subjectId
     * and semesterId request parameters.
     */
    public static void launchWithIds(Activity context, int type, String gradeId, String subjectId, String semesterId){
        Intent intent = new Intent(context, JxhdSelectKejianActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("gradeId",gradeId);
        intent.putExtra("subjectId",subjectId);
        intent.putExtra("semesterId",semesterId);
        context.startActivityForResult(intent, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jxhd_select_kejian);
        type = getIntent().getIntExtra("type",0);
        // Type 0 is also what getIntExtra returns when the extra is absent.
        if(type == 0){
            Toast.makeText(context,"课件条件选择参数错误!",Toast.LENGTH_SHORT).show();
            finish();
        }
        String title = "选择";
        switch(type){
            case 1:
                title = "选择年级";
                break;
            case 2:
                title = "选择科目";
                break;
            case 3:
                title = "选择学期";
                break;
            case 4:
                title = "选择课件";
                gradeId = getIntent().getStringExtra("gradeId");
                subjectId = getIntent().getStringExtra("subjectId");
                semesterId = getIntent().getStringExtra("semesterId");
                break;
        }
        // Any type outside 1 to 4 keeps the generic default title.
        setTitleText(title);
        initViews();
        // The task runs for every type. For type 4 it adds nothing and only hands over to
        // loadCoursewares in showResult.
        loadTask = new LoadCoursewareTask();
        loadTask.execute();
    }

    private void initViews(){
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.tvBack).setVisibility(View.VISIBLE);
        findViewById(R.id.tvBack).setOnClickListener(this);
        emptyLayout = (LinearLayout)findViewById(R.id.llNoneData);
        resultLayout = (LinearLayout)findViewById(R.id.llResult);
        listView = (ListView)findViewById(R.id.list);
        adapter = new CoursewareAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position indexes items directly. The result pairs the row's id and
                // name with the mode so that the caller can tell which kind of value was picked.
                CoursewareBase item = items.get(position);
                Intent data = new Intent();
                data.putExtra("type", type);
                data.putExtra("id", item.id);
                data.putExtra("name", item.name);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging happens only in type 4, only when no request is pending, and only once
                // the last row is visible. For example, after page 1 with totalCount 3,
                // currentPage 1 <= 3, so reaching the bottom requests page 2. Once currentPage
                // exceeds totalCount, scrolling stops loading.
                if(type == 4 && !loading && absListView.getLastVisiblePosition() == absListView.getCount() -1 && currentPage <= totalCount) {
                    loadCoursewares();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case R.id.tvBack:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the database task. While a page request is outstanding, it also cancels that
        // request, which stops Volley from delivering its callbacks, and dismisses the progress
        // dialog that the request opened.
        CommonUtils.cancelTask(loadTask);
        if(loading && coursewareRequest != null){
            coursewareRequest.cancel();
            DialogUtil.dismissProgress();
        }
        super.onDestroy();
    }

    private void loadCoursewares(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype","coursewareList");
        params.put("gradeId",this.gradeId);
        params.put("subjectId",this.subjectId);
        params.put("semesterId",this.semesterId);
        // The pre-increment makes the first call send page=1 and advances currentPage before the
        // response arrives.
        params.put("page", ++currentPage + "");
        // Set before the request is queued, so scroll events that arrive while it is pending do
        // not start another request.
        loading = true;
        DialogUtil.showProgress("", context, false);
        JsonPostRequest jpr = new JsonPostRequest(ApiConfig.coursewareListUrl, JsonPostRequest.Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgress();
                        loading = false;
                        // Only ret 0 changes the list. Any other value just clears the progress
                        // dialog and the loading flag.
                        int ret = response.optInt("ret");
                        if(ret == 0){
                            try {
                                // totalCount is refreshed on every response. If the key is
                                // missing, optInt gives 0, and then currentPage 1 > 0 stops any
                                // further paging.
                                totalCount = response.optInt("totalCount");
                                // This local items shadows the field, which is why the field is
                                // reached through the qualified outer-class name.
                                List<CoursewareModel> items = CoursewareModel.parseFromJsonList(response.optJSONArray("coursewareList"));
                                // Page 1 replaces the list, and later pages append to it.
                                if(currentPage == 1){
                                    JxhdSelectKejianActivity.this.items.clear();
                                }
                                for(CoursewareModel model:items){
                                    JxhdSelectKejianActivity.this.items.add(model);
                                }
                                if(JxhdSelectKejianActivity.this.items != null){
                                    if(JxhdSelectKejianActivity.this.items.size() > 0){
                                        emptyLayout.setVisibility(View.GONE);
                                        resultLayout.setVisibility(View.VISIBLE);
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        resultLayout.setVisibility(View.GONE);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                // If parsing throws part way through, the models added before the
                                // exception stay in the list, and only a toast is shown.
                                Toast.makeText(JxhdSelectKejianActivity.this.context,"课件列表数据错误!",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissProgress();
                // Clearing the flag lets a later scroll send another request. ErrorHandler reports
                // the failure.
                loading = false;
                ErrorHandler.handleError(error, JxhdSelectKejianActivity.this.context);
            }
        });
        // Kept so that onDestroy can cancel the request while it is still in flight.
        coursewareRequest = jpr;
        // The tag is the activity's simple class name, which groups this screen's requests in the
        // shared queue.
        TApplication.getInstance().addToRequestQueue(jpr, tag);
    }

    private class LoadCoursewareTask extends AsyncTask<Void, Void, Void>{
        /**
         * Stays null for type 4 or when a query throws, so showResult keeps the current items.
         */
        private List<CoursewareBase> loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        /**
         * Each branch collects rows only after its query has returned. An exception from a query
         * leaves the previous contents in place.
         */
        protected Void loadInBackground(Void... voids){
            try{
                DatabaseHelper helper = getDbManager();
                switch(type){
                    case 1:
                        // Reads every grade row without a filter. The rows are copied one by one
                        // because a List<CoursewareGrade> cannot be assigned to a
                        // List<CoursewareBase>.
                        List<CoursewareGrade> grades = helper.getCoursewareGradeDao().queryBuilder().query();
                        loaded = new ArrayList<CoursewareBase>();
                        for(CoursewareGrade grade:grades){
                            loaded.add(grade);
                        }
                        break;
                    case 2:
                        List<CoursewareSubject> subjects = helper.getCoursewareSubjectDao().queryBuilder().query();
                        loaded = new ArrayList<CoursewareBase>();
                        for(CoursewareSubject subject:subjects){
                            loaded.add(subject);
                        }
                        break;
                    case 3:
                        List<CoursewareSemester> semesters = helper.getCoursewareSemesterDao().queryBuilder().query();
                        loaded = new ArrayList<CoursewareBase>();
                        for(CoursewareSemester semester:semesters){
                            loaded.add(semester);
                        }
                        break;
                }
            }catch (Exception exp){
                exp.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        protected void showResult(Void result){
            // Replaces the displayed rows only when a load produced a list.
            if(loaded != null){
                items.clear();
                items.addAll(loaded);
            }
            if(items != null){
                if(items.size() > 0){
                    emptyLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }else{
                    emptyLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
                if(type == 4){ //课件列表从服务器端动态加载
                    // Runs after the visibility update above. Since items is still empty for type
                    // 4, the empty layout shows until the first page arrives.
                    loadCoursewares();
                }
                super.onPostExecute(result);
            }
        }
    }

    protected class CoursewareAdapter extends BaseAdapter{
        public CoursewareBase getCoursewareAt(int position){
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getCoursewareAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Each id must be a decimal string within long range. A non-numeric or null id makes
            // parseLong throw.
            return Long.parseLong(items.get(position).id);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Inflates and caches the TextView only for new rows. Recycled rows reuse the holder
            // stored in the view's tag.
            if(convertView == null) {
                holder = new ViewHolder();
                // With a null parent, the layout_* attributes on the item layout's root are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_courseware,
                        null);
                holder.nameText = (TextView)convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            CoursewareBase courseware = getCoursewareAt(position);
            holder.nameText.setText(courseware.name);
            holder.nameText.setTag(courseware.id);
            return convertView;
        }

        class ViewHolder{
            TextView nameText;
        }
    }
}
