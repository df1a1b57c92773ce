/*
 * Shows a per-question result table for one finished practice session, along with the session's
 * total score. onCreate chooses a landscape or portrait layout, reads the practice, course and
 * goods ids from the intent, then loads the rows from the server or, with no network, from the
 * local TopicResultDAO. On the online path the scores are summed and passed through the Handler.
 * The Handler shows the total and adds it once to the user's stored total, guarded by scoreAdded,
 * which is carried through the saved-state bundle. The share button saves a screenshot as a PNG
 * and shares it; the other button opens ChallengeExercisesActivity with the same ids and closes
 * this screen.
 */
package com.lanvora.shouji.student.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.ShowTopicListModel;
import com.lanvora.shouji.student.bean.TopicAnswerModel;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.db.TopicResultDAO;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.LanvoraShare;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.MyListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import shouji.gexing.framework.utils.UiUtils;

@SuppressLint("HandlerLeak") 
public class ShowTopicAnswerActivity extends BaseActivity {

	private TextView challengModel;
	private TextView qgcurrentnum;
	private ImageView share;
	private TextView gotoAnothermodle;
	private MyListView show_listview;
	private String practiceid;
	private String coursid;
	private String goodsid;
	private String gradeid;
	private String subjectid;
	private Context mcontext;
	private String uid;
	private UserModel userModel;
	private TopicResultDAO topicResultDao;
	/** Whether this result's score is already in the user's total; kept when the screen is recreated. */
	private boolean scoreAdded;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a first launch the bundle is null, so the flag starts false; after recreation it
		// keeps the saved value.
		scoreAdded = savedInstanceState != null && savedInstanceState.getBoolean("scoreAdded");
		mcontext=this;
		uid=mApp.uid;
		userModel=mApp.userModel;
		// A reported screen size above 6.0 sets pad mode on the shared application object and
		// locks landscape with the land layout. Both layouts must hold every id that initView
		// looks up.
		mApp.screenInches=UiUtils.getScreen(mcontext);
		if(mApp.screenInches>6.0){
			mApp.ispad=true;
			StudentApplication.getInstance().setIspad(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.activity_show_topic_answer_land);
		}else{
			setContentView(R.layout.activity_show_topic_answer);
		}
		// initView must follow setContentView so findViewById finds the views, and initData must
		// run before either loading path because both use the ids it reads.
		initView();
		initData();
		if(Utils.hasNet(ShowTopicAnswerActivity.this)){
			sendRequest();
		}else{
			ShowResultNonet();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the flag stops a recreated screen from adding the session total to the user's
		// total a second time.
		outState.putBoolean("scoreAdded", scoreAdded);
	}
	private void initView() {
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		challengModel=(TextView) findViewById(R.id.challengModel);
		qgcurrentnum=(TextView) findViewById(R.id.qgcurrentnum);
		share=(ImageView) findViewById(R.id.share);
		gotoAnothermodle=(TextView) findViewById(R.id.gotoAnothermodle);
		show_listview=(MyListView) findViewById(R.id.show_listview);	
        // Both buttons are handled by this activity's onClick override, which dispatches on the
        // view id.
        share.setOnClickListener(this);
        gotoAnothermodle.setOnClickListener(this);
	}
	/**
	 * Sends the uid and the course, goods and practice ids; the callback fills the list and posts
	 * the summed score.
	 */
	private void sendRequest() {
		QGHttpRequest.getInstance().getTopicAnswer(
				this,
				uid,
				coursid, 
				goodsid,
				practiceid,
				new QGHttpHandler<ShowTopicListModel>(this,true) {
					@Override
					public void onGetDataSuccess(ShowTopicListModel datas) {
						if(datas!=null&&!"".equals(datas)){
							ArrayList<TopicAnswerModel> data=datas.getScoreList();
							if(data!=null&&data.size()>0){
								int allqgNum=0;
								MyAdapter myAdapter=new MyAdapter(data);
								show_listview.setAdapter(myAdapter);
								// Each row's score string is parsed and added, e.g. rows "3" and
								// "5" give 8, which is sent as the string "8".
								for (int i = 0; i < data.size(); i++) {
									allqgNum+=Integer.valueOf(data.get(i).getQgNum());
								}
								// The total goes to the handler with what 0, which shows it and
								// updates the user model.
								Message msg=new Message();
								msg.what=0;
								msg.obj=allqgNum+"";
								handler.sendMessage(msg);
							}
						}
					}
				});
	}
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * that thread and may touch views.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int qgnumInt=0;
			int allqgNumint = 0;
			switch (msg.what) {
			case 0:
				String allqgNum=(String)msg.obj;
				qgcurrentnum.setText(allqgNum);
				String qgnum=userModel.getQgnum();
				// The stored total is parsed only when the session total is present; an empty
				// stored value stays 0.
				if(allqgNum!=null&&!"".equals(allqgNum)){
					allqgNumint=Integer.parseInt(allqgNum);
					if(qgnum!=null&&!"".equals(qgnum)){
						qgnumInt=Integer.parseInt(qgnum);
					}
				}				
				// The session total is added to the user's stored total. For example, a stored
				// "12" plus a session "8" becomes "20". A null or empty stored value counts as 0.
				// It is added once, so a recreated screen that asks again does not add it twice.
				if (!scoreAdded) {
					int all=allqgNumint+qgnumInt;
					userModel.setQgnum(all+"");
					scoreAdded = true;
				}
				break;

			default:
				break;
			}
		}
	};
	private void ShowResultNonet() {
		// Offline path: rows come from the local database for this uid, goods, course and
		// practice. An empty list gives an empty table and a total of "0". This path does not
		// change the user's stored total.
		topicResultDao=new TopicResultDAO(mcontext,uid);
		ArrayList<TopicAnswerModel> answerList=(ArrayList<TopicAnswerModel>) topicResultDao.getAnswerOfTopicDesc(uid,goodsid,coursid,practiceid);
		NoNetMyAdapter nonetAdapter=new NoNetMyAdapter(answerList);
		show_listview.setAdapter(nonetAdapter);
		int allQgnums=0;
		for (int i = 0; i < answerList.size(); i++) {
			// A null or empty score counts as 0, e.g. scores "4", "" and "2" give 6.
			if(answerList.get(i).getQgNum()!=null&&!"".equals(answerList.get(i).getQgNum())){
				allQgnums+=Integer.valueOf(answerList.get(i).getQgNum());
			}else{
				allQgnums+=0;
			}
		}
		qgcurrentnum.setText(allQgnums+"");
	}
	private void initData() {
		// Missing extras come back as null.
		practiceid=getIntent().getStringExtra("practiceid");
		coursid=getIntent().getStringExtra("courseid");
		goodsid=getIntent().getStringExtra("goodsid");
		gradeid=getIntent().getStringExtra("gradeid");
		subjectid=getIntent().getStringExtra("subjectid");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share:
			// The capture method returns the target path, and sharing runs only if that file
			// exists on disk.
			String filepath=GetandSaveCurrentImage();
			File file=new File(filepath);
			if(file.exists()){
			    Bitmap bitmap=BitmapFactory.decodeFile(filepath);
			    if(mApp.userModel!=null){
			    	LanvoraShare.shareTopicAnswer(ShowTopicAnswerActivity.this, "做题结果", "这是我的作答结果，快来晒晒你的吧！", bitmap);
			    }else{
			    	Toast.makeText(this, "截屏失败，请重新点击获取！", Toast.LENGTH_LONG).show();
			    }
			}
			break;
		case R.id.gotoAnothermodle:
			// Reopens the same practice in mode "1" and closes this result screen.
			Intent it = new Intent(ShowTopicAnswerActivity.this,ChallengeExercisesActivity.class);
			it.putExtra("practice_mode", "1");
			it.putExtra("courseid", coursid);
			it.putExtra("goodsid", goodsid);
			it.putExtra("practiceid", practiceid);
			startActivity(it);
			finish();
			animationForOld();
			break;
		default:
			break;
		}
	}
	/**
	 * Caches the five row TextViews in the view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView topicnum;
		TextView usetip;
		TextView errornum;
		TextView giveup;
		TextView getscore;
	}
	/**
	 * Adapter for server rows; its tips column shows "used/total".
	 */
	public class MyAdapter extends BaseAdapter{	
		
		
		public ArrayList<TopicAnswerModel> data;
		public MyAdapter(ArrayList<TopicAnswerModel> datas){
			this.data=datas;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero rows, so getView is never asked for a position.
			return (data==null||data.size()<=0)?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return (data==null||data.size()<=0)?null:data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_show_topic_answer, null);
				holder=new ViewHolder();
				holder.topicnum=(TextView) convertView.findViewById(R.id.topicnum);
				holder.usetip=(TextView) convertView.findViewById(R.id.usetip);
				holder.errornum=(TextView) convertView.findViewById(R.id.errornum);
				holder.giveup=(TextView) convertView.findViewById(R.id.giveup);
				holder.getscore=(TextView) convertView.findViewById(R.id.getscore);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			TopicAnswerModel model=data.get(position);
			// Row numbers are 1-based.
			holder.topicnum.setText((position+1)+"");
			// E.g. tipNum 1 and tipsCount 3 show "1/3".
			holder.usetip.setText(model.getTipNum()+"/"+model.getTipsCount());
			holder.errornum.setText(model.getErrorNum()+"");
			String isGiveup=model.getIsViewAnswer();
			// "0" shows the no label and "1" the yes label; any other value sets no text.
			if("0".equals(isGiveup)){
				holder.giveup.setText("否");
			}else if("1".equals(isGiveup)){
				holder.giveup.setText("是");
			}
			holder.getscore.setText(model.getQgNum()+"");
			return convertView;
		}
	}
	/**
	 * Adapter for database rows. Unlike MyAdapter, its tips column shows only tipsCount, and a
	 * missing score shows "0".
	 */
	public class NoNetMyAdapter extends BaseAdapter{
		public ArrayList<TopicAnswerModel> data;
		public NoNetMyAdapter(ArrayList<TopicAnswerModel> datas){
			this.data=datas;
		}

		@Override
		public int getCount() {
			return (data==null||data.size()<=0)?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return (data==null||data.size()<=0)?null:data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_show_topic_answer, null);
				holder=new ViewHolder();
				holder.topicnum=(TextView) convertView.findViewById(R.id.topicnum);
				holder.usetip=(TextView) convertView.findViewById(R.id.usetip);
				holder.errornum=(TextView) convertView.findViewById(R.id.errornum);
				holder.giveup=(TextView) convertView.findViewById(R.id.giveup);
				holder.getscore=(TextView) convertView.findViewById(R.id.getscore);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			TopicAnswerModel model=data.get(position);
			holder.topicnum.setText((position+1)+"");
			holder.usetip.setText(model.getTipsCount()+"");
			holder.errornum.setText(model.getErrorNum()+"");
			String isGiveup=model.getIsViewAnswer();
			if("0".equals(isGiveup)){
				holder.giveup.setText("否");
			}else if("1".equals(isGiveup)){
				holder.giveup.setText("是");
			}
			// The "0" fallback matches how ShowResultNonet counts empty scores in the total.
			if (model.getQgNum()!=null&&!"".equals(model.getQgNum())) {
				holder.getscore.setText(model.getQgNum()+"");
			}else{
				holder.getscore.setText("0");
			}
			return convertView;
		}
		
	}
	/**
	 * 
	 * @Description  截图的方法
	 * @return String 返回截得的图片的存储路径
	 */
	private String GetandSaveCurrentImage() {  
        //构建Bitmap  
       WindowManager windowManager = getWindowManager();  
       // Width and height come from the default display.
       Display display = windowManager.getDefaultDisplay();  
       int w = display.getWidth();  
       int h = display.getHeight();    
         
       Bitmap Bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );    
         
       //获取屏幕  
       View decorview = this.getWindow().getDecorView();    
       // The drawing cache must be enabled before getDrawingCache returns a bitmap of the current
       // window.
       decorview.setDrawingCacheEnabled(true);    
       Bmp = decorview.getDrawingCache();   
       // The base folder is external storage when mounted, else the app cache directory.
       String SavePath = getSDCardPath()+"/Demo/ScreenImages";  
       String filepath=null;
       //保存Bitmap  
       try {      
           File path = new File(SavePath);   
           // The file name is the current time in milliseconds, so each capture gets a new file.
           filepath = SavePath + "/" + System.currentTimeMillis() + ".png";
           File file = new File(filepath);   
           // The parent folders must exist before createNewFile can succeed.
           if(!path.exists()) path.mkdirs();    
           if(!file.exists()) file.createNewFile();     
           FileOutputStream fos = null;    
            fos = new FileOutputStream(file);                         
            if (null != fos ) {   
             // The finally block closes the stream even if compress or flush throws. The quality
             // value has no effect for PNG, which is lossless.
             try {
              Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);  
              fos.flush();   
             } finally {
              fos.close();             
             }
            }           
       } catch (Exception e) {   
            // A failure is only printed. The path may already be set, so the caller checks
            // file.exists() before decoding.
            e.printStackTrace();   
       }    
       
       return filepath;
    }   
	/**
	 * 
	 * @Description 得到sd卡路径
	 */
	private String getSDCardPath(){   
        File sdcardDir = null;   
        //判断SD卡是否存在   
        boolean sdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);    
        if   (sdcardExist) {      
            sdcardDir = Environment.getExternalStorageDirectory();     
        }     
        return sdcardDir==null?getCacheDir().toString():sdcardDir.toString();   
    }  

}
