/*
 * Lets the user pick a school in the region passed in as "code": it loads the region's schools
 * from the server and appends a final placeholder row that opens the profile editor instead of
 * being selectable. Tapping a real row only records its index. The title-bar confirm button then
 * does one of two things, depending on the application-wide completion flag: it forwards the
 * chosen school's code and name to the completion screen, or it posts the code as a profile
 * update. The load callback, the item listener and both confirm paths share list, which stays null
 * until a load succeeds.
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
import com.lanvora.shouji.student.adapter.SchoolAdapter;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.AreaAndSchoolModel;
import com.lanvora.shouji.student.bean.AreaModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolListActivity extends BaseActivity implements View.OnClickListener{

	private ListView listview;
	private Button right_bt;
	private SchoolAdapter adapter;
	private ArrayList<AreaModel> list;
	private FrameLayout container_rl;
	private String code,name;//省份信息
	private String uid;
	/**
	 * Index into list of the highlighted school; it starts at 0, so confirming without tapping a
	 * row uses the first school.
	 */
	private int selectId;//选中id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_list);
		code = getIntent().getStringExtra("code");
		name = getIntent().getStringExtra("name");
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_tv_text)).setText("选择学校");
		right_bt = (Button)findViewById(R.id.title_bt_right);
		right_bt.setVisibility(View.VISIBLE);
		right_bt.setOnClickListener(this);
		right_bt.setText("确定");
		uid = mApp.uid;
		listview = (ListView)findViewById(R.id.province_list_listview);
		adapter = new SchoolAdapter(this);
		listview.setAdapter(adapter);
		container_rl = (FrameLayout)findViewById(R.id.container_rl_id);
		QGHttpRequest.getInstance().GetSchoolAreaRequest(this, code,
				new QGHttpHandler<AreaAndSchoolModel>(this, container_rl) {

					@Override
					public void onGetDataSuccess(AreaAndSchoolModel data) {
						// A missing or empty area list leaves list null and the adapter empty.
						// Confirm then does nothing in the completion flow and sends only user_id
						// in the other flow.
						if (data != null && data.getArea().size() > 0) {
							list = data.getArea();
							AreaModel area = new AreaModel();
							area.setName("没有我的学校");
							// Adding at index size puts the placeholder last, which the item
							// listener relies on; for example, 4 schools give 5 rows, and row 4 is
							// the placeholder.
							list.add(list.size(), area);
							adapter.setList(list);
						}
					}
				});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With 5 rows, positions 0 to 3 are schools and only position 4 takes the else
				// branch.
				if (position < list.size()-1) {//如果选择的不是没有我的学校就赋值，传递给服务器
					selectId = position;
					adapter.setSelect(selectId);
				} else {
					Intent intent = new Intent(SchoolListActivity.this, UserinfoUpdateActivity.class);
					intent.putExtra("uid", uid);
					// fromid tells the editor which flow started it: 12 when entered from info
					// completion, otherwise 2.
					if (StudentApplication.getInstance().isfromCompleteInfo) {//如果是从完善信息进来的
						intent.putExtra("fromid", 12);
					}else {
						intent.putExtra("fromid", 2);
					}
					startActivityForNew(intent);
				}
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
			//从完善信息进来的
			if (StudentApplication.getInstance().isfromCompleteInfo) {
				if (list != null && list.size() > 0) {
					Intent intent = new Intent(this,CompleteInfoActivity.class);
					intent.putExtra("schoolid", list.get(selectId).getCode());
					intent.putExtra("school", list.get(selectId).getName());
					startActivityForNew(intent);
				}
			}else {//普通更改信息流程进来的
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", uid);
				// The school code is added only when a list was loaded; otherwise the request
				// carries just user_id.
				if (list != null && list.size() > 0 && list.get(selectId) != null) {
					params.put("school", list.get(selectId).getCode());
				}
				updateUserInfo(params);
			}
			break;
		default:
			break;
		}
	}
	
	private void updateUserInfo(HashMap<String, String> params){
		QGHttpRequest.getInstance().UpdateMyInfoRequest(this, params, new QGHttpHandler<Object>(this, container_rl) {
			
			@Override
			public void onGetDataSuccess(Object data) {
				// Success means the response data equals the string "true". The cached user info
				// then takes the school name, and the broadcast tells other screens that the
				// profile changed.
				if (data != null && data.equals("true")) {
					Intent intent = new Intent(SchoolListActivity.this,UserInfoActivity.class);
					if (list != null && list.size() > 0) {
						mApp.userinfo.setSchool(list.get(selectId).getName());
					}
					startActivity(intent);
					sendBroadcast(new Intent("update_user_infor_msg"));
				}
			}
		});
	}
}
