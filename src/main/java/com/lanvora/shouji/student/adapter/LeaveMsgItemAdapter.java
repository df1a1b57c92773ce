/*
 * Lists messages, each with author, time, content that may carry face images, an avatar and a
 * nested list of replies. The row's reply button shows only when a user is logged in and the
 * message allows replies; tapping it closes the host screen's face panel, focuses the shared
 * comment box with the keyboard up and a hint naming the author, and writes the reply target into
 * the hosting LeaveMsgItemActivity. Tapping the avatar opens that user's UserInfoCenterActivity,
 * while tapping the row or a reply hides the keyboard and face panel through cancleInput. The face
 * panel, face button and comment box belong to the host screen and are shared by all rows.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LeaveMsgItemActivity;
import com.lanvora.shouji.student.activitys.UserInfoCenterActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.LeaveWorldListItem;
import com.lanvora.shouji.student.view.MyListView;

import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.FaceUtils;

/***
 * 留言的适配器
 *
 */
public class LeaveMsgItemAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and load resources, and cast to LeaveMsgItemActivity and BaseActivity
     * in the click handlers.
     */
    private Context context;
    private List<LeaveWorldListItem> list;
    /**
     * Holds the reply adapter created for the row bound most recently; each row's nested list
     * keeps its own instance.
     */
    private LeaveMsgReplyAdapter adapter;
    /**
     * Face panel, face button and comment box are views of the host screen, handed in so every row
     * can steer the one input area.
     */
    private LinearLayout ll_face_page;
    private ImageView qq;
    private EditText commiText;
    private InputMethodManager mInputMethodManager;
    /**
     * The post id, real name and nickname of the message most recently chosen for reply.
     */
    private String post_Uid = null;
    private String realName;
    private String nickNameString;

    /**
     * 初始化留言的适配器
     */
    public LeaveMsgItemAdapter(Context context, List<LeaveWorldListItem> list, LinearLayout ll_face_page,
            ImageView qq, EditText commiText) {
        super();
        this.context = context;
        this.list = list;
        this.ll_face_page = ll_face_page;
        this.qq = qq;
        this.commiText = commiText;

        // Fetched once and used both to show the keyboard for a reply and to hide it in
        // cancleInput.
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 获取图片加载的配置信息
     * 
     * @param resID
     *            默认图片ID
     */
    private DisplayImageOptions getImageOptions(int resID) {
        // Same setup as the other adapters' options, plus rounded corners with an 8-pixel radius
        // for avatars.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resID).cacheInMemory().cacheOnDisc()
                .showStubImage(resID) // 设置图片下载期间显示的图片
                .showImageOnFail(resID) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(8)).build();
        return options;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null, matching getCount's zero.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Final so the click listeners created below can capture this row's message.
        final LeaveWorldListItem litem = list.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_leave_msg, null);
            holder.avater = (ImageView) convertView.findViewById(R.id.avater);
            holder.username = (TextView) convertView
                    .findViewById(R.id.username_msg);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.bac_reply = (LinearLayout) convertView
                    .findViewById(R.id.bac_reply);
            holder.repy_list = (MyListView) convertView
                    .findViewById(R.id.reply_list);
            holder.repy_ll = (LinearLayout) convertView
                    .findViewById(R.id.reply_ll);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The real name is shown when present and not empty; otherwise the nickname.
        if (litem.getRealname() != null && !"".equals(litem.getRealname())) {
            holder.username.setText(litem.getRealname());
        }
        else {
            holder.username.setText(litem.getNickname());
        }
        holder.time.setText(litem.getCreate_time());
        // The converted content is parsed as HTML, and each image tag is resolved through getter
        // below.
        holder.content.setText(Html.fromHtml(FaceUtils.getCharSequence(litem
                .getContent()), getter, null));

        // Both a logged-in user and a message that allows replies are needed to show the reply
        // button.
        boolean islogin = StudentApplication.getInstance().islogin();
        // Final copy so the anonymous listener can reach this row's views.
        final ViewHolder holder1 = holder;
        if (islogin && litem.isIscanReply()) {
            holder.repy_ll.setVisibility(View.VISIBLE);
        }
        else {
            holder.repy_ll.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled row always acts on the message it now
        // shows.
        holder.repy_ll.setOnClickListener(new View.OnClickListener() {// 发表留言

                    @Override
                    public void onClick(View v) {
                        if (litem.isIscanReply()) {

                            holder1.repy_ll.setVisibility(View.VISIBLE);
                            // If the face panel is open it is closed and the face button's picture
                            // reset; focus and keyboard are then requested again below whether or
                            // not the panel was open.
                            if (ll_face_page.getVisibility() == View.VISIBLE) {
                                ll_face_page.setVisibility(View.GONE);
                                qq.setBackgroundResource(R.drawable.img_face);
                                // Input type 1 is InputType.TYPE_CLASS_TEXT, a plain text
                                // keyboard.
                                commiText.setInputType(1);
                                commiText.requestFocus();
                                mInputMethodManager.showSoftInput(commiText, 0);
                            }
                            commiText.setInputType(1);
                            commiText.requestFocus();
                            mInputMethodManager.showSoftInput(commiText, 0);
                            // 通过监听回复id来回复
                            post_Uid = litem.getPost_id();
                            DebugUtils.error("=====post_id===" + post_Uid);
                            realName = litem.getRealname();
                            nickNameString = litem.getNickname();
                            // If the context is not a LeaveMsgItemActivity the cast throws, the
                            // exception is caught, and only the hint below is updated.
                            try {
                                LeaveMsgItemActivity activity = (LeaveMsgItemActivity) context;
                                if (activity != null) {
                                    activity.post_Uid = post_Uid;
                                    activity.to_uid = litem.getUid();
                                    activity.isReplyMessage = true;
                                }
                            }
                            catch (Exception e) {
                            }
                            // The hint follows the same name rule as the row: real name first,
                            // nickname if it is null or empty.
                            if (realName != null && !"".equals(realName)) {
                                commiText.setHint("回复" + realName);
                                commiText.setTextSize(15);
                            }
                            else {
                                commiText.setHint("回复" + nickNameString);
                                commiText.setTextSize(15);

                            }
                        }
                        else {
                            holder1.repy_ll.setVisibility(View.GONE);
                        }

                    }
                });
        // A null or empty avatar URL shows the default icon without calling the loader.
        if (litem.getAvatar() != null && !"".equals(litem.getAvatar())) {
            ImageLoader.getInstance().displayImage(litem.getAvatar(),
                    holder.avater, getImageOptions(R.drawable.user_icon_default));
        }
        else {
            holder.avater.setImageResource(R.drawable.user_icon_default);
        }
        holder.avater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击头像跳转到当前人的个人中心
                Intent it = new Intent(context, UserInfoCenterActivity.class);
                String uidString = litem.getUid();
                it.putExtra("uid", uidString);
                ((BaseActivity) context).startActivityForNew(it);
            }
        });
        // A fresh reply adapter is made for each bind that has comments; without comments the
        // reply block is hidden and the old adapter is left on the nested list.
        if (litem.getComments() != null && litem.getComments().size() > 0) {
            holder.bac_reply.setVisibility(View.VISIBLE);
            adapter = new LeaveMsgReplyAdapter(context, litem.getComments());
            holder.repy_list.setAdapter(adapter);
        }
        else {
            holder.bac_reply.setVisibility(View.GONE);
        }
        // Tapping a reply only dismisses the keyboard and face panel; it does not choose a reply
        // target.
        holder.repy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                cancleInput();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancleInput();
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView avater;
        TextView username;
        TextView time;
        TextView content;
        LinearLayout bac_reply;
        MyListView repy_list;
        LinearLayout repy_ll;// 发表回复
    }

    /**
     * Resolves the source of each HTML image tag as a drawable resource id; a source that is not a
     * decimal integer makes parseInt throw NumberFormatException.
     */
    public Html.ImageGetter getter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = context.getResources().getDrawable(id);
            // Html needs bounds set on the drawable, so it is given its natural size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    /**
     * 设置数据源
     */
    public void setList(List<LeaveWorldListItem> templist) {
        // Replaces the list by reference and redraws; null is accepted and shows an empty list.
        list = templist;
        notifyDataSetChanged();
    }

    /**
     * Hides the keyboard through the comment box's window token and closes the face panel if it is
     * open; the face button's picture is left as it is.
     */
    protected void cancleInput() {
        mInputMethodManager.hideSoftInputFromWindow(commiText.getWindowToken(),
                0);
        if (ll_face_page.getVisibility() == View.VISIBLE) {
            ll_face_page.setVisibility(View.GONE);
        }
    }

}
