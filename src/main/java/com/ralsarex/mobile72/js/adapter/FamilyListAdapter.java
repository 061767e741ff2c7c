package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.Family;
import com.ralsarex.mobile72.js.data.Folk;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per family: its picture and name, then its members with their appellations. The
 * family's manager may change the picture, name and appellations, remove members and add new
 * ones; any other member may only leave. The actions are passed to the FamilyActionListener.
 */
public class FamilyListAdapter extends BaseAdapter {

	public interface FamilyActionListener {
		void onHeadClick(int i);

		void onNameEditClick(TextView nameView, int i);

		void onMemberEditClick(TextView relationView, int i, int j);

		/** Removes member memberId from family familyId; for the current user that means leaving. */
		void onFolksSelected(String familyId, String memberId);

		/** Opens the invitation of new members to family i. */
		void onExitFamilyClick(int i);
	}

	private final LayoutInflater inflater;
	private List<Family> families = new ArrayList<Family>();
	private FamilyActionListener listener;

	public FamilyListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setListener(FamilyActionListener listener) {
		this.listener = listener;
	}

	public void setFamilies(List<Family> families) {
		this.families = families != null ? families : new ArrayList<Family>();
		notifyDataSetChanged();
	}

	public Family getFamily(int position) {
		return families.get(position);
	}

	@Override
	public int getCount() {
		return families.size();
	}

	@Override
	public Object getItem(int position) {
		return getFamily(position);
	}

	@Override
	public long getItemId(int position) {
		return getFamily(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.family_list_item, parent, false);
		}
		final Family family = getFamily(position);
		boolean manager = family.getIsManager() == 1;

		ImageView head = (ImageView) convertView.findViewById(R.id.family_list_head);
		ImageLoader.getInstance().displayImage(family.getHeadUrl(), head);
		head.setOnClickListener(manager ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onHeadClick(position);
			}
		} : null);

		final TextView name = (TextView) convertView.findViewById(R.id.family_list_name);
		name.setText(family.getName());
		View editName = convertView.findViewById(R.id.family_list_edit_name);
		editName.setVisibility(manager ? View.VISIBLE : View.GONE);
		editName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNameEditClick(name, position);
			}
		});

		View add = convertView.findViewById(R.id.family_list_add);
		add.setVisibility(manager ? View.VISIBLE : View.GONE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onExitFamilyClick(position);
			}
		});

		LinearLayout folksLayout = (LinearLayout) convertView.findViewById(R.id.family_list_folks);
		folksLayout.removeAllViews();
		if (family.getFolks() != null) {
			for (int j = 0; j < family.getFolks().size(); j++) {
				folksLayout.addView(folkView(folksLayout, family, position, j, manager));
			}
		}
		return convertView;
	}

	private View folkView(ViewGroup parent, final Family family, final int i, final int j, boolean manager) {
		View view = inflater.inflate(R.layout.family_list_folk_item, parent, false);
		final Folk folk = family.getFolks().get(j);
		boolean self = folk.getId() == family.getUserId();
		ImageLoader.getInstance().displayImage(folk.getHead(),
				(ImageView) view.findViewById(R.id.family_list_folk_head));
		((TextView) view.findViewById(R.id.family_list_folk_name)).setText(folk.getName());

		final TextView relation = (TextView) view.findViewById(R.id.family_list_folk_relation);
		relation.setText(folk.getRelation());
		if (manager) {
			relation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMemberEditClick(relation, i, j);
				}
			});
		}

		// The manager may remove the other members; any other member may only leave.
		TextView remove = (TextView) view.findViewById(R.id.family_list_folk_remove);
		remove.setText(self ? "退出" : "移出");
		remove.setVisibility(manager != self ? View.VISIBLE : View.GONE);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFolksSelected(String.valueOf(family.getId()), String.valueOf(folk.getId()));
			}
		});
		return view;
	}
}
