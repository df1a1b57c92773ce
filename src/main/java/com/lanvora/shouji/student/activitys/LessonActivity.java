/*
 * Hosts a drill-down of lesson screens in one container, starting at a chapter list, course list,
 * course detail or single-course list, chosen by the "fragmenttype" intent extra. Fragment
 * selection callbacks store the chosen ids in public fields and open the next fragment. pageStatus
 * records the level now showing. Back presses from the hardware key or the title's left button all
 * go through backCourse, which uses type and pageStatus to choose between popping a fragment and
 * leaving. Fragments can register a PopMenuListener for the title menu and can open a rating popup
 * through showRatingWindow.
 */
package com.lanvora.shouji.student.activitys;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragmentActivity;
import com.lanvora.shouji.student.fragment.ChapterFragment;
import com.lanvora.shouji.student.fragment.CourseFragment;
import com.lanvora.shouji.student.fragment.CourseInfoFragment;
import com.lanvora.shouji.student.fragment.CourseInfoFragment3;
import com.lanvora.shouji.student.fragment.SingleCourseFragment;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.RatingView;
import com.lanvora.shouji.student.view.popmenu.PopupMenu;

import shouji.gexing.framework.utils.DebugUtils;

public class LessonActivity extends BaseFragmentActivity implements ChapterFragment.OnChapterSelectedListener, CourseFragment.OnCourseSelectedListener, SingleCourseFragment.SingleCourseSelectListener, View.OnClickListener {

	public String croot_id; // 课程ID

	public String bookid;// 课本id

	public String bookname; // 课本名

	public String goods_id; // 商品ID

	public String practiceid;

	public String subject_name; // 学科名

	public String grade_name; // 年级名

	public String edition_name; // 版本

	Bundle bundle;

	FragmentTransaction transaction;

	/**
	 * Read from the "isBought" extra only on the chapter path; it stays 0 on every other path.
	 */
	protected int isBought;

	protected boolean isFreeLesson = false; // 判断是不是我的课程里免费课程

	/**
	 * Set by registerPopListener; while null, tapping the title shows nothing.
	 */
	protected PopMenuListener popMenuListener;

	/**
	 * These start as empty strings, but the init methods assign Bundle.getString results, which
	 * are null when an extra is missing.
	 */
	public String courseId = "";

	public String chapterid = "";

	public String chaptername = "";

	public String courseName = "";

	public String title = "";

	// 判断进入那个页面
	protected int type = 0;

	protected int tag = 0;

	/**
	 * Level read by backCourse: 0 is the starting list, 1 after a chapter is chosen, 2 after a
	 * course is chosen, 3 on the single-course path.
	 */
	protected int pageStatus = 0;

	TextView title_tv_text;

	/**
	 * Wires the title bar so the left button acts as back, the title text and right image both
	 * open the pop menu, and the right button is hidden; then picks the first fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lesson);

		findViewById(R.id.title_ib_left).setOnClickListener(this);

		title_tv_text = (TextView) findViewById(R.id.title_tv_text);
		title_tv_text.setOnClickListener(this);

		findViewById(R.id.title_iv_title_right).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);

		// Must come after setContentView, because the fragment is placed into R.id.container from
		// that layout.
		initFragment();
	}

	/**
	 * A chapter id of "-1" is ignored and leaves every field and the screen unchanged; otherwise
	 * the chapter is remembered and its course list is opened with tag "course".
	 */
	public void OnChapterSelected(String goods_id, String chapterid, String title) {
		if (!chapterid.equals("-1")) {
			this.goods_id = goods_id;
			this.chapterid = chapterid;
			this.title = title;

			pageStatus = 1;
			startNewFragment(CourseFragment.newInstance(chapterid, goods_id, title), "course");
		}
	}

	/**
	 * courseId and courseName are stored before the "-1" check, so they change even when no page
	 * opens. The detail variant follows isLandscape and reuses goods_id, subject_name and
	 * grade_name from the earlier chapter selection or intent extras.
	 */
	public void OnCourseionSelected(String courseid, String title) {
		courseId = courseid;
		courseName = title;
		if (!courseid.equals("-1")) {
			pageStatus = 2;
			if (isLandscape) {
				startNewFragment(CourseInfoFragment.newInstance(courseid, goods_id, subject_name, grade_name, title), "courseinfo");
			} else {
				startNewFragment(CourseInfoFragment3.newInstance(courseid, goods_id, subject_name, grade_name, title), "courseinfo");
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_ib_left:
			// Sends a synthetic back key so the title button follows the same onKeyDown to
			// backCourse path as the hardware key.
			dispachBackKey();
			break;
		case R.id.title_tv_text:
		case R.id.title_iv_title_right:
			showPopMenu();
			break;
		}
	}

	public void dispachBackKey() {
		// onKeyDown reacts to the down event; the up event completes the pair.
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Shows a popup sized to the content area with a RatingView. A rate above 0 is shown
	 * read-only, turning the 1-based rate into a 0-based selection (rate 3 selects index 2). A
	 * rate of 0 or less enables a commit button that passes the chosen index to listener.
	 */
	public void showRatingWindow(int rate, final OnRatedListener listener) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		View contentView = getLayoutInflater().inflate(R.layout.layout_rate, null);
		if (contentView != null) {
			final PopupWindow mPopupWindow = new PopupWindow(contentView, findViewById(android.R.id.content).getWidth(), findViewById(android.R.id.content).getHeight());
			// A background drawable is also set, which PopupWindow needs before outside touches
			// and the back key can dismiss it.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

			final RatingView ratingView = (RatingView) contentView.findViewById(R.id.pop_rv);
			if (rate > 0) {
				ratingView.setSelection(rate - 1);
				ratingView.setCanSelect(false);
				contentView.findViewById(R.id.pop_tv_rated).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.pop_bt_commit).setVisibility(View.GONE);
			} else {
				Button commit = (Button) contentView.findViewById(R.id.pop_bt_commit);
				commit.setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.pop_tv_rated).setVisibility(View.GONE);
				commit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// -1 means nothing is chosen. Then a toast is shown and the popup stays
						// open. Otherwise the 0-based index goes to the listener, if one was
						// given, and the popup closes.
						if (ratingView.getCurrentSelected() != -1) {
							if (listener != null) {
								listener.onRated(ratingView.getCurrentSelected());
							}
							mPopupWindow.dismiss();
						} else {
							Toast.makeText(StudentApplication.getInstance(), "至少选择一个", 0).show();
						}
					}

				});
			}
			ImageButton cancel = (ImageButton) contentView.findViewById(R.id.rating_ib_cancel);
			if (cancel != null) {
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
			}
			// Tapping anywhere on the popup's root view also closes it, even without rating.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * In landscape the detail replaces the current fragment instead of being opened through
	 * startNewFragment; both use the tag "singlecourse".
	 */
	public void onSingleCourseSelected(String cid, String goodsid, String subjecname, String gradename, String title) {
		DebugUtils.error("====cid====" + cid + "====goodsid====" + goodsid + "====subjecname====" + subjecname + "====gradename====" + gradename + "=====title===" + title);
		pageStatus = 3;
		if (isLandscape) {
			replaceFragment(CourseInfoFragment.newInstance(cid, goodsid, subjecname, gradename, title), "singlecourse");
		} else {
			startNewFragment(CourseInfoFragment3.newInstance(cid, goodsid, subjecname, gradename, title), "singlecourse");
		}
	}

	/**
	 * Only one listener is held; a later registration replaces the earlier one.
	 */
	public void registerPopListener(PopMenuListener listener) {
		popMenuListener = listener;
	}

	public void unregisterPopListener() {
		this.popMenuListener = null;
	}

	/**
	 * Asks the listener for a new menu on each tap; a null menu means nothing is shown. The menu
	 * hangs below layout_title, offset by title_pop_margin, and onPopMenuShown runs only after
	 * show.
	 */
	public void showPopMenu() {
		if (popMenuListener != null) {
			PopupMenu menu = popMenuListener.onPrepareMenu();
			if (menu != null) {
				menu.setAnime(R.style.PopMenuAnimation);
				menu.show(findViewById(R.id.layout_title), 0, getResources().getDimensionPixelSize(R.dimen.title_pop_margin));
				popMenuListener.onPopMenuShown();
			}
		}
	}

	/**
	 * 初始化
	 */
	protected void initFragment() {
		bundle = getIntent().getExtras();
		// Without extras no transaction is begun or committed, so the container stays empty.
		if (bundle != null) {
			isFreeLesson = bundle.getBoolean("ismylesson", false);
			transaction = getSupportFragmentManager().beginTransaction();
			// A missing extra gives -1, which falls to the chapter list like 0 and is handled like
			// 0 in backCourse.
			type = bundle.getInt("fragmenttype", -1);
			DebugUtils.error("======type====" + type);
			if (type == 0) {
				initChapterFragmentData();
			} else if (type == 1) {
				initCourseFragmentData();
			} else if (type == 2) {
				initCourseInfoFragmentData();
			} else if (type == 3) {
				pageStatus = 3;
				transaction.replace(R.id.container, SingleCourseFragment.newInstance(), "singlecourse");
			} else {
				initChapterFragmentData();
			}
			// A single commit covers whichever replace the chosen branch added.
			transaction.commit();
		}
	}

	// 课程页的数据初始化
	private void initCourseFragmentData() {
		// The course list is opened directly from the intent, with the chapter name as its title.
		pageStatus = 1;
		goods_id = bundle.getString("goodsid");
		chapterid = bundle.getString("chapterid");
		practiceid = bundle.getString("practiceid");
		chaptername = bundle.getString("chaptername");
		transaction.replace(R.id.container, CourseFragment.newInstance(chapterid, goods_id, chaptername), "course");
	}

	// 课程详情页数据的初始化
	private void initCourseInfoFragmentData() {
		pageStatus = 2;
		goods_id = bundle.getString("goodsid");
		courseId = bundle.getString("courseid");
		practiceid = bundle.getString("practiceid");
		subject_name = bundle.getString("subjectname");
		grade_name = bundle.getString("gradename");
		// This local shadows the chaptername field, so the field keeps its value; the extra only
		// titles the detail fragment.
		String chaptername = bundle.getString("chaptername");
		if (isLandscape) {
			transaction.replace(R.id.container, CourseInfoFragment.newInstance(courseId, goods_id, subject_name, grade_name, chaptername), "courseinfo");
		} else {
			transaction.replace(R.id.container, CourseInfoFragment3.newInstance(courseId, goods_id, subject_name, grade_name, chaptername), "courseinfo");
		}
	}

	// 章节页数据的初始化
	private void initChapterFragmentData() {
		// Reads the book extras ChapterFragment needs; isFreeLesson was already read in
		// initFragment.
		goods_id = bundle.getString("goodsid");
		croot_id = bundle.getString("crootid");
		practiceid = bundle.getString("practiceid");
		subject_name = bundle.getString("subjectname");
		edition_name = bundle.getString("editionname");
		grade_name = bundle.getString("gradename");
		bookid = bundle.getString("bookid");
		bookname = bundle.getString("bookname");
		isBought = bundle.getInt("isBought");
		transaction.replace(R.id.container, ChapterFragment.newInstance(goods_id, croot_id, grade_name, subject_name, edition_name, isFreeLesson, bookid, bookname), "chapter");
	}

	/**
	 * Implemented by fragments that supply the title menu; onPrepareMenu may return null to show
	 * nothing.
	 */
	public interface PopMenuListener {
		public void onPopMenuShown();

		public void onPopMenuDismissioned();

		public PopupMenu onPrepareMenu();

	}

	/**
	 * Only delegates to the superclass, so a fragment already placed is not swapped for its other
	 * orientation variant here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	// 捕捉返回事件按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so backCourse alone decides whether the page is left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backCourse();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * type 3: if pageStatus is not 0, back resets it to 0 and pops a fragment, otherwise the page
	 * is left. type 0 or -1: at 0 leave, at 1 pop to level 0 in portrait but leave in landscape,
	 * at 2 pop to level 1. Other types leave at once. Example: type 0 through chapter and course
	 * gives pageStatus 2; in portrait, back pops to 1, then 0, then leaves.
	 */
	protected void backCourse() {
		switch (type) {
		case 3:
			if (pageStatus != 0) {
				pageStatus = 0;
				backFragment();
			} else {
				backPage();
			}
			break;
		case -1:
		case 0:
			switch (pageStatus) {
			case 0:
				backPage();
				break;
			case 1:
				if (isLandscape) {
					backPage();
				} else {
					pageStatus = 0;
					backFragment();
				}
				break;
			case 2:
				pageStatus = 1;
				backFragment();
				break;
			default:
				backPage();
				break;
			}
			break;
		default:
			backPage();
			break;
		}
	}

	/**
	 * Receives the 0-based RatingView index when commit is pressed with a selection.
	 */
	public interface OnRatedListener {
		public void onRated(int index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels notification 5 each time this activity resumes.
		Utils.cancleNotification(5, this);
	}
}
