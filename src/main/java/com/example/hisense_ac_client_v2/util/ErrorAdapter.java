/*
 * Feeds a ListView with ErrorLog rows from the list given at construction, which it holds by
 * reference. Each row shows the log's name and an image chosen by comparing the log's code with
 * code1 and code2: a match gets the yichang drawable, and any other code gets the zhengchang one.
 * Rows reuse recycled views through a ViewHolder stored as the view's tag, and both status text
 * views are hidden on every row.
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

public class ErrorAdapter extends BaseAdapter{
	
	Context context;
	List<ErrorLog> logList;
	private static final int[] bg = {
		
		Color.LTGRAY, Color.WHITE
	};
	String code1 = "";String code2 = "";
	String hsdefrost = "";String hspreventcoldair = "";
	String hsremoveresheat = "";String hsremoverescold = "";
	/**
	 * Code1 and Code2 must not be null, since getView calls equals on them.
	 */
	public ErrorAdapter(Context context, List<ErrorLog> list,String Code1,String Code2,String defrost,String preventcoldair,String removeresheat,String removerescold) {
		this.context = context;
		this.logList = list;
		code1 = Code1;code2 = Code2;
		hsdefrost = defrost;hspreventcoldair = preventcoldair;hsremoveresheat = removeresheat;hsremoverescold = removerescold;
	}
	
	/**
	 * Null entries are dropped; the adapter does not call notifyDataSetChanged itself, so the
	 * caller must refresh the list.
	 */
	public void addItem(ErrorLog error){
		if(error!=null){
			logList.add(error);
		}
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold = null;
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
		
			// Example: with code1 "E1", a log coded "E1" shows yichang, while a log with a null
			// code never matches and shows zhengchang.
			if(code1.equals(log.getCode())||code2.equals(log.getCode())){
				viewhold.imgView.setBackgroundResource(R.drawable.yichang);
				// Both text views are hidden in each branch, so recycled rows never keep stale
				// visibility.
				viewhold.guzhang.setVisibility(View.GONE);viewhold.zhengchang.setVisibility(View.GONE);
			}
			else {
					viewhold.imgView.setBackgroundResource(R.drawable.zhengchang);
					viewhold.guzhang.setVisibility(View.GONE);viewhold.zhengchang.setVisibility(View.GONE);
				
			}
			
		return convertView;
	}
	class ViewHolder{
		private TextView tvDiviceName;
		private TextView guzhang;
		private TextView zhengchang;
		private ImageView imgView;
	}
}
