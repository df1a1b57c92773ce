/*
 * Lists the child areas of the area given by code and, when one is tapped, opens either
 * AreaListFragment or SchoolListFragment for it. After the list loads, NextIsSchool sends a second
 * GetSchoolAreaRequest for the first item only and sets nextIsSchool from whether that reply
 * contains schools. The item click handler reads this one flag for every item. Arguments, the
 * stored list and the complete-info flag that picks the layout and host activity work as in
 * AreaListFragment.
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.adapter.ProvinceAdapter;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.AreaAndSchoolModel;
import com.lanvora.shouji.student.bean.AreaModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;

public class CityListFragment extends BaseFragment implements View.OnClickListener {

	private ListView listview;
	private String code;
	private String name;
	private FrameLayout container_rl;
	private ProvinceAdapter adapter;
	private ArrayList<AreaModel> list;
	private boolean isCompleteInfo = false;

	/**
	 * Puts code and name in the arguments bundle that onCreate reads back; getArguments() is null
	 * for an instance built any other way.
	 */
	public static CityListFragment newInstance(String code, String name) {
		CityListFragment fragment = new CityListFragment();
		Bundle buddle = new Bundle();
		buddle.putString("code", code);
		buddle.putString("name", name);
		fragment.setArguments(buddle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		code = getArguments().getString("code");
		name = getArguments().getString("name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isCompleteInfo = StudentApplication.getInstance().isIsfromCompleteInfo();
		View view;
		if (isCompleteInfo) {
			view = inflater.inflate(R.layout.activity_province_list_complete,
					container, false);
			view.findViewById(R.id.title_id).setBackgroundResource(
					R.drawable.land_round_title_bg);
		} else {
			view = inflater.inflate(R.layout.activity_province_list,
					container, false);
			view.findViewById(R.id.title_id).setBackgroundResource(
					R.drawable.land_title_bg_right);
			view.setBackgroundResource(R.drawable.right_bg);
		}

		view.findViewById(R.id.title_ib_left).setOnClickListener(this);
		view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv_text);
		title_tv.setText(name);
		title_tv.setTextColor(getResources().getColor(
				R.color.land_home_title_color));

		container_rl = (FrameLayout) view.findViewById(R.id.container_rl_id);
		listview = (ListView) view.findViewById(R.id.province_list_listview);
		adapter = new ProvinceAdapter(getActivity());
		listview.setAdapter(adapter);
		if (null == list) {
			QGHttpRequest.getInstance().GetSchoolAreaRequest(getActivity(),
					code, new QGHttpHandler<AreaAndSchoolModel>(getActivity(),
							container_rl) {

						@Override
						public void onGetDataSuccess(AreaAndSchoolModel data) {
							// data.getArea() must be non-null; only a non-empty list is stored,
							// and only then is the probe of the next level sent.
							if (data != null && data.getArea().size() > 0) {
								list = data.getArea();
								adapter.setList(list);
								// The first item stands for all of them: if its children include
								// schools, every item in this list opens a school list.
								NextIsSchool(list.get(0).getCode());
							}
						}
					});
		} else {
			adapter.setList(list);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Until the probe's reply arrives nextIsSchool is still false, so early taps open
				// AreaListFragment; the two branches also push under different tags, "arealist"
				// and "schoollist".
				if (!nextIsSchool) {
					if (isCompleteInfo) {
						((TransparentMainActivity) getActivity())
								.startNewFragment(
										AreaListFragment.newInstance(list.get(
												position).getCode(), list.get(
												position).getName()),
										"arealist");
					} else {
						((LandMainActivity) getActivity()).startNewFragment(
								AreaListFragment.newInstance(list.get(position)
										.getCode(), list.get(position)
										.getName()), "arealist");
					}
				} else {
					if (isCompleteInfo) {
						((TransparentMainActivity) getActivity())
								.startNewFragment(
										SchoolListFragment.newInstance(
												list.get(position).getCode(),
												list.get(position).getName()),
										"schoollist");
					} else {
						((LandMainActivity) getActivity()).startNewFragment(
								SchoolListFragment.newInstance(list.get(position)
										.getCode(), list.get(position)
										.getName()), "schoollist");
					}
				}
			}
		});

		return view;
	}

	/**
	 * Kept on the instance, so a recreated view that reuses the stored list also keeps the value
	 * from the earlier probe.
	 */
	boolean nextIsSchool = false;

	// 查询下一级是否直接为学校列表
	private void NextIsSchool(String pcode) {
		QGHttpRequest.getInstance().GetSchoolAreaRequest(getActivity(), pcode,
				new QGHttpHandler<AreaAndSchoolModel>(getActivity(),
						container_rl) {

					@Override
					public void onGetDataSuccess(AreaAndSchoolModel data) {
						// A null reply leaves the flag unchanged, and data.getSchool() must be
						// non-null. For example, a reply with 5 schools sets true and one with 0
						// schools sets false.
						if (data != null) {
							if (data.getSchool().size() == 0) {
								nextIsSchool = false;
							} else {
								nextIsSchool = true;
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Goes back the same way as AreaListFragment, routed by isCompleteInfo to the matching
		// host activity.
		case R.id.title_ib_left:
			if (isCompleteInfo) {
				((TransparentMainActivity) getActivity()).dispachBackKey();
			} else {
				((LandMainActivity) getActivity()).dispachBackKey();
			}
			break;

		default:
			break;
		}
	}

}
