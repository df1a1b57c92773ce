/*
 * Builds and fills the student home screen: a list of expandable course groups whose header holds
 * an auto-scrolling picture carousel with dot indicators, a flipping feed of other students'
 * activity and an online-learner count. onCreateView inflates the layout once and keeps it;
 * initView wires the header views and list adapter; getData then requests the home data on every
 * view creation. The success callback pushes that data into each header widget and the adapter.
 * Clicks on course cells, carousel pictures and avatars open lesson, web or user screens, choosing
 * the landscape lesson screen when isLandscape is set.
 */
package com.lanvora.shouji.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.UserInfoCenterActivity;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.activitys.land.LandLessonActivity;
import com.lanvora.shouji.student.adapter.HomeExpandAdapter;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.HomeCourseModel;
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

/**
 * 主页fragment
 * 
 */
public class HomeFragment extends BaseFragment  implements
		OnClickListener {
	private View mainView;// 主页面视图
	private ExpandableListView lv_home_video;// 最外面的视图
	/**
	 * Set from each successful response and read by the course click listener; it stays null until
	 * the first response arrives, so course clicks depend on data having loaded.
	 */
	private ArrayList<HomeCourseModel> hotCourseModellist;// 精品课程列表集合
	
	// 主页面的头视图
	private ViewFlipper flipper; // 动态显示列表
	private AutoScrollViewPager vp_home_imgs; // 自动轮播条目
	private ViewGroup ll_viewGroup;// 小圆点所在容器视图
	/**
	 * Holds one dot per carousel picture, in picture order; ViewPagerListener indexes it with
	 * position modulo the picture count.
	 */
	private ImageView[] imageViews;// 小白点
	private RelativeLayout rl_study_bg_1;// 正在学习人数等布局1
	private RelativeLayout rl_study_bg_2;// 正在学习人数等布局2
	private TextView tv_student_num;// 正在学习人数
	private ImageView iv_line;//下划线
	
	private HomeExpandAdapter mAdapter;//适配数据的adapter
	

	/**
	 * Handed to the list adapter in the success callback, so each course cell's click reaches this
	 * method with its group and child indices stored as view tags.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_course_left :
			case R.id.ll_course_right :
				//获得条目位置
				int groupposition = (Integer) v.getTag(R.id.grouppostion);
				int childposition = (Integer) v.getTag(R.id.childpostion);
				//获取条目数据
				HomeHotCourseModel courseModel = hotCourseModellist.get(groupposition).getList().get(childposition);
				//跳转新页面
				Intent intent = new Intent();
				// The same course extras go to whichever lesson screen the orientation flag
				// selects.
				if(isLandscape){
					intent.setClass(getActivity(), LandLessonActivity.class);
				}else{
					intent.setClass(getActivity(), LessonActivity.class);
				}
				
				intent.putExtra("goodsid", courseModel.getGoodsId());
				intent.putExtra("courseid", courseModel.getCourseId());
				intent.putExtra("chaptername", courseModel.getTitle());
				
				intent.putExtra("subjectname", courseModel.getSubject());
				intent.putExtra("gradename", courseModel.getGrade());
				intent.putExtra("fragmenttype", 2);
				startActivityForNew(intent);
				break;
			default :
				break;
			}

		}
	};
	

	/**
	 * 异步加载图片设置(配置UniversalImagerLoader)
	 * 
	 * @param res
	 *            默认显示的图片资源
	 * @return
	 */
	private DisplayImageOptions getImageOptions(int res) {
		// res is used for the empty-URL, loading and failure images alike, so a missing or failed
		// picture shows the given default; RGB_565 stores two bytes per pixel, with no alpha
		// channel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(res).cacheInMemory().cacheOnDisc()
				.showStubImage(res).showImageOnFail(res)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept across view recreation so the list, header and adapter
		// survive; only the first call inflates and runs initView.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_home, container,
					false);
			initView(mainView);
			
		} else {
			// A reused view still belongs to its previous parent, and a view can have only one
			// parent, so it is detached before being returned for the new container.
			ViewGroup root = (ViewGroup) mainView.getParent();
			root.removeView(mainView);
		}
		
		((MainActivity) getActivity()).title_ib_left
				.setVisibility(View.GONE);
		((MainActivity) getActivity()).iv_home_title
				.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).title_tv_text.setVisibility(View.GONE);
		((MainActivity) getActivity()).title_ib_right
				.setText(R.string.home_login_tip);

		// Runs on every view creation, so returning to this fragment always requests fresh data
		// and rebuilds the header contents.
		getData(getActivity());
		return mainView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Auto-scroll is stopped while the fragment is paused and restarted in onResume, so the
		// carousel timer does not keep running in the background.
		if(vp_home_imgs!=null){
			vp_home_imgs.stopAutoScroll();
		}
		
	}


	@Override
	public void onResume() {
		super.onResume();
		// The list is made unfocusable each time the fragment resumes.
		lv_home_video.setFocusable(false);  
		//让vp开始滚动
		if(vp_home_imgs!=null){
			vp_home_imgs.startAutoScroll();
		}
		
	}




	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	private void initView(View view) {
		
		lv_home_video = (ExpandableListView) view
				.findViewById(R.id.lv_home_video);
		
		
		//给lv添加个头view
		View headView= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_headview, null);
		// The header is added before setAdapter, so it scrolls with the list as its first row.
		lv_home_video.addHeaderView(headView);
		
		// 初始化头视图控件
		vp_home_imgs = (AutoScrollViewPager) headView
				.findViewById(R.id.vp_home_imgs);
		ll_viewGroup = (ViewGroup) headView
				.findViewById(R.id.ll_viewGroup);
		flipper = (ViewFlipper) headView.findViewById(R.id.flipper);
		
		tv_student_num = (TextView) headView.findViewById(R.id.tv_student_num);
		rl_study_bg_1 = (RelativeLayout) headView.findViewById(R.id.rl_study_bg_1);
		rl_study_bg_2 = (RelativeLayout) headView.findViewById(R.id.rl_study_bg_2);
		iv_line = (ImageView) headView.findViewById(R.id.iv_line);
		
		// The adapter starts empty; groups and children arrive later through setData in the
		// success callback.
		mAdapter= new HomeExpandAdapter(getActivity());
		lv_home_video.setAdapter(mAdapter);


	}

	/**
	 * 从网络获取数据加载到外层视图
	 */
	private void getData(final Context mContext) {

		// The handler is built with the same context, and every view update happens inside
		// onGetDataSuccess, so the screen stays empty until the request succeeds.
		QGHttpRequest.getInstance().HomeHttpRequest(mContext,
				new QGHttpHandler<HomeModel>(mContext) {

					@Override
					public void onGetDataSuccess(HomeModel data) {

						//--------------1）初始化头视图控件-------------------------
						// 显示正在学习人数布局
						rl_study_bg_1.setVisibility(View.VISIBLE);
						rl_study_bg_2.setVisibility(View.VISIBLE);
						iv_line.setVisibility(View.VISIBLE);
						String msg=data.getOnlineUser()+"人正在学习";
						SpannableString text=formatStudyMsg(msg);
						
						
						tv_student_num.setText(text);
						// -------------2).获得精品课程列表数据
						hotCourseModellist = data.getVideoList();
						//创建适配数据
						ArrayList<String> group=new ArrayList<String>();
						ArrayList<ArrayList<HomeHotCourseModel>> child=new ArrayList<ArrayList<HomeHotCourseModel>>();
						//---------------------设置父群体和孩子群体
						for(int i=0;i<data.getVideoList().size();i++){
							group.add(data.getVideoList().get(i).getName());
							
							child.add(data.getVideoList().get(i).getList());
						}
						//给adapter添加条目点击事件监听器
						mAdapter.setItemClickListener(listener);
						//给适配器设置数据
						mAdapter.setData(group, child);
						
						//自动展开
						for (int i = 0; i < group.size(); i++) {
							lv_home_video.expandGroup(i);
						}
						
						// --------------3).设置首页轮播图-----------------------------
						ArrayList<PicModel> picModelList = data.getImg();

						// 设置轮播图的高
						initViewPagerHeight(picModelList);
						// ***1.设置vp的adapt
						vp_home_imgs.setAdapter(new ImagePagerAdapter(mContext,
								picModelList));

						// ***2.从中间位置开始显示，以便左右循环滑动
						if ((picModelList != null) && (picModelList.size() > 0)) {
							// Starts near the middle of the 1000 virtual pages so the user can
							// swipe either way; subtracting the remainder lands on the first
							// picture. With 3 pictures, 500 % 3 = 2, so the start is 498, and 498
							// % 3 = 0.
							final int postion = 500
									- (500 % (picModelList.size()));
							// 设置当前显示那个条目
							vp_home_imgs.setCurrentItem(postion, false);
						}

						// ***3.设置图片轮播
						// 只有一张图片的，则不进行轮播
						if ((picModelList != null) && (picModelList.size() > 1)) {
							vp_home_imgs.startAutoScroll();
							vp_home_imgs.setInterval(5000);
						}

						// --------------4).设置首页滚动的公告参数-------------------------------------
						// 获得参数list
						ArrayList<HomeDynamicModel> dynamicModelList = data
								.getDynamic();
						// 开始数据列表的长度大于0，则显示数据
						if ((dynamicModelList != null)
								&& (dynamicModelList.size() > 0)) {
							// Flipping starts only when the feed has entries; initViewFlipperData
							// then replaces the flipper's children.
							flipper.startFlipping();
							// 给滚动条设置数据
							initViewFlipperData(flipper, dynamicModelList);
						}

						// --------------5).设置viewpager下面的小圆点-----------------------------------------------
						if ((picModelList != null) && (picModelList.size() > 1)) {
							initViewpagerSmallIcon(picModelList);
							vp_home_imgs
									.setOnPageChangeListener(new ViewPagerListener(
											picModelList));
						}

					}

					

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});

	}

	/**
	 * 设置轮播图下面的小圆点
	 * 
	 * @param picModelList
	 */
	private void initViewpagerSmallIcon(ArrayList<PicModel> picModelList) {
		// 清除上次加载时添加的小白点
		ll_viewGroup.removeAllViews();
		// 设置小白点
		imageViews = new ImageView[picModelList.size()];
		// Clearing the container first keeps repeated loads from piling up extra dots.
		for (int i = 0; i < picModelList.size(); i++) {
			// 设置布局对象
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 5, 5, 5);
			// 将imageView添加到数组
			imageViews[i] = imageView;

			// The first dot is focused because the carousel starts on page 498-style positions
			// whose modulo is 0.
			if (i == 0) {
				// 设置默认显示第一张图片
				imageViews[i]
						.setImageResource(R.drawable.home_index_ball_focus);
			} else {
				imageViews[i]
						.setImageResource(R.drawable.home_index_ball_normal);
			}
			// 将小白点添加到容器布局中
			ll_viewGroup.addView(imageViews[i]);

		}
	}

	/**
	 * 定义轮播图放大条目的高
	 * 
	 * @param picModelList
	 */
	private void initViewPagerHeight(ArrayList<PicModel> picModelList) {
		// Null or empty picture lists leave the pager at its layout height.
		if ((picModelList == null) || (picModelList.size() <= 0)) {
			return;
		}
		// ++++++++++++++(6)获得轮播图条目
		for (int i = 0; i < picModelList.size(); i++) {
			PicModel picModel = picModelList.get(i);
			
			// The callback may run after the fragment is detached; without an activity the screen
			// width cannot be read.
			if(getActivity()==null){
				return;
			}
			
			// ++++++++++(7)设置条目放大
			int screenWidth = UiUtils.getInstance(getActivity())
					.getmScreenWidth();// 屏幕宽度
			String picWidth = picModel.getWidth();
			String picHeight = picModel.getHeight();
			// Scales the picture's height to the screen width, for example 300 high by 750 wide on
			// a 1080-pixel screen gives 300 × 1080 / 750 = 432. Each pass overwrites the height,
			// so the last picture's ratio is the one kept.
			int height = (Integer.valueOf(picHeight) * screenWidth)
					/ Integer.valueOf(picWidth);
			// 设置vp的高度
			vp_home_imgs.getLayoutParams().height = height;
		}
	}

	/**
	 * 给flipper设置数据
	 * 
	 * @param container
	 * @param dynamicModelList
	 */
	private void initViewFlipperData(ViewGroup container,
			ArrayList<HomeDynamicModel> dynamicModelList) {
		// Each feed entry gets its own inflated row, added to the flipper in list order.
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// 清除上次加载时添加的条目
		container.removeAllViews();
		// Avatars load asynchronously with the default head image as placeholder and fallback.
		ImageLoader imageLoader = ImageLoader.getInstance();
		for (final HomeDynamicModel dynamicModel : dynamicModelList) {

			View viewFlipper = inflater.inflate(R.layout.fragment_home_flipper,
					null);

			// 获得四个控件对象
			ImageView iv_student_icon = (ImageView) viewFlipper
					.findViewById(R.id.iv_student_icon);

			TextView iv_student_name = (TextView) viewFlipper
					.findViewById(R.id.iv_student_name);
			TextView iv_student_time = (TextView) viewFlipper
					.findViewById(R.id.iv_student_time);
			TextView iv_student_msg = (TextView) viewFlipper
					.findViewById(R.id.iv_student_msg);
			// 设置学生头像
			imageLoader.displayImage(dynamicModel.getAvatar(),
					iv_student_icon,
					getImageOptions(R.drawable.main_default_head));

			// The click captures this entry's model, so each avatar opens the profile of its own
			// uid.
			iv_student_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							UserInfoCenterActivity.class);
					intent.putExtra("uid", dynamicModel.getUid());
					startActivity(intent);
				}
			});
			// 设置用户名
			iv_student_name.setText(dynamicModel.getName());
			// 设置更新时间
			iv_student_time.setText(dynamicModel.getTime());
			// 设置消息记录
			iv_student_msg.setText("正在学习 " + dynamicModel.getGradeName()
					+ dynamicModel.getSubjectName() + " "
					+ dynamicModel.getCourseName());
			// 给容器添加条目
			container.addView(viewFlipper);
		}
	}

	/**
	 * 设置viewpaper监听器
	 * 
	 * 
	 */
	private class ViewPagerListener implements OnPageChangeListener {
		/**
		 * Keeps the picture list only for its size, which maps a virtual page position back to a
		 * dot index.
		 */
		private ArrayList<PicModel> modelList;

		public ViewPagerListener(ArrayList<PicModel> modelList) {
			super();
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
			// 根据当前的选择position显示不同的小图标
			for (int i = 0; i < imageViews.length; i++) {
				// Focuses the dot for position modulo the picture count and resets every other dot
				// to normal; for example, with 3 pictures, page 499 focuses dot 1.
				imageViews[position % (modelList.size())]
						.setImageResource(R.drawable.home_index_ball_focus);

				if ((position % modelList.size()) != i) {
					imageViews[i]
							.setImageResource(R.drawable.home_index_ball_normal);
				}

			}

		}
	}

	public static class ViewHolder {

		ImageView imageView;
	}

	/**
	 * viewpager条目适配器
	 * 
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private Context mContext;
		private ImageLoader imageLoader;
		private ArrayList<PicModel> modelList;

		public ImagePagerAdapter(Context context, ArrayList<PicModel> modelList) {
			super();
			this.mContext = context;
			this.modelList = modelList;
			this.imageLoader = ImageLoader.getInstance();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		// 0是没有数据 |1是单张不轮播 |1000是循环轮播

		public int getCount() {
			// Returns 0 for no list, 1 for one picture and 1000 for two or more, the virtual page
			// count that makes the carousel seem endless.
			if ((modelList == null) || ("".equals(modelList))) {
				return 0;
			} else {
				// 大于1个元素，才启动
				if (modelList.size() != 1) {

					return 1000;
				} else {
					return 1;
				}
			}

		}
	

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			// +++++++++++++++++++(1).获得条目对应的视图对象
			View imageLayout = null;
			ViewHolder viewHolder;
			// A fresh page view and ViewHolder are inflated on each call, with the holder stored
			// as the view's tag.
			if (imageLayout == null) {
				// 获得视图
				imageLayout = View.inflate(mContext, R.layout.home_index_page,
						null);
				viewHolder = new ViewHolder();
				// 初始化图片视图控件
				viewHolder.imageView = (ImageView) imageLayout
						.findViewById(R.id.home_view_image);

				// 保存ViewHolder
				imageLayout.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) imageLayout.getTag();
			}

			// +++++++++++++++++(2) 获得当前条目对应的数据
			if ((modelList != null) && (modelList.size() > 0)) {
				// The virtual position maps to a real picture by modulo, so pages 0, 3, 6 share
				// picture 0 when there are three.
				final PicModel model = modelList.get(position % (modelList.size()));
				// +++++++++++(3) 根据当前条目的大小动态确定imageView的大小
				int screenWidth = UiUtils.getInstance(mContext)
						.getmScreenWidth();
				String picWidth = modelList.get(position % (modelList.size()))
						.getWidth();
				String picHeight = modelList
						.get(position % (modelList.size())).getHeight();
				// 图片原高度与原宽度的比率乘以屏幕宽度
				int height = (Integer.valueOf(picHeight) * screenWidth)
						/ Integer.valueOf(picWidth);
				// +++++++++++ (4)设置imageView的高
				viewHolder.imageView.getLayoutParams().height = height;

				// ++++++++++++++(5) 为Viewparper的条目设置图片(ImageLoader加载)
				imageLoader.displayImage(modelList.get(position % modelList.size()).getUrl(),
						viewHolder.imageView,
						getImageOptions(R.drawable.home_flash_bg));

				// ++++++++++++++++(6) viewpaper中添加条目
				((ViewPager) view).addView(imageLayout, 0);
				
				// A captured model ties each page to its own target URL; with no list the page is
				// returned without content or click handling.
				imageLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									MobclickAgent.onEvent(getActivity(), "home_tuiguang_click_num");
									String to_url = model.getTo_url();
									if (to_url != null
											&& !to_url.trim().equals("")) {
										if (to_url.startsWith("http://")) {
											Intent intent = new Intent(
													getActivity(),
													WebViewActivity.class);
											intent.putExtra("url", to_url);
											startActivityForNew(intent);
										} else if (to_url
												.startsWith("lanvora://")) {
											Intent intent=null;
											if(isLandscape){
												intent = new Intent(getActivity(),LandLessonActivity.class);

											}else{
												intent = new Intent(getActivity(),LessonActivity.class);
												
											}
											String[] pam = to_url
													.split("//")[1].split("/");
											for (int i = 0; i < pam.length; i++) {
												String[] keyvalue = pam[i]
														.split("=");
												intent.putExtra(
														keyvalue[0].trim(),
														keyvalue[1].trim());
											}
											intent.putExtra("fragmenttype", 2);
											startActivityForNew(intent);
										}
									}
								} catch (Exception e) {
								}
							}
						});
			}

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state, and the empty restoreState
			// ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}


	@Override
	public void onClick(View v) {
		
		
	}
	

	/**
	 * 格式化正在学习人数消息
	 * 
	 * @param studymsg
	 * @return
	 */
	private SpannableString formatStudyMsg(String studymsg) {
		// 带有"人"的消息开始索引
		int position = studymsg.indexOf("人");
		// The span starts at the first "人", so for "1234人正在学习" the count "1234" keeps its normal
		// style and everything from index 4 on is shrunk and coloured.
		SpannableString space = new SpannableString(studymsg);
		if (position != -1) {
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
			space.setSpan(sizeSpan, position, studymsg.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Without an attached activity the colour resource cannot be read, so only the size
			// span is applied.
			if(getActivity()!=null){
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(getActivity()
						.getResources().getColor(R.color.onlineuser_color));
				space.setSpan(colorSpan, position, studymsg.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			
			
		}
		return space;
	}
	

}
