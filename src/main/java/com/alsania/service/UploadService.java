/*
 * Uploads a video or audio item with its note, tags and image, then optionally shares it to
 * third-party platforms one after another. onHandleIntent sends request 10096 for video or 1005
 * for audio through RequestDispatcher, naming itself as the listener. It then blocks its worker
 * thread in wait() until signalDone() calls notify(). onResult handles each reply and, when share
 * targets exist, asks for share data with request 10124 before startUpload steps through
 * shareTargets with ShareManager. Fields such as mediaType, sourceType, photo and mediaInfo carry
 * state from onHandleIntent into these later callbacks.
 */
package com.alsania.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.MediaInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.OAuthException;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ShareManager;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadService extends IntentService implements ResponseListener {

    private String photoPath;
    private String note;
    private ShareManager uploader;
    /**
     * Holds local platform codes 1, 2 and 5. uploadByType always shares to element 0, and each
     * share callback removes it.
     */
    private ArrayList<Integer> shareTargets = new ArrayList<Integer>();
    private MediaInfo mediaInfo;
    private int mediaType;
    private int sourceType;
    private AlbumPhoto photo;
    /**
     * Created with the service instance, so it is bound to the looper of the thread that
     * constructs the service. Share callbacks post onto it before changing shareTargets or showing
     * toasts.
     */
    private Handler handler = new Handler();
    private ShareManager.ShareListener uploadCallback;


    public UploadService() {
        super("upload_service");
    }


    /**
     * Joins text_info and hidden_info, trimming text_info from the front when the two together
     * exceed 140 characters. Example: 130 + 20 = 150 gives pos 10, so text_info becomes
     * substring(10, 129), 119 characters, and the result is 139 characters. If text_info is not
     * longer than pos it is kept whole.
     */
    private String buildShareText(JSONObject share_info) {
        String text_info = share_info.optString("text_info");
        String hidden_info = share_info.optString("hidden_info");
        if ((text_info.length() + hidden_info.length()) > 140) {
            int pos = text_info.length() + hidden_info.length() - 140;
            if (text_info.length() > pos) {
                text_info = text_info.substring(text_info.length() + hidden_info.length() - 140,
                        text_info.length() - 1);
            }
        }
        text_info += hidden_info;
        return text_info;
    }

    /**
     * notify() requires holding the monitor that onHandleIntent waits on, hence the lock on this.
     */
    private void signalDone() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * targets is the comma-separated server list built in onResult, for example "1,5". "1" adds
     * the SINA token, and "4" or "5" each add a QQ token. The service registers itself again
     * because onResult unregisters it on every reply.
     */
    private void sendShareRequest(String targets, int id) {
        StringBuilder token = new StringBuilder();
        if (targets.contains("1")) {
            token.append(ShareManager.getAccessToken("SINA"));
        }
        if (targets.contains("4")) {
            token.append(",").append(ShareManager.getAccessToken("QQ"));
        }
        if (targets.contains("5")) {
            token.append(",").append(ShareManager.getAccessToken("QQ"));
        }
        String nickname = AppPrefs.getUserInfo(this).getNickname();
        HashMap<Object, Object> payload = new HashMap<Object, Object>();
        payload.put("type", mediaType);
        payload.put("subtype", 3);
        payload.put("pid", id);
        payload.put("target", targets);
        payload.put("token", token.toString());
        payload.put("anickname", nickname);
        payload.put("bnickname", nickname);
        payload.put("act_name", "");
        ServiceRequest token_request = new ServiceRequest(10124, payload);
        RequestDispatcher.registerListener(this);
        RequestDispatcher.dispatchRequestWithActivity(token_request, this);
    }

    /**
     * 依次分享到各个第三方平台<br/>
     * 每个平台完成后移除并继续下一个，全部完成后结束
     *
     * @param shareTargets 分享到QQ空间时使用的内容
     * @param shares       服务端返回的分享数据，可为null
     */
    private void startUpload(final String shareTargets, final JSONArray shares) {
        // Both callbacks run the same steps on the handler thread: show the message, remove the
        // finished platform, then share to the next platform or release the worker. An error does
        // not stop the chain.
        uploadCallback = new ShareManager.ShareListener() {
            @Override
            public void onShareSuccess(final String message, final Integer id) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Utils.showToast(getApplicationContext(), message);
                        // id is an Integer, so remove(Object) deletes the matching value. With an
                        // int it would remove by index instead.
                        UploadService.this.shareTargets.remove(id);
                        if (UploadService.this.shareTargets.size() > 0) {
                            uploadByType(shareTargets, shares);
                        } else {
                            signalDone();
                        }
                    }
                });
            }

            @Override
            public void onShareError(final String message, final Integer id) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Utils.showToast(getApplicationContext(), message);
                        UploadService.this.shareTargets.remove(id);
                        if (UploadService.this.shareTargets.size() > 0) {
                            uploadByType(shareTargets, shares);
                        } else {
                            signalDone();
                        }

                    }
                });
            }
        };
        uploader = new ShareManager(this, uploadCallback, note);
        uploadByType(shareTargets, shares);

    }
    /**
     * The String parameter shadows the shareTargets field; it is the media URL handed to
     * shareToQqZone. For sourceType 0 with share data, the method looks for the entry whose server
     * target converts to the current platform (for example, server 4 becomes local 1) and uses its
     * text. If there is no match, uploader keeps the content it already holds.
     */
    private void  uploadByType(String shareTargets, JSONArray shares){
        int target = this.shareTargets.get(0);
        String share_text = null;
        if (sourceType == 0 && shares != null) {
            for (int i = 0; i < shares.length(); i++) {
                JSONObject share_data = shares.optJSONObject(i);
                // 服务端的target编号转换为本地的分享类型
                int share_target = 0;
                switch (share_data.optInt("target")) {
                    case 1:
                        share_target = 5;
                        break;
                    case 4:
                        share_target = 1;
                        break;
                    case 5:
                        share_target = 2;
                        break;
                }
                // Entries for other platforms are skipped, including server codes outside 1, 4 and
                // 5, which leave share_target at 0.
                if (share_target != target ) {
                    continue;
                }
                share_text = buildShareText(share_data);
                break;
            }
        }
        if (!TextUtils.isEmpty(share_text)) {
            uploader.setContent(share_text);
        }
        // 1: QQ空间, 2: 腾讯微博, 5: 新浪微博
        switch (target) {
            case 2:
                uploader.shareToQqWeibo(photoPath);
                break;
            case 1:
                uploader.shareToQqZone(shareTargets);
                break;
            case 5:
                try {
                    uploader.shareToSinaWeibo(photoPath);
                } catch (OAuthException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object... params) {
        RequestDispatcher.unregisterListener(this);
        int requestId = (Integer) params[0];
        HashMap<String, Object> responseData = (HashMap<String, Object>) params[1];
        if (responseData == null) {
            return;
        }
        int statusCode = (Integer) responseData.get(ApiEndpoints.statusCodeKey);
        String statusMessage = (String) responseData.get(ApiEndpoints.messageKey);
        switch (requestId) {
            case 10096:
                if (statusCode == 0) {
                    Utils.showToast(this, R.string.put_success);
                    mediaInfo = (MediaInfo) responseData.get("MediaInfo");
                    if (sourceType == 0) {
                        this.sendBroadcast(new Intent("com.haixiu.updata"));
                        if (!shareTargets.isEmpty()) {
                            // Converts local codes to server codes: 5 becomes "1", 1 becomes "4",
                            // 2 becomes "5". Example: [5, 2] gives "1,5," and the trailing comma
                            // is then deleted.
                            StringBuilder shareTargetsStr = new StringBuilder();
                            Iterator<Integer> iterator = shareTargets.iterator();
                            while (iterator.hasNext()) {
                                switch (iterator.next().intValue()) {
                                    case 5:
                                        shareTargetsStr.append("1,");
                                        break;
                                    case 1:
                                        shareTargetsStr.append("4,");
                                        break;
                                    case 2:
                                        shareTargetsStr.append("5,");
                                }
                            }
                            shareTargetsStr.deleteCharAt(shareTargetsStr.length() - 1);
                            sendShareRequest(shareTargetsStr.toString(), mediaInfo.getMediaId());
                        } else {
                            signalDone();
                        }
                    } else {
                        // When sourceType is not 0, a video upload does no sharing; it broadcasts
                        // the MediaInfo and releases the worker.
                        this.sendBroadcast(new Intent("com.haixiu.updata.activity").putExtra("MediaInfo", mediaInfo));
                        signalDone();
                    }
                } else {
                    Utils.showToast(this, statusMessage);
                    signalDone();
                }
                signalDone();
                break;
            case 1005:
                if (statusCode == 0) {
                    Utils.showToast(this, R.string.put_success);
                    photo = (AlbumPhoto) responseData.get("photo");
                    if (sourceType == 0) {
                        sendBroadcast(new Intent("com.haixiu.updata"));
                    } else {
                        sendBroadcast(new Intent("activity_notify_lehai").putExtra("photo", photo));
                    }
                    if (!shareTargets.isEmpty()) {
                        if (sourceType != 0) {
                            // When sourceType is not 0, an audio upload skips request 10124 and
                            // shares at once with the photo's big URL and no server data, so the
                            // note is the share text.
                            startUpload(photo.getBigUrl(), null);
                        } else {
                            StringBuilder shareTargetsStr = new StringBuilder();
                            Iterator<Integer> iterator = shareTargets.iterator();
                            while (iterator.hasNext()) {
                                switch (iterator.next().intValue()) {
                                    case 5:
                                        shareTargetsStr.append("1,");
                                        break;
                                    case 1:
                                        shareTargetsStr.append("4,");
                                        break;
                                    case 2:
                                        shareTargetsStr.append("5,");
                                }
                            }
                            shareTargetsStr.deleteCharAt(shareTargetsStr.length() - 1);
                            sendShareRequest(shareTargetsStr.toString(), photo.getPhotoId());
                        }
                    } else {
                        signalDone();
                    }
                } else {
                    Utils.showToast(this, statusMessage);
                    signalDone();
                }
                signalDone();
                break;
            case 10124:
                if (statusCode == 0) {
                    HashMap<String, Object> data = (HashMap<String, Object>) responseData.get("share_data");
                    JSONArray shares = (JSONArray) data.get("shares");
                    // mediaType 1 comes from the audio action, whose reply stored photo. Any other
                    // value uses the video's MediaInfo.
                    if (mediaType == 1) {
                        startUpload(photo.getBigUrl(), shares);
                    } else {
                        startUpload(mediaInfo.getVideoUrl(), shares);
                    }
                }
                break;
        }
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. IntentService stops itself
     * once intents are handled, so this method parks on this until the upload and sharing signal
     * completion.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        // sourceType 0 selects the branch that broadcasts "com.haixiu.updata" and fetches server
        // share text. Any other value broadcasts the result object instead.
        sourceType = intent.getExtras().getInt("aid");
        String tags = intent.getExtras().getString("tags");
        note = intent.getExtras().getString("note");
        photoPath = intent.getExtras().getString("phontPath");
        int duration = intent.getExtras().getInt("duration");
        // Without the "shareTo" extra the list stays empty, and the upload finishes without
        // sharing.
        if (intent.getExtras().containsKey("shareTo")) {
            shareTargets = (ArrayList<Integer>) intent.getExtras()
                    .getSerializable("shareTo");
        }
        int request = 0;
        String mediaStr = "";
        String mediaKey = "";
        // The action sets the request id and the mediaType that onResult reads later: video is
        // 10096 with type 2, audio is 1005 with type 1. mediaKey repeats the name of the extra
        // that held the path, so the payload uses the same key.
        if (action.equals("com.alsania.upload.VIDEO")) {
            mediaStr = intent.getExtras().getString("mediopath");
            request = 10096;
            mediaType = 2;
            mediaKey = "mediopath";
        } else if (action.equals("com.alsania.upload.AUDIO")) {
            mediaStr = intent.getExtras().getString("audiopath");
            request = 1005;
            mediaType = 1;
            mediaKey = "audiopath";
        }
        HashMap<Object, Object> payload = new HashMap<Object, Object>();
        payload.put("aid", sourceType);
        payload.put("tags", tags);
        payload.put("note", note);
        payload.put(mediaKey, mediaStr);
        payload.put("duration", duration);
        payload.put("imagePath", photoPath);
        ServiceRequest newRequest = new ServiceRequest(request, payload);
        // Registration must come before dispatch so that the reply, routed by the name
        // "UploadService", finds this listener.
        RequestDispatcher.registerListener(this);
        RequestDispatcher.dispatchRequestWithActivity(newRequest, this);
        synchronized (this) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
