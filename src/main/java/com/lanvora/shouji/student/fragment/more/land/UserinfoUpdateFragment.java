/*
 * Lets a student edit one profile field (real name, nickname, school) or fill in one field during
 * a completion flow (nickname, QQ, school), with fromid choosing which. onCreate reads the
 * arguments made by newInstance and sets isCompleteInfo; onCreateView picks the layout, title and
 * length limit, and setListener keeps input within that limit. On submit, the completion modes
 * pass the value to the hosting TransparentMainActivity, while the edit modes post it to the
 * server via updateUserInfo. Only a "true" response updates the cached user info and replaces this
 * screen with a fresh UserInfoFragment.
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.HashMap;

import shouji.gexing.framework.utils.StringUtils;

/**
 * Handles clicks for the back button, the one-character delete button and the submit button;
 * fromid values other than 0, 1, 2, 10, 11 and 12 show no title and submit nothing.
 */
public class UserinfoUpdateFragment extends BaseFragment implements View.OnClickListener{

	private TextView et_tv;
	private EditText et;
	/**
	 * Mode selector read from the arguments; stays -1 if the argument is absent.
	 */
	private int fromid=-1;
	private String text="";
	private String uid;
	private int maxTextCount;
	/**
	 * True for fromid 10, 11 or 12; picks the layout, the activity that handles back, and whether
	 * submit calls the network.
	 */
	private boolean isCompleteInfo=false;
	private InputMethodManager imm;
	private HashMap<String, String> params;
	private FrameLayout container_rl;
	
	public static UserinfoUpdateFragment newInstance(int fromid,String text,String uid){
		final UserinfoUpdateFragment mf = new UserinfoUpdateFragment();
		final Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putString("text", text);
		args.putInt("fromid", fromid);
		mf.setArguments(args);
		return mf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments set through newInstance, because getArguments() is dereferenced here
		// without a check.
		fromid=getArguments().getInt("fromid", -1);
		text=getArguments().getString("text");
		uid=getArguments().getString("uid");
		if(fromid==10||fromid==11||fromid==12){
			isCompleteInfo=true;
		}else{
			isCompleteInfo=false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=null;
		if(isCompleteInfo){
			view = inflater.inflate(R.layout.activity_userinfo_update_land_complete, container, false);
		}else{
			view = inflater.inflate(R.layout.activity_userinfo_update_land, container, false);
			view.findViewById(R.id.title_id).setBackgroundResource(R.drawable.land_title_bg_right);
		}
		et=(EditText) view.findViewById(R.id.userinfo_update_et);
		et_tv=(TextView) view.findViewById(R.id.userinfo_update_tv);
		et.setText(text);
    	
		et.requestFocus();
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the soft keyboard at once, since the field has just requested focus.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    	
		view.findViewById(R.id.title_ib_left).setOnClickListener(this);
		view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv=(TextView) view.findViewById(R.id.title_tv_text);
		title_tv.setTextColor(getResources().getColor(R.color.land_home_title_color));
		view.findViewById(R.id.userinfo_update_delete_iv).setOnClickListener(this);
		view.findViewById(R.id.userinfo_update_bt).setOnClickListener(this);
		switch (fromid) {
		case 0:
				title_tv.setText("真实姓名修改");
				maxTextCount=5;
			break;
		case 1:
				title_tv.setText("昵称修改");
				maxTextCount=8;
			break;
		case 2:
				title_tv.setText("选择学校");
				maxTextCount=20;
			break;
		case 10:
				title_tv.setText("完善昵称");
				maxTextCount=8;
			break;
		case 11:
				title_tv.setText("完善qq");
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				// The QQ field is limited to digits, and maxTextCount here is 6.
				maxTextCount=6; 
			break;
		case 12:
				title_tv.setText("完善学校");
				maxTextCount=20;
			break;
		default:
			break;
		}
		// text may be null when passed in; it is replaced with "" only after it was set on the
		// field, and before it is counted.
		if(text==null){
			text="";
		}
		float textCount=StringUtils.getTextCount(text);
    	// Counter shows the rounded count over the limit; for example, a count of 3 in nickname
    	// mode gives "3/8".
    	et_tv.setText(Math.round(textCount)+"/"+maxTextCount);
		setListener();
		container_rl=(FrameLayout) view.findViewById(R.id.container_rl_id);
		return view;
	}
	private void setListener(){
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}else{
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
		et.addTextChangedListener(new TextWatcher() {
			// Copies maxTextCount once, when the watcher is created; this works because
			// setListener runs after the switch has set the limit.
			private int maxCount=maxTextCount;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String str = s.toString();
		    	float textCount=StringUtils.getTextCount(str);
		    	if(textCount>maxCount){
		    		str=StringUtils.getSubStringIfCountOut(str, maxCount);
		    		// This setText fires the watcher again with the shortened string, and
		    		// setSelection then moves the cursor to the end.
		    		et.setText(str);
		    		et.setSelection(str.length());
		    	}
		    	textCount=StringUtils.getTextCount(str);
		    	et_tv.setText(Math.round(textCount)+"/"+maxCount);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			// Every click, including back and delete, toggles the soft keyboard first.
			imm.toggleSoftInputFromWindow(et.getWindowToken(), 0, 0);
			// The label lets the real-name checks leave the whole switch, even from inside the for
			// loop, so updateUserInfo is never reached.
			clickSwitch:
			switch (v.getId()) {
			case R.id.userinfo_update_delete_iv:
				// Deletes the character before the cursor; at position 0 nothing happens.
				int index = et.getSelectionStart();
				if(index>0){
					Editable editable = et.getText();
					editable.delete(index-1, index);
				}
				break;
			case R.id.title_ib_left:
				if(isCompleteInfo){
					((TransparentMainActivity)getActivity()).dispachBackKey();
				}else{
					((LandMainActivity)getActivity()).dispachBackKey();
				}
				break;
			case R.id.userinfo_update_bt:
				// Whitespace-only input counts as empty and is rejected.
				if(et.getText().toString().trim().equals("")){
					Toast.makeText(getActivity(), "不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// Completion modes never call the server. Any fromid outside 0 to 2 enters this
				// branch, and ids other than 10 to 12 simply stop here.
				if(fromid!=0&&fromid!=1&&fromid!=2){
					if(fromid==10){
						((TransparentMainActivity)getActivity()).setNickname(et.getText().toString());
						((TransparentMainActivity)getActivity()).dispachBackKey();
					}else if(fromid==11){
						((TransparentMainActivity)getActivity()).setQq(et.getText().toString());
						((TransparentMainActivity)getActivity()).dispachBackKey();
					}else if(fromid==12){
						// For school, the flag is cleared and CompleteInfoFragment is pushed,
						// instead of going back.
						StudentApplication.getInstance().setIsfromCompleteInfo(false);
						((TransparentMainActivity)getActivity()).setSchool(et.getText().toString());
						((TransparentMainActivity)getActivity()).startNewFragment(new CompleteInfoFragment(), "completeinfo");
					}
					break;
				}
				// A new map is built on each submit, always keyed by user_id, plus one field
				// chosen by fromid.
				params=new HashMap<String, String>();
				params.put("user_id", uid);
				switch (fromid) {
				case 0:
						// an invalid real name cancels the update entirely
						String str=et.getText().toString();
						for(int i=0;i<str.length();i++){
							// Each character must lie in the range U+4E00 to U+9FA5. For "张三A" the
							// check fails at index 2 and the submit stops.
							if((!str.substring(i, i + 1).matches("[\\u4e00-\\u9fa5]+"))){
								Toast.makeText(getActivity(), "真实姓名只能是中文", Toast.LENGTH_SHORT).show();
								break clickSwitch;
							}
						}
						// The length checks run after the character check, so a name must be 2 to
						// 5 such characters.
						if(str.length()<2){
							Toast.makeText(getActivity(), "至少输入2个汉字", Toast.LENGTH_SHORT).show();
							break clickSwitch;
						}
						if(str.length()>5){
							Toast.makeText(getActivity(), "最多5个汉字", Toast.LENGTH_SHORT).show();
							break clickSwitch;
						}
						params.put("realname", et.getText().toString());
					break;
				case 1:
					params.put("nickname", et.getText().toString());
					break;
				case 2:
					params.put("school", et.getText().toString());
					break;
				}
				updateUserInfo(params);
				break;
			}
		} catch (Exception e) {}
	}
	private void updateUserInfo(HashMap<String, String> params){
		// container_rl is handed to the handler together with the activity.
		QGHttpRequest.getInstance().UpdateMyInfoRequest(getActivity(), params, new QGHttpHandler(getActivity(),container_rl) {
			@Override
			public void onGetDataSuccess(Object data) {
				// Success requires the returned data to equal the string "true"; any other value
				// leaves the screen unchanged.
				if (data != null&&data.equals("true")) {
					switch (fromid) {
					// Updates the cached user info in mApp, pops this fragment and pushes a new
					// UserInfoFragment so the edited value is shown.
					case 0:
						mApp.userinfo.setRealname(et.getText().toString());
						((LandMainActivity)getActivity()).popFragment();
						((LandMainActivity)getActivity()).startNewFragment(new UserInfoFragment(), "userinfo");
							break;
					case 1:
						mApp.userinfo.setNickname(et.getText().toString());
						((LandMainActivity)getActivity()).popFragment();
						((LandMainActivity)getActivity()).startNewFragment(new UserInfoFragment(), "userinfo");
						break;
					case 2:
						mApp.userinfo.setSchool(et.getText().toString());
						((LandMainActivity)getActivity()).popFragment();
						((LandMainActivity)getActivity()).startNewFragment(new UserInfoFragment(), "userinfo");
						break;
					}
				}
			}
		});
	}
}
