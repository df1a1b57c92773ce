/*
 * Shows the schools of one area, given by the code and name arguments, and lets the user pick one
 * and confirm it. The fetched list gets an extra entry "没有我的学校" at its end. Tapping a real school
 * marks it through selectId and the adapter, while tapping that last entry opens
 * UserinfoUpdateFragment for entering a school. Confirm either stores the choice in
 * TransparentMainActivity and moves on to CompleteInfoFragment, or, outside the complete-info
 * flow, sends the school code to the server and returns to UserInfoFragment when the answer is
 * "true".
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.adapter.SchoolAdapter;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.AreaAndSchoolModel;
import com.lanvora.shouji.student.bean.AreaModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolListFragment extends BaseFragment implements View.OnClickListener {
	private ListView listview;
	private SchoolAdapter adapter;
	private ArrayList<AreaModel> list;
	private FrameLayout container_rl;
	private String code, name;
	private Button right_bt;
	/**
	 * Index of the chosen school in list; it starts at 0, so confirming without a tap picks the
	 * first school.
	 */
	private int selectId;
	private String uid;
	private boolean	isCompleteInfo = false;
	/**
	 * The area code and name go into the arguments bundle, and onCreate reads them back from
	 * there.
	 */
	public static SchoolListFragment newInstance(String code, String name) {
		SchoolListFragment f = new SchoolListFragment();
		Bundle buddle = new Bundle();
		buddle.putString("code", code);
		buddle.putString("name", name);
		f.setArguments(buddle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getArguments().getString("code");
		name = getArguments().getString("name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isCompleteInfo = StudentApplication.getInstance().isIsfromCompleteInfo();
		View view;
		if (isCompleteInfo) {
			view = inflater.inflate(R.layout.activity_province_list_complete, container, false);
			view.findViewById(R.id.title_id).setBackgroundResource(R.drawable.land_round_title_bg);
		} else {
			view = inflater.inflate(R.layout.activity_province_list, container, false);
			view.findViewById(R.id.title_id).setBackgroundResource(R.drawable.land_title_bg_right);
			view.setBackgroundResource(R.drawable.right_bg);
		}
		view.findViewById(R.id.title_ib_left).setOnClickListener(this);
		view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = ((TextView) view.findViewById(R.id.title_tv_text));
		title_tv.setText("选择学校");
		title_tv.setTextColor(getResources().getColor(R.color.land_home_title_color));
		container_rl = (FrameLayout) view.findViewById(R.id.container_rl_id);
		right_bt = (Button) view.findViewById(R.id.title_bt_right);
		right_bt.setVisibility(View.VISIBLE);
		right_bt.setOnClickListener(this);
		right_bt.setText("确定");
		uid = mApp.uid;

		listview = (ListView) view.findViewById(R.id.province_list_listview);
		adapter = new SchoolAdapter(getActivity());
		listview.setAdapter(adapter);
		// The area code from the arguments is the parent whose schools are requested; a list that
		// is already cached is reused when the view is rebuilt.
		if (list == null) {
			QGHttpRequest.getInstance().GetSchoolAreaRequest(getActivity(), code,
					new QGHttpHandler<AreaAndSchoolModel>(getActivity(), container_rl) {

						@Override
						public void onGetDataSuccess(AreaAndSchoolModel data) {
							if (data != null)
								if (data.getArea().size() > 0) {
									list = data.getArea();
									// list加一个其他
									AreaModel area = new AreaModel();
									area.setName("没有我的学校");
									// The extra entry always sits at the last index, and the click
									// handler relies on that.
									list.add(list.size(), area);
									adapter.setList(list);
								}
						}
					});
		} else {
			adapter.setList(list);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every index below the last is a real school; for example, three schools plus the
				// extra entry give size 4, so positions 0 to 2 select a school and position 3
				// opens the entry form.
				if (position < (list.size() - 1)) {
					selectId = position;
					adapter.setSelect(position);
				} else {
					// This reads the application flag at tap time rather than the isCompleteInfo
					// field that was set when the view was made.
					if (StudentApplication.getInstance().isfromCompleteInfo) {
						((TransparentMainActivity) getActivity()).startNewFragment(UserinfoUpdateFragment.newInstance(12, "", uid),
								"citylist");
					} else {
						((LandMainActivity) getActivity()).startNewFragment(UserinfoUpdateFragment.newInstance(2, "", uid),
								"citylist");
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			if (isCompleteInfo) {
				((TransparentMainActivity) getActivity()).dispachBackKey();
			} else {
				((LandMainActivity) getActivity()).dispachBackKey();
			}
			break;
		case R.id.title_bt_right:
			// No list has loaded yet, so there is nothing to read at selectId.
			if (list == null) {
				break;
			}
			if (StudentApplication.getInstance().isfromCompleteInfo) {
				((TransparentMainActivity) getActivity()).setSchool(list.get(selectId).getName());
				((TransparentMainActivity) getActivity()).setSchoolid(list.get(selectId).getCode());
				((TransparentMainActivity) getActivity()).startNewFragment(new CompleteInfoFragment(), "completeinfo");
			} else {
				// Outside the complete-info flow the choice is saved on the server first; the
				// local user info changes only after a "true" reply.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", uid);
				params.put("school", list.get(selectId).getCode());
				updateUserInfo(params);
			}

			break;
		}

	}

	private void updateUserInfo(HashMap<String, String> params) {
		QGHttpRequest.getInstance().UpdateMyInfoRequest(getActivity(), params, new QGHttpHandler(getActivity(), container_rl) {

			@Override
			public void onGetDataSuccess(Object data) {
				if (data != null) {
					// The reply is compared as a string; any other value leaves the screen as it
					// is.
					if (data.equals("true")) {
						mApp.userinfo.setSchool(list.get(selectId).getName());
						((LandMainActivity) getActivity()).popFragment();
						((LandMainActivity) getActivity()).startNewFragment(new UserInfoFragment(), "userinfo");
					}
				}
			}
		});
	}
}
