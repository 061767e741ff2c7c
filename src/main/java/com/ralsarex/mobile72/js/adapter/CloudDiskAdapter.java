/*
 * Binds a list of cloud-disk files to list rows, each with a collapsible panel for download or
 * open, share, delete and rename. Deletes and renames are posted to the server through Volley, and
 * the adapter changes its list and redraws only after the reply carries ret 0. Downloads are
 * queued with the system DownloadManager, and the returned id is stored in private preferences
 * under the user id followed by the file id. A later tap on the same row queries that id to decide
 * whether to open the file, report progress or offer the download again. refreshDownloadState uses
 * the same key to relabel a visible row for a given download id.
 */
package com.ralsarex.mobile72.js.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.CloudDisk;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.EditTextDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CloudDiskAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load icons, build dialogs and reach system services.
     */
    private Context context;
    /**
     * The caller's list, held directly rather than copied, so a successful delete removes the
     * entry from the caller's list too.
     */
    private List<CloudDisk> disks;
    /**
     * Shared by the delete and download confirmations; each show call replaces it, and the click
     * listeners dismiss whatever dialog this field holds when they run.
     */
    private CommonDialog confirmDialog;
    EditTextDialog renameDialog;
    /**
     * Private "clouddisk" preferences that map the user id plus file id to a DownloadManager id; 0
     * means no download has been recorded.
     */
    private SharedPreferences prefs;
    /**
     * When true, delete and rename are offered on every row, not only on files the user owns.
     */
    private boolean canManage = false;
    /**
     * Private, so the adapter can only be built with a context, a list and the manage flag.
     */
    private CloudDiskAdapter() {
    }

    /**
     * The preferences are opened here, so every later download lookup and save in this adapter
     * uses the same store.
     */
    public CloudDiskAdapter(Context context, boolean canManageDelete, List<CloudDisk> classmates) {
        this.context = context;
        this.disks = classmates;
        this.canManage = canManageDelete;
        prefs = context.getSharedPreferences("clouddisk", Context.MODE_PRIVATE);
    }

    /**
     * The dialog is prefilled with the current name, without the extension that getView appends to
     * the title.
     */
    private void showRenameDialog(int position, String fileId) {
        final String fileName = disks.get(position).getFileName();
        renameDialog = new EditTextDialog(context, 7,
                "文件重命名", fileName, "取消", "确定");
        renameDialog.setCancelClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        renameDialog.setConfirmClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The input is trimmed, so an input of only spaces counts as empty.
                String newName = renameDialog.getEditText().getText().toString().trim();
                // On empty input a toast is shown and the dialog stays open. The same name closes
                // the dialog without a request. Any other name closes it and sends the rename.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.showTextToast(context, "请输入文件名");
                } else if (newName.equals(fileName)) {
                    renameDialog.dismiss();
                } else {
                    renameDialog.dismiss();
                    renameFile(fileId, newName, position);
                }

            }
        });
        renameDialog.show();
    }

    /**
     * Posts the new name for this file id. On ret 0 every entry with that id is renamed and the
     * list is redrawn. Other replies and network errors go to ErrorHandler.
     */
    private void renameFile(final String fileId, final String name, final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "rClasenamesroomNetDiskFile");
        params.put("fileId", fileId);
        params.put("name", name);
        JsonPostRequest request = new JsonPostRequest(
                ApiConfig.renameNetDiskFileUrl,
                1,
                params,
                true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (response.optInt("ret") == 0) {
                            try {
                            // The row is found by file id, as in deleteFile, since indices may
                            // have shifted since the dialog opened.
                            for (CloudDisk disk : disks) {
                                if (fileId.equals(disk.getFileId())) {
                                    // The loop does not break, so duplicate entries with the same
                                    // id are all renamed.
                                    disk.setFileName(name);
                                }
                            }

                            notifyDataSetChanged();
                            } catch(Exception e) {
                                Logger.error(e.getMessage());
                            }
                        } else {
                            ErrorHandler.handleError(response, context);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.dismissProgress();
                        ErrorHandler.handleError(error, context);

                    }
                });
        // Every request from this adapter carries the same Volley tag, so they can be cancelled
        // together by that tag.
        TApplication.getInstance().addToRequestQueue(request,
                "CloudDiskAdapter");
    }

    /**
     * Removes the row with this file id only after the server reports ret 0. Other replies go to
     * ErrorHandler.
     */
    private void deleteFile(final String fileId, final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "deleteClassroomNetDiskFile");
        params.put("fileId", fileId);
        JsonPostRequest request = new JsonPostRequest(
                ApiConfig.deleteNetDiskFileUrl,
                1,
                params,
                true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (response.optInt("ret") == 0) {
                            try {
                                // The row is found by file id, since indices may have shifted.
                                // notifyDataSetChanged rebinds rows with their new indices.
                                for (int i = 0; i < disks.size(); i++) {
                                    if (fileId.equals(disks.get(i).getFileId())) {
                                        // Only the first entry with the id is removed; the break
                                        // also keeps the loop from indexing past the shortened
                                        // list.
                                        disks.remove(i);
                                        break;
                                    }
                                }
                                notifyDataSetChanged();
                            } catch(Exception e) {
                                Logger.error(e.getMessage());
                            }
                        } else {
                            ErrorHandler.handleError(response, context);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.dismissProgress();
                        ErrorHandler.handleError(error, context);

                    }
                });
        TApplication.getInstance().addToRequestQueue(request,
                "CloudDiskAdapter");
    }

    /**
     * Throws for a position outside the list, like List.get.
     */
    public CloudDisk getDisk(int position) {
        return disks.get(position);
    }

    /**
     * Relabels the row whose stored download id equals downloadId, by rebuilding each file's
     * preference key with the current user id. Only a row that is on screen is touched. Other rows
     * pick up the state on their next bind, because the download handler checks the download's
     * status when tapped.
     */
    public void refreshDownloadState(ListView listView, long downloadId) {
        int firstVisible = listView.getFirstVisiblePosition();
        // With no signed-in account the user id is "0", matching the key built in the download
        // handler.
        String uId = TApplication.getInstance().getDefaultAccount() == null ? "0"
                : (TApplication.getInstance().getDefaultAccount().getUserId() + "");
        int position = -1;
        for (int i = 0; i < disks.size(); i++) {
            String key = uId + disks.get(i).getFileId();
            if(prefs.getLong(key, 0) == downloadId) {
                // The list has no header row, so child and list indices match. With no match,
                // position stays -1 and the check below skips the update.
                position = i;
                break;
            }
        }

        // The child index is the list index minus the first visible position. For example, a match
        // at 12 with row 10 first on screen gives child 2. A negative result means the row is
        // above the screen.
        if(position - firstVisible >= 0) {

            View view = listView.getChildAt(position - firstVisible);
            // the row may be scrolled out of the visible range
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // The view is looked up again from the row instead of trusting the holder's cached
                // one.
                holder.down = (TextView) view.findViewById(R.id.tvDown);
                // Only the label changes; the download handler decides on its own whether to open
                // or download.
                holder.down.setText("打开");
            }
        }

    }

    /**
     * Nothing is sent until the user confirms; cancel only closes the dialog.
     */
    public void showDeleteConfirm(final String fileId, final int position) {
        confirmDialog = new CommonDialog(context, "提示消息", "确认删除吗？",
                "取消", "确认");
        confirmDialog.setConfirmClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                // The dialog is closed before the request is sent, and the list only changes once
                // the server answers.
                deleteFile(fileId, position);
            }
        });
        confirmDialog.setCancelClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Asks before downloading url to localFullPath, then stores the new download id under key so
     * later taps can find it.
     */
    public void showDownloadConfirm(final String url, final String fileName,
                                    final String path, final String localFullPath, final String key) {
        confirmDialog = new CommonDialog(context, "提示消息", "是否开始下载？",
                "取消", "确认");
        confirmDialog.setConfirmClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick(
                        "ECClassNetDiskDownloadResourceConfirmed", "确认", "", "",
                        "");
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                try {
                    DownloadManager downloadManager = (DownloadManager) context
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(
                            uri);
                    // Both Wi-Fi and mobile data are allowed.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                    request.setVisibleInDownloadsUi(true);
                    // The target is the row's local path, the same file the download handler and
                    // the panel toggle check with File.exists.
                    request.setDestinationUri(Uri.fromFile(new File(localFullPath)));
                    long downloadId = downloadManager.enqueue(request);
                    Toast.makeText(
                            context,
                            "文件正在下载，请在通知栏查看下载进度，文件保存在" + localFullPath,
                            Toast.LENGTH_LONG).show();
                    // The id is saved only after enqueue succeeds. If enqueue throws, the
                    // exception is printed and the key keeps its old value.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(key, downloadId);
                    // commit writes synchronously, so the id is readable as soon as the dialog
                    // closes.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        confirmDialog.setCancelClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick(
                        "ECClassNetDiskDownloadResourceCanceled", "取消", "", "",
                        "");
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of throwing.
        return disks == null ? 0 : disks.size();
    }

    @Override
    public Object getItem(int position) {
        return getDisk(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids carry no meaning here.
        return 0;
    }

    /**
     * Rows are recycled. The holder built at inflate time is kept in the view tag, and every bind
     * resets the panel state and all listeners for the current position.
     */
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_clouddisk, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.ivIcon);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tvTitle);
            holder.down = (TextView) convertView
                    .findViewById(R.id.tvDown);
            holder.subTitle = (TextView) convertView
                    .findViewById(R.id.tvSubTitle);
            holder.rightArrow = (ImageView) convertView
                    .findViewById(R.id.ivRightArrow);
            holder.downloadLayout = (LinearLayout) convertView
                    .findViewById(R.id.llDownload);
            holder.deleteLayout = (LinearLayout) convertView
                    .findViewById(R.id.llDelete);
            holder.renameLayout = (LinearLayout) convertView
                    .findViewById(R.id.llRename);
            holder.operateLayout = (LinearLayout) convertView
                    .findViewById(R.id.llOperate);
            holder.shareLayout = (LinearLayout) convertView
                    .findViewById(R.id.llShare);
            holder.mainLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rlMain);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CloudDisk disk = getDisk(position);
        // size stays 0 if parsing fails, and that value is shown as "<1K".
        double size = 0;
        String danwei = "";
        String f = "#.#";
        try {
            // fileSize is a byte count as text; dividing by 1024 gives KB.
            double sizeKB = Double.parseDouble(disk.getFileSize()) / 1024;
            int count = 1;
            // At 1024 KB or more the size is shown in MB with one decimal, otherwise in whole KB,
            // both rounded half up. For example, 1536000 bytes gives 1500 KB, then 1.46 MB, shown
            // as "1.5M". Also, 2048000 bytes gives 1.95, shown as "2.0M" because of the "0.0"
            // pattern.
            if (sizeKB >= 1024) {
                danwei = "M";
                f = "0.0";
                size = new BigDecimal(sizeKB / 1024).setScale(count, BigDecimal.ROUND_HALF_UP).doubleValue();
            } else {
                danwei = "K";
                f = "0";
                count = 0;
                // Small files can round to zero. For example, 400 bytes is 0.39 KB and rounds to
                // 0, shown as "<1K". 512 bytes is 0.5 KB and rounds to 1, shown as "1K".
                size = new BigDecimal(sizeKB).setScale(count, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        DecimalFormat df = new DecimalFormat(f);

        String sizeStr = size == 0 ? "<1K" :  df.format(size) + danwei;

        // The title is the name and extension joined with a dot; rename edits only the name part.
        holder.title.setText(disk.getFileName() + "." + disk.getFileFix());
        holder.subTitle.setText(disk.getFileCreatTime() + " " + sizeStr);
        Glide.with(context).load(disk.getFilePic()).into(holder.icon);

        // A recycled row may have been left expanded, so each bind starts collapsed with the arrow
        // unselected.
        holder.operateLayout.setVisibility(View.GONE);
        holder.rightArrow.setSelected(false);
        // The arrow's selected state records whether this row's panel is open. Each click flips
        // both, reaching the arrow and the panel through the view's parents instead of the holder.
        holder.mainLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageView iv = (ImageView) ((View) v.getParent())
                        .findViewById(R.id.ivRightArrow);
                if (iv.isSelected()) {
                    iv.setSelected(false);
                    View root = (View) (iv.getParent().getParent());
                    LinearLayout ll = (LinearLayout) root
                            .findViewById(R.id.llOperate);
                    ll.setVisibility(View.GONE);
                } else {
                    iv.setSelected(true);
                    View root = (View) (iv.getParent().getParent());
                    LinearLayout ll = (LinearLayout) root
                            .findViewById(R.id.llOperate);
                    ll.setVisibility(View.VISIBLE);
                    try {
                        // Opening the panel sets the download label from whether the local file
                        // exists, not from the DownloadManager state.
                        File file = new File(disk.getLocalFullPath());
                        if(file.exists()) {
                            TextView tv = (TextView) root.findViewById(R.id.tvDown);
                            tv.setText("打开");
                        } else {
                            TextView tv = (TextView) root.findViewById(R.id.tvDown);
                            tv.setText("下载");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The tag set here is not read anywhere in this adapter.
        holder.downloadLayout.setTag(0);
        holder.downloadLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick(
                        "ECClassNetDiskDownloadingPartOfMoreOperation", "", "", disk.getFileId(), "");
                Logger.debug("网盘下载地址：" + disk.getFileUrl());
                // A blank URL stops with a toast before any key or path is built.
                if (StringUtils.isBlank(disk.getFileUrl())) {
                    Toast.makeText(context, "下载路径出错", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String userId = TApplication.getInstance().getDefaultAccount() == null ? "0"
                            : (TApplication.getInstance().getDefaultAccount().getUserId() + "");
                    // The last URL segment is taken as the file name; a URL ending in "/" gives an
                    // empty name.
                    String urls[] = disk.getFileUrl().split("/");
                    String fileName = urls[urls.length - 1];
                    String path = TApplication.CLOUDDISK + "/" + userId;
                    String localFullPath = disk.getLocalFullPath();
                    // Same key format as refreshDownloadState and the value saved by
                    // showDownloadConfirm.
                    String key = userId + disk.getFileId();
                    long downloadId = prefs.getLong(key, 0);
                    // With no recorded id, the download confirmation is shown straight away.
                    if(downloadId == 0) {
                        showDownloadConfirm(disk.getFileUrl(), fileName, "/EDU/clouddisk/" + userId, localFullPath, key);
                    } else {
                        DownloadManager downloadManager = (DownloadManager) context
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        // Stays 0 when DownloadManager no longer has the id, and 0 falls to the
                        // last branch, which offers the download again.
                        int status = 0;
                        Cursor c = downloadManager.query(query);
                        if (c != null && c.getCount() >= 1) {//检查下载任务是否存在
                            if(c.moveToFirst()) {
                                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            }
                        }
                        // The cursor is closed whether or not a row was read.
                        if (c != null) {
                            c.close();
                        }
                        // Paused and running or pending downloads only get a toast. A failed
                        // download is offered again.
                        if(status == DownloadManager.STATUS_PAUSED) {
                            Toast.makeText(context, "下载已暂停，请在下载管理中开启", Toast.LENGTH_SHORT).show();
                        } else if(status == DownloadManager.STATUS_RUNNING
                                || status == DownloadManager.STATUS_PENDING) {
                            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
                        } else if(status == DownloadManager.STATUS_FAILED) {
                            showDownloadConfirm(disk.getFileUrl(), fileName, "/EDU/clouddisk/" + userId, localFullPath, key);
                        } else if(status == DownloadManager.STATUS_SUCCESSFUL) {
                            try {
                                File dir = new File(path);
                                // The per-user folder under TApplication.CLOUDDISK is created
                                // before the file is opened.
                                if(!dir.exists()) {
                                    dir.mkdirs();
                                }
                                File file = new File(localFullPath);
                                if(file.exists()) {
                                    TimeUtils.openFile(context, file);
                                } else {
                                    showDownloadConfirm(disk.getFileUrl(), fileName, "/EDU/clouddisk/" + userId, localFullPath, key);
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showDownloadConfirm(disk.getFileUrl(), fileName, "/EDU/clouddisk/" + userId, localFullPath, key);
                        }
                    }
                }
            }
        });
        holder.shareLayout.setTag(0);
        holder.shareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick(
                        "ECClassNetDiskSharingPartOfMoreOperation", "", "", disk.getFileId(), "");
                // Shares the file's picture, URL and full name through ShareHelper; the numeric
                // arguments are passed as they stand.
                ShareHelper.fetchChannelAndShare(context, disk.getFilePic(),
                        "这是一条来自和教育的分享", disk.getFileUrl(),
                        disk.getFileName() + "." + disk.getFileFix(), "", 3, 0,
                        "EveryClassViewController");
            }
        });
        holder.deleteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captures the bound position, but deleteFile finds the row by file id when the
                // reply arrives.
                showDeleteConfirm(disk.getFileId(), position);
            }
        });
        holder.renameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position picks the current name for the dialog; the rename reply matches
                // rows by file id.
                showRenameDialog(position, disk.getFileId());
            }
        });
        // Delete and rename are shown only with the manage flag or when isOwner is "1". Both
        // branches set visibility, so a recycled row never keeps the previous row's buttons.
        if(canManage || disk.getIsOwner().equals("1")) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.renameLayout.setVisibility(View.VISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.GONE);
            holder.renameLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's views at inflate time. refreshDownloadState reads it back from the row's
     * tag.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subTitle;
        TextView down;
        ImageView rightArrow;
        LinearLayout downloadLayout;
        LinearLayout deleteLayout;
        LinearLayout renameLayout;
        LinearLayout operateLayout;
        LinearLayout shareLayout;
        RelativeLayout mainLayout;
    }

}
