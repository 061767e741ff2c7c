package com.ralsarex.mobile72.js.tree;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of receivers (schools, grades, classes, groups and their members) to check for sending.
 * The nodes come as a flat list in depth-first order; tapping a node with children opens or
 * closes it, tapping a leaf checks it. Checking a node checks everything below it, and a parent
 * is checked exactly when all its children are.
 */
public class TreeViewReceiver extends ListView {

	/** Function type in which every row carries a check box. */
	private static final int FUNCTION_SELECT = 1;

	private List<TreeNode> nodes = new ArrayList<TreeNode>();
	private final List<TreeNode> shown = new ArrayList<TreeNode>();
	private int functionType;
	private NodeAdapter adapter;

	public TreeViewReceiver(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeNode node = shown.get(position);
				if (node.isHasChildren()) {
					node.setExpanded(!node.isExpanded());
					refresh();
				} else if (functionType == FUNCTION_SELECT) {
					check(node, !node.isChecked());
				}
			}
		});
	}

	public void setData(Context context, List<TreeNode> nodes) {
		this.nodes = nodes;
		adapter = new NodeAdapter(context);
		setAdapter(adapter);
		refresh();
	}

	public void setFunctionType(int functionType) {
		this.functionType = functionType;
		refresh();
	}

	public void setAllChecked(boolean checked) {
		for (TreeNode node : nodes) {
			node.setChecked(checked);
		}
		refresh();
	}

	/**
	 * The trees sit one after another in a scrolling page, so the list takes the height of all
	 * its rows and grows or shrinks as nodes open and close.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	/** Sets the node and all nodes below it, then brings its ancestors in line. */
	private void check(TreeNode node, boolean checked) {
		int index = nodes.indexOf(node);
		node.setChecked(checked);
		for (int i = index + 1; i < nodes.size() && nodes.get(i).getLevel() > node.getLevel(); i++) {
			nodes.get(i).setChecked(checked);
		}
		int level = node.getLevel();
		for (int i = index - 1; i >= 0 && level > 1; i--) {
			TreeNode parent = nodes.get(i);
			if (parent.getLevel() < level) {
				boolean all = true;
				for (int j = i + 1; j < nodes.size() && nodes.get(j).getLevel() > parent.getLevel(); j++) {
					if (nodes.get(j).getLevel() == parent.getLevel() + 1 && !nodes.get(j).isChecked()) {
						all = false;
						break;
					}
				}
				parent.setChecked(all);
				level = parent.getLevel();
			}
		}
		refresh();
	}

	/** Rebuilds the shown rows: a node is shown when every node above it is open. */
	private void refresh() {
		TreeListAdapter.collectShown(nodes, shown);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class NodeAdapter extends BaseAdapter {
		private final Context context;

		NodeAdapter(Context context) {
			this.context = context;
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
						LayoutParams.WRAP_CONTENT));
				CheckBox box = new CheckBox(context);
				box.setFocusable(false);
				row.addView(box);
				row.addView(new TextView(context));
			}
			final TreeNode node = shown.get(position);
			row.setPadding(pad * node.getLevel(), 0, pad, 0);
			((TextView) row.getChildAt(0)).setText(node.isHasChildren() ? (node.isExpanded() ? "-" : "+") : "");
			CheckBox box = (CheckBox) row.getChildAt(1);
			box.setVisibility(functionType == FUNCTION_SELECT ? View.VISIBLE : View.GONE);
			box.setChecked(node.isChecked());
			box.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					check(node, ((CheckBox) v).isChecked());
				}
			});
			((TextView) row.getChildAt(2)).setText(node.getName());
			return row;
		}
	}
}
