/*
 * Shows broadcast banners in a FrameLayout one at a time, as scrolling text views. addMessage
 * parses the HTML text on a background HandlerThread, and the image getter loads inline icons
 * there. The parsed message is then passed to a Handler bound to the constructing thread's looper,
 * which calls enqueue. enqueue shows the message at once while fewer than maxActive views are
 * running and otherwise queues it. Each view's scroll-end callback frees its slot and pulls the
 * next queued message, and the container is hidden once the queue runs dry.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.hailang.ui.R;
import com.alsania.show.view.UniformSpeedTextView;
import com.alsania.ui.show.AudioShowActivity;

import java.io.File;
import java.util.LinkedList;

public class BroadEffectManager {
    private Context context;
    private FrameLayout container;
    /**
     * With the cap at 1, banners play strictly one after another and every other message waits in
     * the queue.
     */
    private int maxActive = 1;
    private int activeCount = 0;
    /**
     * Holds messages waiting for a free slot. enqueue caps it at 12 by dropping the oldest.
     */
    private LinkedList<BroadMessage> queue;

    private HandlerThread thread;
    private Handler handler;
    /**
     * threadHandler runs work on the background thread. handler, created in the initializer block
     * below, delivers results back to the constructing thread.
     */
    private Handler threadHandler;

    public class BroadMessage {
        public Spanned text;
        public String iconUrl;
        public String url;
    }

    public BroadEffectManager(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        queue = new LinkedList<BroadMessage>();

        // A dedicated thread keeps Html.fromHtml and the synchronous icon loading in imageGetter
        // off the thread that owns the views.
        thread = new HandlerThread("BroadEffectThread");
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    protected void finalize() throws Throwable {
        super.finalize();
        thread.quit();
        thread = null;
    }

    /**
     * Each message gets a fresh view attached to the container. Its scroll-end callback is what
     * releases the slot taken in show and advances the queue.
     */
    private UniformSpeedTextView createView() {
        UniformSpeedTextView view = new UniformSpeedTextView(context);
        view.attach(container, new UniformSpeedTextView.ScrollEndListener() {
            @Override
            public void onScrollEnd(UniformSpeedTextView view) {
                activeCount--;
                showNext();
            }
        });
        return view;
    }

    /**
     * When the slot is busy the message is appended, and a 13th waiting message evicts the head,
     * so at most the newest 12 remain. Otherwise it is shown immediately.
     */
    private void enqueue(BroadMessage msg) {
        if (activeCount >= maxActive) {
            queue.add(msg);
            if (queue.size() > 12) {
                queue.removeFirst();
            }
        } else {
            show(msg);
        }
    }

    /**
     * Created lazily on the first icon request, under the app cache directory.
     */
    private File globalPicDir;

    /**
     * Html.fromHtml calls this for each image source. It returns a drawable scaled to iconSize dp
     * tall, with its width keeping the aspect ratio. For example, a 60x30 bitmap becomes 60*20/30
     * = 40 dp wide and 20 dp tall. Integer division truncates.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        int iconSize = 20;

        @Override
        public Drawable getDrawable(String source) {
            Drawable draw = null;
            try {
                if (globalPicDir == null) {
                    globalPicDir = new File(context.getCacheDir(), "globalMsgPic");
                    if (globalPicDir.exists() == false) {
                        globalPicDir.mkdir();
                    }
                }
                // Any exception here, including a load failure or an ArithmeticException from a
                // zero intrinsic height, is printed and leaves draw null.
                Bitmap map = Utils.loadBitmap(globalPicDir, source);
                draw = new BitmapDrawable(map);

                int intrinsicHeight = draw.getIntrinsicHeight();
                int intrinsicWidth = draw.getIntrinsicWidth();

                draw.setBounds(0, 0, DensityUtils.dip2px(context, intrinsicWidth * iconSize / intrinsicHeight),
                        DensityUtils.dip2px(context, iconSize));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return draw;
        }
    };

    /**
     * Called after each banner ends. It hides the container when nothing is waiting, and otherwise
     * shows the oldest queued message.
     */
    private void showNext() {
        if (queue.size() == 0) {
            container.setVisibility(View.GONE);
        } else {
            BroadMessage msg = queue.removeFirst();
            show(msg);
        }
    }

    private void show(final BroadMessage broadMessage) {
        UniformSpeedTextView textView = createView();
        // The count is raised before the view starts, so an enqueue arriving meanwhile queues
        // instead of opening a second banner.
        activeCount++;
        // The container's click listener is replaced for each shown message, so a tap always acts
        // on the banner currently playing.
        container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(broadMessage.url)){
                    try {
                        String[] str = null;
                        if (broadMessage.url != null) {
                            str = broadMessage.url.split("/");
                            // A different room opens the deep link. The same room only shows a
                            // dialog saying the user is already there.
                            if(!String.valueOf(((AudioShowActivity) context).getRoomId()).equals(str[3])) {
                                context.startActivity(DeepLinkParser.buildIntent(broadMessage.url, context));
                            }else{
                                Utils.showCustomDialog(context, 
                                        null, 
                                        context.getString(R.string.already_in_the_current_room), 
                                        null, 0, context.getString(R.string.positive), 
                                        context.getResources().getColor(R.color.custom_dialog_positive_btn), null, true);
                            }
                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            }
        });
        textView.show(broadMessage.text, broadMessage.iconUrl);
    }

    /**
     * Handler.post may be called from any thread. The message reaches enqueue only after parsing
     * finishes on the background thread.
     */
    public void addMessage(final String text, final String iconUrl, final String url) {
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                Spanned str = Html.fromHtml(text, imageGetter, null);
                Message m = Message.obtain();
                // 111 is the only code handleMessage acts on.
                m.what = 111;
                BroadMessage msg = new BroadMessage();
                msg.text = str;
                msg.iconUrl = iconUrl;
                msg.url=url;
                m.obj = msg;
                handler.sendMessage(m);
            }
        });
    }

    {
        // The no-argument Handler binds to the looper of the thread running the constructor.
        // Instance initializers run before the constructor body, so handler exists before any
        // message can be posted.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 111:
                    BroadMessage bMsg = (BroadMessage) msg.obj;
                    enqueue(bMsg);
                    break;
                }
            }
        };
    }
}
