/*
 * Shows coin exchange records. setDataList stores a list of IPageList items, and getView casts
 * each one to ExChangeBean. It writes the order id, coin amount and creation time into a row
 * reused through a ViewHolder.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.bean.ExChangeBean;
import com.lanvora.shouji.student.bean.IPageList;

import java.util.List;

import shouji.gexing.framework.utils.StringUtils;

public class ExchangeAdapter extends BaseAdapter {
    List<IPageList> listData;
    Context context;

    public ExchangeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged, so the caller must refresh the
     * view after replacing the list.
     */
    public void setDataList(List<IPageList> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as zero rows, and getItem likewise returns null for
        // them.
        return listData != null && listData.size() > 0 ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData != null && listData.size() > 0 ? listData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
			holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.exchange_item,null);
            holder.tvOrderId = (TextView)convertView.findViewById(R.id.tvOrderId);
            holder.tvNumber = (TextView)convertView.findViewById(R.id.tvNumber);
            holder.tvExchangeDate = (TextView)convertView.findViewById(R.id.tvExchangeDate);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        if(listData!=null&&listData.size()>0){
            // Each item must be an ExChangeBean, or this cast throws ClassCastException.
            ExChangeBean model = (ExChangeBean)listData.get(position);
            if(model!=null){
                // Each field is set to an empty string when its source is empty, so a recycled row
                // does not keep the previous record's text.
                if(!StringUtils.isEmpty(model.orderid))
                    holder.tvOrderId.setText(model.orderid);
                else
                    holder.tvOrderId.setText("");
                // The coin amount gets a fixed unit suffix, so "50" shows as "50个青果币".
                if(!StringUtils.isEmpty(model.qgcoin))
                    holder.tvNumber.setText(model.qgcoin+"个青果币");
                else
                    holder.tvNumber.setText("");
                if(!StringUtils.isEmpty(model.create_time))
                    holder.tvExchangeDate.setText(model.create_time);
                else
                    holder.tvExchangeDate.setText("");
            }
        }

        return convertView;
    }

    static class ViewHolder{
        TextView tvOrderId;
        TextView tvNumber;
        TextView tvExchangeDate;
    }
}
