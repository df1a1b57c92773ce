/*
 * Fills a grid with rounded avatars of course users, loaded through the shared ImageLoader
 * instance. The purchase count passed to the constructor decides how many cells getCount reports.
 * getView reuses cells through a ViewHolder and shows the default user icon while loading, on
 * failure and for an empty address.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.CourseVisitModel;

/**
 * 课程 使用此人数（gridview）
 */
public class CourseNumAdapter extends ArrayListAdapter<CourseVisitModel> {
	
	/**
	 * Builds a new options object on every call. Images are cached in memory and on disk, sampled
	 * down by powers of two, decoded as RGB_565 and drawn with 5-pixel rounded corners.
	 */
	private DisplayImageOptions getImageOptions(int resID){
		 return	new DisplayImageOptions.Builder()
		.showImageForEmptyUri(resID)
		.cacheInMemory()
		.cacheOnDisc()
		.showStubImage(resID)
		.showImageOnFail(resID)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .displayer(new RoundedBitmapDisplayer(5))
		.build();
	}

	public CourseNumAdapter(Context context,String usreNum) {
		super(context);
		this.context=context;
		this.usreNum=usreNum;
		imageLoader = ImageLoader.getInstance();
	}

	private ImageLoader imageLoader;
	private Context context;
	private String usreNum;//购买的人数
	
	@Override
	public int getCount() {
		if(mList != null)
		{
			// usreNum must parse as an integer, or this throws NumberFormatException. Above 20
			// buyers the grid is capped at 18 cells: "25" with 30 items gives 18, while "15" with
			// 30 items gives 30.
			if(Integer.parseInt(usreNum)>20){
				return Math.min(18, mList.size());
			}
			return mList.size();
		}
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CourseVisitModel item = mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_course_gridview_item,null);
			holder = new ViewHolder();
			holder.avatar_iv = (ImageView)convertView.findViewById(R.id.iv_visit_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(item.getAvatar(), holder.avatar_iv,getImageOptions(R.drawable.user_icon_default));
		
		return convertView;
	}
	
	public static class ViewHolder{
		ImageView avatar_iv;
	}
}
