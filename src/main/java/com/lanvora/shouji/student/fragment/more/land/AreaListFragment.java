/*
 * Lists the child areas of the area given by code, with name as the title, and opens
 * SchoolListFragment for the area that is tapped. The arguments come from newInstance and are read
 * in onCreate. onCreateView then loads the list with GetSchoolAreaRequest into a ProvinceAdapter.
 * StudentApplication's complete-info flag picks the layout and decides which host activity the
 * fragment casts to for navigation and for the back button.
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

public class AreaListFragment extends BaseFragment implements View.OnClickListener {

	private ListView listview;
	private String code;
	private String name;
	private FrameLayout container_rl;
	private ProvinceAdapter adapter;
	private ArrayList<AreaModel> list;
	private boolean isCompleteInfo = false;

	/**
	 * Stores code and name in the arguments bundle; onCreate reads both back, so the fragment must
	 * be built through this method or getArguments() returns null there.
	 */
	public static AreaListFragment newInstance(String code, String name) {
		AreaListFragment fragment = new AreaListFragment();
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
		// Read on every view creation. When true the host is TransparentMainActivity, otherwise
		// LandMainActivity, and the casts below and in onClick throw a ClassCastException under
		// any other host.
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

		container_rl = (FrameLayout) view
				.findViewById(R.id.container_rl_id);
		listview = (ListView) view.findViewById(R.id.province_list_listview);
		adapter = new ProvinceAdapter(getActivity());
		listview.setAdapter(adapter);
		// The list field outlives the view, so when the same instance recreates its view the
		// stored areas are reused and no request is sent.
		if (null == list) {
			QGHttpRequest.getInstance().GetSchoolAreaRequest(getActivity(),
					code, new QGHttpHandler<AreaAndSchoolModel>(getActivity(),
							container_rl) {

						@Override
						public void onGetDataSuccess(AreaAndSchoolModel data) {
							// data.getArea() must not be null here; an empty area list leaves list
							// null and the adapter empty, so the next view creation sends the
							// request again.
							if (data != null && data.getArea().size() > 0) {
								list = data.getArea();
								adapter.setList(list);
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
				// position indexes list directly, which matches the rows because the adapter was
				// given the same list; the new fragment is pushed under the tag "arealist".
				if (isCompleteInfo) {
					((TransparentMainActivity) getActivity()).startNewFragment(
							SchoolListFragment.newInstance(
									list.get(position).getCode(),
									list.get(position).getName()), "arealist");
				} else {
					((LandMainActivity) getActivity()).startNewFragment(
							SchoolListFragment.newInstance(
									list.get(position).getCode(),
									list.get(position).getName()), "arealist");
				}
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The left title button is the only view that registers this fragment for clicks, and it
		// goes back through the host activity.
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
