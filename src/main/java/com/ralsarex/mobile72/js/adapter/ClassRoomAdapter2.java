/*
 * Feeds a ListView with rows built from ClassRoomBean objects, each showing a round avatar, the
 * pop id, the classroom name and a member count. getView recycles inflated rows through a
 * ClassRoomViewHolder kept in the view tag. Avatars load asynchronously through the ImageLoader
 * passed in. updateBeans changes the held list and then asks the view to redraw.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.http.ClassRoomBean;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 类群适配器
 */
public class ClassRoomAdapter2 extends BaseAdapter {
    public static ArrayList<Object> items = new ArrayList<Object>();
    private Context context;
    private List<ClassRoomBean> beans;
    private ImageLoader imageLoader;

    /**
     * The list is held by reference, not copied, so later updateBeans calls change the caller's
     * list too.
     */
    public ClassRoomAdapter2(Context context, ImageLoader imageLoader, List<ClassRoomBean> beans) {
        this.context = context;
        this.beans = beans;
        this.imageLoader = imageLoader;
    }

    public ClassRoomBean getBean(int position) {
        return beans.get(position);
    }

    /**
     * When a list is already held, the new beans are appended after an optional clear, so beans
     * must not be null here or addAll throws; when none is held, the given list is adopted as is.
     * Example: with 3 held and 2 passed, clear false gives 5 rows and clear true gives 2.
     */
    public void updateBeans(List<ClassRoomBean> beans, boolean clear) {
        if (this.beans != null) {
            if (clear) {
                this.beans.clear();
            }
            this.beans.addAll(beans);
        } else {
            this.beans = beans;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are classroom ids, so they follow the classroom rather than the row position.
        return beans.get(position).getClassroomId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassRoomViewHolder holder;
        ClassRoomBean bean = getBean(position);
        // A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ClassRoomViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_join_group_list_item, parent, false);
            holder = new ClassRoomViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(bean.getClassroom_popId());
        holder.desc.setText(bean.getClassroomName());
        holder.count.setText(bean.getMemCount() + "人");

        // The group drawable appears while loading, for an empty URI and on failure; the URL is
        // the avatar path prefixed with ApiConfig.defaultEmpty.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().showStubImage(R.drawable.contact_my_group)
                .showImageForEmptyUri(R.drawable.contact_my_group).showImageOnFail(R.drawable.contact_my_group).build();
        imageLoader.displayImage(ApiConfig.defaultEmpty + bean.getAvatar(), holder.avatar, options);
        System.out.println(bean.getAvatar() + "url---------------");
        return convertView;
    }

    /**
     * Caches the row's views; bindViews must run once on a freshly inflated row before its fields
     * are read.
     */
    class ClassRoomViewHolder {
        private CircularImage avatar;
        private TextView name;
        private TextView desc;
        private TextView count;

        void bindViews(View view) {
            avatar = (CircularImage) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.user_name);
            count = (TextView) view.findViewById(R.id.text_count);
            desc = (TextView) view.findViewById(R.id.text_desc);
        }
    }

}
