/*
 * Shows the signed-in user's QR business card, read from mApp.userinfo in onCreate. It loads the
 * avatar through the image loader, shows the real name or nickname and a uid line, and draws a QR
 * code that encodes the uid. Nothing is filled in when userinfo is null, and the back button
 * closes the screen.
 */
package com.lanvora.shouji.student.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.encoding.EncodingHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.UserInfoModel;

import shouji.gexing.framework.utils.UiUtils;

/**
 * 生成二维码名片
 * 
 */
public class ZxingActivity extends BaseActivity implements View.OnClickListener {

	private UserInfoModel userinfo;
	private ImageView zxing_iv;
	private ImageView avatr_iv;
	private TextView nickname_tv;
	private TextView uid_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing);
		userinfo = mApp.userinfo;
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv_text);
		title_tv.setText("二维码名片");
		zxing_iv = (ImageView) findViewById(R.id.zxing_iv);
		avatr_iv = (ImageView) findViewById(R.id.zxing_avatar_iv);
		nickname_tv = (TextView) findViewById(R.id.zxing_nickname_tv);
		uid_tv = (TextView) findViewById(R.id.zxing_uid_tv);
		if (userinfo != null) {
			ImageLoader.getInstance().displayImage(userinfo.getUserimg(), avatr_iv);
			// The real name is shown unless it is null or only whitespace, in which case the
			// nickname is used.
			if (userinfo.getRealname() != null && !userinfo.getRealname().trim().equals("")) {
				nickname_tv.setText(userinfo.getRealname());
			} else {
				nickname_tv.setText(userinfo.getNickname());
			}
			uid_tv.setText("青果号：" + userinfo.getUid());
			int width = UiUtils.getInstance(this).getmScreenWidth();
			try {
				// The size passed is the screen width minus 60, so a width of 1080 gives 1020. An
				// encoding failure is only logged and the image stays empty.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(userinfo.getUid(), width - 60);
				zxing_iv.setImageBitmap(qrCodeBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			animationForOld();
			break;
		default:
			break;
		}
	}
}
