/*
 * Shows a filter screen where the user picks a gender and, through a city list, an area, then
 * hands the choice back to the caller. onCreate reads the starting area name, area id and gender
 * from the launching intent, builds the views in init, and fills the list from CurrentState with a
 * SiftAdapter that also gets the selected-city label and this activity. The right button packs
 * areaId, gender and areaName into a result intent with code 333 and closes; the left button
 * closes without setting a result.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.SiftAdapter;
import com.alsania.model.ChannelInfo;

import java.util.List;

/**
 * 功能描述:筛选界面
 */
public class SiftActivity extends BaseActivity {
    Button leftButton;
    Button rightButton;
    private Button manButton;
    private Button womanButton;
    private TextView selectedCityText;
    private String areaName;
    private ListView cityList;
    private List<ChannelInfo> cities;
    private SiftAdapter cityAdapter;
    private int gender;
    private int areaId;
    private SiftClickListener clickListener;

    /**
     * Apart from the intent extras, these two setters are the only shown way to change the area
     * that the right button returns.
     */
    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_board_left);
        rightButton = (Button) findViewById(R.id.btn_board_right);
        manButton = (Button) findViewById(R.id.btn_register_gender_man);
        womanButton = (Button) findViewById(R.id.btn_register_gender_woman);
        selectedCityText = (TextView) findViewById(R.id.tv_city_selected);
        cityList = (ListView) findViewById(R.id.lv_city_list);

        clickListener = new SiftClickListener();
        leftButton.setOnClickListener(clickListener);
        manButton.setOnClickListener(clickListener);
        womanButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        // Relies on onCreate having read area_name and gender before calling init; the label wraps
        // the name in parentheses.
        selectedCityText.setText("(" + areaName + ")");
        // Only 1 and 2 select a button, and any other value leaves both unselected; onCreate
        // defaults a missing extra to 2.
        if (gender == 1) {
            manButton.setSelected(true);
            womanButton.setSelected(false);
        } else if (gender == 2) {
            manButton.setSelected(false);
            womanButton.setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_sift);
        areaName = getIntent().getStringExtra("area_name");
        gender = getIntent().getIntExtra("gender", 2);
        areaId = getIntent().getIntExtra("area_id", 0);
        init();
        // The adapter needs cityList, which init must already have found, and the label it is
        // handed is the one whose text init just set.
        cities = CurrentState.getCurrentList();
        cityAdapter = new SiftAdapter(cities, selectedCityText, SiftActivity.this);
        cityList.setAdapter(cityAdapter);
    }

    @Override
    public void refresh(Object... params) {
    }

    private class SiftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_board_left:
                    finish();
                    break;
                case R.id.btn_board_right:
                    Intent intent = new Intent();
                    intent.putExtra("area_id", areaId);
                    intent.putExtra("gender", gender);
                    intent.putExtra("area_name", areaName);
                    // The caller tells this result apart by code 333, and the extras use the same
                    // keys onCreate reads, so the values can be passed back in on the next launch.
                    setResult(333, intent);
                    finish();
                    break;
                case R.id.btn_register_gender_man:
                    manButton.setSelected(true);
                    womanButton.setSelected(false);
                    // Only the field changes here; nothing reaches the caller until the right
                    // button is pressed.
                    gender = 1;
                    break;
                case R.id.btn_register_gender_woman:
                    manButton.setSelected(false);
                    womanButton.setSelected(true);
                    gender = 2;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
