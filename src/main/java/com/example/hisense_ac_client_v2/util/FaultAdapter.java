/*
 * Feeds a ListView with ErrorLog rows from the list given at construction, showing each log's name
 * next to the yichang drawable whatever its code. Views are recycled through a ViewHolder kept as
 * the view's tag, and both status text views are hidden on every row. The list is held by
 * reference, so changes to it show once the adapter is notified.
 */
package com.example.hisense_ac_client_v2.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.R;

import java.util.List;

public class FaultAdapter extends BaseAdapter{
	
	Context context;
	List<ErrorLog> logList;
	private static final int[] bg = {
		
		Color.LTGRAY, Color.WHITE
	};
	String code1 = "";String code2 = "";
	String hsdefrost = "";String hspreventcoldair = "";
	String hsremoveresheat = "";String hsremoverescold = "";
	public FaultAdapter(Context context, List<ErrorLog> list) {
		this.context = context;
		this.logList = list;
	}
	 
	@Override
	public int getCount() {
		return logList.size();
	}
	@Override
	public Object getItem(int position) {
		return logList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold = null;
		// A new row is inflated only when no recycled view is supplied; otherwise the holder saved
		// in the view's tag is reused.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.detect_item, null);
			viewhold = new ViewHolder();
			viewhold.tvDiviceName = (TextView)convertView.findViewById(R.id.errName);
			viewhold.guzhang = (TextView)convertView.findViewById(R.id.zhengchang);
			viewhold.zhengchang = (TextView)convertView.findViewById(R.id.guzhang);
			viewhold.imgView = (ImageView)convertView.findViewById(R.id.errImg);
			convertView.setTag(viewhold);
		}else{
			viewhold = (ViewHolder)convertView.getTag();
			
		}
		
		ErrorLog log = (ErrorLog) getItem(position);
		viewhold.tvDiviceName.setText(log.getName());
		
				// Every row gets the same image, since no code comparison is made here.
				viewhold.imgView.setBackgroundResource(R.drawable.yichang);
				viewhold.guzhang.setVisibility(View.GONE);viewhold.zhengchang.setVisibility(View.GONE);
	
		return convertView;
	}
	class ViewHolder{
		private TextView tvDiviceName;
		private TextView guzhang;
		private TextView zhengchang;
		private ImageView imgView;
	}
}
