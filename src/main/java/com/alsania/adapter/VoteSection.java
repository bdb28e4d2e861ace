/*
 * Reuses the four-column photo grid for a contest's photos and changes only what a tap does. The
 * constructor takes the photo list from the contest. updatePhotos later swaps the list together
 * with the contest, the viewer type and the minimum count. openPhoto sends those values, the
 * contestant's uid and, when known, the contestant's profile fields, and then waits for the
 * viewer's result.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;

import com.alsania.model.AlbumPhoto;
import com.alsania.model.ContestDetail;
import com.alsania.ui.PhotoScrollActivity;

import java.util.List;

/**
 * Photo section of a contestant's page: the contest photos four to a row, tiled as in
 * AlbumGridAdapter. A tap opens the photo viewer at that photo as type sectionType (4 for one's
 * own photos, 5 for another's), with the least photo count the contest keeps; the viewer answers
 * under request code 820. The activity keeps the photos in ItemCache for the viewer.
 */
public class VoteSection extends AlbumGridAdapter {

	private ContestDetail contest;
	private int userId;
	private int sectionType;
	/**
	 * Stays 0 until updatePhotos sets it, so a tap before then sends 0.
	 */
	private int minPhoto;

	public VoteSection(Activity activity, ContestDetail contest, int userId, int sectionType) {
		// A null contest gives a null list, which the grid counts as zero rows.
		super(activity, contest != null ? contest.getAlbumPhotos() : null, 0);
		this.contest = contest;
		this.userId = userId;
		this.sectionType = sectionType;
	}

	/**
	 * openPhoto reads these fields at tap time, so the new values apply to every tile, old and
	 * new.
	 */
	public void updatePhotos(List<AlbumPhoto> photos, ContestDetail contest, int sectionType, int minPhoto) {
		this.contest = contest;
		this.sectionType = sectionType;
		this.minPhoto = minPhoto;
		setData(photos, 0);
	}

	@Override
	protected void openPhoto(int index) {
		Intent intent = new Intent(activity, PhotoScrollActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("phototype", sectionType);
		intent.putExtra("fuid", userId);
		intent.putExtra("min_photo", minPhoto);
		// Profile extras are left out when the contest is null.
		if (contest != null) {
			intent.putExtra("fnickname", contest.getNickname());
			intent.putExtra("favatar", contest.getAvatar());
			intent.putExtra("gender", contest.getGender());
		}
		activity.startActivityForResult(intent, 820);
	}
}
