/*
 * Builds a home screen whose list view carries a header with an auto-scrolling picture banner,
 * page-indicator dots, a flipper of recent study activity and an online-learner count, with hot
 * courses as the list rows. The root view is inflated once and reused, and each onCreateView
 * fetches the home data through QGHttpRequest. The success callback fills every part of the screen
 * in order: the count text, the course adapter, the banner height and pager, the flipper, and then
 * the dots with their page listener. Clicking a banner, a course or the title button starts
 * another activity through startActivityForNew.
 */
package com.lanvora.shouji.student.fragment.land;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.activitys.land.LandLessonActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.adapter.HomeLandAdapter;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.HomeDynamicModel;
import com.lanvora.shouji.student.bean.HomeHotCourseModel;
import com.lanvora.shouji.student.bean.HomeModel;
import com.lanvora.shouji.student.bean.PicModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.view.autoscrollviewpager.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import shouji.gexing.framework.utils.UiUtils;

public class HomeFragment extends BaseFragment implements OnClickListener {

	private ListView lv_home_video;
	private HomeLandAdapter mAdapter;
	private AutoScrollViewPager vp_home_imgs;
	private ViewGroup ll_viewGroup;
	private ImageView[] imageViews;
	private ViewFlipper flipper;
	private RelativeLayout rl_study_num;
	private ImageView iv_study_course_bg;
	private TextView tv_student_num;
	private ArrayList<HomeDynamicModel> dynamicModelList;
	private ArrayList<HomeHotCourseModel> hotCourseModellist;

	/**
	 * Kept across view recreation so the layout is inflated and wired by initView only once.
	 */
	private View mainView;
	/**
	 * Horizontal space subtracted from the screen width when sizing banner pictures; set to 150 or
	 * 200 in onCreateView.
	 */
	private int left_width;
	private Button title_ib_right;

	/**
	 * Uses one drawable as the placeholder for an empty URI, for loading and for failure, and
	 * decodes with power-of-two subsampling and RGB_565, which uses two bytes per pixel instead of
	 * four.
	 */
	private DisplayImageOptions getImageOptions(int resID) {
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resID).cacheInMemory().cacheOnDisc()
				.showStubImage(resID).showImageOnFail(resID)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Config.RGB_565).build();
		return imageOptions;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_home, container,
					false);
			initView(mainView);
		} else {
			ViewGroup root = (ViewGroup) mainView.getParent();
			root.removeView(mainView);
		}
		hotCourseModellist = new ArrayList<HomeHotCourseModel>();
		// Screens of 7 inches or less reserve 150 for left_width and larger ones 200, which
		// changes every banner height computed later.
		if (UiUtils.getInches(getActivity()) <= 7) {

			left_width = 150;
		} else {

			left_width = 200;
		}
		// Runs on every view creation, so data is fetched again even when the cached view is
		// reused.
		getData(getActivity());

		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (vp_home_imgs != null) {

			vp_home_imgs.stopAutoScroll();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (vp_home_imgs != null) {

			vp_home_imgs.startAutoScroll();
		}
		// Relies on initView having run in onCreateView, which happens before onResume, so the
		// list and title button are set.
		lv_home_video.setFocusable(false);
		// The title button is shown only to users who are not logged in.
		if (!StudentApplication.getInstance().islogin()) {
			title_ib_right.setVisibility(View.VISIBLE);
		} else {
			title_ib_right.setVisibility(View.INVISIBLE);
		}

	}

	private void initView(View view) {
		View ib_left = view.findViewById(R.id.title_ib_left);
		ib_left.setVisibility(View.GONE);
		TextView title_tv_text = (TextView) view
				.findViewById(R.id.title_tv_text);
		title_tv_text.setText(R.string.home_title);
		title_ib_right = (Button) view.findViewById(R.id.title_ib_right);
		title_ib_right.setOnClickListener(this);
		lv_home_video = (ListView) view.findViewById(R.id.lv_home_video);
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.land_fragment_home_heandview, null);
		lv_home_video.addHeaderView(headView);
		vp_home_imgs = (AutoScrollViewPager) headView
				.findViewById(R.id.vp_home_imgs);
		ll_viewGroup = (ViewGroup) headView.findViewById(R.id.ll_viewGroup);
		flipper = (ViewFlipper) headView.findViewById(R.id.flipper);
		rl_study_num = (RelativeLayout) headView
				.findViewById(R.id.rl_study_num);
		iv_study_course_bg = (ImageView) headView
				.findViewById(R.id.iv_study_course_bg);
		tv_student_num = (TextView) headView.findViewById(R.id.tv_student_num);
		lv_home_video.setHeaderDividersEnabled(false);
	}

	private void getData(Context mContext) {

		QGHttpRequest.getInstance().HomeHttpRequest(mContext,
				new QGHttpHandler<HomeModel>(mContext) {

					@Override
					public void onGetDataSuccess(HomeModel data) {
						rl_study_num.setVisibility(View.VISIBLE);
						iv_study_course_bg.setVisibility(View.VISIBLE);
						// The count is followed by the suffix, so formatStudyMsg with true shrinks
						// the text from the first "人" onward and leaves the number at full size.
						String onlineUser = data.getOnlineUser() + "人正在学习";
						tv_student_num
								.setText(formatStudyMsg(onlineUser, true));
						// Only the first video group feeds the list; its list is kept in
						// hotCourseModellist so the course click listener can index into it.
						hotCourseModellist = data.getVideoList().get(0)
								.getList();
						mAdapter = new HomeLandAdapter(getActivity(),
								hotCourseModellist);
						mAdapter.setItemClickListener(listener);
						lv_home_video.setAdapter(mAdapter);

						final ArrayList<PicModel> picModelList = data.getImg();
						initViewPagerHeight(picModelList);
						vp_home_imgs.setAdapter(new ImagePagerAdapter(mContext,
								picModelList));
						// Starts near the middle of the 1000-page virtual range on a multiple of
						// the picture count, so the first picture shows and the user can swipe
						// both ways; with 3 pictures, 500 - 500 % 3 = 498 and 498 % 3 = 0.
						if (picModelList != null && picModelList.size() > 0) {
							int postion = 500 - 500 % picModelList.size();
							vp_home_imgs.setCurrentItem(postion, false);
						}
						// A single picture gets a page count of 1 and no auto-scroll.
						if (picModelList != null && picModelList.size() > 1) {

							vp_home_imgs.startAutoScroll();
							vp_home_imgs.setInterval(5000);
						}
						dynamicModelList = data.getDynamic();
						if (dynamicModelList != null
								&& dynamicModelList.size() > 0) {
							flipper.startFlipping();
							initViewFlipperData(flipper, dynamicModelList);

						}
						// The dots must exist before the listener is attached, because
						// onPageSelected indexes imageViews.
						if (picModelList != null && picModelList.size() > 1) {
							initViewpagerSmallIcon(picModelList);
							vp_home_imgs
									.setOnPageChangeListener(new ViewPagerListener(
											picModelList));
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Refreshes the list only if a successful response has already created the
						// adapter.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}

				});
	}

	/**
	 * 
	 * 设置viewpager的高度
	 * 
	 */
	private void initViewPagerHeight(ArrayList<PicModel> picModelList) {
		if (picModelList != null && picModelList.size() > 0) {
			for (int i = 0; i < picModelList.size(); i++) {
				PicModel picModel = picModelList.get(i);
				int screenWidth = UiUtils.getInstance(getActivity())
						.getmScreenWidth();
				String picWidth = picModel.getWidth();
				String picHeight = picModel.getHeight();

				int height = ((screenWidth - left_width)
						* Integer.valueOf(picHeight) / Integer.valueOf(picWidth));
				vp_home_imgs.getLayoutParams().height = height;

			}
		}
	}

	/**
	 * Keeps the indicator dots in step with the looping pager by reducing the virtual page
	 * position modulo the picture count.
	 */
	private class ViewPagerListener implements OnPageChangeListener {

		private ArrayList<PicModel> modelList;

		public ViewPagerListener(ArrayList<PicModel> modelList) {
			this.modelList = modelList;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// With 3 pictures, position 499 gives 499 % 3 = 1, so the second dot gets the focus
			// image and all others get the normal one.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position % modelList.size()]
						.setImageResource(R.drawable.home_index_ball_focus);
				if ((position % modelList.size()) != i) {
					imageViews[i]
							.setImageResource(R.drawable.home_index_ball_normal);
				}
			}
		}
	}

	/**
	 * 
	 * 初始化vp_home_imgs页的数据
	 * 
	 */

	private class ImagePagerAdapter extends PagerAdapter {

		private Context mContext;
		private ArrayList<PicModel> modelList;
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public ImagePagerAdapter(Context context, ArrayList<PicModel> modelList) {
			this.mContext = context;
			this.modelList = modelList;
			inflater = LayoutInflater.from(mContext);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * The count is 0 for a null list, 1 for one picture, and 1000 for more, so positions must
		 * always be reduced modulo the list size.
		 */
		@Override
		public int getCount() {
			// several pictures get a large count so the pager can loop
			return ((modelList == null || "".equals(modelList)) ? 0
					: ((modelList.size() == 1) ? 1 : 1000));
		}

		/**
		 * Each page inflates its own layout, sized to the picture's aspect ratio in the same way
		 * as initViewPagerHeight, and returns that layout as the key that isViewFromObject
		 * compares. An empty list returns the layout without adding it to the pager.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.home_index_page, view,
					false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.home_view_image);

			if (modelList != null && modelList.size() > 0) {
				final PicModel model = modelList.get(position
						% modelList.size());
				int screenWidth = UiUtils.getInstance(mContext)
						.getmScreenWidth();
				String picWidth = modelList.get(position % modelList.size())
						.getWidth();
				String picHeight = modelList.get(position % modelList.size())
						.getHeight();

				int height = ((screenWidth - left_width)
						* Integer.valueOf(picHeight) / Integer.valueOf(picWidth));
				imageView.getLayoutParams().height = height;
				imageLoader.displayImage(
						modelList.get(position % modelList.size()).getUrl(),
						imageView,
						getImageOptions(R.drawable.home_flash_bg));
				((ViewPager) view).addView(imageLayout, 0);

				imageLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							MobclickAgent.onEvent(getActivity(),
									"home_tuiguang_click_num");
							String to_url = model.getTo_url();
							if (to_url != null && !to_url.trim().equals("")) {
								Intent intent = null;
								if (to_url.startsWith("http://")) {
									intent = new Intent(getActivity(),
											WebViewActivity.class);
									intent.putExtra("url", to_url);
									intent.putExtra("island", true);
									startActivityForNew(intent);

								} else if (to_url.startsWith("lanvora://")) {
									// The isLandscape flag inherited from BaseFragment chooses
									// between the landscape and portrait lesson screens.
									if (HomeFragment.this.isLandscape) {
										intent = new Intent(getActivity(),
												LandLessonActivity.class);
									} else {
										intent = new Intent(getActivity(),
												LessonActivity.class);
									}

									// path segments of the form key=value become extras
									String[] pam = to_url.split("//")[1]
											.split("/");
									for (int i = 0; i < pam.length; i++) {
										String[] keyvalue = pam[i].split("=");
										intent.putExtra(keyvalue[0].trim(),
												keyvalue[1].trim());
									}
									// Set after the parsed extras, so a link segment named
									// fragmenttype is replaced by 2.
									intent.putExtra("fragmenttype", 2);
									startActivityForNew(intent);
								} else {

									return;
								}

							}
						} catch (Exception e) {
							return;
						}
					}
				});

			}

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * 
	 * flipper刷新下面的数据
	 * 
	 */
	private void initViewFlipperData(ViewGroup container,
			ArrayList<HomeDynamicModel> dynamicList) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Appends one inflated row per activity entry to the flipper, which then cycles through
		// them; the message joins grade and subject with no space between them.
		for (HomeDynamicModel dynamicModel : dynamicList) {
			View viewFlipper = inflater.inflate(R.layout.fragment_home_flipper,
					null);
			ImageView iv_student_icon = (ImageView) viewFlipper
					.findViewById(R.id.iv_student_icon);
			TextView iv_student_name = (TextView) viewFlipper
					.findViewById(R.id.iv_student_name);
			TextView iv_student_time = (TextView) viewFlipper
					.findViewById(R.id.iv_student_time);
			TextView iv_student_msg = (TextView) viewFlipper
					.findViewById(R.id.iv_student_msg);

			imageLoader.displayImage(dynamicModel.getAvatar(),
					iv_student_icon,
					getImageOptions(R.drawable.main_default_head));
			iv_student_name.setText(dynamicModel.getName());
			iv_student_time.setText(dynamicModel.getTime());
			iv_student_msg.setText("正在学习 " + dynamicModel.getGradeName()
					+ dynamicModel.getSubjectName() + " "
					+ dynamicModel.getCourseName());
			container.addView(viewFlipper);
		}
	}

	/***
	 * 
	 * 初始化vp_home_imgs页小图标
	 */
	private void initViewpagerSmallIcon(ArrayList<PicModel> picModelList) {
		imageViews = new ImageView[picModelList.size()];
		for (int i = 0; i < picModelList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LayoutParams(20, 20));
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setImageResource(R.drawable.home_index_ball_focus);
			} else {
				imageViews[i]
						.setImageResource(R.drawable.home_index_ball_normal);
			}
			ll_viewGroup.addView(imageViews[i]);
		}
	}

	/**
	 * Course rows carry an Integer tag that is read as an index into hotCourseModellist, and the
	 * lesson screen receives the course's identifiers, names and fragment type 2.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			int postion = 0;
			switch (view.getId()) {
			case R.id.ll_course_left:
			case R.id.ll_course_right:
				postion = (Integer) view.getTag();
				HomeHotCourseModel courseModel = hotCourseModellist
						.get(postion);
				Intent intent = new Intent(getActivity(),
						LandLessonActivity.class);
				intent.putExtra("goodsid", courseModel.getGoodsId());
				intent.putExtra("courseid", courseModel.getCourseId());
				intent.putExtra("chaptername", courseModel.getTitle());
				intent.putExtra("subjectname", courseModel.getSubject());
				intent.putExtra("gradename", courseModel.getGrade());
				intent.putExtra("fragmenttype", 2);
				startActivityForNew(intent);
				break;
			}
		}
	};

	/**
	 * When flag is true the text from the first "人" to the end is drawn at 0.7 size; when false
	 * the text before the first space gets the studying color. If the marker is absent the text is
	 * returned unstyled.
	 */
	private SpannableString formatStudyMsg(String studymsg, boolean flag) {

		int position;
		if (flag) {
			position = studymsg.indexOf("人");
		} else {
			position = studymsg.indexOf(" ");
		}
		SpannableString spannable = new SpannableString(studymsg);
		if (position != -1) {
			if (flag) {
				spannable.setSpan(new RelativeSizeSpan(0.7f), position,
						studymsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannable.setSpan(
						new ForegroundColorSpan(getActivity().getResources()
								.getColor(R.color.studying_color)), 0, position,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * Handles only the title's right button, which opens TransparentMainActivity with extra "0"
	 * set to "1".
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_ib_right:
			Intent intent = new Intent(getActivity(),
					TransparentMainActivity.class);
			intent.putExtra("0", "1");
			startActivityForNew(intent);
			break;

		}

	}

}
