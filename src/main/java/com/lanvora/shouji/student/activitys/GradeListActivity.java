/*
 * Lets the user pick a grade from a list fetched from the server, then either returns the choice
 * to the caller or saves it. The starting grade, user id and the noSend mode come in as intent
 * extras. Fetched rows go both to the adapter and to a local list that item clicks index by
 * position. When saving, a "true" reply updates the push tags and the in-memory user info before
 * closing.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.GradeAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.GradeInfoModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.List;

public class GradeListActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;

	private GradeAdapter adapter;

	private List<GradeInfoModel> list;

	private String grade;

	private String uid;
	
	private String gradeName;

	private Button right_bt;

	private FrameLayout container_rl;
	
	private HashMap<String, String> params = new HashMap<String, String>();
	
	/**
	 * When true, the chosen grade goes back to the caller as an activity result instead of being
	 * saved to the server.
	 */
	private boolean noSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_list);

		grade = getIntent().getStringExtra("grade");
		uid = getIntent().getStringExtra("uid");
		noSend = getIntent().getBooleanExtra("noSend", false);

		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		right_bt = (Button) findViewById(R.id.title_bt_right);
		right_bt.setVisibility(View.VISIBLE);
		right_bt.setOnClickListener(this);
		right_bt.setText("确定");

		TextView title_tv_text = (TextView) findViewById(R.id.title_tv_text);
		title_tv_text.setText("年级");

		listview = (ListView) findViewById(R.id.gread_list_listview);

		adapter = new GradeAdapter(this);
		listview.setAdapter(adapter);
		// A null extra becomes empty so that both the adapter's preselection and the later params
		// map receive a non-null grade.
		if (grade == null) {
			grade = "";
		}
		container_rl = (FrameLayout) findViewById(R.id.container_rl_id);
		QGHttpRequest.getInstance().GetAllGreadHttpRequest(this,
				new QGHttpHandler<List<GradeInfoModel>>(GradeListActivity.this,
						container_rl) {

					@Override
					public void onGetDataSuccess(List<GradeInfoModel> data) {
						// Null or empty replies leave list unset and the adapter unchanged; list
						// must match the adapter rows because item clicks read it by position.
						if (data != null && data.size() > 0) {
					
							list = data;
							
							adapter.setList(data, grade);
							
						}
					}
				});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					// gradeName is only set here, so it stays null if the user confirms without
					// tapping a row.
					grade = list.get(position).getGrade_id();
					gradeName = list.get(position).getGrade_name();

					adapter.setSelect(grade);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			animationForOld();
			break;
		case R.id.title_bt_right:
			
			// Caller mode: grade and gradeName are returned with RESULT_OK and nothing is sent to
			// the server.
			if(noSend){
				 Intent intent = new Intent();  
	        		intent.putExtra("grade", grade);
	        		intent.putExtra("gradeName", gradeName);
	              setResult(RESULT_OK, intent);  

				finish();
			}else {
				
				// params is a field, so these two keys are overwritten on each confirm rather than
				// accumulating.
				params.put("grade", grade);
				params.put("user_id", uid);

				QGHttpRequest.getInstance().UpdateMyInfoRequest(this, params, new QGHttpHandler(this, container_rl){

			   @Override
			      public void onGetDataSuccess(Object data) {
			   
			   // Only a literal "true" reply counts as saved; any other reply leaves the screen
			   // open and the local user info untouched.
			   if(data!=null && data.equals("true")){
				   // Push tags follow the grade: moving to grade 7 removes the tag for the old
				   // grade and sets grade_7, so grade-targeted pushes reach this device.
				   XGPushManager.deleteTag(GradeListActivity.this, "grade_" + mApp.userModel.getGrade());
				   
				   XGPushManager.setTag(GradeListActivity.this, "grade_" + grade);
				   
					mApp.userinfo.setGrade(grade);
					// The stored grade name is left as it was when no row was tapped.
					if (gradeName != null) {
						mApp.userinfo.setGrade_name(gradeName);
					}
				finish();
			
			   }
			  
			      }
			      });
			}
			
			break;

		default:
			break;
		}
	}

}
