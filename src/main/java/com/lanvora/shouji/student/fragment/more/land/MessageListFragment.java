/*
 * Shows the user's messages as a paged list that can be pulled from both ends, ten per page. A
 * pull from the top resets page to 1 and clears list, and a pull from the bottom moves on to the
 * next page. Both go through getData, whose handler appends each page to list and hands it to the
 * adapter. The shared page counter is stepped back inside the handler when a page comes back empty
 * or no data arrives. Tapping a row opens that message's details in the host LandMainActivity.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.adapter.MessageAdapter;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.MessageModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;

public class MessageListFragment extends BaseFragment implements
		View.OnClickListener {
	private MessageAdapter adapter;
	private int select_index;
	private ArrayList<MessageModel> list;
	private FrameLayout container_rl;
	private PullToRefreshListView listView;
	private String uid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_message_list, container,
				false);
		uid = mApp.userModel.getUid();
		view.findViewById(R.id.title_ib_left).setVisibility(View.GONE);
		view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = ((TextView) view.findViewById(R.id.title_tv_text));
		title_tv.setText("我的消息");
		title_tv.setTextColor(getResources().getColor(
				R.color.land_home_title_color));
		view.findViewById(R.id.title_id).setBackgroundResource(
				R.drawable.land_title_bg_right);
		container_rl = (FrameLayout) view.findViewById(R.id.container_rl_id);
		adapter = new MessageAdapter(getActivity());
		listView = (PullToRefreshListView) view
				.findViewById(R.id.message_list_listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					page = 1;
					// A fresh list is handed to the adapter before the request, so the old rows
					// disappear at once; getData then appends the first page to this same list.
					list = new ArrayList<MessageModel>();
					adapter.setList(list);
					getData();
				} else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// The page number goes up before the request. onGetDataSuccess rolls it back
					// if that page comes back empty, and onFinish if no answer arrives.
					page++;
					getData();
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions here run one ahead of list, so position 0 is skipped and, for example,
				// position 3 maps to list index 2.
				select_index = position - 1;
				if (select_index>-1) {
					((LandMainActivity) getActivity()).startNewFragment(
							MessageInfoFragment.newInstance(uid, 
									list.get(select_index).getMessage_id(),
									list.get(select_index).getType()),
							"messageitem");
				}
			}
		});
		// The first load when the view is built asks for page 1 into an empty list.
		page = 1;
		list = new ArrayList<MessageModel>();
		getData();
		return view;
	}

	/**
	 * page is the number of the page last requested; pagesize is sent as the number of messages
	 * per request.
	 */
	private int page = 1,
			pagesize = 10;

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {

	}

	private void getData() {
		QGHttpRequest.getInstance().MessageListHttpRequest(getActivity(), uid,
				page + "", pagesize + "", "",
				new QGHttpHandler<ArrayList<MessageModel>>(getActivity(),
						container_rl) {
					// Each getData call makes its own handler, so this flag tracks only that one
					// request and starts false.
					private boolean received;

					@Override
					public void onGetDataSuccess(ArrayList<MessageModel> data) {
						// A null result leaves received false, so onFinish steps page back just as
						// it does for a failed request.
						if (data != null) {
							received = true;
							if (data.size() == 0) {
								page--;
								Toast.makeText(getActivity(), "没有更多数据",
										Toast.LENGTH_SHORT).show();
							} else {
								// Appends at the end; for example, after page 2 with ten rows
								// each, list holds twenty messages.
								list.addAll(list.size(), data);
								adapter.setList(list);
							}

						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (!received) {
							// Nothing arrived, so the next pull asks for the same page again.
							page--;
						}
						// Runs after every request, whether or not it succeeded, to end the
						// pull-to-refresh animation.
						listView.onRefreshComplete();
					}

				});
	}
}
