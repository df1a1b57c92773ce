/*
 * Panel that pages every face image in FaceUtils.FACE_IDS through a ViewPager of grids, with one
 * indicator dot per page. Each grid maps a tapped cell back to its overall face index and inserts
 * that face's spannable at the EditText cursor, while the delete button removes the face code or
 * single character just before the cursor. All edits go straight to the EditText's Editable.
 */
package com.lanvora.shouji.student.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvora.shouji.student.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shouji.gexing.framework.utils.FaceUtils;

/**
 * 表情面板：按页显示全部表情，点一个表情在输入框光标处插入它，点删除删掉光标前的一个表情或一个字
 */
public class FaceView extends LinearLayout {

	/**
	 * 每页的表情数（3行7列）
	 */
	private static final int PAGE_SIZE = 21;
	/**
	 * Matches a face code such as [face012] only when it ends the text before the cursor; exactly
	 * three digits are required.
	 */
	private static final Pattern LAST_FACE_CODE = Pattern.compile("\\[face\\d{3}\\]$");

	private EditText mEditText;
	private LinearLayout ll_dot;
	private List<ImageView> dots = new ArrayList<ImageView>();

	public FaceView(Context context, EditText editText) {
		super(context);
		this.mEditText = editText;
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.main_face_list, this, false);
		addView(view);

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.faceViewpager);
		ll_dot = (LinearLayout) view.findViewById(R.id.main_face_ll_dot);
		view.findViewById(R.id.main_del_face).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFace();
			}
		});

		// 每页一个GridView
		final List<View> pages = new ArrayList<View>();
		// Ceiling division: with 50 faces, (50 + 20) / 21 = 3 pages.
		int pageCount = (FaceUtils.FACE_IDS.length + PAGE_SIZE - 1) / PAGE_SIZE;
		for (int i = 0; i < pageCount; i++) {
			GridView grid = (GridView) inflater.inflate(R.layout.main_face_grid_item, viewPager, false);
			// start is final per page, so each click listener keeps its own page offset.
			final int start = i * PAGE_SIZE;
			// The last page holds only the remainder: with 50 faces page 2 starts at 42 and shows
			// 8.
			grid.setAdapter(new FaceAdapter(start, Math.min(PAGE_SIZE, FaceUtils.FACE_IDS.length - start)));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					insertFace(start + position);
				}
			});
			pages.add(grid);

			ImageView dot = new ImageView(getContext());
			// The first dot starts highlighted to match the initial page 0.
			dot.setImageResource(i == 0 ? R.drawable.home_index_ball_focus : R.drawable.home_index_ball_normal);
			// 3dp in pixels on each side of a dot.
			int margin = (int) (3 * getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			ll_dot.addView(dot, lp);
			dots.add(dot);
		}

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Pages are built once up front and kept in the list, so instantiateItem only
			// reattaches them and destroyItem only detaches them.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Exactly one dot shows the focus image, the one matching the selected page.
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(i == position ? R.drawable.home_index_ball_focus
							: R.drawable.home_index_ball_normal);
				}
			}
		});
	}

	/**
	 * 在光标处插入第index个表情（文字是表情码，显示为图片）
	 */
	private void insertFace(int index) {
		Editable text = mEditText.getText();
		// getSelectionStart and getSelectionEnd return -1 when the field has no selection, so both
		// are clamped to 0.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		int end = Math.max(mEditText.getSelectionEnd(), 0);
		// Min and max handle a selection made backwards; any selected text is replaced by the
		// face.
		text.replace(Math.min(start, end), Math.max(start, end), FaceUtils.getFaceSpannable(getContext(), index));
	}

	/**
	 * 删除光标前的一个表情码，不是表情码时删一个字
	 */
	private void deleteFace() {
		Editable text = mEditText.getText();
		// Only the selection start is used, so with text selected the deletion happens before the
		// selection instead of removing it.
		int end = mEditText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		// Example: text hi[face012] with the cursor at 11 matches from 2, so all nine characters
		// of the code go; text hello with the cursor at 5 has no match and loses only the o.
		Matcher m = LAST_FACE_CODE.matcher(text.subSequence(0, end));
		int start = m.find() ? m.start() : end - 1;
		text.delete(start, end);
	}

	/**
	 * 一页中的表情
	 */
	private class FaceAdapter extends BaseAdapter {
		/**
		 * Index of this page's first face in FACE_IDS; adapter positions are offsets from it.
		 */
		private int start;
		private int count;

		FaceAdapter(int start, int count) {
			this.start = start;
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the face's drawable resource id.
			return FaceUtils.FACE_IDS[start + position];
		}

		@Override
		public long getItemId(int position) {
			// Item id is the overall face index.
			return start + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when the grid offers no view to reuse.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_news_face_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.main_news_face_iv_faceimg);
			image.setImageResource(FaceUtils.FACE_IDS[start + position]);
			return convertView;
		}
	}
}
