/*
 * Shows a flat list of course models two per row in a plain list. getCount gives half the list
 * size rounded up, getView places courses 2n and 2n+1 in row n and hides the right cell past the
 * end, and getItem returns a row's left course. Each cell stores its flat course index as its
 * plain view tag and uses the one listener given to setItemClickListener, which reads that tag to
 * find the course. Pictures use the ImageLoader's default display options, with a default drawable
 * when a course has no URL.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.bean.HomeHotCourseModel;

import java.util.ArrayList;

/**
 * 每行显示两门课程
 */
public class HomeLandAdapter extends BaseAdapter {

    private Context mContext;
    private ImageLoader imageLoader;
    private ArrayList<HomeHotCourseModel> mList;

    private View.OnClickListener listener;

    public HomeLandAdapter(Context context, ArrayList<HomeHotCourseModel> list) {
        mContext = context;
        imageLoader = ImageLoader.getInstance();
        // The list is kept by reference, so later changes to it show after the adapter is told to
        // refresh.
        mList = list;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        // Null is ignored and the earlier listener stays; cells bound before the call keep the
        // listener they had.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mList != null && !"".equals(mList)) {
            // Two courses per row, rounded up: 7 courses give 7 / 2 + 1 = 4 rows, 6 courses give
            // 3.
            size = mList.size() % 2 == 0 ? mList.size() / 2 : mList.size() / 2 + 1;
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the left course of the row; its partner is at position * 2 + 1.
        return mList.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception thrown while binding is caught, and the view is returned as it stands at
        // that point.
        try {
            ViewHolder holder = null;
            HomeHotCourseModel course_left = mList.get(position * 2);
            HomeHotCourseModel course_right = null;

            // For 7 courses, row 3 asks for index 7, which is not below 7, so the right cell is
            // left empty.
            if (position * 2 + 1 < mList.size()) {
                course_right = mList.get(position * 2 + 1);
            }

            // A recycled view with no holder tag is inflated again rather than cast.
            if (convertView == null || convertView.getTag() == null) {

                convertView = View.inflate(mContext, R.layout.fragment_home_item, null);
                holder = new ViewHolder();

                holder.ll_course_left = (LinearLayout) convertView.findViewById(R.id.ll_course_left);
                holder.iv_video_img = (ImageView) convertView.findViewById(R.id.iv_video_img);
                holder.tv_home_title = (TextView) convertView.findViewById(R.id.tv_home_title);
                holder.tv_home_grade = (TextView) convertView.findViewById(R.id.tv_home_grade);

                holder.ll_course_right = (LinearLayout) convertView.findViewById(R.id.ll_course_right);
                holder.iv_video_img_2 = (ImageView) convertView.findViewById(R.id.iv_video_img_2);
                holder.tv_home_title_2 = (TextView) convertView.findViewById(R.id.tv_home_title_2);
                holder.tv_home_grade_2 = (TextView) convertView.findViewById(R.id.tv_home_grade_2);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            /**
             * 左边
             */
            if (course_left != null) {
                // The tag is the plain flat index (2n here), not a keyed tag, so the listener
                // reads an Integer straight from the clicked view.
                holder.ll_course_left.setTag(position * 2);
                holder.ll_course_left.setOnClickListener(listener);

                if (course_left.getImg() != null && !course_left.getImg().trim().equals("")) {
                    // No options are passed, so the loader's global defaults decide placeholder,
                    // caching and decoding.
                    imageLoader.displayImage(course_left.getImg(), holder.iv_video_img);
                }
                else {
                    holder.iv_video_img.setImageResource(R.drawable.home_default_paly);
                }
                holder.tv_home_title.setText(course_left.getTitle());
                holder.tv_home_grade.setText(course_left.getGrade() + "" + course_left.getSubject());
            }
            /**
             * 右边
             */
            if (course_right != null) {
                // Made visible again since a recycled row may have hidden it for an odd last
                // course.
                holder.ll_course_right.setVisibility(View.VISIBLE);
                holder.ll_course_right.setTag(position * 2 + 1);
                holder.ll_course_right.setOnClickListener(listener);

                if (course_right.getImg() != null && !course_right.getImg().trim().equals("")) {
                    imageLoader.displayImage(course_right.getImg(), holder.iv_video_img_2);
                }
                else {
                    holder.iv_video_img_2.setImageResource(R.drawable.home_default_paly);
                }
                holder.tv_home_title_2.setText(course_right.getTitle());
                holder.tv_home_grade_2.setText(course_right.getGrade() + "" + course_right.getSubject());
            }
            else {
                // INVISIBLE keeps the cell's space so the left cell stays the same width as in
                // full rows.
                holder.ll_course_right.setVisibility(View.INVISIBLE);
            }

        }
        catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Holds the left and right cell views of one row; the _2 fields are the right cell.
     */
    private class ViewHolder {
        ImageView iv_video_img;
        TextView tv_home_title;
        TextView tv_home_grade;

        ImageView iv_video_img_2;
        TextView tv_home_title_2;
        TextView tv_home_grade_2;
        LinearLayout ll_course_left;
        LinearLayout ll_course_right;
    }

}
