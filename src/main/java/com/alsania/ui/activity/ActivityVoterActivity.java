/*
 * Lists the voters for one participant of an activity through PagedListActivity. The superclass
 * calls pageParams for each page and fills the shared items list, which VoterListAdapter shows.
 */
package com.alsania.ui.activity;

import android.widget.BaseAdapter;

import com.hailang.ui.R;
import com.alsania.adapter.VoterListAdapter;
import com.alsania.model.ActivityMedia;
import com.alsania.ui.PagedListActivity;

import java.util.HashMap;

/**
 * Users who voted for participant "fuid" in activity "aid", paged 20 at a time (request 10044).
 */
public class ActivityVoterActivity extends PagedListActivity<ActivityMedia> {

	public ActivityVoterActivity() {
		super(R.string.activity_voter_title, 10044, "voters");
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new VoterListAdapter(this, items);
	}

	@Override
	protected HashMap<Object, Object> pageParams(int startIndex, int pageSize) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// type 0, with aid and fuid read from the intent for every page; each is 0 when its extra
		// is absent.
		params.put("type", 0);
		params.put("aid", getIntent().getIntExtra("aid", 0));
		params.put("fuid", getIntent().getIntExtra("fuid", 0));
		params.put("startindex", startIndex);
		params.put("recordnum", pageSize);
		return params;
	}
}
