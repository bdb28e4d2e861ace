/*
 * Shows one achievement track as a current level icon, a faded next level icon, a name, a
 * remaining-gap text and a progress bar sized by its width. bind reads the level data from a JSON
 * object and fills the views. When showHelp is true, it also makes the whole item clickable.
 * onClick then opens HtmlDisplayActivity on a level page chosen by the type given to bind, passing
 * the stored grade and gap as query values.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.DensityUtils;

import org.json.JSONObject;

public class CardUserAchievementSubItem extends RelativeLayout implements View.OnClickListener{

	private Context context;
	private ImageView presentLevelIcon;
	private ImageView nextLevelIcon;
	private TextView nameView;
	private TextView progressView;
	private TextView gapView;
	/**
	 * bind saves type, grade, count and title for onClick, so bind must run before the item is
	 * clicked.
	 */
	private int type;
	private int grade;
	private int count;
	private String title;
	public CardUserAchievementSubItem(Context context) {
		this(context, null, 0);
	}

	public CardUserAchievementSubItem(Context context, AttributeSet attrs) {
		 this(context, attrs, 0);
		 this.context = context;
	}

	public CardUserAchievementSubItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.card_userarchievement_sub_item, this, true);
		presentLevelIcon = (ImageView) findViewById(R.id.card_userarchivement_presentlevel);
		nextLevelIcon = (ImageView) findViewById(R.id.card_userarchivement_nextlevel);
		nameView = (TextView) findViewById(R.id.card_userarchivement_name);
		progressView = (TextView) findViewById(R.id.tv_card_user_progress);
		gapView = (TextView) findViewById(R.id.tv_card_user_gap);
	}

	/**
	 * Nothing changes when gap is 0 or less, so the gap text and bar keep their earlier state.
	 */
	private void updateProgress(int present, int next, int gap, int type){
		if(gap > 0){
			String nameSuffix = null;
			switch(type){
			case 1:
				nameSuffix = context.getString(R.string.lezuan);
				break;
			case 2:
				nameSuffix = context.getString(R.string.lebi);
				break;
			case 3:
				nameSuffix = context.getString(R.string.flower);
				break;
			case 4:
				nameSuffix = context.getString(R.string.flower);
				break;
			}
			String gapShow = "还差"+gap+nameSuffix;
			gapView.setText(gapShow);
			// The filled part is next - present - gap and must be positive for the bar to show;
			// that also keeps next - present above gap, and so above zero, in the division.
			if(next - present - gap <= 0){
				progressView.setVisibility(View.GONE);
			}else{
                progressView.setVisibility(View.VISIBLE);
                int total = DensityUtils.dip2px(context, 147.0F);
                // Example: present 100, next 200 and gap 40 give 60 / 100 = 0.6, so the bar is 60%
                // of 147 dp in pixels.
                float progress = (float)(next - present - gap)/(next - present);
                progressView.setWidth((int)(total * progress));
			}
		}
	}
	
	/**
	 * The annotation silences lint's API level check for View.setAlpha(float).
	 */
	@SuppressLint("NewApi")
	private void fadeIcon(ImageView imageView){
		imageView.setAlpha(0.5f);
	}

	public void bind(String title, JSONObject value, int type, boolean hasChild, boolean showHelp) {
		this.type = type;
		this.title = title;
		// optString and optInt return an empty string or 0 for a missing key, which gives gap 0
		// and so leaves the progress views untouched.
		String present = value.optString("image");
		String next = value.optString("next_image");
		int present_num = value.optInt("score");
		int next_num = value.optInt("score_up");
		int gap = value.optInt("short_score");
		this.grade = value.optInt("grade");
		this.count = gap;
		nameView.setText(title);
		ImageLoader loader = ImageLoader.getInstance(context);
		loader.displayImage(present, presentLevelIcon);
		loader.displayImage(next, nextLevelIcon);
		fadeIcon(nextLevelIcon);
		updateProgress(present_num, next_num, gap, type);

		if (showHelp) {
			findViewById(R.id.btn_card_userarchivement_help).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_card_userarchivement_help).setVisibility(View.GONE);
		}
		if(showHelp){
			this.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {

        String subPath = null;
        int levelGrade = grade;
        switch(this.type){
        case 1:
            subPath = "starLevel.html";
            break;
        case 2:
            subPath ="moneyLevel.html";
            // The wealth track sends one grade lower than stored, so grade 5 becomes 4 in the
            // query.
            levelGrade--;
            break;
        case 3:
            subPath ="flo_roomLevel.html";
            break;
        case 4:
            subPath ="flowerLevel.html";
            break;
        }
        // The page name, grade and gap count form the address that HtmlDisplayActivity loads, and
        // currentType is passed as 2.
        String url = "http://www.levels.example/sresource/html/level/" + subPath+"?grade="+levelGrade+"&count="+count;
        Intent intent = new Intent();
        intent.setClass(context, HtmlDisplayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("currentType", 2);
        context.startActivity(intent);
	}
}
