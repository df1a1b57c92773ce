/*
 * Shows the courses of one chapter, grouped by section, as a ListView in portrait or as hand-built
 * nested LinearLayouts in landscape. newInstance stores the chapter id, goods id and chapter name
 * as arguments, and onCreate reads them back. onCreateView requests the SectionListModel once and
 * keeps it in sectionListModel. createCourseList flattens it into courseList with header entries
 * marked by cid "-1", and fillListView then shows the empty text, the adapter or the nested
 * layout. Taps report the course id and chapter title to the host through the listener set in
 * onAttach.
 */
package com.lanvora.shouji.student.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.CourseModel;
import com.lanvora.shouji.student.bean.SectionListModel;
import com.lanvora.shouji.student.bean.SectionModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends BaseFragment {

	private TextView tvNoCourse;
	private ListView courseListView;
	private LinearLayout courseLinearLayout;
	private SectionListModel sectionListModel;
	private List<CourseModel> courseList;

	private String chapterId, goodsId,title;
	private OnCourseSelectedListener onCourseSelectedListener;
	/**
	 * Starts true; only createCourseList sets it to false, once any section has at least one
	 * course, and fillListView uses it to pick the empty-text branch.
	 */
	private boolean isEmpty = true;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
		// In portrait the host activity's title bar is adjusted: the chapter name becomes the
		// title and the buy, share and download buttons are hidden.
		if(!isLandscape){
			((TextView)getActivity().findViewById(R.id.title_tv_text)).setText(title);
			if(getActivity().findViewById(R.id.btn_buy)!=null){
				getActivity().findViewById(R.id.btn_buy).setVisibility(View.GONE);
			}
			if(getActivity()!=null){
				getActivity().findViewById(R.id.btn_share).setVisibility(View.GONE);
				getActivity().findViewById(R.id.btn_download).setVisibility(View.GONE);
			}
		}
		final View view = inflater.inflate(R.layout.fragment_course, container, false);
		initListView(view);
		tvNoCourse = (TextView) view.findViewById(R.id.no_course);
		// sectionListModel lives on the fragment, not the view, so a recreated view reuses the
		// earlier response instead of sending the request again.
		if(sectionListModel == null){
			// The callback runs after onCreateView has returned the view, so the list is filled
			// only when the data arrives.
			QGHttpRequest.getInstance().CourseInChapterHttpRequest(getActivity(), goodsId, chapterId, new QGHttpHandler<SectionListModel>(getActivity(),container) {
				@Override
				public void onGetDataSuccess(SectionListModel data) {
					sectionListModel = data;
					createCourseList(data);
					fillListView();
				}
			});
		}else{
			createCourseList(sectionListModel);
			fillListView();
		}
		return view;
	}

	/**
	 * 初始化listView
	 * @param view
     */
	private void initListView(View view) {
		// The same id, chapter_lv_list, is cast to ListView in portrait and to LinearLayout in
		// landscape, so each orientation's layout must declare the matching widget type under that
		// id.
		if(!isLandscape){
			courseListView = (ListView) getViewById(view, R.id.chapter_lv_list);
			courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(onCourseSelectedListener != null){
						// position indexes the flattened courseList, header rows included, so
						// tapping a section header passes cid "-1" to the listener.
						CourseModel course = courseList.get(position);
						if(onCourseSelectedListener!=null){
							onCourseSelectedListener.OnCourseionSelected(course.getCid(),title);
						}
					}
				}
			});
		}else{
			courseLinearLayout = (LinearLayout) getViewById(view, R.id.chapter_lv_list);
		}
	}

	/**
	 * 课程适配 adapter
	 *
	 */
	class CourseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts the flattened list, headers included; two sections with 3 and 0 courses give
			// 5 rows.
			return courseList == null ? 0 : courseList.size();
		}

		@Override
		public Object getItem(int position) {
			return courseList == null ? null : courseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ViewHolder is stored as the tag only when a row is first inflated, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_course_item, parent, false);
				if(convertView == null){
					return null;
				}
			 ViewHolder viewHolder = new ViewHolder();
				viewHolder.course_divider = (TextView) convertView.findViewById(R.id.course_tv_divider);
				viewHolder.course_item =(LinearLayout) convertView.findViewById(R.id.course_ll_course);
				viewHolder.course_study_status = (ImageView) convertView.findViewById(R.id.course_iv_study_status);
				viewHolder.course_name = (TextView) convertView.findViewById(R.id.course_tv_name);
				viewHolder.course_rating = (RatingBar) convertView.findViewById(R.id.course_rb);
				viewHolder.course_time = (TextView) convertView.findViewById(R.id.course_tv_time);
				viewHolder.course_right = (ImageView) convertView.findViewById(R.id.course_iv_right);
				viewHolder.course_free = (TextView) convertView.findViewById(R.id.course_tv_free);
				convertView.setTag(viewHolder);
			}
		 ViewHolder holder = (ViewHolder) convertView.getTag();
			CourseModel course = courseList.get(position);
			// A cid of "-1" marks a section header made by createCourseList; only the divider text
			// is shown and the course block is hidden.
			if(course.getCid().equals("-1")){
				holder.course_divider.setVisibility(View.VISIBLE);
				holder.course_divider.setText(course.getName());
				holder.course_item.setVisibility(View.GONE);
			}else{
				holder.course_divider.setVisibility(View.GONE);
				holder.course_item.setVisibility(View.VISIBLE);
				holder.course_name.setText(course.getName());
				String difficulty = course.getDifficulty();
				//null 处理
				if(difficulty == null || "".equals(difficulty)){
					difficulty = "0";
				}
				holder.course_rating.setRating(Float.valueOf(difficulty));
				holder.course_time.setText(formateTime(course.getLength()));
				// The study icon appears only for status "2"; a studyStatus of "0", "1" or "2"
				// selects the empty, half or full icon.
				if("2".equals(course.getStatus())){
					holder.course_study_status.setVisibility(View.VISIBLE);
					if (course.getStudyStatus().equals("0")) {//0未学，1学习一半，2完成
						holder.course_study_status.setImageResource(R.drawable.icon_apple_empty);
					} else if (course.getStudyStatus().equals("1")) {
						holder.course_study_status.setImageResource(R.drawable.icon_apple_half);
					} else if (course.getStudyStatus().equals("2")) {
						holder.course_study_status.setImageResource(R.drawable.icon_apple_full);
					}
				}
				else holder.course_study_status.setVisibility(View.GONE);
				// Status "1" or "3" shows the server-supplied statusDesc as a label on the row.
				if("1".equals(course.getStatus()) || "3".equals(course.getStatus())) {
					holder.course_free.setVisibility(View.VISIBLE);
					holder.course_free.setText(course.getStatusDesc());
				}
				else holder.course_free.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private void fillListView() {
		if (isEmpty) {
			String str = sectionListModel.getEmptyText();
			if (null != str && !str.equals("")) {
				// Only the first full-width comma gets a line break after it, so "A，B，C" becomes
				// "A，" and "B，C" on two lines.
				str = str.replaceFirst("，", "，\n");
				tvNoCourse.setText(str);
			}
			tvNoCourse.setVisibility(View.VISIBLE);
			if (isLandscape) {
				courseLinearLayout.setVisibility(View.GONE);
			} else {
				courseListView.setVisibility(View.GONE);
			}
		} else {
			if (!isLandscape) {
				// A new adapter is set on each fill; it reads courseList directly, so that list
				// must already be rebuilt.
				courseListView.setAdapter(new CourseListAdapter());
			} else {
				fillCourseLinearLayout();
			}
		}
	}

	/**
	 * 刷新 courseLinearLayout
	 */
	private void fillCourseLinearLayout() {
		// Landscape builds one view per section and per course straight from sectionListModel
		// rather than courseList, with no recycling, so every row is inflated up front.
		if (courseLinearLayout != null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (SectionModel sectionModel : sectionListModel.getList()) {
				LinearLayout  sectionView = (LinearLayout)inflater.inflate(R.layout.layout_course_section_item,null);
				((TextView)sectionView.findViewById(R.id.course_tv_section)).setText(sectionModel.getName());
				LinearLayout  linearLayout_course=(LinearLayout) sectionView.findViewById(R.id.course_container_course);
				for (CourseModel  courseModel:sectionModel.getCourse()) {
					LinearLayout  courseView = (LinearLayout)inflater.inflate(R.layout.layout_course_item,null);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.course_divider = (TextView) courseView.findViewById(R.id.course_tv_divider);
					viewHolder.course_item =(LinearLayout) courseView.findViewById(R.id.course_ll_course);
					viewHolder.course_study_status = (ImageView) courseView.findViewById(R.id.course_iv_study_status);
					viewHolder.course_name = (TextView) courseView.findViewById(R.id.course_tv_name);
					viewHolder.course_rating = (RatingBar) courseView.findViewById(R.id.course_rb);
					viewHolder.course_time = (TextView) courseView.findViewById(R.id.course_tv_time);
					viewHolder.course_right = (ImageView) courseView.findViewById(R.id.course_iv_right);
					viewHolder.course_free = (TextView) courseView.findViewById(R.id.course_tv_free);
					// The tag holds the CourseModel rather than a ViewHolder, so the click
					// listener below can recover the course from the tapped view.
					courseView.setTag(courseModel);
					if(courseModel.getCid().equals("-1")){
						viewHolder.course_divider.setVisibility(View.VISIBLE);
						viewHolder.course_divider.setText(courseModel.getName());
						viewHolder.course_item.setVisibility(View.GONE);
					}else{
						viewHolder.course_divider.setVisibility(View.GONE);
						viewHolder.course_item.setVisibility(View.VISIBLE);
						viewHolder.course_name.setText(courseModel.getName());
						String difficulty = courseModel.getDifficulty();
						//null 处理
						if(difficulty == null || "".equals(difficulty)){
							difficulty = "0";
						}
						viewHolder.course_rating.setRating(Float.valueOf(difficulty));
						viewHolder.course_time.setText(formateTime(courseModel.getLength()));
						if("2".equals(courseModel.getStatus())){
							viewHolder.course_study_status.setVisibility(View.VISIBLE);
							if (courseModel.getStudyStatus().equals("0")) {//0未学，1学习一半，2完成
								viewHolder.course_study_status.setImageResource(R.drawable.icon_apple_empty);
							} else if (courseModel.getStudyStatus().equals("1")) {
								viewHolder.course_study_status.setImageResource(R.drawable.icon_apple_half);
							} else if (courseModel.getStudyStatus().equals("2")) {
								viewHolder.course_study_status.setImageResource(R.drawable.icon_apple_full);
							}
						}
						else viewHolder.course_study_status.setVisibility(View.GONE);
						if("1".equals(courseModel.getStatus()) || "3".equals(courseModel.getStatus())) {
							viewHolder.course_free.setVisibility(View.VISIBLE);
							viewHolder.course_free.setText(courseModel.getStatusDesc());
						}
						else viewHolder.course_free.setVisibility(View.GONE);
					}
					courseView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CourseModel model=(CourseModel)v.getTag();
							if(onCourseSelectedListener!=null){
								onCourseSelectedListener.OnCourseionSelected(model.getCid(),title);
							}
						}
					});
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The one-pixel bottom margin leaves a thin gap between consecutive course
					// rows.
					layoutParams.setMargins(0,0,0,1);
					linearLayout_course.addView(courseView,layoutParams);
				}
				courseLinearLayout.addView(sectionView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	class ViewHolder {
		TextView course_divider,course_name,course_time,course_free;
		RatingBar course_rating;
		ImageView course_study_status,course_right;
		LinearLayout course_item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These keys must match the ones written in newInstance.
		chapterId = getArguments().getString("chapterid");
		goodsId = getArguments().getString("goodsid");
		title=getArguments().getString("chaptername");
	}

	/**
	 * Passing the values as arguments lets them survive recreation of the fragment, when onCreate
	 * reads them again.
	 */
	public static CourseFragment newInstance(String chapterId, String goodsId, String title) {
		CourseFragment fragment = new CourseFragment();
		Bundle args = new Bundle();
		args.putString("chapterid", chapterId);
		args.putString("goodsid", goodsId);
		args.putString("chaptername", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a LessonActivity host becomes the listener; any other host causes a caught
		// ClassCastException, the listener stays null and taps do nothing.
		try {
			onCourseSelectedListener = (LessonActivity) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 把sectionListModel转为courseList
	 * @param model
	 */
	private void createCourseList(SectionListModel model){
		// The list is reused and cleared so that calling this again from the cached model does not
		// duplicate entries.
		if(courseList == null){
			courseList = new ArrayList<>();
		}
		if(courseList.size() > 0){
			courseList.clear();
		}
		// Each section adds a header entry followed by its courses; sections A with c1 and c2 and
		// B with none give [A header, c1, c2, B header], and isEmpty becomes false because of A.
		for (SectionModel section : model.getList()) {
			CourseModel course1 = new CourseModel();
			course1.setCid("-1");
			course1.setName(section.getName());//分组课程名称
			courseList.add(course1);//如果没有课程也都要添加 course1
			courseList.addAll(section.getCourse());
			if(section.getCourse() != null && section.getCourse().size() > 0){
				isEmpty = false;
			}
		}
	}

	/**
	 * 转化为时间格式：分秒
	 */
	private String formateTime(String time){
		// The length is taken as whole seconds; "125" gives 2 minutes and 5 seconds, rendered as
		// "时长：2分5秒".
		int Time = Integer.valueOf(time).intValue();
		int min = Time / 60;
		int sec = Time % 60;
		return "时长："+min+"分"+sec+"秒";
	}

	/**
	 * Implemented by the host activity to receive the chosen course id together with the chapter
	 * title.
	 */
	public interface OnCourseSelectedListener {
		void OnCourseionSelected(String courseid, String title);
	}
}
