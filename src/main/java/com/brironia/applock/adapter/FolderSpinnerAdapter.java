/*
 * Supplies the folder picker: each MediaFolder shows as its name followed by its media count in
 * parentheses, e.g. a folder named Camera holding 12 items reads "Camera (12)". The closed spinner
 * gets a white 18 sp label, built fresh on each call, with an action-bar-height minimum and a drop
 * background. The open list inflates spinner_dropdown_item rows and reuses recycled ones.
 */
package com.brironia.applock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.brironia.applock.R;
import com.brironia.applock.file.bean.MediaFolder;

import java.util.List;

public final class FolderSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	private Context context;
	private List<MediaFolder> folders;
	private LayoutInflater inflater;
	// 每个选择列表Item资源ID
	private int textResId = 0;

	public FolderSpinnerAdapter(Context context, List<MediaFolder> folders) {
		this.context = context;
		this.folders = folders;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (folders != null && folders.size() > 0) ? folders.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return folders.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // convertView is ignored, so a new TextView is created each time the spinner draws its
		 // selected item.
		 TextView titleTv = new TextView(context);
		 titleTv.setGravity(Gravity.CENTER_VERTICAL);
		 titleTv.setMinHeight((int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
		 titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		 titleTv.setBackgroundResource(R.drawable.btn_appbar_drop);
		 titleTv.setTextColor(Color.WHITE);
		 titleTv.setText(folders.get(position).getName()+" ("+folders.get(position).getCount()+")");
		 return titleTv;
		 
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createDropDownView(position, convertView, parent);
	}
	/**
	 * 填充下拉列表项视图.
	 */
	private View createDropDownView(int position, View convertView,
			ViewGroup parent) {
		View view;
		TextView text;
		if (convertView == null) {
			view = inflater.inflate(R.layout.spinner_dropdown_item,
					parent, false);
		} else {
			view = convertView;
		}
		// A row layout whose root is not a TextView fails the cast, which is rethrown as
		// IllegalStateException wrapping the original exception.
		try {
			if (textResId == 0) {
				text = (TextView) view;
			} else {
				text = (TextView) view.findViewById(textResId);
			}
		} catch (ClassCastException e) {
			Log.e("ArrayAdapter",
					"You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"ArrayAdapter requires the resource ID to be a TextView", e);
		}

		text.setText(folders.get(position).getName()+" ("+folders.get(position).getCount()+")");
		return view;
	}

}
