/*
 * Caches the child views of one download_item row so the adapter can rebind a recycled row without
 * searching its layout again. The adapter stores it as the row's tag and recognises reusable rows
 * by that tag, and it also keeps the bean last bound to the row.
 */
package com.lanvora.shouji.student.http.download.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.roundprogressbar.RoundProgressBar;

public class DownLoadItemViewHolder {

    //下载字段

    public TextView course_tv_name;                //视频标题

    public LinearLayout course_ll_msg;             //难度和时长布局

    public RatingBar course_rb;                    //难度

    public TextView course_tv_time;                //时长

    public TextView course_tv_process;             //进度

    public TextView course_tv_status;              //状态

    public RoundProgressBar progressBar;           //下载进度条

    public DownLoadBean bean;                      //下载的bean

    public View divider_line;                      //分割线

    public RelativeLayout rl_download;             //下载区域

    public ImageView iv_download_stop;             //停止下载

}
