/*
 * Builds the rows of a list of army join applications from an ArrayList of ArmyApplication. Each
 * row shows the applicant's name, avatar, logo and apply time. The application's result code
 * decides whether approve and reject buttons or a result label appear. A later pass on the state
 * code can then hide or show parts again and swap in the handling time. Both buttons of every row
 * share one click listener supplied by the caller, and each button carries its row's application
 * as its tag. setApplications replaces the data and redraws.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.ArmyApplication;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DateFormatter;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class ArmyApproveAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ArmyApplication> applications;
    /**
     * Shared by both buttons of every row. The clicked button is what the listener receives, and
     * that button's tag holds the row's ArmyApplication.
     */
    private View.OnClickListener clickListener;

    /**
     * Reads the stored user once at construction and keeps its nickname in managerName. The fields
     * it fills are declared further down the class.
     */
    public ArmyApproveAdapter(Context context, ArrayList<ArmyApplication> applications, View.OnClickListener onClickListener) {
        this.context = context;
        this.applications = applications;
        userInfo = AppPrefs.getUserInfo(context);
        managerName = userInfo.getNickname();
        clickListener = onClickListener;
    }

    /**
     * Swaps the list reference and triggers a rebind of the visible rows.
     */
    public void setApplications(ArrayList<ArmyApplication> applications){
        this.applications = applications;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applications.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set, instead of indexing into it.
        return (applications != null) ? applications.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private com.alsania.model.UserInfo userInfo;
    private String managerName;

    class ViewHolder{
        TextView managerView;
        TextView nameView;
        TextView stateView;
        TextView timeView;
        TextView resultView;
        Button rejectButton;
        Button approveButton;
        ImageView avatarImage;
        ImageView logImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if(convertView == null){
            viewholder = new ViewHolder();
            // Inflating against the parent with attachToRoot false lets the row use the parent's
            // layout params without being added to it here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_army_approveadd, parent, false);
            viewholder.managerView = (TextView) convertView.findViewById(R.id.textView_item_army_approveadd_manager);
            viewholder.nameView = (TextView) convertView.findViewById(R.id.textView_item_army_approveadd_name);
            viewholder.stateView = (TextView) convertView.findViewById(R.id.textView_item_army_approveadd_state);
            viewholder.timeView = (TextView) convertView.findViewById(R.id.textView_item_army_approveadd_time);
            viewholder.resultView = (TextView) convertView.findViewById(R.id.textViewitem_army_approveadd_result);
            viewholder.rejectButton = (Button) convertView.findViewById(R.id.button_item_army_approveadd_no);
            viewholder.approveButton = (Button) convertView.findViewById(R.id.button_item_army_approveadd_yes);
            viewholder.avatarImage = (ImageView) convertView.findViewById(R.id.imageView_item_army_approveadd);
            viewholder.logImage = (ImageView) convertView.findViewById(R.id.imageView_item_army_approveadd_log);
            convertView.setTag(viewholder);
        }else{
            viewholder = (ViewHolder) convertView.getTag();
        }

        ArmyApplication application = applications.get(position);

        // The tags and listeners are set again on every bind, because a recycled row's buttons
        // would otherwise still point at the application it showed before.
        viewholder.rejectButton.setTag(application);
        viewholder.approveButton.setTag(application);
        viewholder.rejectButton.setOnClickListener(clickListener);
        viewholder.approveButton.setOnClickListener(clickListener);

        // Result 0 shows both buttons and hides the result and manager labels. Results 1 and 2
        // hide the buttons and show the pass or refuse text together with the manager label. For
        // any other value, the visibilities left from the recycled row stay as they were.
        switch (application.getResult()) {
            case 0:
                viewholder.approveButton.setVisibility(View.VISIBLE);
                viewholder.rejectButton.setVisibility(View.VISIBLE);
                viewholder.resultView.setVisibility(View.GONE);
                viewholder.managerView.setVisibility(View.GONE);
                break;
            case 1:
                viewholder.resultView.setVisibility(View.VISIBLE);
                viewholder.approveButton.setVisibility(View.GONE);
                viewholder.rejectButton.setVisibility(View.GONE);
                viewholder.resultView.setText(context.getResources().getString(R.string.army_approved_pass));
                viewholder.managerView.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewholder.resultView.setVisibility(View.VISIBLE);
                viewholder.approveButton.setVisibility(View.GONE);
                viewholder.rejectButton.setVisibility(View.GONE);
                viewholder.resultView.setText(context.getResources().getString(R.string.army_approved_refuse));
                viewholder.managerView.setVisibility(View.VISIBLE);
                break;
        }
        // The manager text is filled for every row, but only rows whose visibility switches leave
        // it VISIBLE actually show it.
        viewholder.managerView.setText(context.getResources().getString(R.string.army_approved_manager) + application.getManagerName());
        viewholder.nameView.setText(application.getName());
        // By default the time line uses the apply time. State 3 overwrites it below with the
        // handling time.
        viewholder.timeView.setText(context.getResources().getString(R.string.army_approved_time) + DateFormatter.formatDate(application.getApplyTime()));
        ImageLoader.getInstance(context).displayImage(application.getAvatarUrl(), viewholder.avatarImage, new ApproveImageListener(viewholder.avatarImage));
        ImageLoader.getInstance(context).displayImage(application.getLogoUrl(), viewholder.logImage);

        // This switch runs after the result switch, so its visibility changes win. For example, a
        // row with result 1 and state 2 first shows the pass label and manager, and then both are
        // hidden again. State 1 only recolors the state text gray and keeps the result switch's
        // visibilities.
        switch (application.getState()) {
            case 1:
                viewholder.stateView.setText(context.getResources().getString(R.string.army_approved_state1));
                viewholder.stateView.setTextColor(Color.GRAY);
                break;
            case 2:
                viewholder.stateView.setText(context.getResources().getString(R.string.army_approved_state2));
                viewholder.stateView.setTextColor(Color.parseColor("#FF7DA9"));
                viewholder.resultView.setVisibility(View.GONE);
                viewholder.managerView.setVisibility(View.GONE);
                break;
            case 3:
                viewholder.stateView.setText(context.getResources().getString(R.string.army_approved_state3));
                viewholder.stateView.setTextColor(Color.parseColor("#FF7DA9"));
                viewholder.resultView.setVisibility(View.GONE);
                viewholder.managerView.setVisibility(View.VISIBLE);
                // The time prefix changes to the manager-time string and the value changes to the
                // handling time, replacing the apply time set above.
                viewholder.timeView.setText(context.getResources().getString(R.string.army_approved_time_manager) + DateFormatter.formatDate(application.getHandleTime()));
                break;
        }

        return convertView;
    }

    /**
     * Shows a rounded copy of the loaded avatar bitmap. Load errors are ignored, which leaves the
     * ImageView unchanged.
     */
    public class ApproveImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public ApproveImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
        }
    }

}
