/*
 * Shows the about-us screen: a title bar whose left button closes the page, and a text view that
 * renders HTML taken from online config, falling back to a bundled string resource.
 */
package com.lanvora.shouji.student.activitys;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity implements OnClickListener {

	String about_str = "&nbsp;&nbsp;&nbsp;&nbsp;示例学院是一个创新型中学生网络课堂。致力于为广大中学生朋友提供个性、高效、优质、低价的视频课程以及全方位的在线学习服务。<br/>&nbsp;&nbsp;&nbsp;&nbsp;我们的理念是：不让一个孩子落下！<br/>"
			+ "&nbsp;&nbsp;&nbsp;&nbsp;无论你在中国的哪个角落：城市、乡镇、村庄、还是偏远山区？只要有网络的地方，你就可以学到示例课程！你是有梦想的孩子吗？无论你身在哪里？示例学院助你一臂之力！<br/>"
			+ "<br/><font color='#00c12d'>•\t客服电话：400-123-4567<br/>•\t客服Q Q：4001234567<br/>•\t微信公众号：example_account</font>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the inline text with the MobclickAgent online parameter under key about_us;
		// that result may be null or empty, which the check below handles.
		about_str = MobclickAgent.getConfigParams(this, "about_us");
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv_text);
		title_tv.setText("关于我们");

		TextView tv = (TextView) findViewById(R.id.about_us_text);

		// Html.fromHtml turns markup such as &nbsp;, <br/> and <font color> into styled text; with
		// no usable online value the text_about_us resource is rendered instead.
		if(about_str != null && !about_str.equals("")){
			tv.setText(Html.fromHtml(about_str));
		}else{
			tv.setText(Html.fromHtml(getResources().getString(R.string.text_about_us)));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			// Closes the page, then applies the base class's back transition.
			finish();
			animationForOld();
			break;

		default:
			break;
		}
	}
}
