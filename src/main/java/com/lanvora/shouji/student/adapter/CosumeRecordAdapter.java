/*
 * Renders purchase records for a list view. setDataList stores a list of IPageList items, and
 * getView casts each one to BuyModel. It then writes the order id, price, times, goods name,
 * content summary and validity into a recycled row. For a non-null item, every text field is reset
 * to an empty string or a default when its source is empty, so a reused row does not keep the
 * previous record's values.
 */
package com.lanvora.shouji.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.bean.BuyModel;
import com.lanvora.shouji.student.bean.IPageList;

import java.util.List;

import shouji.gexing.framework.utils.StringUtils;

public class CosumeRecordAdapter extends BaseAdapter {
    List<IPageList> listBuy;
    Context context;
    public CosumeRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged, so the caller must refresh the
     * view after changing the list.
     */
    public void setDataList(List<IPageList> listBuy) {
        this.listBuy  = listBuy;
    }

    @Override
    public int getCount() {
        return listBuy != null && listBuy.size() > 0 ? listBuy.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listBuy != null && listBuy.size() > 0 ? listBuy.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
             convertView = LayoutInflater.from(context).inflate(R.layout.cosume_record_item, null);
             holder = new ViewHolder();
             holder.tvOrderId = (TextView) convertView.findViewById(R.id.tvOrderId);
             holder.tvConsume = (TextView) convertView.findViewById(R.id.tvConsume);
             holder.tvBuy = (TextView) convertView.findViewById(R.id.tvBuy);
             holder.tvbuy_time =(TextView) convertView.findViewById(R.id.tvbuy_time);
             holder.tvout_time =(TextView) convertView.findViewById(R.id.tvout_time);
             holder.tvValidity = (TextView)convertView.findViewById(R.id.tvValidity);
             holder.tvBuyContent = (TextView)convertView.findViewById(R.id.tvBuyContent);
             convertView.setTag(holder);
        }else {
            holder =(ViewHolder) convertView.getTag();
        }
        if(listBuy!=null&&listBuy.size()>0){
            // The cast is unchecked, so an IPageList item that is not a BuyModel throws
            // ClassCastException here.
            BuyModel model = (BuyModel) listBuy.get(position);
            if(model!=null){
            	if(!StringUtils.isEmpty(model.orderid))
                    holder.tvOrderId.setText(model.orderid);
            	else
            		holder.tvOrderId.setText("");
            	if(!StringUtils.isEmpty(model.pay_price)){
            		// Strips every ".00" and writes the result back into the model, so the stored
            		// price changes too. For example, "12.00" becomes "12", while "12.50" is left
            		// as is before the coin suffix is appended.
            		model.pay_price = model.pay_price.replace(".00", "");
            		holder.tvConsume.setText(model.pay_price+"个青果币");
            	}else{
            		holder.tvConsume.setText("");
            	}
                if(!StringUtils.isEmpty(model.update_time))
                    holder.tvbuy_time.setText(model.update_time);
                else
                    holder.tvbuy_time.setText("");
                if(!StringUtils.isEmpty(model.goods_name))
                    holder.tvBuy.setText(model.goods_name);        
                else
                    holder.tvBuy.setText("");
                // Builds the summary from up to four parts, with edition and type wrapped in
                // parentheses. Grade "G", subject "S", edition "E" and type "T" give "GS(ET)", and
                // any empty part is left out.
                String strBuyContent = "";
                if(!StringUtils.isEmpty(model.grade_name)){
                	strBuyContent += model.grade_name;
                }
                if(!StringUtils.isEmpty(model.subject_name)){
                	strBuyContent += model.subject_name;
                }
                if(!StringUtils.isEmpty(model.edition_name)){
                	strBuyContent += "("+model.edition_name;
                }
                if(!StringUtils.isEmpty(model.ctype_name)){
                	strBuyContent += model.ctype_name+")";
                }
                holder.tvBuyContent.setText(strBuyContent);
                if(!StringUtils.isEmpty(model.out_time)){
                    holder.tvout_time.setText(model.out_time);
                }else{
                    holder.tvout_time.setText("");
                }
                if(!StringUtils.isEmpty(model.valid_time)){
                    holder.tvValidity.setText(model.valid_time);
                }else{
                	// An empty validity falls back to the fixed text "31天" rather than a blank.
                	holder.tvValidity.setText("31天");
                }
            }
        }
        return convertView;
    }

    static class ViewHolder{
        TextView tvOrderId;// 订单号
        TextView tvConsume;// 消费数目
        TextView tvBuy; //购买内容
        TextView tvbuy_time; //购买时间
        TextView tvout_time; //到期时间
        TextView tvValidity; //有效期
        TextView tvBuyContent; //购买内容
    }
}
