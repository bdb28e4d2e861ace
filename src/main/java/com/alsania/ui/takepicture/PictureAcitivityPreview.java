/*
 * Shows a captured picture and lets the user record an optional voice clip before handing both to
 * PictrueUploadActivity. onCreate reads the picture path, media type and finished flag from the
 * intent extras, loads the maximum and minimum recording lengths from FoxMessageDao, creates the
 * recorder and time formatter, then calls init to bind the views and show the decoded picture.
 * Tapping the record image starts VoiceRecorder: each progress callback advances a minute/second
 * counter that drives the time labels, and each amplitude reading goes through volumeHandler to
 * choose a level image. Recording ends on a later tap made after minTime, or when the counter
 * reaches maxTime; either way the upload screen starts with both paths. The wake lock is acquired
 * in onResume and released in onPause.
 */
package com.alsania.ui.takepicture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.ui.MediaActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.talent.show.VoiceRecorder;

import java.util.Formatter;
import java.util.Locale;

public class PictureAcitivityPreview extends BaseActivity implements View.OnClickListener {
    private TextView lastTimeView,recordTimeView,titleView;
    private ImageView skipView, pictureView,volumeView,takeAudioView;
    private Button navLeftButton;
    private boolean finished;
    private AnimationDrawable animation;
    /**
     * Both values are seconds; onCreate always replaces 300, and minTime is 0 until onCreate sets
     * it.
     */
    private int maxTime=300,minTime;
    /**
     * Read from the "isPutvideo" extra and passed on unchanged to the upload screen; in the exit
     * dialog, 2 and 3 choose the "classname" sent back to TakePictureActivity.
     */
    private int mediaType;
    // seconds starts at -1 so the first progress tick shows 00:00
    private int minutes,seconds=-1;
    private boolean ready = true;
    private Formatter formatter;
    private String picPath,audioPath;
    private StringBuilder formatBuilder;
    private WakeLock wakeLock;
    private long startTime, clickTime;
    private VoiceRecorder recorder;
    private Bitmap bitmap;
    /**
     * Decides whether a tap on the record image starts or stops recording; only the finish
     * callbacks set it back to true.
     */
    private boolean notRecording = true;
    private float volume;
    /**
     * input/10 is 0 for 0 through 9, so 7 becomes "07" while 12 stays "12".
     */
    private String padTwoDigits(int input){
	if (input/10==0){
	    return "0"+input;
	}else{
		return ""+input;
	}
    }
    /**
     * The float amplitude is truncated to an int before the switch, so 3.8 selects amp4; 0 to 6
     * map to amp1 to amp7, 9 maps to amp8, and any other value leaves the current image in place.
     */
    private Handler volumeHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
	    volume =(Float) msg.obj;
	    switch ((int)volume) {
	    case 0:
		volumeView.setImageResource(R.drawable.amp1);
		break;
	    case 1:
		volumeView.setImageResource(R.drawable.amp2);
		break;
	    case 2:
		volumeView.setImageResource(R.drawable.amp3);
		break;
	    case 3:
		volumeView.setImageResource(R.drawable.amp4);
		break;
	    case 4:
		volumeView.setImageResource(R.drawable.amp5);
		break;
	    case 5:
		volumeView.setImageResource(R.drawable.amp6);
		break;
	    case 6:
		volumeView.setImageResource(R.drawable.amp7);
		break;
	    case 9:
		volumeView.setImageResource(R.drawable.amp8);
		break;
	    }
	    super.handleMessage(msg);
	}
    };
    /**
     * Confirming returns to TakePictureActivity, adding a "classname" extra when mediaType is 2 or
     * 3, and finishes this screen; the negative button only closes the dialog.
     */
    private void showExitDialog(){
	    	new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.is_tackphoto_new)
		    .setPositiveButton(R.string.right, new DialogInterface.OnClickListener() {
	    			@Override
		    		public void onClick(DialogInterface dialog, int which) {
			    		if (mediaType==2) {
			    	    	Intent intent=new Intent(PictureAcitivityPreview.this,TakePictureActivity.class);
			    	    	intent.putExtra("classname", "ActvyPersonActivity");
			    	    	startActivity(intent);
			    	   		} else if (mediaType==3) {
					    	    Intent intent=new Intent(PictureAcitivityPreview.this,TakePictureActivity.class);
			    	    	intent.putExtra("classname", "ApplyActivity");
			    		    startActivity(intent);
			    		} else {
				    		Intent intent=new Intent(PictureAcitivityPreview.this,TakePictureActivity.class);
				    		startActivity(intent);
			    		}
			    		finish();
		    		}
		    	}).setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
	    }
    /**
     * The Formatter appends to formatBuilder, so clearing it first keeps earlier results out of
     * the returned string; for example, 130 gives "02:10" and 3725 gives "1:02:05".
     */
    private String formatTime(int d) {
	int second = d % 60;
	int minute = (d / 60) % 60;
	int hour = (d / 3600);
	formatBuilder.setLength(0);
	return hour > 0 ? formatter.format("%d:%02d:%02d", new Object[] {hour,minute,second}).toString() : formatter
		.format("%02d:%02d", new Object[] {minute,second}).toString();
    }
    /**
     * The decoded bitmap is kept in the field so onDestroy can recycle it; without a picture path,
     * the preview is set to null.
     */
    public Bitmap loadPreviewBitmap(){
	if (picPath!=null){
		bitmap = BitmapFactory.decodeFile(picPath);
		return bitmap;
	}else{
	    return null;
	}
    }
   
    /**
     * The recorder gets maxTime in milliseconds as its limit. Remaining time is maxTime minus the
     * elapsed count: with maxTime 130, an elapsed count of 125 shows a 5-second countdown, and a
     * count of exactly 130 stops the recorder.
     */
    private void startRecording() {
	recorder.startRecording(new VoiceRecorder.RecordCallback() {
	    @Override
	    public void onProgress(int d) {
		// The elapsed count comes from tickTimer's own counter, not from the value d passed in.
		tickTimer(d);
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			recordTimeView.setText(padTwoDigits(minutes) + ":"
				+ padTwoDigits(seconds) + "/" + formatTime(maxTime));
			if (maxTime - (seconds + minutes*60) > 0 && maxTime - (seconds +  minutes*60) <= 10) {
			    lastTimeView.setVisibility(View.VISIBLE);
			    lastTimeView.setText(getString(R.string.record_time_remain)
				    + (maxTime - (seconds +  minutes*60))
				    + getString(R.string.record_time_remain2));
			} else {
			    // This performs the same hand-off as a manual stop: it passes the audio path,
			    // picture path and media type to the upload screen, hides the recording views,
			    // stops the animation and finishes.
			    if (maxTime - (seconds + minutes*60) == 0) {
				recorder.stopRecording(new VoiceRecorder.RecordFinishListener() {
					@Override
					public void onRecordFinished(String path) {
					    notRecording = true;
					    audioPath = path;
					    Intent intent = new Intent(PictureAcitivityPreview.this,
						   PictrueUploadActivity.class);
					    Bundle bundle = new Bundle();
					    bundle.putString("audiopath",audioPath);
					    bundle.putString("picPath", picPath);
					    bundle.putInt("isPutvideo", mediaType);
					    intent.putExtras(bundle);
					    startActivity(intent);
					    lastTimeView.setVisibility(View.GONE);
					    recordTimeView.setVisibility(View.GONE);
					    volumeView.setVisibility(View.GONE);
					    animation.stop();
					    finish();
					}
				    });
			    }
			}
		    }

		});
	    }

	    @Override
	    public void onError(int errorCode, String message) {
		// Errors are only logged; notRecording, the animation and the views keep their recording
		// state.
		DebugLog.logDebug("PictureAcitivityPreview", "second = Error");
	    }
	}, maxTime * 1000, new VoiceRecorder.AmplitudeListener() {
		@Override
		public void onAmplitude(float amp) {
			// Amplitude readings are posted as messages, so the image change runs in
			// volumeHandler's handleMessage.
			Message msg = volumeHandler.obtainMessage();
			msg.obj = amp;
			volumeHandler.sendMessage(msg);
		}

	});
    }

    /**
     * Each call adds one second and wraps 59 to 0 while raising minutes; because seconds starts at
     * -1, the first call yields 0.
     */
    public void tickTimer(int d) {
	seconds++;
	if (seconds >= 60) {
	    seconds = 0;
	    minutes++;
	}
    }
    @Override
    public void init() {
	navLeftButton = (Button) findViewById(R.id.btn_nav_left);
	titleView = (TextView) findViewById(R.id.tv_nav_title);
	titleView.setText(R.string.picture_preview_title);
	pictureView = (ImageView)findViewById(R.id.iv_picture_preview);
	volumeView = (ImageView)findViewById(R.id.iv_audio_volume);
	takeAudioView = (ImageView)findViewById(R.id.iv_take_audio);
	skipView = (ImageView)findViewById(R.id.iv_picture_skip);
	lastTimeView = (TextView)findViewById(R.id.tv_audio_last_time);
	recordTimeView = (TextView)findViewById(R.id.tv_startcorder_time);
	// This runs after onCreate has read picPath, so the preview shows the passed-in picture.
	pictureView.setImageBitmap(loadPreviewBitmap());
	navLeftButton.setOnClickListener(this);
	takeAudioView.setOnClickListener(this);
	skipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_nav_left:
	    // Once the finished flag is set, back closes this screen directly; otherwise it asks for
	    // confirmation.
	    if (!finished)
		showExitDialog();
	    else{
		finish();
	    }
            break;
        case R.id.iv_take_audio:
	    // Every tap records its time; only the stop branch compares it with startTime.
	    clickTime = System.currentTimeMillis();
	    if (notRecording) {
		startTime = System.currentTimeMillis();
		notRecording = false;
		startRecording();
		// Replaces the icon with the animation drawable; stopping it first makes start() restart
		// it.
		takeAudioView.setImageResource(R.anim.audio_animation);
		animation = (AnimationDrawable) takeAudioView.getDrawable();
		if (animation.isRunning()) {
		    animation.stop();
		}
		animation.start();
		// Navigation and skip stay disabled while recording, so the screen can only be left
		// through a stop.
		navLeftButton.setEnabled(false);
		skipView.setEnabled(false);
		skipView.setVisibility(View.GONE);
		volumeView.setVisibility(View.VISIBLE);
		recordTimeView.setVisibility(View.VISIBLE);
	    } else {
		// Taps less than minTime seconds after the start do not stop the recorder. notRecording stays
		// false, so a later tap repeats this check against the same startTime.
		if (clickTime - startTime > minTime * 1000L) {
		    // The upload screen receives the recorded file under "audiopath", alongside the
		    // picture path and media type.
		    recorder.stopRecording(new VoiceRecorder.RecordFinishListener() {
			    @Override
			    public void onRecordFinished(String path) {
				notRecording = true;
				audioPath = path;
				Intent intent = new Intent(PictureAcitivityPreview.this,
				       PictrueUploadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("audiopath",audioPath);
				bundle.putString("picPath", picPath);
				bundle.putInt("isPutvideo", mediaType);
				intent.putExtras(bundle);
				startActivity(intent);
				lastTimeView.setVisibility(View.GONE);
				recordTimeView.setVisibility(View.GONE);
				volumeView.setVisibility(View.GONE);
				animation.stop();
				finish();
			    }
			});
		} else {
		    // The recorder keeps running here, but the back button and skip view are enabled
		    // again, although skip stays hidden.
		    Toast.makeText(PictureAcitivityPreview.this, R.string.time_so_short, Toast.LENGTH_SHORT).show();
		    volumeView.setVisibility(View.VISIBLE);
		    skipView.setVisibility(View.GONE);
		    recordTimeView.setVisibility(View.VISIBLE);
		    navLeftButton.setEnabled(true);
		    skipView.setEnabled(true);
		}
	    }
            break;
        case R.id.iv_picture_skip:
	    // Skipping sends only the picture, the media type and the finished flag, with no audio
	    // path.
	    Intent intent = new Intent(PictureAcitivityPreview.this,
		    PictrueUploadActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("picPath", picPath);
	    bundle.putInt("isPutvideo", mediaType);
	    bundle.putBoolean("isfinish", finished);
	    intent.putExtras(bundle);
	    startActivity(intent);
	    finish();
	    break;
        default:
            break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.picture_audio_preview);
	Bundle bundle = getIntent().getExtras();
	// Each extra is optional, and "isfinish" defaults to false.
	if (bundle.containsKey("picPath")){
	    picPath = bundle.getString("picPath");
	}
	if (bundle.containsKey("isPutvideo")){ 
	    mediaType = bundle.getInt("isPutvideo");
	}
	finished = bundle.getBoolean("isfinish",false);
	FoxMessageDao dao = FoxMessageDao.getInstance();
	// Durations come from FoxMessageDao entry 132 as strings; a value that is not a number makes
	// parseInt throw, and missing values fall back to 130 and 3 seconds.
	if (!TextUtils.isEmpty(dao.getChatReplayByKey(132, "max_duration"))) {
	    maxTime = Integer.parseInt(dao.getChatReplayByKey(132, "max_duration"));
	} else {
	    maxTime = 130;
	}
	if (!TextUtils.isEmpty(dao.getChatReplayByKey(132, "min_duration"))) {
	    minTime = Integer.parseInt(dao.getChatReplayByKey(132, "min_duration"));
	} else {
	    minTime = 3;
	}
	DebugLog.logDebug("PictureAcitivityPreview", "maxTime = "+maxTime+"minTime = "+minTime);
	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	// The lock keeps the screen bright while this screen is in the foreground.
	wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
		MediaActivity.class.getName());
	recorder = new VoiceRecorder(this);
	formatBuilder = new StringBuilder();
	formatter = new Formatter(formatBuilder, Locale.getDefault());
	// init runs before super.onCreate, so the views are bound and the picture shown before the
	// base class's onCreate.
	init();
	super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
	// A recording still running is stopped with an empty listener, so leaving this way never opens
	// the upload screen.
	if (!notRecording) {
	    recorder.stopRecording(new VoiceRecorder.RecordFinishListener() {
		    @Override
		    public void onRecordFinished(String path) {
		    }
		});
	}
	if (bitmap != null) {
	    bitmap.recycle();
	    bitmap = null;
	}
	pictureView.setImageBitmap(null);
	super.onDestroy();
    }
   

    @Override
    public void refresh(Object... params) {
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled here; repeat events go straight to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
        	// The dialog is shown only when not finished, and the key is consumed then.
        	if (!finished) {
        		showExitDialog();
        		return true;
        	}
        } 
	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
	// This pairs with acquire in onResume; the wake lock is reference-counted by default, so a
	// release without a matching acquire throws.
	wakeLock.release();
	super.onPause();
    }

    @Override
    protected void onResume() {
	wakeLock.acquire();
	super.onResume();
    }
}
