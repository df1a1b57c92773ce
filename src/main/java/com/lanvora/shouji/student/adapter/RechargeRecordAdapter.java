/*
 * Lists purchase records as buy_list_item rows and highlights the row whose order id equals
 * orderId. The record list and the highlight target are set separately, through setDataList and
 * setOrderId. Neither setter refreshes the list, so the caller must notify the adapter. For a
 * non-null entry every field is either set or cleared on each bind, so a recycled row does not
 * keep another record's values.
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

public class RechargeRecordAdapter extends BaseAdapter{
	Context context;
	/**
	 * Holds the caller's list by reference. getView reads its entries as BuyModel.
	 */
	List<IPageList> listBuy;
	/**
	 * Order id to highlight. When it is null or empty, no row is highlighted.
	 */
	String orderId;

	public RechargeRecordAdapter(Context context, String orderId) {
		super();
		this.context = context;
		this.orderId = orderId;
	}

	public void setDataList(List<IPageList> dataObj) {
		this.listBuy = dataObj;
	}
	
	/**
	 * The new highlight target appears only after the adapter is notified.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so getView is only asked to index a non-empty list.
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		 ViewHolder holder;
		  // A holder is created only when a row is inflated; recycled views carry it in their tag.
		  if (convertView == null) {
			  convertView = LayoutInflater.from(context).inflate(
				  R.layout. buy_list_item, null);
				  holder = new ViewHolder();
				  holder.tvfruitsCount = (TextView) convertView.findViewById(R.id.tvfruitsCount);
				  holder.tvOrderId = (TextView) convertView.findViewById(R.id.tvOrderId);
				  holder.tvPayPrice = (TextView) convertView.findViewById(R.id.tvPayPrice);
				  holder.tvRechargeTime = (TextView) convertView.findViewById(R.id.tvRechargeTime);
				  holder.tvRechargeType = (TextView) convertView.findViewById(R.id.tvRechargeType);
				  holder.tvOtherCharge = (TextView) convertView.findViewById(R.id.tvOtherCharge);
				  convertView.setTag(holder);
		  } else {
				holder = (ViewHolder) convertView.getTag(); 
		  }
		  // Entries must be BuyModel. An empty field clears that view's text.
		  if(listBuy!=null && listBuy.size()>0){
			  BuyModel item = (BuyModel) listBuy.get(position);
			  if(item!=null){
				  // Only the row whose orderid is the one to locate gets the highlight background.
				  if(!StringUtils.isEmpty(item.orderid)){
					  holder.tvOrderId.setText(item.orderid);
					  // If orderId is "A1", only the row whose orderid is "A1" gets all_bg_color.
					  // Every other row is set transparent, which also clears a highlight left on
					  // a recycled view.
					  if(!StringUtils.isEmpty(orderId) && orderId.equals(item.orderid)){
						  convertView.setBackgroundColor(context.getResources().getColor(R.color.all_bg_color));
					  }else{
						  convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
					  }
				  }else{
					  holder.tvOrderId.setText("");
					  convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				  }
				  // The same amount string fills both the price, with a currency suffix, and the
				  // coin count, so the two always show the same number.
				  if(!StringUtils.isEmpty(item.amount)){
					  holder.tvPayPrice.setText(item.amount+"元");
					  holder.tvfruitsCount.setText(item.amount+"个青果币");
				  }else{
					  holder.tvPayPrice.setText("");
					  holder.tvfruitsCount.setText("");
				  }
				  if(!StringUtils.isEmpty(item.createtime)){
					  holder.tvRechargeTime.setText(item.createtime);
				  }else{
					  holder.tvRechargeTime.setText("");
				  }
				  if(!StringUtils.isEmpty(item.paytype)){
					  holder.tvRechargeType.setText(item.paytype);
				  }else{
					  holder.tvRechargeType.setText("");
				  }
				  // The other-charge marker shows only when isSelfRecharge is exactly "false"; an
				  // empty value, "true" or any other value hides it.
				  if(!StringUtils.isEmpty(item.isSelfRecharge) && item.isSelfRecharge.equals("false")){
					  holder.tvOtherCharge.setVisibility(View.VISIBLE);
				  }else{
					  holder.tvOtherCharge.setVisibility(View.GONE);
				  }
			  }
		  }
		return convertView;
	}
	static class ViewHolder {
		TextView tvfruitsCount;
        TextView tvOrderId;
        TextView tvPayPrice;
        TextView tvRechargeTime;
        TextView tvRechargeType;
        TextView tvOtherCharge;
  } 

}
