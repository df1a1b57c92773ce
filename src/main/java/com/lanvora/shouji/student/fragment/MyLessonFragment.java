/*
 * Shows the signed-in student's purchased courses as a grid of cards and opens the chosen course.
 * onCreate reads the screen orientation, picks two or four columns, asks the host activity for a
 * login when the application reports no session, and builds the subject lookup tables for card
 * colors. onCreateView then fetches the course list once, caches it in myCourseModel and hands it
 * to fillLessons, or swaps in NoLessonFragment when the list comes back empty. Each card carries
 * its GoodsModel as a tag, which onClick reads to build the extras for the lesson screen. The host
 * must be MainActivity in portrait or LandMainActivity in landscape, since both are cast without
 * checks.
 */
package com.lanvora.shouji.student.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.land.LandLessonActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.GoodsModel;
import com.lanvora.shouji.student.bean.MyCourseModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 我的课程fragment，用来显示我的课程列表
 */
public class MyLessonFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Set in onCreate when there is no session; onCreateView then inflates nothing and returns
	 * null.
	 */
	private boolean noLogin = false;//判断是否需要登录，false为已经登录
	/**
	 * Set only inside the request callback and read at the end of onCreateView, so it changes the
	 * result only when it was already set before that point, such as on a later view creation of
	 * this same instance.
	 */
	private boolean noLesson = false;
	/**
	 * Keyed by subject name, with an extra "默认" entry that fillLessons falls back to for any
	 * subject not listed.
	 */
	private HashMap<String, Integer> topBgs;//课程顶部背景
	private HashMap<String, Integer> bottomBgs;//课程底部背景
	private HashMap<String, Integer> textColors;//课程文字颜色
	private LinearLayout lessonoContainer;
	/**
	 * Cards per row; onCreate sets it to 4 in landscape and 2 in portrait, and fillLessons uses it
	 * both for row breaks and for padding the last row.
	 */
	private int columCount = 2;
	/**
	 * Cached server response; once set, a recreated view is filled from it without a new request.
	 */
	private MyCourseModel myCourseModel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (noLogin) {//需要登录
		} else {
			view = inflater.inflate(R.layout.fragment_my_lesson, container, false);
			if (isLandscape) {
				// 显示头部信息
				view.findViewById(R.id.title_ib_left).setVisibility(
						View.GONE);
				// 4 is the value of View.INVISIBLE, so the right title button keeps its space
				// while hidden, unlike the left one, which is GONE.
				view.findViewById(R.id.title_ib_right).setVisibility(4);
				((TextView) view.findViewById(R.id.title_tv_text))
						.setText(getResources().getString(R.string.title_my_lesson));
			}
			// Rows of cards are added to this vertical container by fillLessons.
			lessonoContainer = (LinearLayout) getViewById(view, R.id.my_lesson_container);

			if (myCourseModel == null){
				// The null or empty check below sends the host to NoLessonFragment under the tag
				// "nolesson"; the getActivity() checks skip the work when the response arrives
				// after the fragment has been detached.
				QGHttpRequest.getInstance().MyCourseHttpRequest(getActivity(), mApp.uid, new QGHttpHandler<MyCourseModel>(getActivity()) {
					@Override
					public void onGetDataSuccess(MyCourseModel data) {
						// 返回无数据
						if (data.getGoods() == null || data.getGoods().size() == 0){
							if (isLandscape){
								if (getActivity() != null){
									((LandMainActivity)getActivity()).replaceNewFragment(R.id.main_container, NoLessonFragment.newInstance(), "nolesson");
								}
							} else {
								// 不在能获得activity的时机
								if (getActivity() != null){
									((MainActivity)getActivity()).replaceNewFragment(NoLessonFragment.newInstance(), "nolesson");
								}
							}
							noLesson = true;
							return;
						}
						// Cached before filling so later onCreateView calls skip the request;
						// fillLessons is skipped when detached because it needs getActivity() to
						// inflate and create views.
						myCourseModel = data;
						if (getActivity() != null){
							fillLessons(lessonoContainer, data.getGoods());
						}
					}
				});
			} else {
				fillLessons(lessonoContainer, myCourseModel.getGoods());
			}
			
			if (noLesson) return null;
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据屏幕方向设置isLandscape值
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// isLandscape lives in the base class and must be set here, before onCreateView,
			// fillLessons and onClick branch on it.
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		
		// 根据isLandscape值设置columCount
		if (isLandscape){
			columCount = 4;
		} else {
			columCount = 2;
		}
		
		// The login check runs before any view exists: the host is asked for the login flow with
		// code 0, and noLogin keeps onCreateView from inflating.
		if (!StudentApplication.getInstance().islogin()) {
			//需要登录
			if (isLandscape){
				((LandMainActivity)getActivity()).needLogin(0);
			} else {
				((MainActivity)getActivity()).needLogin(0);
			}
			noLogin = true;
		} 
		
		// All three tables map each subject to the same color family, and their "默认" entries map
		// to the blue resources.
		topBgs = new HashMap<>();
		topBgs.put("数学", R.drawable.bg_my_lesson_blue_top);
		topBgs.put("物理", R.drawable.bg_my_lesson_yellow_top);
		topBgs.put("化学", R.drawable.bg_my_lesson_green_top);
		topBgs.put("作文", R.drawable.bg_my_lesson_orange_top);
		topBgs.put("阅读", R.drawable.bg_my_lesson_pink_top);
		topBgs.put("默认", R.drawable.bg_my_lesson_blue_top);
		
		bottomBgs = new HashMap<>();
		bottomBgs.put("数学", R.drawable.bg_my_lesson_blue_bottom);
		bottomBgs.put("物理", R.drawable.bg_my_lesson_yellow_bottom);
		bottomBgs.put("化学", R.drawable.bg_my_lesson_green_bottom);
		bottomBgs.put("作文", R.drawable.bg_my_lesson_orange_bottom);
		bottomBgs.put("阅读", R.drawable.bg_my_lesson_pink_bottom);
		bottomBgs.put("默认", R.drawable.bg_my_lesson_blue_bottom);
		
		textColors = new HashMap<>();
		textColors.put("数学", R.color.lesson_color_blue);
		textColors.put("物理", R.color.lesson_color_yellow);
		textColors.put("化学", R.color.lesson_color_green);
		textColors.put("作文", R.color.lesson_color_orange);
		textColors.put("阅读", R.color.lesson_color_pink);
		textColors.put("默认", R.color.lesson_color_blue);
		
	}
	
	/**
	 * 获得一个fragment实例
	 * @return
	 */
	public static MyLessonFragment newInstance() {
		MyLessonFragment fragment = new MyLessonFragment();
		return fragment;
	}

	/**
	 * 填充课程信息
	 * 
	 * @param container
	 * 		存放课程的 手机版为一个 竖向排列的LinearLayout ，平板版为一个竖向排列的LinearLayout，里面每一项又为横向LinerLayout
	 * @param goods
	 * 		获取到的课程列表
	 */
	private void fillLessons(ViewGroup container, List<GoodsModel> goods) {
		// Rows are created on the fly while walking the list, so rowItem always points at the row
		// currently being filled.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LinearLayout rowItem = null;
		for (int i = 0; i < goods.size(); i++) {
			// Example with columCount 2 and three goods: indices 0 and 2 start new rows, so the
			// first row holds two cards and the second row one.
			if (i % columCount == 0) {//每columCount条一行
				rowItem = new LinearLayout(getActivity());
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = (int) getResources().getDimension(
						R.dimen.lesson_content_padding);
				// The same margin is applied on all four sides of every row.
				rowParams.setMargins(margin, margin, margin, margin);
				container.addView(rowItem, rowParams);
			}
			GoodsModel lesson = goods.get(i);
			LinearLayout item;
			// Regular courses get the inflated colored card; an entry whose grade id is "-99999"
			// gets only a centered image as the single-course entry.
			if (!"-99999".equals(lesson.getGradeId())) {
				item = (LinearLayout) inflater.inflate(
						R.layout.layout_my_lesson_item, rowItem, false);
				if (item == null) {
					continue;
				}
				// Each of the three lookups falls back on its own, so an unknown subject gets the
				// default top background, bottom background and text color.
				Integer bg_top = topBgs.get(lesson.getSubjectName());
				// 如果没有保存过颜色，则使用默认的颜色
				if (bg_top == null) bg_top = topBgs.get("默认");
				Integer bg_bottom = bottomBgs.get(lesson.getSubjectName());
				if (bg_bottom == null) bg_bottom = bottomBgs.get("默认");
				
				Integer color = textColors.get(lesson.getSubjectName());
				if (color == null) color = textColors.get("默认");
				
				item.findViewById(R.id.my_lesson_ll_item).setBackgroundResource(bg_top);
				TextView subtitle = (TextView) item
						.findViewById(R.id.my_lesson_tv_sub);
				// The card shows grade name and subject name on two lines; the bottom strip shows
				// edition and book name joined by " · ".
				subtitle.setText(new StringBuilder()
						.append(lesson.getGradeName())
						.append("\n").append(lesson.getSubjectName()));
				TextView edition = (TextView) item
						.findViewById(R.id.my_lesson_tv_edition);
				edition.setText(new StringBuilder()
						.append(lesson.getEditionName())
						.append(" · ").append(lesson.getBookName()));
				
				// color holds a color resource id, which is resolved here to the actual color
				// value.
				edition.setTextColor(getResources().getColor(color));
				edition.setBackgroundResource(bg_bottom);
				
			} else {//单课程入口
				item = new LinearLayout(getActivity());
				ImageView iv = new ImageView(getActivity());
				iv.setImageResource(R.drawable.bg_my_lesson_single);
				
				// Padding is given in raw pixels, not converted from dp.
				iv.setPadding(12, 12, 12, 12);
				item.setGravity(Gravity.CENTER);
				item.addView(iv);
			}
			// Width 0 with weight 1 makes every cell in a row share the row width equally,
			// whatever its content.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			// onClick reads this tag back, so each card opens the GoodsModel it was built from.
			item.setTag(lesson);
			item.setOnClickListener(this);
			rowItem.addView(item, params);

			// 如果该行不满columCount个，添加空白View在数据项后
			if (i == goods.size() - 1) {
				// Worked example: landscape with columCount 4 and five goods; the last index 4
				// gives (4 + 1) % 4 = 1, so 4 - 1 = 3 empty weighted layouts are added and the
				// lone card keeps a quarter of the width instead of stretching across the row.
				if ((i + 1) % columCount == 0) {
				} else {
					// 添加空白View，使其有序
					for (int j = 0; j < columCount - (i + 1) % columCount; j++) {
						LinearLayout last = new LinearLayout(getActivity());
						LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
						rowItem.addView(last, lastParams);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// 处理课程的点击事件
		// 单课程的gradeId为-99999
		if (view.getTag() != null && view.getTag() instanceof GoodsModel) {
			// 获取到点击的条目的标签，使用activity跳转到课程列表
			GoodsModel lesson = (GoodsModel) view.getTag();
			// The target is chosen by orientation: LandLessonActivity in landscape, LessonActivity
			// in portrait.
			Intent intent = new Intent();
			// 根据屏幕朝向选择显示
			if (isLandscape){
				intent.setClass(getActivity(), LandLessonActivity.class);
			} else {
				intent.setClass(getActivity(), LessonActivity.class);
			}
			
			// These extras pass the tapped course's ids and names to the lesson screen; ismylesson
			// is always false from here.
			intent.putExtra("goodsid", lesson.getGoodsId());
			intent.putExtra("crootid", lesson.getCrootId());
			intent.putExtra("subjectname", lesson.getSubjectName());
			intent.putExtra("editionname", lesson.getEditionName());
			intent.putExtra("gradename", lesson.getGradeName());
			intent.putExtra("bookid", lesson.getBookId());
			intent.putExtra("bookname", lesson.getBookName());
			intent.putExtra("ismylesson", false);
			// Only the single-course entry adds fragmenttype 3; other courses leave that extra
			// unset.
			if ("-99999".equals(lesson.getGradeId())){
				intent.putExtra("fragmenttype", 3);
			}
			startActivityForNew(intent);
		}
	}

}
