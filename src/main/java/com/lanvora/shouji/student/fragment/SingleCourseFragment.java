/*
 * Lists single courses inside LessonActivity and reports the chosen one back to it. onAttach keeps
 * the host as a SingleCourseSelectListener, and onCreateView sets the host's title, hides its buy
 * button and loads the course list once through MySingleCourseRequest, caching it so a recreated
 * view reuses it. The same list feeds CourseListAdapter for a GridView in landscape or a ListView
 * in portrait. Entries with cid "-1" are section dividers rather than courses: the adapter draws
 * them as headers and clicks on them are ignored.
 */
package com.lanvora.shouji.student.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.MySingleCourse;
import com.lanvora.shouji.student.bean.MySingleCourseList;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.List;

public class SingleCourseFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView courseListView;
	private GridView courseGridView;
	/**
	 * Cached server list; it stays null until the first response, and getCount reports 0 while it
	 * is null.
	 */
	private List<MySingleCourse> mySingleCourseList;
	/**
	 * Stays null when the host is not LessonActivity, which turns item clicks into no-ops.
	 */
	private SingleCourseSelectListener onSingleCourseSelectListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Reaches into the host activity's layout, so the host must contain title_tv_text and
		// btn_buy or these lookups fail.
		TextView title_tv_text = (TextView)getActivity().findViewById(R.id.title_tv_text);
		title_tv_text.setText(R.string.title_single_course);
		
		View view = inflater.inflate(R.layout.fragment_single_course, container, false);
		if(isLandscape){
			// The same id is cast to GridView in landscape and ListView in portrait, so each
			// orientation's layout must declare the matching widget type.
			courseGridView = (GridView)view.findViewById(R.id.single_course_lv_list);
			courseGridView.setOnItemClickListener(this);
		}else{
			courseListView = (ListView)view.findViewById(R.id.single_course_lv_list);
			courseListView.setOnItemClickListener(this);
		}
		
		//隐藏底部购买btn
		if(getActivity() != null){
			getActivity().findViewById(R.id.btn_buy).setVisibility(View.GONE);
		}
		
		// Only the first view creation requests data; later ones build an adapter over the cached
		// list at once.
		if (mySingleCourseList == null ) {
			//加载数据
			if (getActivity() != null) {
				QGHttpRequest.getInstance().MySingleCourseRequest(getActivity(), new QGHttpHandler<MySingleCourseList>(getActivity()) {

					@Override
					public void onGetDataSuccess(MySingleCourseList data) {
						// The adapter is created only after the data arrives, using the list view
						// chosen in onCreateView for the current orientation.
						mySingleCourseList = data.getGoods();
						//加载列表
						if(isLandscape){
							courseGridView.setAdapter(new CourseListAdapter());
						}else{
							courseListView.setAdapter(new CourseListAdapter());
						}
						
					}
				});
			}
		}else{
			if(isLandscape){
				courseGridView.setAdapter(new CourseListAdapter());
			}else{
				courseListView.setAdapter(new CourseListAdapter());
			}
		}
		
		
		return view;
	}

	/**
	 * 获取一个Fragment实例
	 * @return
	 */
	public static SingleCourseFragment newInstance() {
		SingleCourseFragment fragment = new SingleCourseFragment();
		// The arguments bundle is left empty.
		Bundle args = new Bundle();
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * 选择课程的监听器接口，访问者（LessonActivity）需要实现该接口
	 */
	public interface SingleCourseSelectListener {
		/**
		 * The host receives cid, goods id, subject, grade and course name straight from the
		 * clicked MySingleCourse.
		 */
		void onSingleCourseSelected(String cid, String goodsId, String subjectName,
				String gradeName, String name);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is only logged and leaves the listener null.
			onSingleCourseSelectListener = (LessonActivity) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//如果设置了课程选择监听器，则调用课程选择接口
		if (onSingleCourseSelectListener != null) {
			// position indexes the cached list directly, the same list the adapter draws from, so
			// positions match.
			MySingleCourse course = mySingleCourseList.get(position);
			// Divider rows, marked by cid "-1", produce no callback.
			if (!"-1".equals(course.getCid())) {
				onSingleCourseSelectListener.onSingleCourseSelected(
						course.getCid(), 
						course.getGoodsId(),
						course.getSubjectName(), 
						course.getGradeName(), 
						course.getName());
			}
		} 
	}
	
	//课程列表
	class CourseListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reporting 0 while no data is present keeps the list empty.
			return mySingleCourseList == null ? 0 : mySingleCourseList.size();
		}

		@Override
		public Object getItem(int i) {
			return mySingleCourseList == null ? null : mySingleCourseList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Child views are looked up only when a row is inflated; recycled rows reuse the
			// holder stored in the tag.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.layout_single_course_item, viewGroup, false);
				if (view == null) {
					return null;
				}
				holder = new ViewHolder();
				holder.course_divider = (TextView)view.findViewById(R.id.course_tv_divider);
				
				holder.course_item = (LinearLayout)view.findViewById(R.id.course_ll_course);
				holder.course_study_status = (ImageView)view.findViewById(R.id.course_iv_study_status);
				holder.course_name = (TextView)view.findViewById(R.id.course_tv_name);
				holder.course_grade = (TextView)view.findViewById(R.id.course_tv_grade);
				holder.course_rating = (RatingBar)view.findViewById(R.id.course_rb);
				holder.course_time = (TextView)view.findViewById(R.id.course_tv_time);
				holder.course_right = (ImageView)view.findViewById(R.id.course_iv_right);
				holder.course_free = (TextView)view.findViewById(R.id.course_tv_free);
				
				view.setTag(holder);
			}
			holder = (ViewHolder)view.getTag();
			MySingleCourse course = mySingleCourseList.get(i);
			// Divider and course rows share one layout, so each branch toggles both the divider
			// and the course area, since a recycled row may have shown the other kind.
			if (course.getCid().equals("-1")) {//课程单元显示分割线
				holder.course_divider.setVisibility(View.VISIBLE);
				holder.course_divider.setText(course.getName());
				holder.course_item.setVisibility(View.GONE);
			} else {
				holder.course_divider.setVisibility(View.GONE);
				holder.course_item.setVisibility(View.VISIBLE);
				holder.course_name.setText(course.getName());
				holder.course_grade.setText(new StringBuilder().append(course.getGradeName()).append(course.getSubjectName()));
				//null 时 设 0
				String rate = course.getDifficulty();
				if(rate==null || "".equals(rate)){
					rate = "0";
				}
				holder.course_rating.setRating(Float.valueOf(rate));
				holder.course_time.setText(formateTime(course.getLength()));
				// The study progress icon appears only for status "2"; study status "0", "1" and
				// "2" show the empty, half and full icons.
				if ("2".equals(course.getStatus())) {
					holder.course_study_status.setVisibility(View.VISIBLE);
					if (course.getStudyStatus().equals("0")) {
						holder.course_study_status.setImageResource(R.drawable.icon_apple_empty);
					} else if (course.getStudyStatus().equals("1")) {
						holder.course_study_status.setImageResource(R.drawable.icon_apple_half);
					} else if (course.getStudyStatus().equals("2")) {
						holder.course_study_status.setImageResource(R.drawable.icon_apple_full);
					}
				} else {
					holder.course_study_status.setVisibility(View.GONE);
				}
				
				// Status "1" or "3" shows the server's statusDesc as a label; other statuses hide
				// it.
				if ("1".equals(course.getStatus()) || "3".equals(course.getStatus())) {//显示右标
					holder.course_free.setVisibility(View.VISIBLE);
					holder.course_free.setText(course.getStatusDesc());
				} else {
					holder.course_free.setVisibility(View.GONE);
				}
			}
			return view;
		}
		
	}
	
	/**
	 * 格式化时长 秒转分秒
	 */
	private String formateTime(String length){
		// Length is seconds as text; for example "125" gives 125 / 60 = 2 minutes and 125 % 60 = 5
		// seconds, shown as 时长：2分5秒. Integer.valueOf throws NumberFormatException for null or
		// non-numeric text.
		int time = Integer.valueOf(length);
		int min = time/60;
		int sec = time%60;
		return "时长："+min+"分"+sec+"秒";
	}
	
	/**
	 * Holds a row's child views so getView looks them up only once per inflated row.
	 */
	class ViewHolder {
		TextView course_divider;
		LinearLayout course_item; 
		ImageView course_study_status;
		TextView course_name;
		TextView course_grade;
		RatingBar course_rating;
		TextView course_time;
		ImageView course_right;
		TextView course_free;
	}
}
