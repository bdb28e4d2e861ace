/*
 * Displays a user's profile card and detail rows from the UserPageInfo passed in the launch
 * extras, and lets the signed-in user edit their own profile. init fills every view and then posts
 * handler message 1 or 2, which turns edit mode on or off once init has returned. A row tap opens
 * an editor activity, a selector activity, a date dialog or a hobby request. The chosen value goes
 * into editedInfo with a matching editType and is sent by saveProfileField as request 20202; only
 * a success reply in refresh lets applyEdit copy it onto pageInfo and the screen. Avatar changes
 * run a gallery pick or camera capture, then cropping, then upload request 1006, and finish hands
 * the latest cached values back as the activity result.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.HobbyAdapter;
import com.alsania.fragment.StoreFragment;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.RewardItem;
import com.alsania.model.UserInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.TextFormatter;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;
import com.alsania.view.ProfileDateDialog;
import com.alsania.view.ProfileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ProfileActivity extends BaseActivity {
    private RelativeLayout bloodLayout;
    private RelativeLayout hobbyLayout;
    private RelativeLayout jobLayout;
    private RelativeLayout companyLayout;
    private RelativeLayout salaryLayout;
    private RelativeLayout schoolLayout;
    private TextView marryText;
    private TextView heightText;
    private TextView weightText;
    private TextView measurementsText;
    private TextView bloodText;
    private TextView hobbyText;
    private TextView jobText;
    private TextView companyText;
    private TextView salaryText;
    private TextView schoolText;
    private TextView userCityText;
    private ImageView marryArrow;
    private ImageView heightArrow;
    private ImageView weightArrow;
    private ImageView measurementsArrow;
    private ImageView bloodArrow;
    private ImageView hobbyArrow;
    private ImageView jobArrow;
    private ImageView companyArrow;
    private ImageView salaryArrow;
    TextView titleText;
    private Dialog avatarDialog;
    private ImageView schoolArrow;
    private ImageView sexImage;
    private ImageView showselfIdArrow;
    private Calendar birthdayCalendar;
    /**
     * Year, month and day last picked or loaded for the birthday; they seed the date dialog, and
     * birthMonth is zero-based as in Calendar, so applyEdit adds 1 when it shows the date.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Signed-in user, loaded from AppPrefs in onCreate; its id decides both edit mode and whether
     * finish returns a result.
     */
    private UserInfo userInfo;
    private Bundle extras;
    /**
     * Profile being shown, taken from the launch extras; fields change only after the server
     * confirms an edit or an avatar upload.
     */
    private UserPageInfo pageInfo;
    private ProfileClickListener clickListener;
    private String nickname;
    private int age;
    private String star;
    private String intro;
    private String avatarUrl;
    /**
     * Read from the extras; any nonzero value adds one medal URL in getMedalUrls.
     */
    private int vipStatus;
    /**
     * Medal URL from the extras, shown only for approved users who carry neither red-person flag
     * 103 nor 104.
     */
    private String authIconUrl;
    // 1 when the avatar dialog only offers taking an auth photo
    private int authPhotoMode;
    private int screenWidth;
    /**
     * Holds the single value waiting for a 20202 reply. It is set to null in finish, so a reply
     * that arrives afterwards makes applyEdit return without touching anything.
     */
    private UserPageInfo editedInfo;
    private FoxMessageDao urlHelper;
    ImageView avatarImage;
    Button changeAvatarButton;
    TextView userNicknameText;
    ImageLoader imageLoader;
    boolean isAuthTitle;
    private Button backButton;
    private Button rightButton;
    /**
     * Cropped image saved when result 111 arrives; uploadAvatar sends only this path and does
     * nothing while it is null.
     */
    private File avatarFile;
    private RelativeLayout nicknameLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout cityLayout;
    private LinearLayout signatureLayout;
    private TextView nicknameText;
    private TextView showselfIdText;
    private TextView birthdayText;
    private TextView cityText;
    private TextView signatureText;
    private ImageView nicknameArrow;
    private ImageView birthdayArrow;
    private ImageView cityArrow;
    private ImageView signatureArrow;
    private RelativeLayout marryLayout;
    private RelativeLayout heightLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout measurementsLayout;
    /**
     * Stays false until handler message 1 runs; every edit entry point returns early while it is
     * false.
     */
    private boolean editable = false;
    /**
     * Owner id of the shown profile from the extras, or 0 if the extra is missing; it is compared
     * with the signed-in id in init.
     */
    private int userId = 0;
    // Field edited by the pending save request; 100 means none
    private int editType = 100;
    /**
     * Messages 1 and 2 are sent from init and handled only after init returns. That order matters
     * because init assigns every arrow and changeAvatarButton and first sets the arrows GONE, so
     * doing this work inline would hit null fields or be overwritten.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Edit mode keeps the change-avatar button visibility that init chose; only
                    // the button text and the arrows change.
                    ProfileActivity.this.changeAvatarButton.setText(ProfileActivity.this.getString(R.string.change_headphoto));
                    ProfileActivity.this.nicknameArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.birthdayArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.cityArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.signatureArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.marryArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.heightArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.weightArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.measurementsArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.bloodArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.hobbyArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.jobArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.companyArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.salaryArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.schoolArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.showselfIdArrow.setVisibility(View.VISIBLE);
                    ProfileActivity.this.editable = true;
                    return;
                case 2:
                    ProfileActivity.this.changeAvatarButton.setText(ProfileActivity.this.getString(R.string.change_headphoto));
                    // Viewing someone else hides the change-avatar button completely, while the
                    // arrows turn INVISIBLE and so still reserve their space in each row.
                    ProfileActivity.this.changeAvatarButton.setVisibility(View.GONE);
                    ProfileActivity.this.nicknameArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.birthdayArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.cityArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.signatureArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.marryArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.heightArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.weightArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.measurementsArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.bloodArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.hobbyArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.jobArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.companyArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.salaryArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.schoolArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.showselfIdArrow.setVisibility(View.INVISIBLE);
                    ProfileActivity.this.editable = false;
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Date dialog callback for the birthday row. It rejects any date that gives an age below 12,
     * and otherwise records the new date and sends it to the server.
     */
    class BirthdayPickerListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker fields are written before the age check, so a rejected date is still the
            // one the dialog reopens with.
            ProfileActivity.this.birthYear = year;
            ProfileActivity.this.birthMonth = monthOfYear;
            ProfileActivity.this.birthDay = dayOfMonth;
            Calendar calendar = Calendar.getInstance();
            // monthOfYear is zero-based, as Calendar expects, so it is passed through unchanged.
            calendar.set(year, monthOfYear, dayOfMonth);
            int newAge = Utils.getAge(calendar.getTime());
            // A date yielding age 11 only shows a toast: editType, age, birthdayCalendar and
            // editedInfo all stay as they were, and nothing is sent.
            if (newAge < 12) {
                Utils.showToast(ProfileActivity.this.getApplicationContext(), ProfileActivity.this.getString(R.string.error_input_age));
                return;
            }
            ProfileActivity.this.editType = 16;
            ProfileActivity.this.age = newAge;
            // Calendar.set(year, month, day) leaves the hour, minute and second from the loaded
            // birthday, so the stored time of day carries over to the new date.
            ProfileActivity.this.birthdayCalendar.set(year, monthOfYear, dayOfMonth);
            ProfileActivity.this.editedInfo.setBirthday(ProfileActivity.this.birthdayCalendar.getTime());
            // The server gets whole seconds since the epoch: 123456789000 ms becomes "123456789".
            ProfileActivity.this.saveProfileField("birthday", String.valueOf(ProfileActivity.this.birthdayCalendar.getTime().getTime() / 1000L));
        }
    }

    /**
     * Builds the medal URL list in a fixed order: at most one badge chosen by red-person flag or
     * approval, then the VIP badge, then the small medals.
     */
    private List<String> getMedalUrls(UserPageInfo userPageInfo) {
        List<String> urls = new ArrayList<>();
        // Flags 103 and 104 and approval are checked in that order and the first match wins. A
        // user with flag 103 who is also approved gets only the privilege URL, not authIconUrl.
        if (userPageInfo.getIsRedPerson() == 103) {
            urls.add(this.urlHelper.getPrivilegePrompt(130, 0, 0, "103"));
        } else if (userPageInfo.getIsRedPerson() == 104) {
            urls.add(this.urlHelper.getPrivilegePrompt(130, 0, 0, "104"));
        } else if (userPageInfo.getApprove() == 1) {
            urls.add(this.authIconUrl);
        }
        // A nonzero vipStatus adds one URL after the badge; 0 adds nothing.
        if (this.vipStatus != 0) {
            urls.add(this.urlHelper.getChatReplayContent(this.vipStatus, 0));
        }
        // Small medals are appended in the order they are given; a null or empty list adds
        // nothing.
        if (userPageInfo.getSmallMedals() != null && userPageInfo.getSmallMedals().size() > 0) {
            urls.addAll(userPageInfo.getSmallMedals());
        }
        return urls;
    }

    /**
     * Redraws the card header (city, sex icon, age and constellation) from pageInfo. init calls
     * it, and applyEdit calls it again after location or birthday edits because these values
     * derive from those fields.
     */
    private void updateUserCard() {
        String city = Utils.getCityName(this.pageInfo.getLocation());
        // If getCityName gives null, the full location text is used instead.
        if (city == null) {
            city = this.pageInfo.getLocationFullStr();
        }
        // A non-empty city string is split on spaces, and the second token is kept when there are
        // several: "A B C" shows "B", while a single token "A" shows "A".
        if (city != null && !city.equals("")) {
            if (!TextUtils.isEmpty(city)) {
                String[] split = city.split(" ");
                if (split != null) {
                    if (split.length > 1) {
                        city = split[1];
                    } else {
                        city = split[0];
                    }
                }
            }
        } else {
            // A fixed fallback text is shown when neither source yields a city.
            city = "\u706b\u661f";
        }
        this.userCityText.setText(city);
        Button ageButton = (Button) findViewById(R.id.btn_profile_user_age_sex);
        ageButton.setVisibility(View.VISIBLE);
        // Gender 1 selects the man icon; every other value, including 0, selects the woman icon.
        if (this.pageInfo.getGender() == 1) {
            this.sexImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_card_head_man));
        } else {
            this.sexImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_card_head_woman));
        }
        // The age is computed fresh from the birthday and shown with a fixed suffix, so it need
        // not match the cached age field.
        ageButton.setText(Utils.getAge(this.pageInfo.getBirthday()) + "\u5c81");
        TextView starText = (TextView) findViewById(R.id.tv_profile_user_stars);
        starText.setVisibility(View.VISIBLE);
        starText.setText(Utils.getConstellation(this.pageInfo.getBirthday()) + getString(R.string.constellation_util));
    }

    /**
     * Asks an approved user to confirm before replacing the auth photo. type 1 continues to the
     * gallery and type 2 to the camera; the negative button does nothing.
     */
    private void confirmChangeAuthPhoto(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(this.pageInfo.getIsVStr());
        builder.setPositiveButton(getString(R.string.continue_auth_photo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The flag is set only when the user chooses to continue, just before the photo
                // flow starts.
                ProfileActivity.this.isAuthTitle = true;
                if (type == 1) {
                    ProfileActivity.this.pickPhoto();
                } else if (type == 2) {
                    ProfileActivity.this.takePhoto();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dont_change_yet), null);
        builder.create().show();
    }

    /**
     * Shows the hobby list from a 10091 reply as a full-width dialog with the user's current
     * hobbies pre-checked, and saves the selection when the dialog is cancelled.
     */
    private void showHobbyDialog(ArrayList<String> hobbies) {
        // A null or empty list shows a toast and opens no dialog.
        if (hobbies == null || hobbies.isEmpty()) {
            Utils.showToast(this, getString(R.string.get_hobby_fail));
            return;
        }
        final ProfileDialog profileDialog = new ProfileDialog(this, R.style.full_dialog);
        View dialogView = View.inflate(this, R.layout.hobby_dialog, null);
        ((TextView) dialogView.findViewById(R.id.tv_nav_title)).setText(getString(R.string.interest_hobby));
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_hobby);
        // The left button only dismisses the dialog. Dismissing does not fire the cancel listener,
        // so nothing is saved.
        dialogView.findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileDialog.dismiss();
            }
        });
        Button confirmButton = (Button) dialogView.findViewById(R.id.btn_nav_right);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundResource(R.drawable.custom_navi_right_confirm);
        // The confirm button cancels rather than dismisses, and cancelling fires the listener
        // below, which saves. A back-key cancel saves the same way.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileDialog.cancel();
            }
        });
        final ArrayList hobbyItems = new ArrayList<>();
        for (int i = 0; i < hobbies.size(); i++) {
            RewardItem rewardItem = new RewardItem();
            rewardItem.subtitle = hobbies.get(i);
            // This is a substring test on the current interest string, so a hobby is pre-checked
            // whenever its text appears anywhere in that string.
            if (this.pageInfo.getInterest().contains(hobbies.get(i))) {
                rewardItem.enabled = true;
            }
            hobbyItems.add(rewardItem);
        }
        listView.setAdapter(new HobbyAdapter(hobbyItems, this));
        // The view's minimum width is set to the display width so the dialog fills the screen
        // horizontally.
        dialogView.setMinimumWidth(profileDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth());
        profileDialog.setContentView(dialogView);
        profileDialog.show();
        // Registering the listener after show() is enough, because cancellation only comes from a
        // later user action.
        profileDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            StringBuilder selected = new StringBuilder();

            @Override
            public void onCancel(DialogInterface dialog) {
                // Checked hobbies are joined with a space after each one, so "music" and "reading"
                // give "music reading ", trailing space included. With nothing checked, an empty
                // string is sent.
                for (int i = 0; i < hobbyItems.size(); i++) {
                    if (((RewardItem) hobbyItems.get(i)).enabled) {
                        this.selected.append(((RewardItem) hobbyItems.get(i)).subtitle);
                        this.selected.append(" ");
                    }
                }
                ProfileActivity.this.editType = 3;
                ProfileActivity.this.editedInfo.setInterest(this.selected.toString());
                ProfileActivity.this.saveProfileField("interest", this.selected.toString());
            }
        });
    }

    /**
     * Sends the cropped avatar as request 1006 with its path under "imagePath". This needs edit
     * mode, a cached age of at least 12 and a non-null avatarFile.
     */
    private void uploadAvatar() {
        if (!this.editable) {
            return;
        }
        if (this.age < 12) {
            Utils.showToast(this, getString(R.string.error_input_age));
        } else if (this.avatarFile != null) {
            HashMap<Object, Object> data = new HashMap<>();
            data.put("imagePath", this.avatarFile.getPath());
            // The progress dialog shown next is dismissed in refresh when the reply arrives.
            addTask(new ServiceRequest(1006, data), this);
            Utils.showProgressDialog(this);
        }
    }

    /**
     * Opens the gallery; the result comes back as request 14 with the image URI in the intent
     * data.
     */
    private void pickPhoto() {
        startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 14);
    }

    /**
     * Starts the camera with a fixed temp file as output; the result comes back as request 15 and
     * is read from that same path.
     */
    private void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File photoDir = new File(Environment.getExternalStorageDirectory() + "/myPhoto");
        // The photo directory is created if missing, so the camera has somewhere to write the temp
        // file.
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        File tempFile = new File(Environment.getExternalStorageDirectory() + "/myPhoto/temp");
        // The previous capture is deleted, so request 15 reads only what this capture wrote.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // "output" is the MediaStore extra that names where the camera stores the full-size image.
        intent.putExtra("output", Uri.fromFile(tempFile));
        startActivityForResult(intent, 15);
    }

    /**
     * Shown after a successful 1005 reply; it has only an acknowledge button.
     */
    private void showAuthPhotoAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.auth_photo_alert));
        builder.setNegativeButton(getString(R.string.know), null);
        builder.create().show();
    }

    /**
     * Refreshes the cached nickname, intro, age and constellation from pageInfo, which finish
     * later returns. It persists the signed-in user with the new nickname, and with a new avatar
     * when the 1006 handler set one first.
     */
    private void updateUserInfo() {
        this.nickname = this.pageInfo.getNickname();
        this.intro = this.pageInfo.getIntro();
        this.age = Utils.getAge(this.pageInfo.getBirthday());
        this.star = Utils.getConstellation(this.pageInfo.getBirthday());
        this.userInfo.setNickname(this.nickname);
        AppPrefs.saveUserInfo(this, this.userInfo);
    }

    /**
     * Applies the confirmed edit named by editType, copying the value from editedInfo into the
     * matching view and into pageInfo. It runs only from a successful 20202 reply.
     */
    private void applyEdit() {
        // The 100 sentinel, or a null editedInfo after finish, means there is nothing to apply.
        if (this.editType == 100 || this.editedInfo == null) {
            return;
        }
        switch (this.editType) {
            case 1:
                this.nicknameText.setText(this.editedInfo.getNickname());
                this.userNicknameText.setText(this.editedInfo.getNickname());
                this.pageInfo.setNickname(this.editedInfo.getNickname());
                break;
            // The intro goes through TextFormatter, matching how init first displays it.
            case 2:
                this.signatureText.setText(TextFormatter.getInstance().format(this.editedInfo.getIntro()));
                this.pageInfo.setIntro(this.editedInfo.getIntro());
                break;
            case 3:
                this.hobbyText.setText(this.editedInfo.getInterest());
                this.pageInfo.setInterest(this.editedInfo.getInterest());
                break;
            case 4:
                this.jobText.setText(this.editedInfo.getOccupation());
                this.pageInfo.setOccupation(this.editedInfo.getOccupation());
                break;
            case 5:
                this.companyText.setText(this.editedInfo.getCompany());
                this.pageInfo.setCompany(this.editedInfo.getCompany());
                break;
            case 6:
                this.schoolText.setText(this.editedInfo.getSchool());
                this.pageInfo.setSchool(this.editedInfo.getSchool());
                break;
            case 7:
                this.marryText.setText(this.editedInfo.getAffectivestatus());
                this.pageInfo.setAffectivestatus(this.editedInfo.getAffectivestatus());
                break;
            case 8:
                // The number is shown with a unit suffix, so 175 appears as "175cm".
                this.heightText.setText(this.editedInfo.getHeight() + "cm");
                this.pageInfo.setHeight(this.editedInfo.getHeight());
                break;
            case 9:
                this.weightText.setText(this.editedInfo.getWeight() + "kg");
                this.pageInfo.setWeight(this.editedInfo.getWeight());
                break;
            case 10:
                this.bloodText.setText(this.editedInfo.getBloodtype());
                this.pageInfo.setBloodtype(this.editedInfo.getBloodtype());
                break;
            case 11:
                this.salaryText.setText(this.editedInfo.getSalary());
                this.pageInfo.setSalary(this.editedInfo.getSalary());
                break;
            case 12:
                this.measurementsText.setText(this.editedInfo.getMeasurements());
                this.pageInfo.setMeasurements(this.editedInfo.getMeasurements());
                break;
            // The city row uses getCityName alone here, while init falls back to the full location
            // text; the card header is then redrawn with its own fallback.
            case 13:
                String cityName = Utils.getCityName(this.editedInfo.getLocation());
                this.cityText.setText(cityName);
                this.pageInfo.setLocation(this.editedInfo.getLocation());
                updateUserCard();
                break;
            // The date text comes from the picker fields, not from editedInfo. birthMonth 0 with
            // day 5 shows as year-1-5.
            case 16:
                this.birthdayText.setText(this.birthYear + "-" + (this.birthMonth + 1) + "-" + this.birthDay);
                this.pageInfo.setBirthday(this.editedInfo.getBirthday());
                updateUserCard();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the bottom-anchored avatar action dialog and stores it in avatarDialog, which the
     * click listener dismisses.
     */
    private void showAvatarDialog() {
        this.avatarDialog = new Dialog(this, R.style.dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.card_dialog, null);
        Button oneButton = (Button) dialogView.findViewById(R.id.btn_one);
        Button twoButton = (Button) dialogView.findViewById(R.id.btn_two);
        Button threeButton = (Button) dialogView.findViewById(R.id.btn_three);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        // In auth-photo mode, the first two buttons and their divider are hidden and only the
        // third button is offered.
        if (this.authPhotoMode == 1) {
            oneButton.setVisibility(View.GONE);
            twoButton.setVisibility(View.GONE);
            dialogView.findViewById(R.id.line_two_top).setVisibility(View.GONE);
            threeButton.setVisibility(View.VISIBLE);
        }
        this.avatarDialog.setContentView(dialogView);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width, sizes
        // to its content and sits at the bottom.
        this.avatarDialog.getWindow().setLayout(-1, -2);
        this.avatarDialog.getWindow().setGravity(Gravity.BOTTOM);
        this.avatarDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        this.avatarDialog.setCanceledOnTouchOutside(true);
        this.avatarDialog.show();
        // All four buttons share clickListener, which tells them apart by view id; the listeners
        // are attached after show().
        oneButton.setOnClickListener(this.clickListener);
        twoButton.setOnClickListener(this.clickListener);
        threeButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);
    }

    /**
     * Offers an unapproved user the chance to take an auth photo, with the server-provided text as
     * the message.
     */
    private void showAuthPhotoPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(this.pageInfo.getNotVStr());
        builder.setPositiveButton(getString(R.string.auth_photo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The mode is set to 1 before the camera opens, so a later showAvatarDialog offers
                // only the third button.
                ProfileActivity.this.authPhotoMode = 1;
                ProfileActivity.this.takePhoto();
            }
        });
        builder.setNegativeButton(getString(R.string.no_auth_photo), null);
        builder.create().show();
    }

    /**
     * args[0] is the server field name and args[1] its string value, sent as request 20202:
     * ("height", "175") becomes {field=height, height=175}. Nothing is sent unless edit mode is on
     * and the current age is at least 12. The screen changes only when refresh gets a success
     * response.
     */
    public void saveProfileField(Object... args) {
        if (!this.editable) {
            return;
        }
        if (this.age < 12) {
            Utils.showToast(this, getString(R.string.error_input_age));
            return;
        }
        // Both arguments must be Strings; any other type throws ClassCastException at these casts.
        String field = (String) args[0];
        String value = (String) args[1];
        HashMap<Object, Object> data = new HashMap<>();
        data.put("field", field);
        // The field name is sent twice: once under "field", and once as the key that carries the
        // value.
        data.put(field, value);
        addTask(new ServiceRequest(20202, data), getApplicationContext());
    }

    @Override
    public void finish() {
        // A result is returned only in edit mode and only when the signed-in id equals the page's
        // room id; otherwise the caller gets the default result.
        if (this.editable && this.userInfo.getUserId() == this.pageInfo.getRoomId()) {
            Intent intent = new Intent();
            intent.putExtra("nickname", this.nickname);
            intent.putExtra("age", this.age);
            intent.putExtra("star", this.star);
            intent.putExtra("intro", this.intro);
            intent.putExtra("avatarurl", this.avatarUrl);
            // pageInfo is overwritten with the cached values, so the returned object agrees with
            // the separate extras.
            this.pageInfo.setNickname(this.nickname);
            this.pageInfo.setAge(this.age);
            this.pageInfo.setIntro(this.intro);
            this.pageInfo.setAvatar(this.avatarUrl);
            intent.putExtra("pageInfo", this.pageInfo);
            setResult(RESULT_OK, intent);
        }
        // Clearing editedInfo makes a 20202 reply that arrives after this point a no-op in
        // applyEdit.
        this.editedInfo = null;
        super.finish();
    }

    /**
     * Fills every view from pageInfo and attaches clickListener. Both must already be set by
     * onCreate.
     */
    @Override
    public void init() {
        this.editedInfo = new UserPageInfo();
        this.urlHelper = FoxMessageDao.getInstance();
        this.avatarUrl = this.pageInfo.getAvatar();
        this.age = Utils.getAge(this.pageInfo.getBirthday());
        this.titleText = (TextView) findViewById(R.id.tv_nav_title);
        this.titleText.setText(getString(R.string.profile));
        this.backButton = (Button) findViewById(R.id.btn_nav_left);
        this.rightButton = (Button) findViewById(R.id.btn_nav_right);
        this.rightButton.setVisibility(View.GONE);
        // Edit mode depends only on whether the launch id matches the signed-in id. The message is
        // handled after this method returns, which is after every arrow has been assigned.
        if (this.userId == this.userInfo.getUserId()) {
            this.handler.sendEmptyMessage(1);
        } else {
            this.handler.sendEmptyMessage(2);
        }
        this.backButton.setOnClickListener(this.clickListener);
        this.rightButton.setOnClickListener(this.clickListener);
        this.avatarImage = (ImageView) findViewById(R.id.iv_profile_user_avator);
        // Each displayImage call gets its own listener bound to the avatar view.
        this.imageLoader.displayImage(this.avatarUrl, this.avatarImage, new AvatarImageListener(this.avatarImage));
        this.userNicknameText = (TextView) findViewById(R.id.tv_profile_user_nickname);
        this.userNicknameText.setSelected(true);
        this.nickname = this.pageInfo.getNickname();
        this.userNicknameText.setText(this.nickname);
        List<String> medals = getMedalUrls(this.pageInfo);
        LinearLayout medalLayout = (LinearLayout) findViewById(R.id.ll_profile_user_medals);
        // Old medal views are cleared first, so a second init does not stack duplicates.
        medalLayout.removeAllViews();
        if (medals != null && medals.size() > 0) {
            // Each medal gets a square view whose side is computed by DensityUtils.dip2px from 20.
            int size = DensityUtils.dip2px(getBaseContext(), 20.0f);
            for (int i = 0; i < medals.size(); i++) {
                ImageView imageView = new ImageView(getBaseContext());
                medalLayout.addView(imageView, size, size);
                this.imageLoader.displayImage(medals.get(i), imageView);
            }
            medalLayout.setVisibility(View.VISIBLE);
        } else {
            medalLayout.setVisibility(View.INVISIBLE);
        }
        this.sexImage = (ImageView) findViewById(R.id.iv_profile_user_sex);
        this.userCityText = (TextView) findViewById(R.id.tv_profile_user_city);
        updateUserCard();
        this.changeAvatarButton = (Button) findViewById(R.id.btn_profile_change_auth_avatar);
        // The change-avatar button appears only on the user's own profile and only while the
        // profile is not approved.
        if (this.userInfo.getUserId() == this.pageInfo.getRoomId() && this.pageInfo.getApprove() != 1) {
            this.changeAvatarButton.setOnClickListener(this.clickListener);
            this.changeAvatarButton.setVisibility(View.VISIBLE);
        } else {
            this.changeAvatarButton.setVisibility(View.GONE);
        }
        this.nicknameLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_nickname);
        this.nicknameText = (TextView) findViewById(R.id.tv_profile_item_nickname);
        this.nicknameText.setText(this.pageInfo.getNickname());
        this.nicknameArrow = (ImageView) findViewById(R.id.iv_profile_item_nickname);
        // Every arrow starts GONE; the handler message makes them VISIBLE or INVISIBLE after init.
        this.nicknameArrow.setVisibility(View.GONE);
        this.nicknameLayout.setOnClickListener(this.clickListener);
        this.showselfIdText = (TextView) findViewById(R.id.tv_profile_item_showself_id);
        this.showselfIdText.setText(this.pageInfo.getShowselfId());
        this.birthdayLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_birthday);
        this.birthdayText = (TextView) findViewById(R.id.tv_profile_item_birthday);
        this.birthdayCalendar = Calendar.getInstance();
        this.birthdayCalendar.setTime(this.pageInfo.getBirthday());
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, so a
        // raw value of 0 is shown as 1, and there is no zero padding.
        int year = this.birthdayCalendar.get(1);
        int month = this.birthdayCalendar.get(2) + 1;
        int day = this.birthdayCalendar.get(5);
        DebugLog.logMessage("" + year + month + day);
        this.birthdayText.setText(year + "-" + month + "-" + day);
        this.birthdayArrow = (ImageView) findViewById(R.id.iv_profile_item_birthday);
        this.birthdayArrow.setVisibility(View.GONE);
        this.birthdayLayout.setOnClickListener(this.clickListener);
        this.cityLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_city);
        this.cityText = (TextView) findViewById(R.id.tv_profile_item_city);
        String cityName = Utils.getCityName(this.pageInfo.getLocation());
        if (cityName == null) {
            this.cityText.setText(this.pageInfo.getLocationFullStr());
        } else {
            this.cityText.setText(cityName);
        }
        this.cityArrow = (ImageView) findViewById(R.id.iv_profile_item_city);
        this.cityArrow.setVisibility(View.GONE);
        this.cityLayout.setOnClickListener(this.clickListener);
        this.signatureLayout = (LinearLayout) findViewById(R.id.ll_profile_item_shuoshuo);
        this.signatureText = (TextView) findViewById(R.id.tv_profile_item_shuoshuo);
        this.intro = this.pageInfo.getIntro();
        this.signatureText.setText(TextFormatter.getInstance().format(this.intro));
        this.signatureArrow = (ImageView) findViewById(R.id.iv_profile_item_shuoshuo);
        this.signatureArrow.setVisibility(View.GONE);
        this.signatureLayout.setOnClickListener(this.clickListener);
        this.marryLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_marry);
        this.marryText = (TextView) findViewById(R.id.tv_profile_item_marry);
        this.marryText.setText(this.pageInfo.getAffectivestatus());
        this.marryArrow = (ImageView) findViewById(R.id.iv_profile_item_marry);
        this.marryArrow.setVisibility(View.GONE);
        this.marryLayout.setOnClickListener(this.clickListener);
        this.heightLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_hight);
        this.heightText = (TextView) findViewById(R.id.tv_profile_hight);
        // A height of 0 means unset and shows an empty row instead of "0cm"; weight below follows
        // the same rule.
        if (this.pageInfo.getHeight() == 0) {
            this.heightText.setText("");
        } else {
            this.heightText.setText(this.pageInfo.getHeight() + "cm");
        }
        this.heightArrow = (ImageView) findViewById(R.id.iv_profile_item_hight);
        this.heightArrow.setVisibility(View.GONE);
        this.heightLayout.setOnClickListener(this.clickListener);
        this.weightLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_weight);
        this.weightText = (TextView) findViewById(R.id.tv_profile_item_weight);
        if (this.pageInfo.getWeight() == 0) {
            this.weightText.setText("");
        } else {
            this.weightText.setText(this.pageInfo.getWeight() + "kg");
        }
        this.weightArrow = (ImageView) findViewById(R.id.iv_profile_item_weight);
        this.weightArrow.setVisibility(View.GONE);
        this.weightLayout.setOnClickListener(this.clickListener);
        this.measurementsLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_sanwei);
        this.measurementsText = (TextView) findViewById(R.id.tv_profile_item_sanwei);
        this.measurementsText.setText(this.pageInfo.getMeasurements());
        this.measurementsArrow = (ImageView) findViewById(R.id.iv_profile_item_sanwei);
        this.measurementsArrow.setVisibility(View.GONE);
        this.measurementsLayout.setOnClickListener(this.clickListener);
        this.bloodLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_blood);
        this.bloodText = (TextView) findViewById(R.id.tv_profile_item_blood);
        this.bloodText.setText(this.pageInfo.getBloodtype());
        this.bloodArrow = (ImageView) findViewById(R.id.iv_profile_item_blood);
        this.bloodArrow.setVisibility(View.GONE);
        this.bloodLayout.setOnClickListener(this.clickListener);
        this.hobbyLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_hobby);
        this.hobbyText = (TextView) findViewById(R.id.tv_profile_item_hobby);
        this.hobbyText.setText(this.pageInfo.getInterest());
        this.hobbyArrow = (ImageView) findViewById(R.id.iv_profile_item_hobby);
        this.hobbyArrow.setVisibility(View.GONE);
        this.hobbyLayout.setOnClickListener(this.clickListener);
        this.jobLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_job);
        this.jobText = (TextView) findViewById(R.id.tv_profile_item_job);
        this.jobText.setText(this.pageInfo.getOccupation());
        this.jobArrow = (ImageView) findViewById(R.id.iv_profile_item_job);
        this.jobArrow.setVisibility(View.GONE);
        this.jobLayout.setOnClickListener(this.clickListener);
        this.companyLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_company);
        this.companyText = (TextView) findViewById(R.id.tv_profile_item_company);
        this.companyText.setText(this.pageInfo.getCompany());
        this.companyArrow = (ImageView) findViewById(R.id.iv_profile_item_company);
        this.companyArrow.setVisibility(View.GONE);
        this.companyLayout.setOnClickListener(this.clickListener);
        this.salaryLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_money);
        this.salaryText = (TextView) findViewById(R.id.tv_profile_item_money);
        this.salaryText.setText(this.pageInfo.getSalary());
        this.salaryArrow = (ImageView) findViewById(R.id.iv_profile_item_money);
        this.salaryArrow.setVisibility(View.GONE);
        this.salaryLayout.setOnClickListener(this.clickListener);
        this.schoolLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_school);
        this.schoolText = (TextView) findViewById(R.id.tv_profile_item_school);
        this.schoolText.setText(this.pageInfo.getSchool());
        this.schoolArrow = (ImageView) findViewById(R.id.iv_profile_item_school);
        this.schoolArrow.setVisibility(View.GONE);
        this.showselfIdArrow = (ImageView) findViewById(R.id.iv_profile_item_showself_id);
        this.showselfIdArrow.setVisibility(View.GONE);
        this.schoolLayout.setOnClickListener(this.clickListener);
        // These seed the date dialog with the loaded birthday, keeping the month zero-based.
        this.birthYear = this.birthdayCalendar.get(1);
        this.birthMonth = this.birthdayCalendar.get(2);
        this.birthDay = this.birthdayCalendar.get(5);
    }

    /**
     * Turns each editor or selector result into a pending edit: it sets editType, fills editedInfo
     * and names the server field, then sends one saveProfileField call at the end. Photo codes 14
     * and 15 lead to cropping, and 111 leads to the avatar upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String field = null;
        String value = null;
        Bundle resultExtras = null;
        // Photo results may come back without an intent
        if (requestCode != 15 && requestCode != 14) {
            if (data == null) {
                return;
            }
            resultExtras = data.getExtras();
            if (resultExtras == null) {
                return;
            }
        }
        // An empty nickname shows a toast and returns before anything is sent.
        if (resultCode == RESULT_OK && requestCode == 1) {
            this.editType = 1;
            String edited = resultExtras.getString("edit");
            if (TextUtils.isEmpty(edited)) {
                Utils.showToast(this, R.string.nickname_empty_note);
                return;
            }
            this.editedInfo.setNickname(edited);
            // Server field names do not always match the local names; nickname goes as "username"
            // and school as "graduateschool".
            field = "username";
            value = String.valueOf(edited);
        }
        if (resultCode == RESULT_OK && requestCode == 2) {
            this.editType = 2;
            String edited = resultExtras.getString("edit");
            this.editedInfo.setIntro(edited);
            field = "intro";
            value = String.valueOf(edited);
        }
        if (resultCode == RESULT_OK && requestCode == 4) {
            this.editType = 4;
            String edited = resultExtras.getString("edit");
            this.editedInfo.setOccupation(edited);
            field = "occupation";
            value = String.valueOf(edited);
        }
        if (resultCode == RESULT_OK && requestCode == 5) {
            this.editType = 5;
            this.editedInfo.setCompany(resultExtras.getString("edit"));
            field = "company";
            value = String.valueOf(resultExtras.getString("edit"));
        }
        if (resultCode == RESULT_OK && requestCode == 6) {
            this.editType = 6;
            this.editedInfo.setSchool(resultExtras.getString("edit"));
            field = "graduateschool";
            value = String.valueOf(resultExtras.getString("edit"));
        }
        if (resultCode == RESULT_OK && requestCode == 7) {
            this.editType = 7;
            // Selector results come back under "context", while editor results use "edit".
            this.editedInfo.setAffectivestatus(resultExtras.getString("context"));
            field = "affectivestatus";
            value = String.valueOf(resultExtras.getString("context"));
        }
        // "175cm" becomes 175. Integer.parseInt throws NumberFormatException if what is left after
        // removing the last two characters is not a whole number.
        if (resultCode == RESULT_OK && requestCode == 8) {
            this.editType = 8;
            // Strip the two-letter unit suffix
            int height = Integer.parseInt(resultExtras.getString("context")
                    .substring(0, resultExtras.getString("context").length() - 2));
            this.editedInfo.setHeight(height);
            field = "height";
            value = String.valueOf(height);
        }
        if (resultCode == RESULT_OK && requestCode == 9) {
            this.editType = 9;
            int weight = Integer.parseInt(resultExtras.getString("context")
                    .substring(0, resultExtras.getString("context").length() - 2));
            this.editedInfo.setWeight(weight);
            field = "weight";
            value = String.valueOf(weight);
        }
        if (resultCode == RESULT_OK && requestCode == 10) {
            this.editType = 10;
            this.editedInfo.setBloodtype(resultExtras.getString("context"));
            field = "bloodtype";
            value = String.valueOf(resultExtras.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 11) {
            this.editType = 11;
            this.editedInfo.setSalary(resultExtras.getString("context"));
            field = "salary";
            value = String.valueOf(resultExtras.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 12) {
            this.editType = 12;
            this.editedInfo.setMeasurements(resultExtras.getString("context"));
            field = "measurements";
            value = String.valueOf(resultExtras.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 13) {
            this.editType = 13;
            // The three ids are joined with dashes, so pid 11, cid 2 and zid 0 give "11-2-0". A
            // missing key reads as 0.
            String location = resultExtras.getInt("pid") + "-" + resultExtras.getInt("cid") + "-" + resultExtras.getInt("zid");
            this.editedInfo.setLocation(location);
            value = String.valueOf(location);
            field = "location";
        }
        // A gallery result without a URI shows a toast and stops; nothing is cropped.
        if (resultCode == RESULT_OK && requestCode == 14) {
            Uri uri = data.getData();
            if (uri == null) {
                Utils.showToast(getApplicationContext(), getString(R.string.network_get_photo_fail));
                return;
            }
            // The crop is square (aspect 1:1) with an output side of a quarter of the screen
            // width: a 1080-pixel-wide screen gives 270.
            Utils.cropPhoto(this, uri, 1, 1, this.screenWidth / 4, this.screenWidth / 4);
        }
        if (resultCode == RESULT_OK && requestCode == 15) {
            // The camera's temp file is first run through PhotoUtils.saveRotatedPhoto, and the
            // file it returns is cropped with the same square settings.
            Utils.cropPhoto(this, Uri.fromFile(PhotoUtils.saveRotatedPhoto(this, Environment.getExternalStorageDirectory() + "/myPhoto/temp", -1)), 1,
                    1, this.screenWidth / 4, this.screenWidth / 4);
        }
        // The cropped image is read from the croptemp path and uploaded. Any exception is only
        // printed, leaving avatarFile as it was and sending no upload.
        if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                this.avatarFile = PhotoUtils.saveRotatedPhoto(this, Environment.getExternalStorageDirectory() + "/myPhoto/croptemp", -1);
                uploadAvatar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // String.valueOf turns a missing extra into the text "null" rather than null, so the value
        // check only matters when no branch ran. A result other than RESULT_OK leaves field null,
        // so nothing is sent.
        if (requestCode != 14 && requestCode != 15 && requestCode != 111 && field != null && value != null) {
            saveProfileField(field, value);
        }
    }

    /**
     * Reads the launch extras and the signed-in user before init, because init reads pageInfo,
     * userInfo, userId and clickListener. The launch extras must be present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_tab);
        this.clickListener = new ProfileClickListener();
        this.userInfo = AppPrefs.getUserInfo(this);
        this.imageLoader = ImageLoader.getInstance(getApplicationContext());
        this.extras = getIntent().getExtras();
        // Bundle.getInt gives 0 for a missing key, and an id of 0 matches only a signed-in id of
        // 0.
        this.userId = this.extras.getInt("id");
        this.vipStatus = this.extras.getInt("vip_status");
        this.authIconUrl = this.extras.getString("v_url");
        this.pageInfo = (UserPageInfo) this.extras.getSerializable("pageInfo");
        // The screen width is kept for the crop size in onActivityResult.
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        init();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from RequestDispatcher before the activity is torn down.
        RequestDispatcher.unregisterActivity(this);
        super.onDestroy();
    }

    /**
     * Routes the back key through finish so the edited values are set as the result, then still
     * passes the event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * params[0] is the request code and params[1] the response map, which must hold a status
     * Integer and a message String. The progress dialog is dismissed for every response, including
     * a null map, before anything else.
     */
    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog(this);
        // params[0] must be an Integer and params[1] a HashMap; other types throw
        // ClassCastException here.
        int action = (Integer) params[0];
        // Stored photos are cleared on every reply, whatever its request code or status.
        PhotoUtils.clearMyPhotos();
        HashMap result = (HashMap) params[1];
        if (result == null) {
            return;
        }
        int status = (Integer) result.get(ApiEndpoints.statusCodeKey);
        String message = (String) result.get(ApiEndpoints.messageKey);
        switch (action) {
            case 1005:
                if (status == ApiEndpoints.successCode) {
                    showAuthPhotoAlert();
                } else {
                    Utils.showToast(this, getString(R.string.upload_fail) + message);
                }
                PhotoUtils.clearPhotoCache();
                break;
            // A successful upload changes the avatar only when the reply holds a non-empty
            // "avatar"; otherwise the old URL stays, but the cached user info is still refreshed.
            case 1006:
                if (status == ApiEndpoints.successCode) {
                    String newAvatar = (String) result.get("avatar");
                    if (!TextUtils.isEmpty(newAvatar)) {
                        this.avatarUrl = newAvatar;
                        this.pageInfo.setAvatar(this.avatarUrl);
                        this.userInfo.setAvatar(this.avatarUrl);
                        this.imageLoader.displayImage(this.avatarUrl, this.avatarImage, new AvatarImageListener(this.avatarImage));
                    }
                    updateUserInfo();
                    Utils.showToast(this, message);
                } else {
                    Utils.showToast(this, getString(R.string.change_fail) + message);
                    // On failure, both nickname views are reset to the cached nickname.
                    this.nicknameText.setText(this.nickname);
                    this.userNicknameText.setText(this.nickname);
                }
                PhotoUtils.clearPhotoCache();
                break;
            case 10091:
                if (status == ApiEndpoints.successCode) {
                    // The "hobby" value must be an ArrayList of Strings; it is passed straight to
                    // the dialog.
                    showHobbyDialog((ArrayList) result.get("hobby"));
                    break;
                }
                Utils.showToast(this, message);
                break;
            case 20202:
                if (status == ApiEndpoints.successCode) {
                    // applyEdit runs first so that pageInfo already holds the new value when
                    // updateUserInfo copies from it.
                    applyEdit();
                    updateUserInfo();
                    Utils.showToast(this, message);
                    break;
                }
                // A failed save leaves pageInfo and all other rows untouched; only the nickname
                // views are reset, which undoes nothing for the other fields.
                Utils.showToast(this, getString(R.string.change_fail) + message);
                this.nicknameText.setText(this.nickname);
                this.userNicknameText.setText(this.nickname);
                break;
            default:
                break;
        }
    }

    /**
     * Single click handler for the nav buttons, the avatar dialog buttons and every profile row,
     * chosen by view id. Row taps do nothing unless edit mode is on, and each row's request code
     * matches a branch in onActivityResult.
     */
    private class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_nav_left:
                    ProfileActivity.this.finish();
                    return;
                case R.id.btn_one:
                    // An approved user must confirm first; type 2 then opens the camera, and the
                    // dialog is dismissed before the prompt appears.
                    if (ProfileActivity.this.pageInfo.getApprove() == 1) {
                        ProfileActivity.this.avatarDialog.dismiss();
                        ProfileActivity.this.confirmChangeAuthPhoto(2);
                        return;
                    }
                    ProfileActivity.this.takePhoto();
                    ProfileActivity.this.avatarDialog.dismiss();
                    return;
                case R.id.btn_two:
                    // Same as above, with type 1 leading to the gallery.
                    if (ProfileActivity.this.pageInfo.getApprove() == 1) {
                        ProfileActivity.this.avatarDialog.dismiss();
                        ProfileActivity.this.confirmChangeAuthPhoto(1);
                        return;
                    }
                    ProfileActivity.this.pickPhoto();
                    ProfileActivity.this.avatarDialog.dismiss();
                    return;
                case R.id.btn_cancel:
                    ProfileActivity.this.avatarDialog.dismiss();
                    return;
                // The third button opens the auth-photo prompt, which sets auth-photo mode and
                // starts the camera.
                case R.id.btn_three:
                    ProfileActivity.this.showAuthPhotoPrompt();
                    ProfileActivity.this.avatarDialog.dismiss();
                    return;
                case R.id.btn_profile_change_auth_avatar:
                    // Resetting the mode to 0 makes showAvatarDialog show its full set of buttons.
                    ProfileActivity.this.authPhotoMode = 0;
                    ProfileActivity.this.showAvatarDialog();
                    return;
                case R.id.btn_profile_change_exposure_avatar:
                    Intent exposureIntent = new Intent();
                    exposureIntent.setClass(ProfileActivity.this, ExposureActivity.class);
                    ProfileActivity.this.startActivity(exposureIntent);
                    return;
                case R.id.btn_profile_change_prop_avatar:
                    Intent storeIntent = new Intent();
                    storeIntent.setClass(ProfileActivity.this, FragmentContainerActivity.class);
                    // The container activity receives the fragment class name under "className".
                    storeIntent.putExtra("className", StoreFragment.class.getName());
                    ProfileActivity.this.startActivity(storeIntent);
                    return;
                case R.id.rl_profile_item_nickname:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, EditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.nickname));
                        bundle.putString("context", ProfileActivity.this.pageInfo.getNickname());
                        // EditActivity receives a title, the current text under "context" and an
                        // "editnum" value, which is 8 for the nickname and 50 for the other text
                        // rows.
                        bundle.putInt("editnum", 8);
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 1);
                    }
                    return;
                case R.id.rl_profile_item_birthday:
                    if (ProfileActivity.this.editable) {
                        // The date dialog opens on the last picked or loaded date, and
                        // BirthdayPickerListener handles the choice.
                        new ProfileDateDialog(ProfileActivity.this, new BirthdayPickerListener(), ProfileActivity.this.birthYear,
                                ProfileActivity.this.birthMonth, ProfileActivity.this.birthDay).show();
                    }
                    return;
                case R.id.rl_profile_item_city:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                        Bundle bundle = new Bundle();
                        // The selector rows pass only a title; the result arrives under "context",
                        // or under pid/cid/zid for the city.
                        bundle.putString("title", ProfileActivity.this.getString(R.string.shengzhixiashi));
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 13);
                    }
                    return;
                case R.id.ll_profile_item_shuoshuo:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, EditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.mine_signature));
                        bundle.putString("context", ProfileActivity.this.pageInfo.getIntro());
                        bundle.putInt("editnum", 50);
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 2);
                    }
                    return;
                case R.id.rl_profile_item_marry:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.marry_status));
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 7);
                    }
                    return;
                case R.id.rl_profile_item_hight:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.stature));
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 8);
                    }
                    return;
                case R.id.rl_profile_item_weight:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.weight));
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 9);
                    }
                    return;
                case R.id.rl_profile_item_sanwei:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.xiongwei));
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 12);
                    }
                    return;
                case R.id.rl_profile_item_blood:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.blood));
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 10);
                    }
                    return;
                case R.id.rl_profile_item_hobby:
                    if (ProfileActivity.this.editable) {
                        // The hobby row first fetches the list with request 10091 and an empty
                        // map; refresh opens the dialog when the list arrives.
                        Utils.showProgressDialog(ProfileActivity.this);
                        ServiceRequest serviceRequest = new ServiceRequest(10091, new HashMap<>());
                        ProfileActivity.this.addTask(serviceRequest, ProfileActivity.this);
                    }
                    return;
                case R.id.rl_profile_item_job:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, EditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.profession));
                        bundle.putString("context", ProfileActivity.this.pageInfo.getOccupation());
                        bundle.putInt("editnum", 50);
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 4);
                    }
                    return;
                case R.id.rl_profile_item_company:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, EditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.company));
                        bundle.putString("context", ProfileActivity.this.pageInfo.getCompany());
                        bundle.putInt("editnum", 50);
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 5);
                    }
                    return;
                case R.id.rl_profile_item_money:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.monthly_pay));
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 11);
                    }
                    return;
                case R.id.rl_profile_item_school:
                    if (ProfileActivity.this.editable) {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, EditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ProfileActivity.this.getString(R.string.school));
                        bundle.putString("context", ProfileActivity.this.pageInfo.getSchool());
                        bundle.putInt("editnum", 50);
                        intent.putExtras(bundle);
                        ProfileActivity.this.startActivityForResult(intent, 6);
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shows each loaded avatar through Utils.toRoundBitmap with radius 0; on a load error,
     * whatever is already shown stays.
     */
    private class AvatarImageListener implements ImageLoader.ImageListener {
        /**
         * The target view is fixed at construction, so each displayImage call creates its own
         * listener.
         */
        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // The loaded bitmap is passed through Utils.toRoundBitmap before it replaces what the
            // view shows.
            this.imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0f));
        }
    }
}
