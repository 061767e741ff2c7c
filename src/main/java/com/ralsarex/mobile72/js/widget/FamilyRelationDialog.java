package com.ralsarex.mobile72.js.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralsarex.mobile72.js.data.FamilyRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of family appellations. "确定" closes the dialog and reports the checked
 * appellation's id and name; with nothing checked it only closes.
 */
public class FamilyRelationDialog extends Dialog {

	public interface OnRelationSelectedListener {
		void onRelationSelected(String code, String name);
	}

	private final List<FamilyRelation> relations = new ArrayList<FamilyRelation>();
	private final ArrayAdapter<String> namesAdapter;
	private final ListView listView;

	public FamilyRelationDialog(Context context, List<FamilyRelation> relations,
			final OnRelationSelectedListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		namesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice);
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(namesAdapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		Button okButton = new Button(context);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checked = listView.getCheckedItemPosition();
				dismiss();
				if (checked != ListView.INVALID_POSITION && listener != null) {
					FamilyRelation relation = FamilyRelationDialog.this.relations.get(checked);
					listener.onRelationSelected(String.valueOf(relation.getId()), relation.getName());
				}
			}
		});
		root.addView(okButton);
		setContentView(root);
		setRelations(relations);
	}

	/**
	 * Replaces the shown appellations and clears the check. A null list shows none.
	 */
	public void setRelations(List<FamilyRelation> relations) {
		this.relations.clear();
		namesAdapter.clear();
		if (relations != null) {
			this.relations.addAll(relations);
			for (FamilyRelation relation : relations) {
				namesAdapter.add(relation.getName());
			}
		}
		listView.clearChoices();
		namesAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks the first appellation with this name, or clears the check when none matches.
	 */
	public void selectByName(String name) {
		listView.clearChoices();
		for (int i = 0; i < relations.size(); i++) {
			if (relations.get(i).getName() != null && relations.get(i).getName().equals(name)) {
				listView.setItemChecked(i, true);
				listView.setSelection(i);
				break;
			}
		}
		namesAdapter.notifyDataSetChanged();
	}
}
