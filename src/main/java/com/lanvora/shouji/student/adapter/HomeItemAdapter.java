/*
 * Shows one course per row from the list held by the ArrayListAdapter base, with its picture,
 * title and a grade-plus-subject line. Pictures load through the shared ImageLoader with a default
 * drawable as placeholder and fallback, and course URLs that are null or blank skip the loader and
 * show that drawable directly.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.HomeHotCourseModel;

public class HomeItemAdapter extends ArrayListAdapter<HomeHotCourseModel> {

    private Context mContext;
    private ImageLoader imageLoader;

    /**
     * 获取图片加载的配置信息
     * 
     * @param resID
     *            默认图片ID
     */
    private DisplayImageOptions getImageOptions(int resID) {
        // Same drawable for empty URI, loading and failure; memory and disk caching; power-of-two
        // downsampling; RGB_565 decoding at 2 bytes per pixel. Built anew on each call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resID).cacheInMemory().cacheOnDisc()
                .showStubImage(resID) // 设置图片下载期间显示的图片
                .showImageOnFail(resID) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    public HomeItemAdapter(Context context) {
        super(context);
        mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Positions map one to one onto the inherited list, unlike the paired adapters.
        HomeHotCourseModel course = mList.get(position);

        // A recycled view that carries no tag is inflated again instead of being cast to a holder.
        if (convertView == null || convertView.getTag() == null) {

            convertView = View.inflate(mContext, R.layout.fragment_home_item, null);
            holder = new ViewHolder();

            holder.iv_video_img = (ImageView) convertView.findViewById(R.id.iv_video_img);
            holder.tv_home_title = (TextView) convertView.findViewById(R.id.tv_home_title);
            holder.tv_home_grade = (TextView) convertView.findViewById(R.id.tv_home_grade);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or whitespace-only URL bypasses the loader so the default drawable is set at
        // once.
        if (course.getImg() != null && !course.getImg().trim().equals("")) {
            imageLoader.displayImage(course.getImg(), holder.iv_video_img, getImageOptions(R.drawable.home_default_paly));
        }
        else {
            holder.iv_video_img.setImageResource(R.drawable.home_default_paly);
        }
        holder.tv_home_title.setText(course.getTitle());
        // Grade and subject are joined with no separator.
        holder.tv_home_grade.setText(course.getGrade() + "" + course.getSubject());

        return convertView;
    }

    /**
     * Caches the picture, title and grade views in the row's tag so lookups happen only on
     * inflation.
     */
    private class ViewHolder {
        ImageView iv_video_img;
        TextView tv_home_title;
        TextView tv_home_grade;
    }

}
