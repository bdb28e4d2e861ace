/*
 * Pages through album photos, giving FragmentStatePagerAdapter one PhotoPageFragment per photo.
 * Every getItem call writes the photo and its index into the one Bundle passed to the constructor
 * and hands that Bundle to PhotoPageFragment.newInstance.
 */
package com.alsania.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alsania.model.AlbumPhoto;
import com.alsania.ui.account.PhotoPageFragment;

import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

	private List<AlbumPhoto> photos;
	private Bundle args;
	
	public PhotoPagerAdapter(FragmentManager fm, List<AlbumPhoto> photos, Bundle args) {
		super(fm);
		this.photos = photos;
		this.args = args;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The same Bundle is reused on every call, so its "photo" and "index" entries always hold
		// the values from the latest getItem.
		args.putSerializable("photo", photos.get(position));
		args.putInt("index", position);
		return PhotoPageFragment.newInstance(args);
	}

}
