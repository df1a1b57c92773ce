/*
 * Binds group titles and, per group, a list of course models to an expandable list, showing each
 * group's courses two to a child row. setData replaces both lists and refreshes. getChildrenCount
 * gives half the group's course count rounded up, and getChildView maps child row n to courses 2n
 * and 2n+1, hiding the right cell when that index is past the end. Every course cell carries its
 * group position and flat course index as keyed view tags and shares the one listener from
 * setItemClickListener, which reads those tags to find the tapped course.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.bean.HomeHotCourseModel;

import java.util.ArrayList;

public class HomeExpandAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<String> group;
    private ArrayList<ArrayList<HomeHotCourseModel>> child;
    private ImageLoader imageLoader;

    private View.OnClickListener listener;

    /**
     * 获取图片加载的配置信息
     * 
     * @param resID
     *            默认图片ID
     */
    private DisplayImageOptions getImageOptions(int resID) {
        // Uses the same drawable for an empty URI, while loading and on failure, caches in memory
        // and on disk, downsamples by powers of two and decodes as RGB_565 (2 bytes per pixel
        // instead of 4 for ARGB_8888); a new options object is built on each call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resID).cacheInMemory().cacheOnDisc()
                .showStubImage(resID) // 设置图片下载期间显示的图片
                .showImageOnFail(resID) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    public HomeExpandAdapter(Context context) {
        mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * The lists are kept by reference and indexed in parallel, so child2.get(i) must hold the
     * courses for group i, since every child method looks up child by groupPosition.
     */
    public void setData(ArrayList<String> group, ArrayList<ArrayList<HomeHotCourseModel>> child2) {
        this.group = group;
        this.child = child2;
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the earlier listener kept; the listener is attached while
     * rows are bound, so rows already on screen keep the old one until they are bound again.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public int getGroupCount() {
        // A null group list reports zero groups, so the list asks for no group or child views.
        return group == null ? 0 : group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        if (child.get(groupPosition) != null && !"".equals(child.get(groupPosition))) {
            // Half the course count rounded up, because each row holds two courses; for example 5
            // courses give 5 % 2 = 1, so 5 / 2 + 1 = 3 rows, and 4 courses give 4 / 2 = 2 rows.
            size = child.get(groupPosition).size() % 2 == 0 ? child.get(groupPosition).size() / 2 : child
                    .get(groupPosition).size() / 2 + 1;
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns only the left course of the row; the right one sits at childPosition * 2 + 1.
        return child.get(groupPosition).get(childPosition * 2);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the row position within its group, so the same id recurs in every group, which
        // fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fragment_home_item_2_title, null);
            groupHolder = new GroupHolder();
            groupHolder.title_name = (TextView) convertView.findViewById(R.id.home_item_2_title_tv);
            convertView.setTag(groupHolder);
        }
        else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        groupHolder.title_name.setText(group.get(groupPosition));
        // A clickable row view takes its own taps, so the list's group-click handling, which
        // normally expands or collapses the group, does not receive them.
        convertView.setClickable(true);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ViewHolder holder = null;
        // Row n starts at course 2n; for example row 2 shows courses 4 and 5.
        HomeHotCourseModel course_left = child.get(groupPosition).get(childPosition * 2);
        HomeHotCourseModel course_right = null;

        // With 5 courses, row 2 asks for index 5, which is not below 5, so course_right stays null
        // and the right cell is hidden further down.
        if (childPosition * 2 + 1 < child.get(groupPosition).size()) {
            course_right = child.get(groupPosition).get(childPosition * 2 + 1);
        }

        // A recycled view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {

            convertView = View.inflate(mContext, R.layout.fragment_home_item_2, null);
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
            // Both positions are stored under resource-id keys so the shared listener can read
            // them from the tapped cell; the child key holds the flat course index 2n, not the row
            // number.
            holder.ll_course_left.setTag(R.id.grouppostion, groupPosition);
            holder.ll_course_left.setTag(R.id.childpostion, childPosition * 2);
            holder.ll_course_left.setOnClickListener(listener);

            if (course_left.getImg() != null && !course_left.getImg().trim().equals("")) {
                imageLoader.displayImage(course_left.getImg(), holder.iv_video_img,
                        getImageOptions(R.drawable.home_default_paly));
            }
            else {
                holder.iv_video_img.setImageResource(R.drawable.home_default_paly);
            }
            holder.tv_home_title.setText(course_left.getTitle());
            // Grade and subject are joined with no separator and followed by a colon.
            holder.tv_home_grade.setText(course_left.getGrade() + course_left.getSubject() + ":");
        }
        /**
         * 右边
         */
        if (course_right != null) {
            // Set back to visible because a recycled row may have had its right cell hidden by an
            // earlier odd-length group.
            holder.ll_course_right.setVisibility(View.VISIBLE);
            holder.ll_course_right.setTag(R.id.grouppostion, groupPosition);
            holder.ll_course_right.setTag(R.id.childpostion, childPosition * 2 + 1);
            holder.ll_course_right.setOnClickListener(listener);

            if (course_right.getImg() != null && !course_right.getImg().trim().equals("")) {
                imageLoader.displayImage(course_right.getImg(), holder.iv_video_img_2,
                        getImageOptions(R.drawable.home_default_paly));
            }
            else {
                holder.iv_video_img_2.setImageResource(R.drawable.home_default_paly);
            }
            holder.tv_home_title_2.setText(course_right.getTitle());
            holder.tv_home_grade_2.setText(course_right.getGrade() + course_right.getSubject() + ":");
        }
        else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the left cell keeps the
            // size and place it has in full rows.
            holder.ll_course_right.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's title view in the row's tag so findViewById runs only on inflation.
     */
    public static class GroupHolder {
        TextView title_name;
    }

    /**
     * Caches the eight views of a two-course row in the row's tag; the _2 fields belong to the
     * right cell.
     */
    public static class ViewHolder {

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
