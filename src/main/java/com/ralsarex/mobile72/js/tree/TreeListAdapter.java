package com.ralsarex.mobile72.js.tree;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a TreeView: the nodes whose ancestors are all open, indented by level, with an open or
 * closed mark on nodes with children and the class icon on classes.
 */
public class TreeListAdapter extends BaseAdapter {

	private final Context context;
	private final List<TreeNode> nodes;
	private final List<TreeNode> shown = new ArrayList<TreeNode>();

	public TreeListAdapter(Context context, List<TreeNode> nodes) {
		this.context = context;
		this.nodes = nodes;
		refresh();
	}

	/** Opens a closed node or closes an open one. */
	void toggle(TreeNode node) {
		node.setExpanded(!node.isExpanded());
		refresh();
	}

	private void refresh() {
		collectShown(nodes, shown);
		notifyDataSetChanged();
	}

	/** Fills shown with the nodes of the flat depth-first list whose ancestors are all open. */
	static void collectShown(List<TreeNode> nodes, List<TreeNode> shown) {
		shown.clear();
		int closedLevel = Integer.MAX_VALUE;
		for (TreeNode node : nodes) {
			if (node.getLevel() > closedLevel) {
				continue;
			}
			closedLevel = Integer.MAX_VALUE;
			shown.add(node);
			if (node.isHasChildren() && !node.isExpanded()) {
				closedLevel = node.getLevel();
			}
		}
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinimumHeight(pad * 4);
			row.addView(new TextView(context), new LinearLayout.LayoutParams(pad * 2,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			row.addView(new ImageView(context), new LinearLayout.LayoutParams(pad * 3, pad * 3));
			row.addView(new TextView(context));
		}
		TreeNode node = shown.get(position);
		row.setPadding(pad * node.getLevel(), 0, pad, 0);
		((TextView) row.getChildAt(0)).setText(node.isHasChildren() ? (node.isExpanded() ? "-" : "+") : "");
		ImageView icon = (ImageView) row.getChildAt(1);
		if (node.getLevel() == 3) {
			icon.setVisibility(View.VISIBLE);
			TApplication.getInstance().imageLoader.displayImage(node.getAvatar(), icon,
					BitmapUtils.buildClassIconOptions(node.getClassroomType()));
		} else {
			icon.setVisibility(View.GONE);
		}
		((TextView) row.getChildAt(2)).setText(node.getName());
		return row;
	}
}
