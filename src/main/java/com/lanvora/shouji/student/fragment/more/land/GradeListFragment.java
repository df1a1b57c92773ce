/*
 * Lets the user pick a grade from the list the server returns. The current grade is highlighted
 * first, and a tapped row becomes the selection. Confirm takes one of two paths, chosen by the
 * `noSend` argument. With `noSend`, the id and name go to the host `TransparentMainActivity`,
 * which then goes back. Without it, the grade is posted to the server, and a "true" reply updates
 * `mApp.userinfo` and goes back through `LandMainActivity`. The application's `isfromCompleteInfo`
 * flag, read when the view is created, decides which host class the title back button is cast to.
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.adapter.GradeAdapter;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.GradeInfoModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.HashMap;
import java.util.List;

public class GradeListFragment extends BaseFragment implements OnClickListener {
    private ListView listview;
    private GradeAdapter adapter;
    private String grade;
    private String uid;
    private FrameLayout container_rl;
    private Button right_bt;
    /**
     * This one map is reused on every confirm, so each send overwrites the same "grade" and
     * "user_id" keys.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private boolean noSend = false;
    /**
     * Stays null until the grade request returns a non-empty list; item clicks index into it.
     */
    private List<GradeInfoModel> list;
    /**
     * Set only by a row tap; confirming without a tap leaves it null.
     */
    private String gradeName;
    private boolean isCompleteInfo = false;
	/**
	 * Puts `uid`, the preselected grade and `noSend` into the arguments, which `onCreate` reads
	 * back.
	 */
	public static GradeListFragment newInstance(String uid, String grade,boolean noSend) {
        GradeListFragment fragment = new GradeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("grade", grade);
        bundle.putBoolean("noSend", noSend);
        fragment.setArguments(bundle);
        return fragment;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grade = getArguments().getString("grade");
        uid = getArguments().getString("uid");
        // A missing `noSend` argument defaults to false, which selects the server-update path.
        noSend = getArguments().getBoolean("noSend",false);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view;
	    // The `noSend` path uses the complete-info layout. The other path uses the regular layout
	    // and sets the right-pane title background.
	    if(noSend==true){
	        view = inflater.inflate(R.layout.activity_grade_list_complete, container, false);
	    }else{
	        view = inflater.inflate(R.layout.activity_grade_list, container, false);
	        view.findViewById(R.id.title_id).setBackgroundResource(R.drawable.land_title_bg_right);
	    }
		// Read once here, so changing the flag later does not change where this instance's back
		// button goes.
		isCompleteInfo = StudentApplication.getInstance().isIsfromCompleteInfo();
        view.findViewById(R.id.title_ib_left).setOnClickListener(this);
        view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
        right_bt = (Button) view.findViewById(R.id.title_bt_right);
        right_bt.setVisibility(View.VISIBLE);
        right_bt.setOnClickListener(this);
        right_bt.setText("确定");
		container_rl = (FrameLayout) view.findViewById(R.id.container_rl_id);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv_text);
		title_tv.setText("年级");
		title_tv.setTextColor(getResources().getColor(R.color.land_home_title_color));
		listview = (ListView) view.findViewById(R.id.gread_list_listview);
		adapter = new GradeAdapter(getActivity());
		listview.setAdapter(adapter);
		// Replaced with "" so that the adapter receives a non-null string as the selected grade.
		if (grade == null) {
			grade = "";
		}
		QGHttpRequest.getInstance().GetAllGreadHttpRequest(getActivity(),
		        new QGHttpHandler<List<GradeInfoModel>>(getActivity(),container_rl) {
					@Override
					public void onGetDataSuccess(List<GradeInfoModel> data) {
						// A null or empty reply leaves `list` null and the adapter's contents
						// unchanged.
						if (data != null && data.size() > 0) {
							list = data;
							adapter.setList(data,grade);
						}
					}
				});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Id and name come from the same row, so they always match after a tap.
			    grade = list.get(position).getGrade_id();
			    gradeName = list.get(position).getGrade_name();
				adapter.setSelect(grade);
			}
		});
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_ib_left:
			    if(isCompleteInfo==true){
			        ((TransparentMainActivity) getActivity()).dispachBackKey();
			    }else{
			        ((LandMainActivity) getActivity()).dispachBackKey();
			    }
				break;
			case R.id.title_bt_right:
			    // With `noSend`, nothing is sent; a null `gradeName` is passed to the host as
			    // null, and `CompleteInfoFragment` then keeps the grade but does not display it.
			    if(noSend){
			        ((TransparentMainActivity)getActivity()).setGrade(grade);
			        ((TransparentMainActivity)getActivity()).setGradename(gradeName);
			        ((TransparentMainActivity) getActivity()).dispachBackKey();
			    }else{
		             // Without a tap, this sends the preselected grade, which may be the "" that
		             // replaced a null argument.
		             params.put("grade", grade);
		             params.put("user_id", uid);
		             QGHttpRequest.getInstance().UpdateMyInfoRequest(getActivity(), params, new QGHttpHandler(
		                     getActivity(),container_rl) {
		                 @Override
		                 public void onGetDataSuccess(Object data) {
		                     // Only a reply equal to "true" updates the cached user info and goes
		                     // back. The name is copied only when a row was tapped, so a stale
		                     // `grade_name` can remain.
		                     if (data != null && data.equals("true")) {
		                         mApp.userinfo.setGrade(grade);
		                         if (gradeName != null) {
		                             mApp.userinfo.setGrade_name(gradeName);
		                         }
		                         ((LandMainActivity) getActivity()).dispachBackKey();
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
