/*
 * Converts the user's points (qgnum) into coins (qgcoin). On creation it loads the exchange info:
 * the daily limit, today's remaining allowance and the guide url go into maxNum, today_num and
 * url, and are shown with the conversion rate. The exchange button checks the typed amount against
 * both limits before it sends the exchange request. A successful reply updates the shared user
 * model and the summary text. Until the info reply has filled maxNum and today_num, pressing
 * exchange sends nothing.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.ExchangeQGCoin;
import com.lanvora.shouji.student.bean.ExchangeQGCoinInfo;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import shouji.gexing.framework.utils.DebugUtils;

public class ExchangeMyFruitCurrencyActivity extends BaseActivity {

	private TextView note;
	private EditText exchange_num;
	private Button exchange_action;
	private FrameLayout container;
	private UserModel userModel;
	private TextView myfruit_info;
	/**
	 * Daily exchange limit as text from the server, parsed to int at each check.
	 */
	private String maxNum;
	private String url;
	private TextView jifengonglue;
	/**
	 * Coins still exchangeable today; each successful exchange reply replaces it, so later checks
	 * use the new remainder.
	 */
	private String today_num;
	private TextView exchange_success;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_my_fruitcurrency);
		userModel = mApp.userModel;
		initView();
		// The views are bound before the request because the handler is given container and
		// showData writes to the text views.
		getDataFromServer();
	}

	private void getDataFromServer() {
		QGHttpRequest.getInstance().exchangeQGCoinInfo(
				ExchangeMyFruitCurrencyActivity.this,
				new QGHttpHandler<ExchangeQGCoinInfo>(
						ExchangeMyFruitCurrencyActivity.this, true, container) {

					@Override
					public void onGetDataSuccess(
							ExchangeQGCoinInfo data) {
						if(data!=null && !"".equals(data)){
							showData(data);
						}
					}
				});
	}

	private void showData(ExchangeQGCoinInfo data) {
		if (mApp != null && mApp.userModel != null) {
			// Points default to "0" when the user model has none, so a missing value shows as 0.
			String score = "0";
			if(mApp.userModel.getQgnum() != null && !"".equals(mApp.userModel.getQgnum())){//empty string represents none
				score = mApp.userModel.getQgnum();
			}
			today_num = data.getCan_exchange_qgcoin_num();
			maxNum = data.getExchange_qgnum_day_limit();
			url = data.getUrl();
			// The amounts are shown bold, enlarged and red through HTML tags that Html.fromHtml
			// renders.
			String str = "您当前拥有<font color=#ff0000><big><b>"+score+"</b></big></font>积分，今日可兑换"
					+"<font color=#ff0000><big><b>"+today_num+"</b></big></font>个青果币。";
			myfruit_info.setText(Html.fromHtml(str));
		}

		String str = "（兑换比例："+data.getExchange_qgnum_rule()+"青果积分=1青果币）";
		note.setText(str);

		// The watcher only gives live feedback; the exchange button checks the limit again.
		exchange_num.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Empty input shows a prompt, text that does not parse as an int is only logged,
				// and a number above maxNum shows a warning (for example 60 against a limit of
				// 50).
				if(exchange_num.getText().toString().trim() != null && !"".equals(exchange_num.getText().toString().trim())){
					try{
						int num = Integer.parseInt(exchange_num.getText().toString());
						if(maxNum != null && !"".equals(maxNum)){
							int maxN = Integer.parseInt(maxNum);
							if(num > maxN){
								Toast.makeText(ExchangeMyFruitCurrencyActivity.this,"您每天最多可兑换的青果币是"+maxNum,2).show();
							}
						}

					}catch(Exception e){
						DebugUtils.error("捕获异常");
					}
				}else{
					Toast.makeText(ExchangeMyFruitCurrencyActivity.this,"请输入数字",2).show();
				}
			}
		});
	}

	private void initView() {
		// The activity is registered as click listener for the left title button, the exchange
		// button and the guide text; the right title button is hidden.
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		((TextView)findViewById(R.id.title_tv_text)).setText(R.string.str_my_fruit_currency);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		container = (FrameLayout) findViewById(R.id.container);

		myfruit_info = (TextView) findViewById(R.id.myfruit_info);
		note = (TextView) findViewById(R.id.note);
		exchange_num = (EditText) findViewById(R.id.exchange_num);
		exchange_action = (Button) findViewById(R.id.exchange_action);
		exchange_action.setOnClickListener(this);
		jifengonglue = (TextView) findViewById(R.id.jifengonglue);
		jifengonglue.setOnClickListener(this);
		exchange_success = (TextView) findViewById(R.id.exchange_success);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_ib_right:
				finish();
				break;
			case R.id.exchange_action:
				exchange_success.setVisibility(View.GONE);
				final String exchangeNum = exchange_num.getText().toString();
				// Only digits pass, which rules out signs and decimals; "0" passes the pattern but
				// is then dropped without a message.
				if(exchange_num.getText().toString().matches("\\d+")){
					if(exchangeNum != null && !"".equals(exchangeNum) && !"0".equals(exchangeNum)){
						try{
							// A digit string too long for int throws NumberFormatException, and
							// the catch turns it into the input-error toast.
							int num = Integer.parseInt(exchangeNum);
							if(maxNum != null && !"".equals(maxNum)){
								int maxN = Integer.parseInt(maxNum);
								// The daily limit is checked first, then today's remainder. With
								// maxNum 50 and today_num 20, input 60 fails the first check, 30
								// fails the second, and 15 is sent.
								if(num > maxN){
									Toast.makeText(this,"您每天最多可兑换的青果币是"+maxNum,2).show();
								}else{
									//兑换
									if(today_num != null && !"".equals(today_num)){
										int todayNum = Integer.parseInt(today_num);
										if(num > todayNum){
											Toast.makeText(this, "您今天还可兑换的青果币是"+today_num,2).show();
										}else{
											QGHttpRequest.getInstance().exchangeQGCoin(this, exchangeNum, new QGHttpHandler<ExchangeQGCoin>(this, true, container) {

												@Override
												public void onGetDataSuccess(ExchangeQGCoin data) {
													// The reply carries the new point total, coin total
													// and remaining allowance, and all three refresh the
													// screen and the shared user model.
													exchange_success.setVisibility(View.VISIBLE);
													String myScore = data.getQgnum();
													String myFruit = data.getQgcoin();
													if(mApp != null && mApp.userModel != null){
														mApp.userModel.setQgnum(myScore);//更新青果积分
														mApp.userModel.setQgcoin(myFruit);//更新青果币
													}
													today_num = data.getCanExchange();
													String str = "您当前拥有<font color=#ff0000><big><b>"+myScore+"</b></big></font>积分，今日可兑换"
															+"<font color=#ff0000><big><b>"+today_num+"</b></big></font>个青果币。";
													myfruit_info.setText(Html.fromHtml(str));
													if(mApp != null && mApp.userModel != null){
														mApp.userModel.setQgcoin(myFruit);
														mApp.userModel.setQgnum(myScore);
													}
												}
											});
										}
									}
								}
							}

						}catch(Exception e){
							DebugUtils.error("捕获异常");
							Toast.makeText(this, "请正确输入您要兑换的青果币数值!", 2).show();
						}
					}
				}else{
					Toast.makeText(this, "请正确输入您要兑换的青果币数值!", 2).show();
				}

				break;
			case R.id.jifengonglue:
				// url comes from the info reply, so it is null if the guide is opened before that
				// reply arrives.
				Intent it = new Intent(this,WatchJFHQGLActivity.class);
				it.putExtra("url",url);
				startActivityForNew(it);
				break;
		}
	}

}
