/*
 * Shows one full-screen image per URL in a Gallery, downloading each through the shared
 * ImageDownloader. getView reuses or creates a black-backed MyImageView. It rewrites a URL ending
 * in thumbnail to end in web before loading it, centered inside the view.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.customview.MyImageView;
import com.ralsarex.mobile72.js.util.ImageDownloader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private ImageDownloader mDownloader;
    private MyImageView singleImageView;
    private List<String> listSrc;

    public GalleryAdapter(Context context, List<String> listSrc) {
        this.context = context;
        mDownloader = ImageDownloader.getinstace(context);
        this.listSrc = listSrc;
    }

    @Override
    public int getCount() {
        return listSrc.size();
    }

    @Override
    public Object getItem(int position) {
        // Items have no object or id of their own; only the position is used.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = new MyImageView(context);
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
                    Gallery.LayoutParams.FILL_PARENT,
                    Gallery.LayoutParams.FILL_PARENT);
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(Color.BLACK);
        }
        singleImageView = (MyImageView) view;
        String url = listSrc.get(position);
        // "thumbnail" has 9 letters, so a URL ending in it loses them and gains "web":
        // ".../p1thumbnail" becomes ".../p1web". A URL that is exactly "thumbnail" is left as is.
        if (url.endsWith("thumbnail") && url.length() > 9) {
            url = listSrc.get(position).substring(0, listSrc.get(position).length() - 9) + "web";
        }
        mDownloader.download(url, singleImageView);
        singleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return singleImageView;
    }
}
