/*
 * Shows the parents bound to the current user. It reads the uid from the base class's mApp user
 * model, sends GetBindParentsRequest and fills a BindAdapter with the result. A null or empty
 * result hides the list and shows the bind_list_ll_none layout instead.
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.BindAdapter;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.BindRelationModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;

/**
 * Bind list fragment.
 */
public class BindListFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout none_ll;
	private ListView listview;
	private FrameLayout container_rl;
	private BindAdapter adapter;
	private String uid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_bind_list, container,
				false);

		// mApp.userModel must be set before this view is created; the uid is read once here and
		// sent with the request.
		uid = mApp.userModel.getUid();

		view.findViewById(R.id.title_ib_left).setVisibility(View.GONE);
		view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv_text);
		title_tv.setText("绑定家长");
		title_tv.setTextColor(getResources().getColor(
				R.color.land_home_title_color));
		view.findViewById(R.id.title_id).setBackgroundResource(
				R.drawable.land_title_bg_right);

		container_rl = (FrameLayout) view.findViewById(R.id.container_rl_id);
		listview = (ListView) view.findViewById(R.id.bind_list_listview);
		none_ll = (LinearLayout) view.findViewById(R.id.bind_list_ll_none);
		adapter = new BindAdapter(getActivity());
		listview.setAdapter(adapter);

		// The activity and container_rl are handed to the handler; the list only changes inside
		// onGetDataSuccess.
		QGHttpRequest.getInstance().GetBindParentsRequest(getActivity(), uid,
				new QGHttpHandler<ArrayList<BindRelationModel>>(getActivity(),
						container_rl) {

					@Override
					public void onGetDataSuccess(
							ArrayList<BindRelationModel> data) {
						if (data != null && data.size() > 0) {
							adapter.setList(data);
						} else {
							// Nothing in this fragment shows the list again for this view once it
							// is hidden.
							listview.setVisibility(View.GONE);
							none_ll.setVisibility(View.VISIBLE);
						}
					}
				});

		return view;
	}

	@Override
	public void onClick(View v) {
	}

}
