/*
 * Shows up to nine teacher-recommended videos laid out three to a row, each with a cover image,
 * title and view count. Each getView call sizes the cell from the screen width so three cells fit
 * per row, sets margins by column, and decides from list size and position whether the cell's
 * bottom line is visible. setRecommends swaps the list and refreshes the view.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.TeacherRecommend;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeacherRecommendAdapter extends BaseAdapter {

    private List<TeacherRecommend> recommends = null;
    private Context context;
    private ImageLoader imageLoader = null;

    public TeacherRecommendAdapter(Context context, List<TeacherRecommend> data) {
        this.context = context;
        this.recommends = data;
        imageLoader = TApplication.getInstance().imageLoader;
    }

    public TeacherRecommend getRecommend(int position) {
        return recommends.get(position);
    }

    /**
     * Replaces the backing list and notifies observers, so getCount is re-read with the new size
     * and the nine-item cap.
     */
    public void setRecommends(List<TeacherRecommend> recommends) {
        this.recommends = recommends;
        notifyDataSetChanged();
    }

    /**
     * Uses the full list size, not the capped count. With more than 6 items the line shows at
     * positions 0 to 5; with 4 to 6 items it shows at positions 3 to 5 only; with 3 or fewer it is
     * hidden. For example, with 5 items it shows at positions 3 and 4.
     */
    private void updateItemVisibility(int position, View view) {
        if (recommends.size() > 6) {
            if (position > 5) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else if (recommends.size() > 3) {
            if (position > 2 && position < 6) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void layoutItem(LinearLayout itemView, RelativeLayout videoLayout, int position) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(dm);
        // 40dp is the sum of one row's horizontal margins set below: 10+5, 5+5 and 5+10.
        int totalSpace = TimeUtils.dip2px(context, 40f);

        // For example, a 1080px wide screen at density 3 gives (1080 - 120) / 3 = 320px wide and
        // 320 * 2 / 3 = 213px high by integer division.
        int videoImageWidth = (dm.widthPixels - totalSpace) / 3;
        int videoImageHeight = videoImageWidth * 2 / 3;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(videoImageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        // (position + 1) % 3 picks the column: 1 is the first column, 0 is the last and 2 is the
        // middle.
        if ((position + 1) % 3 == 1) { // 每行第一个加长左边距
            lp.leftMargin = TimeUtils.dip2px(context, 10f);
            lp.rightMargin = TimeUtils.dip2px(context, 5f);
        } else if ((position + 1) % 3 == 0) { // 每行最后一个加长右边距
            lp.leftMargin = TimeUtils.dip2px(context, 5f);
            lp.rightMargin = TimeUtils.dip2px(context, 10f);
        } else {
            lp.leftMargin = TimeUtils.dip2px(context, 5f);
            lp.rightMargin = TimeUtils.dip2px(context, 5f);
        }
        itemView.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(videoImageWidth, videoImageHeight);
        // The 10dp top margin sits on the video area, so it spaces rows apart.
        lp2.topMargin = TimeUtils.dip2px(context, 10f);
        videoLayout.setLayoutParams(lp2);
    }

    @Override
    public int getCount() {
        int count = 0;
        // A null or empty list gives 0 rows; otherwise the count is capped at 9, so 12 items still
        // show 9.
        if (recommends == null || recommends.size() <= 0) {
            count = 0;
        } else {
            int maxCount = 9;
            if (recommends.size() > maxCount) {
                count = maxCount;
            } else {
                count = recommends.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getRecommend(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, as nothing else identifies a recommendation here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherRecommendViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TeacherRecommendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.recommend_item_view);
            viewHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.video_layout_view);
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.ivPlay);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.browseText = (TextView) convertView.findViewById(R.id.tvBrowse);
            viewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TeacherRecommendViewHolder) convertView.getTag();
        }

        // Sizes and margins are recomputed on every bind, since a recycled view may move to
        // another column.
        layoutItem(viewHolder.itemLayout, viewHolder.videoLayout, position);

        TeacherRecommend recommend = getRecommend(position);
        imageLoader.displayImage(recommend.recomPic, viewHolder.coverImage, TApplication.getInstance().defaultOptionsPhoto);
        // The play icon is forced visible on every bind, so no recycled row can keep it hidden.
        viewHolder.playIcon.setVisibility(View.VISIBLE);
        viewHolder.titleText.setText(recommend.recomContent);
        viewHolder.browseText.setText(String.valueOf(recommend.recomViewNum));

        updateItemVisibility(position, viewHolder.bottomLine);

        return convertView;
    }

    static class TeacherRecommendViewHolder {
        LinearLayout itemLayout;
        RelativeLayout videoLayout;
        ImageView coverImage;
        ImageView playIcon;
        TextView titleText;
        TextView browseText;
        View bottomLine;
    }

}
