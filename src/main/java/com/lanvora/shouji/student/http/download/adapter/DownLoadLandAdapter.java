/*
 * Backs a list of one user's downloads: active downloads come first, followed by download history
 * in reverse order, all read from a shared DownLoadClient by the uid captured at construction.
 * getView maps a position to a section and bean through getBean, then picks a row builder by the
 * bean's download type. Both builders inflate or reuse the same download_item layout through a
 * DownLoadItemViewHolder, fill in the name and a provisional percentage, and then call
 * switchState, which sets visibility, progress and text per status code. Each row's rl_download
 * area carries its bean as a tag and the single click listener passed in, so that listener reads
 * the clicked bean from the view.
 */
package com.lanvora.shouji.student.http.download.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.ArrayListAdapter;
import com.lanvora.shouji.student.http.download.DownLoadClient;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.roundprogressbar.RoundProgressBar;

import java.io.File;

public class DownLoadLandAdapter extends ArrayListAdapter<DownLoadBean> {
    /**
     * Supplies counts and beans for both sections; every query passes uid.
     */
    private DownLoadClient<DownLoadBean> client;
    private View.OnClickListener listener;
    /**
     * Read once in the constructor, so the adapter keeps querying the user who was current then
     * until it is recreated.
     */
    private String uid;


    public DownLoadLandAdapter(Context context, DownLoadClient<DownLoadBean> client,View.OnClickListener listener) {
        super(context);
        this.client = client;
        this.listener = listener;
        uid = StudentApplication.getInstance().uid;
    }

    @Override
    public int getCount() {
        // The split in getBean relies on this total equalling getDownloadCount plus
        // getHistoryCount for the same uid.
        return client.getCount(uid);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean; callers that need the bean use
        // getBean.
        return position;
    }

    /**
     * Returns {index within its section, bean}. Positions below downCount are active downloads in
     * client order, and the rest map to history in reverse. Example: with downCount 2 and
     * historyCount 3, position 3 gives realPosition 1 and history index 3-1-1 = 1, while position
     * 2 gives history index 2, the last one.
     */
    public Object[] getBean(int position){
        int downCount = client.getDownloadCount(uid); // 可以缓存
        int historyCount = client.getHistoryCount(uid);
        int realPosition = position;
        DownLoadBean bean;
        if(position < downCount){//正在下载
            bean = client.getDownloadBeanByIndex(realPosition,uid);

        }else{    //下载历史，倒序
            realPosition = position-downCount;
            bean = client.getHistoryBeanByIndex(historyCount-1-realPosition,uid);
        }
        return new Object[]{realPosition,bean};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] objs = getBean(position);

        Integer realPos=(Integer)objs[0];
        DownLoadBean video=(DownLoadBean)objs[1];
        // A null bean, or a download type other than 0 or 1, yields a blank untagged View. Because
        // it carries no holder tag, reusing it as convertView later makes the builders inflate a
        // fresh row.
        if(video!= null){
            int type = video.getDownType();
            switch (type) {
                case 0:
                    return parseViewForDown(convertView, video, realPos);
                case 1:
                    return parseViewForHistory(convertView, video, realPos);
            }
        }
        return new View(mContext);
    }


    private View parseViewForDown(View convertView, DownLoadBean video,Integer realPos) {
        DownLoadItemViewHolder holder = null;
        // Reuses convertView only if one of the two builders made it. Both inflate the same
        // layout, so a recycled row can move between sections.
        if (convertView == null || !(convertView.getTag() instanceof DownLoadItemViewHolder)) {
            convertView = View.inflate(mContext,
                    R.layout.download_item, null);
            holder = new DownLoadItemViewHolder();
            holder.course_tv_name = getViewById(
                    convertView, R.id.course_tv_name);
            holder.course_ll_msg = getViewById(
                    convertView, R.id.course_ll_msg);
            holder.course_rb = getViewById(
                    convertView, R.id.course_rb);
            holder.course_tv_time = getViewById(
                    convertView, R.id.course_tv_time);
            holder.course_tv_process = getViewById(convertView, R.id.course_tv_process);
            holder.course_tv_status = getViewById(convertView, R.id.course_tv_status);
            holder.divider_line = getViewById(convertView, R.id.divider_line);
            holder.rl_download = getViewById(convertView, R.id.rl_download);
            holder.progressBar = getViewById(convertView, R.id.progressBar);
            holder.iv_download_stop = getViewById(convertView, R.id.iv_download_stop);
            convertView.setTag(holder);
        } else {
            holder = (DownLoadItemViewHolder) convertView.getTag();
        }
        holder.bean = video;
        holder.course_tv_name.setText(video.getName());
        // Uses float division, so start 250 and end 1000 give 25. With end 0 the quotient is
        // Infinity, which casts to Integer.MAX_VALUE, or NaN, which casts to 0; that is why the
        // end check follows.
        int percent = (int)((float)video.getStartPos()/video.getEndPos()*100);
        if(video.getEndPos() <= 0){
            percent = 0;
        }
        if (percent <= 0){
            percent = 0;
        }


        // This text and progress are provisional. switchState recomputes them from getCurPos for
        // statuses 1, 2 and 3, statuses 2 and 5 replace the text, and statuses 8 and 9 hide it.
        holder.course_tv_process.setText("已下载   "+percent+"%");

        holder.progressBar.setProgress(percent);
        // Hidden before switchState so that a recycled row does not keep an old badge; within
        // switchState only status 5 shows it again.
        holder.course_tv_status.setVisibility(View.GONE);
        //添加事件
        switchState(holder,video);
        // The bean tag is reset on every bind because recycled rows keep their previous tag, and
        // the shared listener depends on it to identify the item.
        holder.rl_download.setOnClickListener(listener);
        holder.rl_download.setTag(video);
        return convertView;
    }

    private View parseViewForHistory(View convertView, DownLoadBean video,Integer realPos) {
        DownLoadItemViewHolder holder = null;
        if (convertView == null || !(convertView.getTag() instanceof DownLoadItemViewHolder)) {
            convertView = View.inflate(mContext,
                    R.layout.download_item, null);
            holder = new DownLoadItemViewHolder();
            holder.course_tv_name = getViewById(
                    convertView, R.id.course_tv_name);
            holder.course_ll_msg = getViewById(
                    convertView, R.id.course_ll_msg);
            holder.course_rb = getViewById(
                    convertView, R.id.course_rb);
            holder.course_tv_time = getViewById(
                    convertView, R.id.course_tv_time);
            holder.course_tv_process = getViewById(convertView, R.id.course_tv_process);
            holder.course_tv_status = getViewById(convertView, R.id.course_tv_status);
            holder.divider_line = getViewById(convertView, R.id.divider_line);
            holder.rl_download = getViewById(convertView, R.id.rl_download);
            holder.progressBar = getViewById(convertView, R.id.progressBar);
            holder.iv_download_stop = getViewById(convertView, R.id.iv_download_stop);
            convertView.setTag(holder);

        } else {
            holder = (DownLoadItemViewHolder) convertView.getTag();
        }

        holder.bean = video;
        holder.course_tv_name.setText(video.getName());

        // new File throws NullPointerException when the path is null, so history beans must carry
        // a real path.
        String realPath = video.getRealPath();
        File realFile = new File(realPath);
        boolean fileMissing = !realFile.exists();
        if(fileMissing){
            holder.course_tv_status.setVisibility(View.VISIBLE);
            holder.course_tv_status.setBackgroundResource(R.drawable.download_item_error);
            // Mutates the bean itself. switchState below then takes the 8/9 branch, and the bean
            // keeps status 8 for later binds.
            video.setStatus(8);
            holder.rl_download.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.iv_download_stop.setVisibility(View.GONE);
        }
        int percent = (int)((float)video.getStartPos()/video.getEndPos()*100);
        if(video.getEndPos() <= 0){
            percent = 0;
        }
        if (percent <= 0){
            percent = 0;
        }

        // History rows compute the same provisional percentage as active rows before switchState
        // applies the status.
        holder.course_tv_process.setText("已下载   "+percent+"%");
        holder.progressBar.setProgress(percent);
        holder.course_tv_status.setVisibility(View.GONE);
        //添加事件
        switchState(holder,video);
        // The error badge is re-shown here because both the reset above and the 8/9 branch hide
        // course_tv_status. Moving this before switchState would lose the badge.
        if(fileMissing){
            holder.course_tv_status.setVisibility(View.VISIBLE);
        }
        holder.rl_download.setOnClickListener(listener);
        holder.rl_download.setTag(video);

        return convertView;
    }

    /**
     * Status codes without a case change nothing here, leaving whatever the builder or an earlier
     * bind of the recycled row set.
     */
    private void switchState(DownLoadItemViewHolder holder, DownLoadBean video) {
        //状态更改与item变化
        switch (video.getStatus()) {

            case 1:
                holder.course_ll_msg.setVisibility(View.GONE);
                // Status 1 reads getCurPos rather than getStartPos: cur 333 and end 1000 give
                // 33.3, which truncates to 33.
                int percent = (int)((float)video.getCurPos()/video.getEndPos()*100);
                if (percent < 0 || video.getEndPos() <= 0){
                    percent = 0;
                }

                holder.course_tv_process.setText("已下载    "+percent+"%");
                holder.rl_download.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.progressBar.setVisibility(View.VISIBLE);
                // Unlike status 3, this resets the ring to the normal progress colour, which
                // matters when the row was last bound in status 4.
                holder.progressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.pb_progress_bg));
                holder.iv_download_stop.setVisibility(View.GONE);
                holder.course_tv_process.setVisibility(View.VISIBLE);
                holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
                holder.course_tv_status.setVisibility(View.GONE);
                holder.divider_line.setVisibility(View.VISIBLE);
                break;
            case 3:  //同 1，但不改变进度颜色
                holder.course_ll_msg.setVisibility(View.GONE);
                int percent1 = (int)((float)video.getCurPos()/video.getEndPos()*100);
                if (percent1 < 0 || video.getEndPos() <= 0){
                    percent1 = 0;
                }

                holder.course_tv_process.setText("已下载    "+percent1+"%");
                holder.rl_download.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent1);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.iv_download_stop.setVisibility(View.GONE);
                holder.course_tv_process.setVisibility(View.VISIBLE);
                holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
                holder.course_tv_status.setVisibility(View.GONE);
                holder.divider_line.setVisibility(View.VISIBLE);
                break;
            case 4:

                holder.course_ll_msg.setVisibility(View.GONE);
                // Status 4 reads getStartPos, switches the ring to the stop colour and shows the
                // stop icon.
                int percent2 = (int)((float)video.getStartPos()/video.getEndPos()*100);
                if (percent2 < 0 || video.getEndPos() <= 0){
                    percent2 = 0;
                }

                holder.course_tv_process.setText("已下载    "+percent2+"%");
                holder.rl_download.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent2);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.pb_progress_stop_bg));
                holder.iv_download_stop.setVisibility(View.VISIBLE);
                holder.course_tv_process.setVisibility(View.VISIBLE);
                holder.course_tv_status.setBackgroundResource(R.drawable.download_item_pause);
                holder.course_tv_status.setVisibility(View.GONE);
                holder.divider_line.setVisibility(View.VISIBLE);
                break;
            case 8:
            case 9:
                holder.course_ll_msg.setVisibility(View.VISIBLE);
                String store_num = video.getDifficulty();
                if(store_num == null || "".equals(store_num)){
                    store_num = "0";
                }
                // Only null and empty difficulty default to 0; any other non-numeric text makes
                // Float.valueOf throw NumberFormatException.
                holder.course_rb.setRating(Float.valueOf(store_num));
                String video_duration = video.getVideo_duration();
                if(video_duration == null || "".equals(video_duration)){
                    video_duration = "0";
                }
                // Duration is shown as stored, with only null or empty replaced by 0.
                holder.course_tv_time.setText("时长 ： "+video_duration);

                // Finished or missing-file rows hide every download control and show the rating
                // and duration row instead.
                holder.course_tv_process.setVisibility(View.GONE);
                holder.course_tv_status.setVisibility(View.GONE);
                holder.divider_line.setVisibility(View.GONE);
                holder.rl_download.setVisibility(View.GONE);
                holder.iv_download_stop.setVisibility(View.GONE);

                break;

            // Status 2 shows a connecting message instead of a percentage but still positions the
            // ring from getCurPos.
            case 2:
                holder.course_ll_msg.setVisibility(View.GONE);
                holder.course_tv_process.setVisibility(View.VISIBLE);
                holder.course_tv_process.setText("正在连接网络");

                int percent5 = (int)((float)video.getCurPos()/video.getEndPos()*100);
            if(video.getEndPos() <= 0){
                percent5 = 0;
            }
                if (percent5 <= 0){
                    percent5 = 0;
                }

                holder.rl_download.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent5);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.iv_download_stop.setVisibility(View.GONE);
                holder.course_tv_status.setBackgroundResource(R.drawable.download_item_down);
                holder.course_tv_status.setVisibility(View.GONE);
                holder.divider_line.setVisibility(View.VISIBLE);
                break;
            // Status 5 hides the whole download control and shows the error badge; it is the only
            // branch that makes course_tv_status visible.
            case 5:
                holder.course_ll_msg.setVisibility(View.GONE);
                holder.course_tv_process.setVisibility(View.VISIBLE);
                holder.course_tv_process.setText("缓存失败");
                holder.rl_download.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.iv_download_stop.setVisibility(View.GONE);
                holder.course_tv_status.setBackgroundResource(R.drawable.download_item_error);
                holder.course_tv_status.setVisibility(View.VISIBLE);
                holder.divider_line.setVisibility(View.VISIBLE);
                break;
        }
    }

}
