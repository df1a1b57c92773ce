/*
 * Lists the top-level areas where a school can be, fetched with parent code "0", and opens
 * CityListFragment for the tapped area with its code and name. The application's complete-info
 * flag picks the layout and title background. The same flag decides whether the host is cast to
 * TransparentMainActivity or LandMainActivity, both for the forward step and for the back button.
 * The fetched list is kept in a field, so a rebuilt view reuses it instead of asking again.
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

public class ProvinceListFragment extends BaseFragment implements View.OnClickListener {
	private ListView listview;
	private ProvinceAdapter adapter;
	private ArrayList<AreaModel> list;
	private FrameLayout				container_rl;
	private boolean					isCompleteInfo = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This is read on every view creation, so the host casts in the click handlers follow the
		// value it had at that time.
		isCompleteInfo = StudentApplication.getInstance().isIsfromCompleteInfo();
		View view;
		if (isCompleteInfo) {
			view = inflater.inflate(R.layout.activity_province_list_complete, container, false);
			view.findViewById(R.id.title_id).setBackgroundResource(R.drawable.land_round_title_bg);
		} else {
			view = inflater.inflate(R.layout.activity_province_list, container, false);
			view.findViewById(R.id.title_id).setBackgroundResource(R.drawable.land_title_bg_right);
		}
		view.findViewById(R.id.title_ib_left).setOnClickListener(this);
		view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = ((TextView) view.findViewById(R.id.title_tv_text));
		title_tv.setText("学校所在地");
		title_tv.setTextColor(getResources().getColor(R.color.land_home_title_color));
		container_rl = (FrameLayout) view.findViewById(R.id.container_rl_id);
		listview = (ListView) view.findViewById(R.id.province_list_listview);
		adapter = new ProvinceAdapter(getActivity());
		listview.setAdapter(adapter);
		// list stays null until a response with at least one area arrives; an empty or null
		// response leaves it null, so the next view creation asks again.
		if (list == null) {
			QGHttpRequest.getInstance().GetSchoolAreaRequest(getActivity(), "0",
					new QGHttpHandler<AreaAndSchoolModel>(getActivity(), container_rl) {

						@Override
						public void onGetDataSuccess(AreaAndSchoolModel data) {
							if (data != null)
								if (data.getArea().size() > 0) {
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index into list, which is also the list the
				// adapter shows.
				if (isCompleteInfo) {
					((TransparentMainActivity) getActivity()).startNewFragment(CityListFragment.newInstance(list.get(position).getCode(), list.get(position).getName()),
							"citylist");
				} else {
					((LandMainActivity) getActivity()).startNewFragment(CityListFragment.newInstance(list.get(position).getCode(), list.get(position).getName()),
							"citylist");
				}

			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the left title button has this listener; it hands a back press to whichever host
		// matches the flag.
		switch (v.getId()) {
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
