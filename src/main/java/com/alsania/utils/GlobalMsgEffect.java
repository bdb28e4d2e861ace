/*
 * Shows short HTML messages one at a time in a FrameLayout, each animating in, staying for a while
 * and animating out. addMessage parses the HTML on a worker thread, where imageGetter loads inline
 * images from a cache folder. The parsed message is then passed to uiHandler, which shows it at
 * once or queues it. When a view finishes exiting, its listener lowers showingCount and pulls the
 * next queued message, hiding the container once the queue is empty. The queue, the counter and
 * displayDuration are only touched from uiHandler's thread, so the worker never races with them.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;

import com.alsania.show.view.EnterExitTextView;

import java.io.File;
import java.util.LinkedList;

/**
 * 向frameLayout中添加文本滚动效果
 */
public class GlobalMsgEffect {
    private Context context;
    private FrameLayout container;

    private int animDuration;
    private int displayDuration;

    private int maxVisible = 1;
    private int showingCount = 0;

    private LinkedList<PendingMessage> pending;

    private Handler workHandler;
    private HandlerThread workThread;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds this object. Message code 111 is the only one handled, and it is the one
     * addMessage sends.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    PendingMessage message = (PendingMessage) msg.obj;
                    showOrQueue(message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 从缓存目录加载图片，并按固定高度等比缩放
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        // Target height in dp for inline images; the width is scaled to keep the aspect ratio.
        int maxHeight = 20;

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            Bitmap bitmap;
            try {
                // The folder is created lazily on the worker thread, the first time a message
                // contains an image.
                if (picCacheDir == null) {
                    picCacheDir = new File(context.getCacheDir(), "globalMsgPic");
                    if (!picCacheDir.exists()) {
                        picCacheDir.mkdir();
                    }
                }
                // Any failure here, including a zero intrinsic height in the division below, is
                // caught and logged, and whatever drawable exists at that point is returned.
                bitmap = Utils.loadBitmap(picCacheDir, source);
                drawable = new BitmapDrawable(bitmap);
                int h = drawable.getIntrinsicHeight();
                int w = drawable.getIntrinsicWidth();
                // Worked example: a 80x40 image gives w = 20 * 80 / 40 = 40 dp and h = 20 dp, and
                // both are then converted to pixels.
                w = maxHeight * w / h;
                w = DensityUtils.dip2px(context, w);
                h = DensityUtils.dip2px(context, maxHeight);
                drawable.setBounds(0, 0, w, h);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };
    private File picCacheDir;

    /**
     * @param context      上下文
     * @param m_container  展示文本效果的布局容器
     */
    public GlobalMsgEffect(Context context, FrameLayout m_container) {
        this.context = context;
        this.container = m_container;
        animDuration = 500;
        displayDuration = 5000;
        pending = new LinkedList<PendingMessage>();
        // Worker thread used only to run Html.fromHtml and image loading off the UI thread;
        // finalize quits it.
        workThread = new HandlerThread("GlobalMsgEffectThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * 初始化文本滚动效果控件
     */
    private EnterExitTextView createView() {
        EnterExitTextView v = new EnterExitTextView(context);

        EnterExitTextView.ExitListener exitListener = new EnterExitTextView.ExitListener() {
            @Override
            public void onExited(EnterExitTextView ev) {
                showingCount--;
                GlobalMsgEffect.this.showNext();
            }
        };
        v.attach(container, exitListener);
        // Uses the current displayDuration, so a change made while messages are queued only
        // affects views created afterwards.
        v.setDurations(animDuration, displayDuration);
        return v;
    }

    /**
     * 判断是否正在播放动画， 如果正在播放 则将消息添加到pending里，否则直接show
     */
    private void showOrQueue(PendingMessage pm) {
        // With maxVisible at 1, a second message waits until the first one has exited.
        if (showingCount >= maxVisible) {
            pending.add(pm);
            // The queue keeps at most 12 messages by dropping the oldest, and above 6 waiting
            // messages each shows for 3 seconds instead of 5.
            if (pending.size() > 12) {
                pending.removeFirst();
            }
            if (pending.size() > 6) {
                displayDuration = 3000;
            }
        } else {
            show(pm);
        }
    }

    /**
     * 展示队列中的下一条消息，队列为空时隐藏容器
     */
    private void showNext() {
        if (pending.size() == 0) {
            container.setVisibility(View.GONE);
        } else {
            PendingMessage next = pending.removeFirst();
            // The shorter 3-second duration is kept until the backlog falls back to 6 or fewer.
            if (pending.size() <= 6) {
                displayDuration = 5000;
            }
            show(next);
        }
    }

    /**
     * 展示滚动文本效果
     */
    private void show(final PendingMessage pm) {
        EnterExitTextView ev = createView();
        showingCount++;
        // The listener is replaced on every show, so a click always opens the link of the most
        // recently shown message. Failures to build or start the intent are logged and ignored.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = DeepLinkParser.buildIntent(pm.link, context);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ev.show(pm.text);
    }

    /**
     * 解析消息内容并添加到队列中
     * @param headLineContent 文本内容
     * @param link   点击滚动文本效果的超链接地址
     */
    public void addMessage(final String headLineContent,final String link) {

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Spanned spannableString = Html.fromHtml(headLineContent, imageGetter, null);
                Message msg = Message.obtain();
                msg.what = 111;
                PendingMessage pm = new PendingMessage();
                pm.text = spannableString;
                pm.link = link;
                msg.obj = pm;
                uiHandler.sendMessage(msg);
            }
        });
    }

    private class PendingMessage {
        public Spanned text;
        public String link;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        workThread.quit();
        workThread = null;
    }
}
