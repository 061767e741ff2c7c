package com.ralsarex.mobile72.js.tree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.mobile72.js.utils.CommonUtils;

import java.util.List;

/**
 * The school tree of the class tab: schools (level 1), their grades (2) and the grades' classes
 * (3), from a flat list of nodes in depth-first order. Tapping a node with children opens or
 * closes it; tapping a class is reported to the listener. The tree sits in a scrolling page, so
 * it takes the height of its rows again after each change.
 */
public class TreeView extends ListView {

	private static final int LAST_LEVEL = 3;

	public interface OnLastLevelClickListener {
		void onLastLevelClick(int position, TreeListAdapter adapter);
	}

	private TreeListAdapter adapter;
	private OnLastLevelClickListener lastLevelListener;

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeNode node = (TreeNode) adapter.getItem(position);
				if (node.isHasChildren()) {
					adapter.toggle(node);
					CommonUtils.setTreeViewHeight(TreeView.this);
				} else if (node.getLevel() == LAST_LEVEL && lastLevelListener != null) {
					lastLevelListener.onLastLevelClick(position, adapter);
				}
			}
		});
	}

	public void setData(Context context, List<TreeNode> nodes) {
		adapter = new TreeListAdapter(context, nodes);
		setAdapter(adapter);
	}

	public void setLastLevelItemClickCallBack(OnLastLevelClickListener listener) {
		lastLevelListener = listener;
	}
}
