/*
 * Fetches the free course list from the server and lays it out as grade headers, each followed by
 * rows of subject-coloured lesson cards. Rows hold two cards in portrait and four in landscape. An
 * optional ad banner is scaled to the screen width, and the user can hide it for the rest of the
 * app session through an application-wide flag. onCreate must run before the request callback,
 * because fillLessons reads the column count and colour maps it prepares. Tapping a card opens
 * LandLessonActivity or LessonActivity with the card's lesson fields as extras.
 */
package com.lanvora.shouji.student.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.activitys.land.LandLessonActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.FreeCourseModel;
import com.lanvora.shouji.student.bean.GoodsModel;
import com.lanvora.shouji.student.bean.GreadModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.HashMap;
import java.util.List;

import shouji.gexing.framework.utils.UiUtils;

public class FreeLessonFragment extends BaseFragment implements OnClickListener {

	private LinearLayout lessonoContainer;
	private List<GreadModel> greads;

	/**
	 * Number of cards per row. onCreate resets it from isLandscape before any view is built, and
	 * fillLessons starts a new row whenever the lesson index is a multiple of it.
	 */
	private int columCount = 2;
	private HashMap<String, Integer> bottomBgs;
	private HashMap<String, Integer> topBgs;
	private HashMap<String, Integer> textColors;
	private ImageView free_text;
	private Button title_ib_right;
	private RelativeLayout adspace_rl;

	private ImageView delete_iv;

	/**
	 * Builds new options on every call: memory and disk caching, power-of-two subsampling, and
	 * RGB_565, which stores 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
	 */
	private DisplayImageOptions getImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the inherited isLandscape flag, so the column count is fixed for the
		// fragment's lifetime.
		if (isLandscape) {
			columCount = 4;
		} else {
			columCount = 2;
		}
		// The three maps are keyed by the exact subject-name strings that getSubjectName returns.
		// The "默认" entry is the fallback that fillLessons uses when a subject has no entry of its
		// own.
		topBgs = new HashMap<String, Integer>();
		topBgs.put("数学", R.drawable.bg_my_lesson_blue_top);
		topBgs.put("物理", R.drawable.bg_my_lesson_yellow_top);
		topBgs.put("化学", R.drawable.bg_my_lesson_green_top);
		topBgs.put("作文", R.drawable.bg_my_lesson_orange_top);
		topBgs.put("阅读", R.drawable.bg_my_lesson_pink_top);
		topBgs.put("默认", R.drawable.bg_my_lesson_blue_top);

		bottomBgs = new HashMap<String, Integer>();
		bottomBgs.put("数学", R.drawable.bg_my_lesson_blue_bottom);
		bottomBgs.put("物理", R.drawable.bg_my_lesson_yellow_bottom);
		bottomBgs.put("化学", R.drawable.bg_my_lesson_green_bottom);
		bottomBgs.put("作文", R.drawable.bg_my_lesson_orange_bottom);
		bottomBgs.put("阅读", R.drawable.bg_my_lesson_pink_bottom);
		bottomBgs.put("默认", R.drawable.bg_my_lesson_blue_bottom);

		textColors = new HashMap<String, Integer>();
		textColors.put("数学", R.color.lesson_color_blue);
		textColors.put("物理", R.color.lesson_color_yellow);
		textColors.put("化学", R.color.lesson_color_green);
		textColors.put("作文", R.color.lesson_color_orange);
		textColors.put("阅读", R.color.lesson_color_pink);
		textColors.put("默认", R.color.lesson_color_blue);

	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_free_lesson, container, false);
		lessonoContainer = getViewById(rootview, R.id.lesson_container);
		lessonoContainer.setVerticalFadingEdgeEnabled(false);
		free_text = getViewById(rootview, R.id.free_lesson_text);
		// title_ib_right is only looked up in landscape, so it stays null in portrait. onResume
		// and onClick only depend on it under the same landscape condition or by identity
		// comparison.
		if (isLandscape) {// 横屏
			View left = rootview.findViewById(R.id.title_ib_left);
			left.setVisibility(View.GONE);
			title_ib_right = (Button) rootview.findViewById(R.id.title_ib_right);
			title_ib_right.setOnClickListener(this);
			TextView titileText = (TextView) rootview.findViewById(R.id.title_tv_text);
			String titletext = getResources().getString(R.string.title_fress_lesson);
			titileText.setText(titletext);

		}

		adspace_rl = (RelativeLayout) rootview.findViewById(R.id.free_lesson_adspace_rl);
		delete_iv = (ImageView) rootview.findViewById(R.id.free_lesson_delete_iv);

		// Clearing the application-wide flag makes the check in the request callback skip the ad
		// on later loads. The dismissal therefore outlasts this view.
		delete_iv.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View v) {
				adspace_rl.setVisibility(View.GONE);
				StudentApplication.getInstance().setIsshow(false);
			}
		});

		// The request is sent again on every onCreateView. The callback checks getActivity()
		// because the response can arrive after the fragment has lost its activity, and
		// fillLessons needs that activity for inflation and resources.
		QGHttpRequest.getInstance().FreeCourseHttpRequest(getActivity(), new QGHttpHandler<FreeCourseModel>(getActivity()) {

			@Override public void onGetDataSuccess(final FreeCourseModel data) {
				if (getActivity() != null) {
					// Each response replaces greads. fillLessons appends to the container rather
					// than clearing it.
					greads = data.goods;
					fillLessons(lessonoContainer, greads);
					try {
						// The ad is shown only when adSpace exists, its image string is not empty,
						// and the session flag is still true. Otherwise free_text and delete_iv
						// keep their layout visibility.
						if (!(data.getAdSpace() == null) && !"".equals(data.getAdSpace().getImg())&&StudentApplication.getInstance().isIsshow()) {
							free_text.setVisibility(View.VISIBLE);
							delete_iv.setVisibility(View.VISIBLE);
							int screenWidth = UiUtils.getInstance(getActivity()).getmScreenWidth();
							String picWidth = data.getAdSpace().getWidth();
							String picHeight = data.getAdSpace().getHeight();
							// Scales the ad to full screen width and keeps its aspect ratio, e.g.
							// a 640x200 ad on a 1080 px screen gets 200 * 1080 / 640 = 337 px
							// (integer division truncates). A non-numeric size or a width of "0"
							// throws here. The catch below then hides free_text and the close
							// icon again.
							int height = (Integer.valueOf(picHeight) * screenWidth) / Integer.valueOf(picWidth);
							// The height is written into the existing layout params before the
							// image loads, so the view reserves the scaled space straight away.
							free_text.getLayoutParams().height = height;
							ImageLoader.getInstance().displayImage(data.getAdSpace().getImg(), free_text, getImageOptions());

							free_text.setOnClickListener(new OnClickListener() {

								@Override public void onClick(View v) {
									if (!(data.getAdSpace().getUrl() == null) && data.getAdSpace().getUrl().startsWith("http://")) {
										Intent intent = new Intent(getActivity(), WebViewActivity.class);
										intent.putExtra("url", data.getAdSpace().getUrl());
										intent.putExtra("island", isLandscape);// 是否是横屏
										startActivityForNew(intent);
									}
								}
							});
						}
					} catch (Exception e) {
						// malformed ad space data hides the ad
						free_text.setVisibility(View.GONE);
						delete_iv.setVisibility(View.GONE);
					}
				}
			}
		});

		return rootview;
	}

	/**
	 * This runs on every resume, so the right title button follows login state changes made
	 * elsewhere. INVISIBLE, unlike GONE, keeps the button's space in the title bar.
	 */
	@Override public void onResume() {
		super.onResume();
		if (isLandscape) {
			if (!StudentApplication.getInstance().islogin()) {
				title_ib_right.setVisibility(View.VISIBLE);
			} else {
				title_ib_right.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * For each grade, adds a divider with the grade name and then wraps that grade's lessons into
	 * rows of columCount cards. Each card carries its GoodsModel as a tag so that onClick can
	 * rebuild the launch intent.
	 */
	private void fillLessons(ViewGroup container, List<GreadModel> greads) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (GreadModel gread : greads) {
			View gradeDivider = inflater.inflate(R.layout.layout_lesson_grade_divider, null);
			TextView tvName = (TextView) gradeDivider.findViewById(R.id.grade_divider_text);
			tvName.setText(gread.getName());
			container.addView(gradeDivider);
			LinearLayout rowItem = null;
			List<GoodsModel> lessons = gread.data;
			// A grade with no lessons adds only its divider. rowItem is reset for each grade, so
			// rows never mix grades.
			for (int i = 0; i < lessons.size(); i++) {
				// With 2 columns and 5 lessons, new rows start at indices 0, 2 and 4. The padding
				// step then adds 2 - (5 % 2) = 1 empty cell to the last row.
				if (i % columCount == 0) {
					rowItem = new LinearLayout(getActivity());
					LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int margin = (int) getResources().getDimension(R.dimen.lesson_content_padding);
					rowlp.setMargins(margin, margin, margin, margin);
					container.addView(rowItem, rowlp);
				}
				GoodsModel lesson = lessons.get(i);
				LinearLayout node = (LinearLayout) inflater.inflate(R.layout.layout_free_lesson_item, rowItem, false);
				if (node != null) {
					// Subjects missing from a map fall back to the "默认" entry, so the background
					// and colour lookups never pass null to setBackgroundResource or getColor.
					Integer bg_top = topBgs.get(lesson.getSubjectName());
					if (bg_top == null) {
						bg_top = topBgs.get("默认");
					}

					Integer bg_bottom = bottomBgs.get(lesson.getSubjectName());
					if (bg_bottom == null) {
						bg_bottom = bottomBgs.get("默认");
					}
					Integer color = textColors.get(lesson.getSubjectName());
					if (color == null) {
						color = textColors.get("默认");
					}
					LinearLayout topContainer = (LinearLayout) node.findViewById(R.id.free_lesson_ll_item);
					topContainer.setBackgroundResource(bg_top);
					TextView subtitle = (TextView) node.findViewById(R.id.free_lesson_tv_sub);
					subtitle.setText(lesson.getGradeName() + "\n" + lesson.getSubjectName());

					TextView ctypeName = (TextView) node.findViewById(R.id.free_lesson_tv_ctypeName);
					ctypeName.setText(lesson.getCtypeName());

					TextView edition = (TextView) node.findViewById(R.id.free_lesson_tv_edition);
					edition.setText(lesson.getBookName());
					edition.setTextColor(getResources().getColor(color));
					edition.setBackgroundResource(bg_bottom);

					// A width of 0 with weight 1.0 makes every card, and every padding cell, take
					// an equal share of the row.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					node.setTag(lesson);
					node.setOnClickListener(this);
					rowItem.addView(node, lp);
					// pad the last row with empty cells so items keep equal width
					if (i == lessons.size() - 1) {
						if ((i + 1) % columCount != 0) {
							for (int j = 0; j < (columCount - (i + 1) % columCount); j++) {
								LinearLayout last = new LinearLayout(getActivity());
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
								rowItem.addView(last, llp);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles both the landscape title button and the lesson cards. The two branches are checked
	 * independently.
	 */
	@Override public void onClick(View v) {
		if (v == title_ib_right) {
			Intent intent = new Intent(getActivity(), TransparentMainActivity.class);
			// Passes the string "1" under the key "0" to TransparentMainActivity.
			intent.putExtra("0", "1");
			startActivityForNew(intent);
		}
		// The instanceof check alone already rules out a null tag. Only views built by fillLessons
		// carry a GoodsModel tag.
		if (v.getTag() != null && v.getTag() instanceof GoodsModel) {
			GoodsModel lesson = (GoodsModel) v.getTag();
			Intent intent = new Intent();
			// The target activity follows the same orientation flag that set the column count.
			if (isLandscape) {
				intent.setClass(getActivity(), LandLessonActivity.class);
			} else {
				intent.setClass(getActivity(), LessonActivity.class);
			}
			intent.putExtra("goodsid", lesson.getGoodsId());
			intent.putExtra("goodsid", lesson.getGoodsId());
			intent.putExtra("crootid", lesson.getCrootId());
			intent.putExtra("subjectname", lesson.getSubjectName());
			intent.putExtra("editionname", lesson.getEditionName());
			intent.putExtra("gradename", lesson.getGradeName());
			intent.putExtra("bookid", lesson.getBookId());
			intent.putExtra("bookname", lesson.getBookName());
			// Always sets ismylesson to true for lessons opened from this free list.
			intent.putExtra("ismylesson", true);
			startActivityForNew(intent);
		}
	}
}
