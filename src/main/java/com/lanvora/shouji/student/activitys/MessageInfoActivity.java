/*
 * Shows the detail of one message. It reads uid, type and message id from the launching Intent,
 * asks the server for that message, and renders the reply through initdata. For type "18" (a bind
 * request) the screen shows either agree/refuse buttons or the decision already made, based on
 * isconfirm. The agree and refuse buttons send the sender's uid to the server. On a true reply
 * they change isconfirm on the stored model and call initdata again, so the screen switches state
 * without reloading. The click handlers read model, which only the load callback fills.
 */
package com.lanvora.shouji.student.activitys;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.MessageModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.framework.utils.UiUtils;

/**
 * 类名：MessageInfoActivity
 * 功能描述： 消息详情
 *
 */
public class MessageInfoActivity extends BaseActivity implements View.OnClickListener {
	

	/**
	 * The uid, message id and type come from the Intent extras "uid", "messageid" and "type". All
	 * three go with the detail request, and uid is reused for the bind replies.
	 */
	private String uid;
	private String message_id;
	private String type;
	private TextView time_tv;
	private TextView cancel_tv;
	private TextView agree_or_refuse_tv;
	private ImageView content_iv;
	private ImageView divider_iv;
	private LinearLayout bind_ll;
	private LinearLayout bt_ll;
	/**
	 * Holds the last loaded message. The load callback sets it, the agree/refuse callbacks change
	 * it, and initdata re-renders from it.
	 */
	private MessageModel model;
	private TextView content_tv;
	/**
	 * Screen width in pixels, used in initdata as the upper limit for the image width.
	 */
	private int screenWidth;
	/**
	 * Passed to every QGHttpHandler created in this screen.
	 */
	private FrameLayout container_rl;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		uid = getIntent().getStringExtra("uid");
		type = getIntent().getStringExtra("type");
		message_id = getIntent().getStringExtra("messageid");
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv_text);
		content_iv = (ImageView) findViewById(R.id.message_info_iv);
		divider_iv = (ImageView) findViewById(R.id.message_info_divider_iv);
		content_tv = (TextView) findViewById(R.id.message_info_content_tv);
		cancel_tv = (TextView) findViewById(R.id.message_info_cancel_tv);
		time_tv = (TextView) findViewById(R.id.message_info_time_tv);
		agree_or_refuse_tv = (TextView) findViewById(R.id.message_info_agree_or_refuse_tv);
		bind_ll = (LinearLayout) findViewById(R.id.message_info_bind_ll);
		bt_ll = (LinearLayout) findViewById(R.id.message_info_bt_ll);
		container_rl = (FrameLayout) findViewById(R.id.container_rl_id);
		
		findViewById(R.id.message_info_agree_bt).setOnClickListener(this);
		findViewById(R.id.message_info_refuse_bt).setOnClickListener(this);
		screenWidth = UiUtils.getInstance(this).getmScreenWidth();
		// The title and bind area are chosen from the Intent's type before any data arrives.
		// Later, initdata branches on the type the server returns.
		if (!StringUtils.isEmpty(type) && type.equals("18")) {//绑定消息
			title_tv.setText("绑定申请");
			bind_ll.setVisibility(View.VISIBLE);
		} else {
			title_tv.setText("我的消息");
			bind_ll.setVisibility(View.GONE);
		}
		QGHttpRequest.getInstance().MessageInfoHttpRequest(this, uid, message_id, type, new QGHttpHandler<MessageModel>(this,container_rl) {
			
			@Override
			public void onGetDataSuccess(MessageModel data) {
				model = data;
				initdata(data);
			}
		});
		
	}
	
	
	/**
	 * Copies data into the views and can be called again after isconfirm changes. Any exception,
	 * such as a non-numeric isconfirm, width or height, is swallowed, which leaves the views only
	 * partly updated.
	 */
	public void initdata(MessageModel data) {
		try {
			if (data.getType().equals("18")) {
				// isconfirm 0 shows the buttons, 1 shows a green "agreed" label and 2 shows a red
				// "refused" label. 3 hides the image, text, time and bind area and shows
				// cancel_tv. Any other value leaves the views as they are.
				int isconfirm = Integer.parseInt(data.getIsconfirm());
				divider_iv.setVisibility(View.VISIBLE);
				switch (isconfirm) {
				case 0:
					bt_ll.setVisibility(View.VISIBLE);
					agree_or_refuse_tv.setVisibility(View.GONE);
					break;
				case 1:
					bt_ll.setVisibility(View.GONE);
					agree_or_refuse_tv.setVisibility(View.VISIBLE);
					agree_or_refuse_tv.setText("  已同意");
					Drawable drawable1 = getResources().getDrawable(R.drawable.bind_agree_bt);
					// setCompoundDrawables draws nothing sensible without bounds, so the drawable
					// is sized to its minimum width and height.
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
							drawable1.getMinimumHeight());
					agree_or_refuse_tv.setCompoundDrawables(drawable1, null, null, null);
					agree_or_refuse_tv.setTextColor(Color.parseColor("#00c12d"));
					break;
				case 2:
					bt_ll.setVisibility(View.GONE);
					agree_or_refuse_tv.setVisibility(View.VISIBLE);
					agree_or_refuse_tv.setText("  已拒绝");
					Drawable drawable = getResources().getDrawable(R.drawable.bind_refuse_bt);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					agree_or_refuse_tv.setCompoundDrawables(drawable, null, null, null);
					agree_or_refuse_tv.setTextColor(Color.parseColor("#FF0000"));
					break;
				case 3:
					cancel_tv.setVisibility(View.VISIBLE);
					content_iv.setVisibility(View.GONE);
					content_tv.setVisibility(View.GONE);
					time_tv.setVisibility(View.GONE);
					bind_ll.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			// Wide images are scaled down to the screen width while keeping the aspect ratio. For
			// example, 1440x960 on a 1080-pixel screen gives w=1080 and h=1080*960/1440=720.
			// Multiplying before dividing keeps integer precision, and narrower images keep their
			// size.
			if (!data.getImg().equals("")) {
				int height = Integer.parseInt(data.getHeight());
				int width = Integer.parseInt(data.getWidth());
				int w = width;
				int h = height;
				if (width>screenWidth) {
					w = screenWidth;
					h = screenWidth*height/width;
				} 
				content_iv.getLayoutParams().height = h;
				content_iv.getLayoutParams().width = w;
				
				content_iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data.getImg(), content_iv);
			} else {
				content_iv.setVisibility(View.GONE);
			}
			// The description is parsed as HTML. LinkMovementMethod makes any links in it
			// tappable.
			content_tv.setText(Html.fromHtml(data.getDesc()+""));
			content_tv.setClickable(true);
	        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
			time_tv.setText(data.getSend_time());
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_info_refuse_bt:
			// Refuse sends the sender's uid. Only a true reply sets isconfirm to "2" and
			// re-renders, which swaps the buttons for the refused label. Toast duration 0 equals
			// LENGTH_SHORT.
			QGHttpRequest.getInstance().RefuseBindRequest(this, uid, model.getFrom_uid(), new QGHttpHandler<Boolean>(this, container_rl) {
				
				@Override
				public void onGetDataSuccess(Boolean data) {
					if (data != null && data) {
						model.setIsconfirm("2");
						initdata(model);
						Toast.makeText(MessageInfoActivity.this, "请求成功", 0).show();
					} else {
						Toast.makeText(MessageInfoActivity.this, "请求失败", 0).show();
					}
				}
			});
			break;
		case R.id.message_info_agree_bt:
			// Mirrors refuse, but a true reply sets isconfirm to "1" and shows the agreed label.
			QGHttpRequest.getInstance().ConfirmBindRequest(this, uid, model.getFrom_uid(), new QGHttpHandler<Boolean>(this, container_rl) {
				
				@Override
				public void onGetDataSuccess(Boolean data) {
					if (data != null && data) {
						model.setIsconfirm("1");
						initdata(model);
						Toast.makeText(MessageInfoActivity.this, "请求成功", 0).show();
					} else {
						Toast.makeText(MessageInfoActivity.this, "请求失败", 0).show();
					}
				}
			});
			break;
		case R.id.title_ib_left:
			finish();
			animationForOld();
			break;
		default:
			break;
		}
	}
}
