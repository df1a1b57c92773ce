/*
 * Shows the chapter list of one book edition and lets the hosting LessonActivity open a chosen
 * chapter. newInstance packs the arguments, onCreate reads them back, and onCreateView binds the
 * activity's title views and then either requests chapter data or rebuilds the list from the model
 * cached on an earlier view. The response is flattened into divider rows (cid "-1") and chapter
 * rows for the adapter, and a tap reports goods id, chapter id and name to the activity through
 * OnChapterSelectedListener. When the "ismylesson" flag is set, a popup of other editions is
 * registered with LessonActivity while resumed, and picking one replaces this fragment. The buy
 * button starts a purchase page or the login screen, and their results drive a refresh.
 */
package com.lanvora.shouji.student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.BaseModel;
import com.lanvora.shouji.student.bean.CeModel;
import com.lanvora.shouji.student.bean.ChapterListModel;
import com.lanvora.shouji.student.bean.EditionModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.popmenu.MenuItem;
import com.lanvora.shouji.student.view.popmenu.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.StringUtils;

/*
 * 章节目录
 */
public class ChapterFragment extends BaseFragment   implements View.OnClickListener{
	/**
	 * Static, so all instances share it: newInstance writes it, and onCreate overwrites it from
	 * the arguments. The request and the buy URL read "goodsid" from the arguments instead.
	 */
	private static String goods_id;
	private String crootid;
	private String grade_name;
	private String subject_name;
	private String edition_name;
	private String bookid;
	private String bookname;
	/**
	 * Becomes true after a chapter click reaches the listener; onCreateView reads it in landscape
	 * to show or hide container2 when the view is rebuilt.
	 */
	private boolean hasRight=false;
	/**
	 * Taken from the chapter response in createChapterList; a popup item's id is its index in this
	 * list.
	 */
	private List<EditionModel> editions;
	private TextView tvTitle;
	private ImageView arrow;
	/**
	 * Read from the "ismylesson" argument; when true, the title arrow is shown and the edition
	 * popup is registered.
	 */
	private boolean isFreeLesson=false;

	private LessonActivity.PopMenuListener popMenuListener= new LessonActivity.PopMenuListener() {
		@Override
		public PopupMenu onPrepareMenu() {

			// Built anew each time the activity asks; null is returned until editions are loaded
			// and non-empty.
			PopupMenu popupMenu = new PopupMenu(getActivity(), (int) getResources().getDimension(R.dimen.pop_menu_height));

			//此处定义弹出框的菜单列表
			if(editions==null || editions.size()==0){
				return null;
			}
			// The item id equals the list index, so onItemSelected can look the edition up again
			// by id.
			for(int i=0; i<editions.size(); i++){
				popupMenu.add(i, editions.get(i).getEditionName()+" "+
						editions.get(i).getBookName());
			}

			popupMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
				@Override
				public void onItemSelected(MenuItem item) {

					EditionModel newEdition = editions.get(item.getItemId());
					String book=editions.get(item.getItemId()).getBookId();

					// Re-picking the current edition and book does nothing; otherwise a new
					// instance carries over grade, subject and the flag and replaces this one
					// under the tag "chapter".
					if(!newEdition.getEditionName().equals(edition_name)||!book.equals(bookid)){
						((LessonActivity)getActivity()).replaceFragment(
								ChapterFragment.newInstance(newEdition.getGoodsId(),
										newEdition.getCrootId(),grade_name,subject_name,newEdition.getEditionName(),
										isFreeLesson,newEdition.getBookId(),
										newEdition.getBookName()
								), "chapter"
						);
					}
				}
			});



			return popupMenu;  //此处返回创建好的PopupMenu
		}

		@Override
		public void onPopMenuShown() {

		}

		@Override
		public void onPopMenuDismissioned() {

		}
	};

	/**
	 * The flag isfree is stored under the key "ismylesson"; onCreate reads every key back under
	 * the same names.
	 */
	public static ChapterFragment newInstance(String goodsid,
											  String crootid, String grade,String subject,String edition,
											  boolean isfree,
											  String bookid,String bookname){
		ChapterFragment chapterFragment=new ChapterFragment();
		Bundle bundle=new Bundle();
		goods_id=goodsid;
		DebugUtils.error("====goodsid2222==="+ goodsid);
		bundle.putString("goodsid", goodsid);
		bundle.putString("crootid", crootid);
		bundle.putString("gradename", grade);
		bundle.putString("subjectname", subject);
		bundle.putString("editionname", edition);
		bundle.putBoolean("ismylesson", isfree);
		bundle.putString("bookid", bookid);
		bundle.putString("bookname", bookname);
		chapterFragment.setArguments(bundle);
		return chapterFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtils.error("====goodsid111==="+goods_id);
		// Arguments survive fragment recreation, so these reads restore the values the static
		// field alone would not.
		goods_id=getArguments().getString("goodsid");
		crootid=getArguments().getString("crootid");
		subject_name=getArguments().getString("subjectname");
		edition_name=getArguments().getString("editionname");
		grade_name=getArguments().getString("gradename");
		isFreeLesson=getArguments().getBoolean("ismylesson", false);
		bookid=getArguments().getString("bookid");
		bookname=getArguments().getString("bookname");
		// 竖屏时隐藏分享和下载按钮
		if(getActivity() != null && !isLandscape){
			// The catch swallows any failure here, including layouts that lack these buttons.
			try {
				getActivity().findViewById(R.id.btn_share).setVisibility(View.GONE);
				getActivity().findViewById(R.id.btn_download).setVisibility(View.GONE);
			}catch (Exception e){

			}

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, and onPause unregisters, so the activity's menu always
		// belongs to the visible fragment.
		if(isFreeLesson){
			((LessonActivity)getActivity()).registerPopListener(popMenuListener);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(isFreeLesson){
			((LessonActivity)getActivity()).unregisterPopListener();
			// arrow is assigned in onCreateView, which runs before onPause.
			arrow.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 横屏时根据是否已选章节显示右侧容器
		if (isLandscape) {
			// hasRight outlives the view, so returning to this fragment keeps the right pane
			// matching whether a chapter was opened.
			if(hasRight){
				getActivity().findViewById(R.id.container2).setVisibility(View.VISIBLE);
			}else{
				getActivity().findViewById(R.id.container2).setVisibility(View.GONE);
			}
		}
		
		View view = inflater.inflate(R.layout.fragment_chapter, container, false);
		// Title and arrow belong to the activity, not to the inflated layout; the title joins
		// grade, subject, edition and book name with single spaces.
		tvTitle=((TextView)getActivity().findViewById(R.id.title_tv_text));
		tvTitle.setText(grade_name+" "+subject_name+" "+edition_name+" "+bookname);

		arrow=((ImageView)getActivity().findViewById(R.id.title_iv_title_right));

		if(isFreeLesson==false){
			arrow.setVisibility(View.GONE);
		}
		else{
			tvTitle.setClickable(true);
			arrow.setVisibility(View.VISIBLE);
		}




		chapterListView = (ListView) getViewById(view, R.id.chapter_lv_list);
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The listener is null when the activity does not implement the interface; then
				// clicks do nothing and hasRight stays false. Divider rows are not filtered here,
				// so they report cid "-1".
				if (onChapterSelectedListener != null) {
					BaseModel item = chapterList.get(position);
					onChapterSelectedListener.OnChapterSelected(getArguments().getString("goodsid"), item.getCid(), item.getName());
					hasRight=true;
				}
			}
		});
		
		// chapterListModel outlives the view, so a rebuilt view reuses it without a new request.
		if(chapterListModel == null){
			initChapterNetworkData(false);
		}else{
			showBuyStatus();
			createChapterList(chapterListModel);
			chapterListView.setAdapter(new ChapterListAdapter());
			if (isLandscape) {
				// In landscape the first row whose cid is not "-1" is clicked automatically,
				// passing i as both position and id.
				for(int i = 0;i<chapterList.size();i++){
					if(!"-1".equals(chapterList.get(i).getCid())){
						chapterListView.performItemClick(chapterListView.getChildAt(i), i, i);
						break;
					}
				}
			}
		}		
	
		return view;
	}


	private void initChapterNetworkData(boolean isRefresh) {
		// isRefresh is passed through to the request; it is true only after a purchase result.
		QGHttpRequest.getInstance().CourseChapterHttpRequest(getActivity(),
				getArguments().getString("goodsid"), crootid,bookid,
				new QGHttpHandler<ChapterListModel>(getActivity()) {
					@Override
					public void onGetDataSuccess(ChapterListModel data) {
						// The model is cached before createChapterList, because showBuyStatus
						// inside it reads chapterListModel.
						chapterListModel = data;
						createChapterList(data);
						chapterListView.setAdapter(new ChapterListAdapter());
						if (isLandscape) {
							for(int i = 0;i<chapterList.size();i++){
								if(!"-1".equals(chapterList.get(i).getCid())){
									chapterListView.performItemClick(chapterListView.getChildAt(i), i, i);
									break;
								}
							}
						}
						
					}
				}, isRefresh);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnChapterSelectedListener; otherwise the stack trace is
			// printed and the listener stays null.
			onChapterSelectedListener = (OnChapterSelectedListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Example: two sections holding 3 and 2 chapters give 7 rows: divider, 3 chapters, divider, 2
	 * chapters. The same list object is cleared and refilled; null data changes nothing.
	 */
	private void createChapterList(ChapterListModel data){
		if(data != null){
			editions=data.getEditions();
			if(chapterList == null){
				chapterList = new ArrayList<BaseModel>();
			}
			chapterList.clear();
			
			// 每一章前插入一个 cid 为 "-1" 的分隔项
			for(CeModel ceMode : data.getList()){
				BaseModel divider = new BaseModel();
				divider.setCid("-1");
				divider.setName(ceMode.getName());
				chapterList.add(divider);
				chapterList.addAll(ceMode.getChapter());
			}
			showBuyStatus();
			
		}
	}
	
	private void showBuyStatus(){
		btn_buy = (ImageButton) getActivity().findViewById(R.id.btn_buy);
		if(btn_buy != null){
			btn_buy.setOnClickListener(this);
			// The button is hidden only when isBought is exactly "1"; an empty value, any other
			// value or no model yet shows it.
			if( chapterListModel != null && 
					!StringUtils.isEmpty(chapterListModel.isBought) && chapterListModel.isBought.equals("1")){
				btn_buy.setVisibility(View.GONE);
			}else{
				btn_buy.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Example: "Lesson1 Fractions" renders "Lesson1" at 0.9 size in text_gray and leaves the rest
	 * unchanged; a name without a space gets no styling.
	 */
	private SpannableString formatChapterName(String name){
		int index = name.indexOf(" ");
		SpannableString ss = new SpannableString(name);
		if(index != -1){
			ss.setSpan(new RelativeSizeSpan(0.9f), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_gray)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	class ChapterListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return chapterList == null ? 0 : chapterList.size();
		}

		@Override
		public Object getItem(int pos) {			
			// Returns null while the list is empty, rather than indexing into it.
			return (chapterList != null && chapterList.size()>0) ?  chapterList.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in the tag, so the lookups run once per inflated
			// row.
			if(v == null){
				v = getActivity().getLayoutInflater().inflate(R.layout.layout_chapter_item, parent, false);
				ViewHolder view = new ViewHolder();
				view.chapter_divider = (TextView)v.findViewById(R.id.chapter_tv_divider);
				view.chapter_name = (TextView)v.findViewById(R.id.chapter_tv_name);
				v.setTag(view);
			}
			ViewHolder view = (ViewHolder)v.getTag();
			BaseModel data = chapterList.get(pos);
			// Both visibilities are set on every call because a recycled row may last have shown
			// the other kind.
			if(data.getCid().equals("-1")){
				view.chapter_divider.setVisibility(View.VISIBLE);
				view.chapter_name.setVisibility(View.GONE);
				view.chapter_divider.setText(data.getName());
			}else{
				view.chapter_divider.setVisibility(View.GONE);
				view.chapter_name.setVisibility(View.VISIBLE);
				// Landscape shows the plain name; portrait applies formatChapterName.
				if(isLandscape){
					view.chapter_name.setText(data.getName());
				}else{
					view.chapter_name.setText(formatChapterName(data.getName()));
				}
				
			}
			return v;
		}
		
	}
	
	class ViewHolder{
		TextView chapter_divider;
		TextView chapter_name;
	}
	
	public interface OnChapterSelectedListener {
		/**
		 * Implemented by the host activity and captured in onAttach.
		 */
		public void OnChapterSelected(String goods_id, String chapter_id,String chapter_name);
	}
	
	private OnChapterSelectedListener onChapterSelectedListener;
	private ChapterListModel chapterListModel;
	private List<BaseModel> chapterList;
	private ListView chapterListView;
	ImageButton btn_buy;

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK counts. Request 100 comes from the purchase page and reloads the chapters
		// so the buy button updates; request 10 comes from the login screen and passes the
		// activity and mApp to Utils.JudgeIfSendRequest.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 100){
				initChapterNetworkData(true);
			}
			else if(requestCode==10){
				Utils.JudgeIfSendRequest(getActivity(),mApp);
			}
		}
	}
	
	
	private void buyClick(){
		// 购买课程
		String url = Utils.getBuyEditionUrl(getArguments().getString("goodsid"), crootid,bookid);
		if(!StringUtils.isEmpty(url)){
			if(StudentApplication.getInstance().islogin()){
				startActivityForResult(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url),100);
			}else{
				Intent intents=new Intent(getActivity(),LoginFirstActivity.class);
				startActivityForResult(intents, 10);
				animationForNew();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only btn_buy has this fragment as its click listener, set in showBuyStatus.
		switch(v.getId()){
		case R.id.btn_buy:
			buyClick();
			break;
		}
	}
}
