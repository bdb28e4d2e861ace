/*
 * Lets the user pick one value for a profile field and returns it to the caller through setResult.
 * init reads the title extra: the region title starts a province list, and any other title shows a
 * fixed list from choicesFor. Each tap goes to onSelect, which either returns a string at once or
 * steps down through provinces, cities and zones, storing the ids picked on the way in provinceId
 * and cityId. show swaps in a new adapter and records the list type, which goBack reads to step
 * back up instead of closing.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.ProfileSelectAdapter;
import com.alsania.database.RegionDao;
import com.alsania.model.City;
import com.alsania.model.ProfileOption;
import com.alsania.model.ProfileTab;
import com.alsania.utils.ProfileConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice list for one profile field, picked by the "title" extra that ProfileActivity sets.
 * A plain choice comes back as the string extra "context" (height "175cm", weight "60kg": the
 * caller strips the two-letter unit). The region ("shengzhixiashi") goes province, city, zone
 * from the province and city database and comes back as the int extras "pid", "cid" and "zid".
 */
public class ProfileSelectActivity extends BaseActivity {
	private ListView listView;
	private ProfileSelectAdapter adapter;
	/** The list shown, as the adapter's list type: 1 choices, 2 provinces, 3 cities, 4 zones. */
	private int listType;
	private int provinceId;
	private int cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_select_tab);
		init();
	}

	@Override
	public void init() {
		// The caller must start this screen with a title extra; it both labels the screen and
		// picks the list.
		String title = getIntent().getExtras().getString("title");
		((TextView) findViewById(R.id.tv_nav_title)).setText(title);
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		listView = (ListView) findViewById(R.id.lv_profile_select);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSelect(adapter.getItem(position));
			}
		});
		// Titles are compared with string resources, so the caller has to pass exactly the same
		// resource text.
		if (getString(R.string.shengzhixiashi).equals(title)) {
			showProvinces();
		} else {
			showChoices(choicesFor(title));
		}
	}

	/** The plain choices of a field, as ProfileConstants lists them. */
	private List<String> choicesFor(String title) {
		if (getString(R.string.stature).equals(title)) {
			return ProfileConstants.getHeightOptions();
		} else if (getString(R.string.weight).equals(title)) {
			return ProfileConstants.getWeightOptions();
		} else if (getString(R.string.marry_status).equals(title)) {
			return ProfileConstants.getMaritalStatusOptions();
		} else if (getString(R.string.xiongwei).equals(title)) {
			return ProfileConstants.getCupSizeOptions();
		} else if (getString(R.string.blood).equals(title)) {
			return ProfileConstants.getBloodTypeOptions();
		} else if (getString(R.string.monthly_pay).equals(title)) {
			return ProfileConstants.getIncomeOptions();
		}
		// An unknown title gives an empty list rather than null.
		return new ArrayList<String>();
	}

	private void showChoices(List<String> choices) {
		// Each show call fills only the constructor slot for its own list and passes null for the
		// others.
		show(new ProfileSelectAdapter(this, choices, null, null, null), 1, 1);
	}

	private void showProvinces() {
		show(new ProfileSelectAdapter(this, null, RegionDao.getProvinces(), null, null), 2, 0);
	}

	private void showCities() {
		// Reads provinceId, so onSelect sets it before calling this; going back from zones uses
		// the stored value to rebuild the same city list.
		show(new ProfileSelectAdapter(this, null, null, RegionDao.getCities(provinceId), null), 3, 0);
	}

	private void showZones(List<ProfileTab> zones) {
		show(new ProfileSelectAdapter(this, null, null, null, zones), 4, 1);
	}

	/** arrowMode 0 shows the arrow on lists that lead to another list, 1 hides it. */
	private void show(ProfileSelectAdapter selectAdapter, int type, int arrowMode) {
		adapter = selectAdapter;
		listType = type;
		adapter.setListType(type);
		adapter.setArrowMode(arrowMode);
		listView.setAdapter(adapter);
	}

	private void onSelect(Object item) {
		// The item's class tells which list was tapped: String for plain choices, ProfileOption
		// for provinces, City for cities and ProfileTab for zones.
		if (item instanceof String) {
			Bundle bundle = new Bundle();
			bundle.putString("context", (String) item);
			finishWith(bundle);
		} else if (item instanceof ProfileOption) {
			provinceId = ((ProfileOption) item).getId();
			showCities();
		} else if (item instanceof City) {
			cityId = ((City) item).getId();
			List<ProfileTab> zones = RegionDao.getZones(cityId);
			// A city with no zones ends the pick at once with zid 0.
			if (zones.isEmpty()) {
				finishWithRegion(0);
			} else {
				showZones(zones);
			}
		} else if (item instanceof ProfileTab) {
			// Example: picking province 3, then city 12, then zone 40 returns pid 3, cid 12 and
			// zid 40.
			finishWithRegion(((ProfileTab) item).getId());
		}
	}

	private void finishWithRegion(int zoneId) {
		Bundle bundle = new Bundle();
		bundle.putInt("pid", provinceId);
		bundle.putInt("cid", cityId);
		bundle.putInt("zid", zoneId);
		finishWith(bundle);
	}

	private void finishWith(Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// RESULT_OK is set only when something was picked; leaving through goBack finishes without
		// setting a result.
		setResult(RESULT_OK, intent);
		finish();
	}

	/** In the region picker the back button goes up one list; elsewhere it closes the screen. */
	private void goBack() {
		// From zones it goes back to the cities of the stored province, and from cities back to
		// provinces. From provinces or plain choices the screen closes.
		if (listType == 4) {
			showCities();
		} else if (listType == 3) {
			showProvinces();
		} else {
			finish();
		}
	}

	@Override
	public void refresh(Object... params) {
	}
}
