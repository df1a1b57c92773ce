/*
 * Footer view that, on construction, inflates the footview layout and adds it as its single child
 * at full width and a fixed height.
 */
package com.lanvora.shouji.student.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvora.shouji.student.R;

/**
 * 底部显示的FooterView 
 * @ClassName: FootView 
 */
public class FootView extends LinearLayout{
	
	private Context mContext;
	public FootView(Context context) {
		super(context);
		this.mContext = context;
		initialize();
	}
	private void initialize() {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.footview, null);
        // The 60 is a raw pixel height, so the footer does not scale with screen density.
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 60));
        addView(view);
	}
}
