/*
 * Shows an image from a URL in a full-screen popup centred over a given parent view. The shared
 * instance holds no state, and each initPopupWindow call builds a new popup. Tapping anywhere on
 * the popup's content closes it.
 */
package com.lanvora.shouji.student.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvora.shouji.student.R;

public class OpenBigImage {

	private static OpenBigImage instance;
	
    public static OpenBigImage getInstance(){
    	if (instance == null) {
			synchronized (OpenBigImage.class) {
				if (instance == null) {
					instance = new OpenBigImage();
				}
			}
		}
    	return instance;
    }
    
    public void  initPopupWindow(Context context,View parent,String url){
		View view = View.inflate(context, R.layout.image_display_page, null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
	    // ImageLoader fills the ImageView on its own schedule, so the popup can appear before the
	    // picture does.
	    ImageLoader.getInstance().displayImage(url, iv_image);
		// Declared final so the click listener below can close this same popup.
		final PopupWindow menu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		//点击任意区域退出.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menu.isShowing()) {
					menu.dismiss();
				}
			}
		});
		
		menu.setAnimationStyle(R.style.popupwindowAnimation);
		// Focusable plus outside-touchable lets the popup take input and lets touches outside it
		// close it.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.update();
		menu.setBackgroundDrawable(new BitmapDrawable());//要为popupwindow设置一个背景才有效
		// Centred on the parent with zero offsets, which at MATCH_PARENT size covers the window.
		menu.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	
}
