/*
 * Builds a dropdown list below an anchor view from items added beforehand. add() fills the shared
 * item list, and show() inflates a fresh layout and PopupWindow on each call, binding the list
 * through MenuAdapter, which reads that same list. Tapping a row first dismisses the window and
 * then passes the tapped MenuItem to the listener, if one is set. An animation style, when given,
 * is applied to each new window.
 */
package com.lanvora.shouji.student.view.popmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvora.shouji.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下弹出的菜单
 * 点击一项后菜单关闭，并把该项交给OnItemSelectedListener
 */
public class PopupMenu {

	private Context mContext;
	/**
	 * 每一项的高度（像素）
	 */
	private int mItemHeight;
	private List<MenuItem> mItems = new ArrayList<MenuItem>();
	private OnItemSelectedListener mListener;
	private PopupWindow mPopupWindow;
	/**
	 * -1 means no style was set, so show() keeps the PopupWindow's default animation.
	 */
	private int mAnimStyle = -1;

	public PopupMenu(Context context, int itemHeight) {
		this.mContext = context;
		this.mItemHeight = itemHeight;
	}

	/**
	 * 添加一项
	 * @param itemId 选中时MenuItem.getItemId()返回的值
	 * @param title 显示的文字
	 */
	public void add(int itemId, String title) {
		mItems.add(new MenuItem(itemId, title));
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.mListener = listener;
	}

	/**
	 * 设置弹出和消失的动画样式
	 */
	public void setAnime(int animStyle) {
		this.mAnimStyle = animStyle;
	}

	/**
	 * 在anchor下方显示
	 */
	public void show(View anchor, int xoff, int yoff) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_menu, null);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new MenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The window is closed before the listener runs, so whatever the listener does
				// happens with the menu gone. The position indexes mItems directly because the
				// adapter maps rows to it one to one.
				dismiss();
				if (mListener != null) {
					mListener.onItemSelected(mItems.get(position));
				}
			}
		});

		// A new window replaces any earlier one in mPopupWindow, so dismiss() closes only the
		// latest one shown. It spans the full width and is as tall as its rows.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key input, so the back key can close it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 有背景时点击外部才能关闭
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		if (mAnimStyle != -1) {
			mPopupWindow.setAnimationStyle(mAnimStyle);
		}
		mPopupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item);
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the caller's id, so the id passed to onItemClick equals
			// MenuItem.getItemId().
			return mItems.get(position).getItemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with the parent but without attaching gives the row layout params,
				// which the next line needs. The height is set only here, and recycled rows keep
				// it.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_list_item, parent, false);
				convertView.getLayoutParams().height = mItemHeight;
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(mItems.get(position).getTitle());
			return convertView;
		}
	}
}
