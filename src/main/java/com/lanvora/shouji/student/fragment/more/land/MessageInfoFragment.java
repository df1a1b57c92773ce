/*
 * Shows one message, chosen by uid, message_id and type from the arguments. When type is "18", the
 * title changes and the bind section is shown. `onCreateView` requests the message, keeps the
 * reply in `model` and renders it with `initdata`. The agree and refuse buttons send the message's
 * `from_uid` to the bind endpoints. On a true reply, each sets `isconfirm` locally to "1" or "2"
 * and calls `initdata` again, so the bind state updates without a new fetch.
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.MessageModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import shouji.gexing.framework.utils.UiUtils;

public class MessageInfoFragment extends BaseFragment implements OnClickListener {
    private FrameLayout container_rl;
    private String uid;
    private String message_id;
    private String type;
    private ImageView content_iv;
    private TextView cancel_tv;
    private TextView content_tv;
    private TextView time_tv;
    private TextView agree_or_refuse_tv;
    private LinearLayout bind_ll;
    /**
     * Null until the detail request succeeds; both button handlers read `from_uid` from it.
     */
    private MessageModel model;
    private LinearLayout bt_ll;
    private ImageView divider_iv;
    /**
     * The maximum image width in `initdata`; read once in `onCreateView`, before the request is
     * sent.
     */
    private int screenWidth;
    public static MessageInfoFragment newInstance(String uid,String message_id,String type){
        MessageInfoFragment fragment = new MessageInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("message_id", message_id);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
        message_id = getArguments().getString("message_id");
        type = getArguments().getString("type");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_message_info, container, false);
        view.findViewById(R.id.title_ib_left).setOnClickListener(this);
        view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv_text);
        title_tv.setTextColor(getResources().getColor(R.color.land_home_title_color));
        view.findViewById(R.id.title_id).setBackgroundResource(R.drawable.land_title_bg_right);
        content_iv = (ImageView) view.findViewById(R.id.message_info_iv);
        divider_iv = (ImageView) view.findViewById(R.id.message_info_divider_iv);
        content_tv = (TextView) view.findViewById(R.id.message_info_content_tv);
        cancel_tv = (TextView) view.findViewById(R.id.message_info_cancel_tv);
        time_tv = (TextView) view.findViewById(R.id.message_info_time_tv);
        agree_or_refuse_tv = (TextView) view.findViewById(R.id.message_info_agree_or_refuse_tv);
        bind_ll = (LinearLayout) view.findViewById(R.id.message_info_bind_ll);
        bt_ll = (LinearLayout) view.findViewById(R.id.message_info_bt_ll);
        container_rl = (FrameLayout) view.findViewById(R.id.container_rl_id);
        view.findViewById(R.id.message_info_agree_bt).setOnClickListener(this);
        view.findViewById(R.id.message_info_refuse_bt).setOnClickListener(this);
        screenWidth = UiUtils.getInstance(getActivity()).getmScreenWidth();
        // Only sets the title and the initial visibility of the bind section; `initdata` later
        // branches on the type returned by the server.
        if(type.equals("18")){
            title_tv.setText("绑定申请");
            bind_ll.setVisibility(View.VISIBLE);
        }else{
            title_tv.setText("我的消息");
            bind_ll.setVisibility(View.GONE);
        }
        QGHttpRequest.getInstance().MessageInfoHttpRequest(getActivity(), uid, message_id, type, new QGHttpHandler<MessageModel>(getActivity(),container_rl) {
            @Override
            public void onGetDataSuccess(MessageModel data) {
                model = data;
                initdata(data);
            }
        });
        return view;
    }
    /**
     * The whole body is inside a catch that ignores every exception. A non-numeric `isconfirm`,
     * height or width therefore stops rendering at that step, silently, and view changes made
     * before it stay in place.
     */
    public void initdata(MessageModel data){
        try {
            if(data.getType().equals("18")){
                int isconfirm = Integer.parseInt(data.getIsconfirm());
                divider_iv.setVisibility(View.VISIBLE);
                // 0 shows the agree/refuse buttons. 1 and 2 hide them and show a coloured status
                // label with an icon. 3 hides the image, text, time and bind section and shows
                // `cancel_tv`. Any other value changes nothing here.
                switch (isconfirm) {
                    case 0:
                        bt_ll.setVisibility(View.VISIBLE);
                        agree_or_refuse_tv.setVisibility(View.GONE);
                        break;
                    case 1:
                        bt_ll.setVisibility(View.GONE);
                        agree_or_refuse_tv.setVisibility(View.VISIBLE);
                        agree_or_refuse_tv.setText("  已同意");
                        Drawable drawable1 = getResources().getDrawable(R.drawable.bind_agree_bt);
                        // `setCompoundDrawables` draws using the drawable's existing bounds, so
                        // they are set to its minimum size first; without them the icon does not
                        // appear.
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        agree_or_refuse_tv.setCompoundDrawables(drawable1, null, null, null);
                        agree_or_refuse_tv.setTextColor(Color.parseColor("#00c12d"));
                        break;
                    case 2:
                        bt_ll.setVisibility(View.GONE);
                        agree_or_refuse_tv.setVisibility(View.VISIBLE);
                        agree_or_refuse_tv.setText("  已拒绝");
                        Drawable drawable = getResources().getDrawable(R.drawable.bind_refuse_bt);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        agree_or_refuse_tv.setCompoundDrawables(drawable, null, null, null);
                        agree_or_refuse_tv.setTextColor(Color.parseColor("#FF0000"));
                        break;
                    case 3:
                        cancel_tv.setVisibility(View.VISIBLE);
                        content_iv.setVisibility(View.GONE);
                        content_tv.setVisibility(View.GONE);
                        time_tv.setVisibility(View.GONE);
                        bind_ll.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
            // The size is used only when there is an image URL, so height and width must then
            // parse as integers.
            if(!data.getImg().equals("")){
                int height = Integer.parseInt(data.getHeight());
                int width = Integer.parseInt(data.getWidth());
                int w;
                int h;
                // Only images wider than the screen are scaled, keeping their aspect ratio.
                // Example: `screenWidth` 720 and an image of 1080×540 give w = 720 and h =
                // 720*540/1080 = 360. Multiplying before dividing avoids losing the fraction in
                // integer division.
                if(width > screenWidth){
                    w = screenWidth;
                    h = screenWidth * height / width;
                }else{
                    w = width;
                    h = height;
                }                
                // The sizes are written into the existing layout params, so the view must already
                // have params from the inflated layout.
                content_iv.getLayoutParams().height = h;
                content_iv.getLayoutParams().width = w;
                content_iv.setVisibility(View.VISIBLE);
                
                ImageLoader.getInstance().displayImage(data.getImg(), content_iv);
            }else{
                content_iv.setVisibility(View.GONE);
            }
            // Adding "" turns a null description into the text "null" before HTML parsing, so
            // `fromHtml` never receives null.
            content_tv.setText(Html.fromHtml(data.getDesc()+""));
            time_tv.setText(data.getSend_time());
        } catch (Exception e) {
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_ib_left:
                ((LandMainActivity) getActivity()).dispachBackKey();
                break;
            case R.id.message_info_refuse_bt:
                // Refuse shows a toast on both success and failure. On success, setting
                // `isconfirm` to "2" and re-rendering hides the buttons and shows the refused
                // label.
                QGHttpRequest.getInstance().RefuseBindRequest(getActivity(), uid, model.getFrom_uid(), new QGHttpHandler<Boolean>(getActivity(), container_rl) {
                    @Override
                    public void onGetDataSuccess(Boolean data) {
                        if(data != null && data){
                            model.setIsconfirm("2");
                            initdata(model);
                            Toast.makeText(getActivity(), "请求成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.message_info_agree_bt:
                // Agree shows a toast only on failure. On success, setting `isconfirm` to "1" and
                // re-rendering hides the buttons and shows the agreed label.
                QGHttpRequest.getInstance().ConfirmBindRequest(getActivity(), uid, model.getFrom_uid(), new QGHttpHandler<Boolean>(getActivity(), container_rl) {
                    @Override
                    public void onGetDataSuccess(Boolean data) {
                        if(data != null && data){
                            model.setIsconfirm("1");
                            initdata(model);
                        }else{
                            Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
