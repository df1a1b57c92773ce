/*
 * Lists the child areas of a region and decides where a tap leads. After the area list loads,
 * NextIsSchool probes the first entry's own children; if that level holds schools, nextIsSchool
 * becomes true and taps open SchoolListActivity, otherwise they open AreaListActivity for one more
 * area level. The loading handler and the click handler share the list field, and the flag is
 * written only by the probe's callback.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.ProvinceAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.AreaAndSchoolModel;
import com.lanvora.shouji.student.bean.AreaModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;

/**
 * 市列表
 * 
 */
public class CityListActivity extends BaseActivity implements
		OnClickListener {

	private ListView listview;
	private ProvinceAdapter adapter;
	private String code, name;
	private FrameLayout container_rl;
	private ArrayList<AreaModel> list;
	/**
	 * Starts false, so taps made before the probe answers go to AreaListActivity.
	 */
	boolean nextIsSchool = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_list);
		code = getIntent().getStringExtra("code");
		name = getIntent().getStringExtra("name");
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv_text);
		title_tv.setText(name);

		listview = (ListView) findViewById(R.id.province_list_listview);
		adapter = new ProvinceAdapter(this);
		listview.setAdapter(adapter);

		container_rl = (FrameLayout) findViewById(R.id.container_rl_id);
		QGHttpRequest.getInstance().GetSchoolAreaRequest(this, code,
                new QGHttpHandler<AreaAndSchoolModel>(this,
                        container_rl) {

                    @Override
                    public void onGetDataSuccess(AreaAndSchoolModel data) {
                        if (data != null && data.getArea().size() > 0) {
                        	list = data.getArea();
                            adapter.setList(list);
                            // The first entry stands for all of them: whatever its children turn
                            // out to be decides the target for every row.
                            NextIsSchool(list.get(0).getCode());
                        }
                    }
                });
		//listview点击
		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Both branches pass the tapped entry's code and name; only the target
					// differs, e.g. when the probe found schools under the first city, tapping any
					// city opens SchoolListActivity directly.
					if(!nextIsSchool){
						Intent intent = new Intent(CityListActivity.this,
								AreaListActivity.class);
						intent.putExtra("code", list.get(position).getCode());
						intent.putExtra("name", list.get(position).getName());
						startActivityForNew(intent);
					}else{
						Intent intent = new Intent(CityListActivity.this,
								SchoolListActivity.class);
						intent.putExtra("code", list.get(position).getCode());
						intent.putExtra("name", list.get(position).getName());
						startActivityForNew(intent);
					}
			}
		});
	}
	
	/**
	 * 下级是否是学校
	 */
	private void NextIsSchool(String pcode) {
		// Reuses the area request with the child code; the response's school list tells whether
		// the next level down is schools.
		QGHttpRequest.getInstance().GetSchoolAreaRequest(CityListActivity.this, pcode,
                new QGHttpHandler<AreaAndSchoolModel>(CityListActivity.this) {

                    @Override
                    public void onGetDataSuccess(AreaAndSchoolModel data) {
                        // A null response leaves nextIsSchool as it was; any non-empty school
                        // list, even one school, sets it true.
                        if (data != null) {
                            if(data.getSchool().size() == 0){
                            	nextIsSchool = false;
                            }else{
                            	nextIsSchool = true;
                            }
                        }
                    }
                });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
		    backPage();
			break;

		default:
			break;
		}
	}
}
