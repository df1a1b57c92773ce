package com.lanvora.shouji.student.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over mList. Subclasses write getView and read their items from mList.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected List<T> mList;
	protected Context mContext;

	public ArrayListAdapter(Context context) {
		mContext = context;
	}

	public ArrayListAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Keeps the list by reference and redraws.
	 */
	public void setList(List<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Unchecked cast taken from the assignment target, like BaseActivity.getViewById.
	 */
	public <V> V getViewById(View view, int id) {
		return (V) view.findViewById(id);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
