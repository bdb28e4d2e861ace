/*
 * Binds a list of songs to rows showing the song name and original singer, each with a button.
 * Every button shares the one click listener given to the constructor, and the song id is put in
 * the button's tag. Rows are recycled through a SongHolder kept in the row view's tag. The list
 * shows no rows until setSongs supplies data.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.Song;
import com.alsania.model.UserInfo;

import java.util.ArrayList;

public class ClickSongAdapter extends BaseAdapter{
	/**
	 * Stays 0 until setSongs runs, so getView is never asked for a row before the songs list
	 * exists.
	 */
	private int count = 0;
	private Context context;
	private ArrayList<Song> songs;
	private View.OnClickListener clickListener;
	private UserInfo  owner;
	private int type;
	public ClickSongAdapter( int type,UserInfo owner,View.OnClickListener listener ,Context ctx) {
		clickListener = listener;
		context = ctx;
		this.type = type;
		this.owner = owner;
	}
	/**
	 * Caches the list size in count. It does not call notifyDataSetChanged, so a list that is
	 * already showing is redrawn only when the caller refreshes it.
	 */
	public void setSongs(ArrayList<Song> sngs){
		songs = sngs; 
		count = songs.size();
	}
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(final int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first inflation looks up the child views once, and recycled rows reuse them from the
		// tag.
		SongHolder holder = null;
		if(convertView==null){
			holder = new SongHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.clicksong_item_layout, parent, false);
			holder.author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.songName = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.songButton = (Button) convertView.findViewById(R.id.bt_clicksong);
			convertView.setTag(holder);
		}else{
			holder = (SongHolder) convertView.getTag();
		}
		Song song = songs.get(position);
		holder.songName.setText(song.getSongName());
		holder.author.setText(song.getOriginalSinger());
		// Because one listener serves every row, the song id in the tag is what tells one row's
		// button from another's.
		holder.songButton.setTag(song.getId());
		holder.songButton.setOnClickListener(clickListener);
		return convertView;
	}
	public class SongHolder {
		TextView songName;
		TextView author;
		Button songButton;
	}
}
