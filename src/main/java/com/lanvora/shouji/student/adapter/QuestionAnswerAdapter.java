/*
 * Renders a thread of CourseAnswerModel entries, each either a question or an answer, with avatar,
 * name, text or image content and a time/source line. A null list gives no rows, while an empty
 * list gives one placeholder row inflated from fragment_course_info_null. Questions are padded 10
 * dp on every side. Answers are indented 55 dp and show the reply target in brackets, coloured by
 * formatAnswerName. Tapping a content image opens a full-screen PopupWindow anchored on the layout
 * given to the constructor; tapping an avatar calls the listener set through setIconClickListener,
 * which reads the row position from the avatar's tag.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.bean.AnswerContentModel;
import com.lanvora.shouji.student.bean.CourseAnswerModel;

import java.util.ArrayList;

import shouji.gexing.framework.utils.UiUtils;

public class QuestionAnswerAdapter extends ArrayListAdapter<CourseAnswerModel>{
	
    /**
     * Shared loader instance used for avatars, content thumbnails and the popup image.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar click listener. It stays null until setIconClickListener receives a non-null value.
	 */
	private View.OnClickListener listener;
	/**
	 * Anchor for the image popup; it must be attached to a window when showAtLocation runs.
	 */
	private RelativeLayout rl_course_page;
	
	/**
	 * 圆角的图片显示
	 * @param resId
	 * @return
	 */
	private DisplayImageOptions getImageOptions(int resId) {
		 
		// Builds a new options object on each call. resId is shown while loading, on failure and
		// for empty URIs. Images are cached in memory and on disk, downsampled by powers of two,
		// decoded as RGB_565 and drawn with 5-pixel rounded corners.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resId) 
				.cacheInMemory()
				.cacheOnDisc()
				.showStubImage(resId)    
				.showImageOnFail(resId)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
				.build();
	}
	
	public QuestionAnswerAdapter(Context context, RelativeLayout rl_course_page) {
		super(context);
		this.rl_course_page = rl_course_page;
	}
	
	/**
	 * A null argument is ignored, so an earlier listener cannot be cleared through this method.
	 */
	public void setIconClickListener(View.OnClickListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, an empty list gives 1 row so getView can show the empty-state
		// layout, and otherwise there is one row per entry.
		return mList == null ? 0 : mList.size() > 0 ? mList.size() : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The empty-state view is inflated anew each time and carries no holder tag.
		if (mList == null || mList.size() == 0) {
			convertView = View.inflate(mContext, R.layout.fragment_course_info_null, null);
			return convertView;
		}
		final ViewHolder viewHolder;
		// A recycled view without iv_answer_icon is the empty-state layout, so it is replaced
		// instead of having its tag cast to a ViewHolder.
		if(convertView==null || convertView.findViewById(R.id.iv_answer_icon) == null ){	
			convertView = View.inflate(mContext, R.layout.fragment_course_item_page, null);
			viewHolder = new ViewHolder();
			viewHolder.rl_course_answer = (RelativeLayout) convertView.findViewById(R.id.rl_course_answer);
			viewHolder.iv_answer_icon = (ImageView) convertView.findViewById(R.id.iv_answer_icon);
			viewHolder.tv_answer_name = (TextView) convertView.findViewById(R.id.tv_answer_name);
			viewHolder.tv_answer_content = (TextView) convertView.findViewById(R.id.tv_answer_content);
			viewHolder.iv_answer_img = (ImageView) convertView.findViewById(R.id.iv_answer_img);
			viewHolder.tv_answer_time = (TextView) convertView.findViewById(R.id.tv_answer_time);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CourseAnswerModel courseAnswerModel = mList.get(position);
		String iconImage = courseAnswerModel.getAvatar();
		// A null or empty avatar URL sets the default icon directly and skips the loader.
		if (iconImage == null || "".equals(iconImage)) {
			viewHolder.iv_answer_icon.setImageResource(R.drawable.user_icon_default);
		} else {
			imageLoader.displayImage(iconImage, viewHolder.iv_answer_icon, getImageOptions(R.drawable.user_icon_default));
		}
		
		// The position is stored as an Integer tag so the single shared listener can tell which
		// row was tapped.
		viewHolder.iv_answer_icon.setTag(Integer.valueOf(position));
		viewHolder.iv_answer_icon.setOnClickListener(listener);
		String type = courseAnswerModel.getType();
		ArrayList<AnswerContentModel> answerContentModels = courseAnswerModel.getContent();
		// Rows whose type is neither "question" nor "answer" keep the padding, name and content
		// views from whatever row last used this view; only the time line is updated for them.
		if (type != null && "question".equals(type)) {
			int padding = UiUtils.getInstance(mContext).DipToPixels(10);
			viewHolder.rl_course_answer.setPadding(padding, padding, padding, padding);
			viewHolder.tv_answer_name.setText(courseAnswerModel.getNickname());
			
			// Both content views start hidden and each content part reveals its own. Type "1" is a
			// thumbnail whose text field is the image URL passed to the popup, and type "0" is
			// HTML text. With several parts of the same type the last one wins: two text parts
			// show only the second.
			viewHolder.iv_answer_img.setVisibility(View.GONE);
			viewHolder.tv_answer_content.setVisibility(View.GONE);
			if (answerContentModels != null && answerContentModels.size() > 0) {
				for (int i = 0; i < answerContentModels.size(); i++) {
					final AnswerContentModel questionModel = answerContentModels.get(i);
					final String textType = questionModel.getType();
					if (textType != null && "1".equals(textType)) {
						viewHolder.iv_answer_img.setVisibility(View.VISIBLE);
						imageLoader.displayImage(questionModel.getThumb(), viewHolder.iv_answer_img);
						viewHolder.iv_answer_img.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								initPopupWindow(questionModel.getText());
							}
						});
					} 
					if (textType != null && "0".equals(textType)) {
						viewHolder.tv_answer_content.setVisibility(View.VISIBLE);
						viewHolder.tv_answer_content.setText(Html.fromHtml(questionModel.getText()));
					}
				}
			}
		} else if (type != null && "answer".equals(type)) {
			// Answers are indented 55 dp on the left and padded 10 dp on the other sides.
			int paddingLeft = UiUtils.getInstance(mContext).DipToPixels(55);
			int padding = UiUtils.getInstance(mContext).DipToPixels(10);
			viewHolder.rl_course_answer.setPadding(paddingLeft, padding, padding, padding);
			// Builds "nickname[to_user]", for example "nick[target]"; formatAnswerName then
			// colours the text from the bracket onward. Null values print as "null".
			String answerName = courseAnswerModel.getNickname()+ "[" + courseAnswerModel.getTo_user() + "]";
			
			viewHolder.tv_answer_name.setText(formatAnswerName(answerName));
			// Content parts are handled by the same rules as in the question branch.
			viewHolder.iv_answer_img.setVisibility(View.GONE);
			viewHolder.tv_answer_content.setVisibility(View.GONE);
			if (answerContentModels != null && answerContentModels.size() > 0) {
				for (int i = 0; i < answerContentModels.size(); i++) {
					final AnswerContentModel answerModel = answerContentModels.get(i);
					final String textType = answerModel.getType();
					if (textType != null && "1".equals(textType)) {
						viewHolder.iv_answer_img.setVisibility(View.VISIBLE);
						imageLoader.displayImage(answerModel.getThumb(), viewHolder.iv_answer_img);
						viewHolder.iv_answer_img.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								initPopupWindow(answerModel.getText());
							}
						});
					} 
					if (textType != null && "0".equals(textType)) {
						viewHolder.tv_answer_content.setVisibility(View.VISIBLE);
						viewHolder.tv_answer_content.setText(Html.fromHtml(answerModel.getText()));
					}
				}
			}
		}
		// Time and source are joined by a fixed separator. A null value prints as "null" through
		// string concatenation.
		viewHolder.tv_answer_time.setText(courseAnswerModel.getTime() + " 来自 " + courseAnswerModel.getFrom());
        return convertView;
	}

	public static class ViewHolder {
		RelativeLayout rl_course_answer;
		ImageView iv_answer_icon;
		TextView tv_answer_name;
		TextView tv_answer_content;
		ImageView iv_answer_img;
		TextView tv_answer_time;
	}
	
	/**
	 * 将"["起的被回复人部分着色
	 * @param answerName
	 * @return
	 */
	private SpannableString formatAnswerName(String answerName) {
		// indexOf finds the first "[", so a nickname that itself contains "[" moves the coloured
		// range into the nickname: in "a[b][c]" colouring starts at index 1.
		int position = answerName.indexOf("[");
		SpannableString spannable = new SpannableString(answerName);
		if (position != -1) {
			// The colour span runs from the bracket to the end of the string.
			spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.answername_color)), position, answerName.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
	
	/**
	 * 弹出图片的悬浮窗
	 */    
	private void initPopupWindow(final String imageUrl) {
		// Each tap inflates a new full-screen popup, and the image loads into it asynchronously.
		View view = View.inflate(mContext, R.layout.image_display_page, null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		imageLoader.displayImage(imageUrl, iv_image);
		final PopupWindow menu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
		// Tapping anywhere on the popup content closes it.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (menu.isShowing()) {
					menu.dismiss();
				}
			}
		});
		menu.setAnimationStyle(R.style.popupwindowAnimation);
		// Focusable and outside-touchable are set together with a non-null background drawable;
		// the empty BitmapDrawable supplies that background, which the PopupWindow uses for
		// back-press and outside-touch dismissal.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.update();
		menu.setBackgroundDrawable(new BitmapDrawable());
		// Shown centred over the page layout with no offset.
		menu.showAtLocation(rl_course_page, Gravity.CENTER, 0, 0);
	}
}
