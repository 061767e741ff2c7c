/*
 * Base for fragments whose setup needs the host activity: onActivityCreated stores the fragment's
 * root view and the host, then runs four empty hooks that subclasses override. The host is cast to
 * BaseActivity2, so hosting an instance in any other activity fails with ClassCastException.
 */
package com.ralsarex.mobile72.js.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

/**
 *
 * Description: Fragment基类<br>
 * 
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * The host activity of this instance, set in onActivityCreated.
     */
    protected BaseActivity2 context;
    protected View rootView;

    /**
     * Final, so subclasses change setup only through the hooks, which always run in the order
     * initParam, initView, setView, initData.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        context = (BaseActivity2) getActivity();
        initParam();
        initView();
        setView();
        initData();
    }
    
    protected void initParam() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void setView() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Searches only inside the view stored in onActivityCreated; called earlier, rootView is null
     * and this throws NullPointerException.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
