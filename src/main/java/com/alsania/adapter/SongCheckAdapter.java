/*
 * Lists PointSong requests with song name, requester nickname, a status label and an hour:minute
 * time. setSongs must be called before the list is shown, since it alone sets the list and the row
 * count. Status codes 1, 2 and 3 each map to their own label and colour.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.PointSong;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SongCheckAdapter extends BaseAdapter{

	private ArrayList<PointSong> songs;
	private int count = 0;
	private Context context;
	
	public SongCheckAdapter(Context context){
		this.context = context;
	}
	
	//转换时间戳为时间
	public String formatTime(String dataLine){
		long millis = Long.parseLong(dataLine) * 1000;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		Date date = new Date(millis);
		return simpleDateFormat.format(date);
	}
	
	public void setSongs(ArrayList<PointSong> songs){
		this.songs = songs;
		// The count is a snapshot, so later changes to the list only show after another setSongs
		// call.
		this.count = songs.size();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the PointSong at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SongViewHolder holder = null;
		if(view==null){
			holder = new SongViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.checksong_item_layout, parent, false);
			holder.status = (TextView)view.findViewById(R.id.tv_agree_song);
			holder.songName = (TextView)view.findViewById(R.id.tv_song_name);
			holder.nickname= (TextView)view.findViewById(R.id.tv_nick_clicksong);
			holder.time = (TextView)view.findViewById(R.id.tv_agree_song_time);
			view.setTag(holder);
		}else{
			holder = (SongViewHolder)view.getTag();
		}
		PointSong song = songs.get(position);
		holder.songName.setText(song.getSongName());
		holder.nickname.setText(song.getNickname());
		// A status other than 1, 2 or 3 leaves the label as a recycled row last showed it.
		if(song.getStatus()==2){
			holder.status.setTextColor(Color.parseColor("#498f23"));
			holder.status.setText("同意");
		}else if(song.getStatus()==3){
			holder.status.setTextColor(context.getResources().getColor(R.color.RedColor));
			holder.status.setText("拒绝");
		}else if(song.getStatus()==1){
			holder.status.setTextColor(Color.parseColor("#1e84ec"));
			holder.status.setText("排队中");
		}
		holder.time.setText(formatTime(song.getDataline()));
		return view;
	}

	public class SongViewHolder{
		TextView status,songName,nickname,time;
	}
}
