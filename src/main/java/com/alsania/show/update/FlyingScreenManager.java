/*
 * Shows HTML messages as FlyingTextView rows that move across a FrameLayout, with at most maxRows
 * views in flight at once. postHtml parses the HTML, including images loaded from a cache
 * directory, on a background HandlerThread. It then sends the Spanned result to uiHandler, which
 * shows it at once or adds it to the pending queue. When a view finishes flying, its listener
 * frees its row slot, lowers activeCount and shows the next pending message. pending, columnSlots
 * and activeCount are changed only from uiHandler messages and the view callbacks.
 */
package com.alsania.show.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.FrameLayout;

import com.alsania.show.view.FlyingTextView;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.LinkedList;

public class FlyingScreenManager
{
    private Context context; 
    private FrameLayout container; 
    private LinkedList<Spanned> pending;
    /**
     * Starts at 1 and is replaced by initRows on the first show; rowHeight stays -1 until that
     * first measurement.
     */
    private int maxRows = 1;
    private int rowHeight = -1;
    /**
     * One entry per row: 1 while a view occupies that row, -1 when it is free.
     */
    private int[] columnSlots;
    private int activeCount = 0;
    private HandlerThread thread;
    private Handler threadHandler;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the manager; that thread must therefore have a looper.
     */
    private Handler uiHandler = new Handler(){
        public void handleMessage(android.os.Message msg) 
        {
            switch (msg.what)
            {
                case 111:
                {
                    Spanned result = (Spanned) msg.obj;
                    showOrQueue(result);
                    break;
                }

                default:
                    break;
            }
        };
    };
    private File picDir;
    /**
     * Called by Html.fromHtml on the background thread for each image source. It creates the
     * globalMsgPic cache directory the first time, loads the bitmap through Utils.loadBitmap and
     * scales it to a fixed height. Any exception is printed and the drawable is returned as it
     * stood at that point, which may be null.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        //表情的显示高度,单位dp
        int height = 20;
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            try {
                if(picDir ==null){
                    picDir = new File(context.getCacheDir(), "globalMsgPic");
                    if(!picDir.exists()){
                        picDir.mkdir();
                    }
                }
                Bitmap bitmap = Utils.loadBitmap(picDir, source);
                d = new BitmapDrawable(bitmap);
                //若Drawable不设置bounds，则图片不显示
                int h = d.getIntrinsicHeight();
                int w = d.getIntrinsicWidth();
                // Width keeps the aspect ratio at a height of 20 dp: a 60x30 image gives 60*20/30
                // = 40 dp by 20 dp before conversion to pixels.
                d.setBounds(0, 0, DensityUtils.dip2px(
                         context,  w*height/h), DensityUtils.dip2px(context, height));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        }
    };
    
    
    private FlyingTextView createView()
    {
        FlyingTextView tv = new FlyingTextView(context);
        tv.attach(container, new FlyingTextView.FlyingEndListener(){
            @Override
            public void onFlyingEnd(FlyingTextView view)
            {
                // Frees the finished view's row and lowers the in-flight count, so showNext can
                // start the oldest queued message.
                activeCount--;
                int rowIndex = view.getIndex();
                columnSlots[rowIndex] = -1;
                showNext();
            }
        });
        return tv;
    }

    private void showOrQueue(Spanned object)
    {
        // When every row is busy, the message waits in FIFO order until a view finishes.
        if (activeCount >= maxRows) {
            pending.add(object);
        }
        else {
            show(object);
        }
    }

    private void initRows()
    {
        FlyingTextView tv = createView();
        tv.setText("");
        // Measuring an empty view gives the height of one row, which is used for both the row
        // count and the vertical spacing.
        tv.measure(0, 0);
        rowHeight = tv.getMeasuredHeight();

        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Leaves about two thirds of the screen width plus one row free, with 30 px between rows.
        // For a 1080x1920 screen and 60 px rows, this gives (1920-60-720)/90 = 12, which is
        // clamped to 3. This local variable shadows the field until it is assigned below.
        int maxRows = (screenHeight - rowHeight - (screenWidth/3*2)) / (rowHeight + 30);
        if (maxRows <= 0) {
            maxRows = 1;
        }
        if (maxRows > 3) {
            maxRows = 3;
        }
        this.maxRows = maxRows;
        // All slots start free and the in-flight count is reset whenever the rows are recomputed.
        columnSlots = new int[maxRows];
        for (int i = 0; i < columnSlots.length; i++) {
            columnSlots[i] = -1;
        }
        activeCount = 0;
    }

    public FlyingScreenManager(Context ctx, FrameLayout container)
    {
        this.context = ctx;
        this.container = container;
        this.pending = new LinkedList<Spanned>();
        // Background thread for HTML parsing and image loading; finalize quits it.
        thread = new HandlerThread("FlyingScreenEffectThread");
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    private void show(Spanned object)
    {
        FlyingTextView tv = createView();

        // rowHeight is -1 until the first show, so the rows are measured once, on first use.
        if (maxRows == -1 || rowHeight == -1) {
            initRows();
        }

        int targetRow = -1;
        // Takes the first slot that is not marked 1 and claims it; if every slot is taken, row 0
        // is reused.
        for (int i = 0; i < columnSlots.length; i++) {
            if (columnSlots[i] != 1) {
                columnSlots[i] = 1;
                targetRow = i;
                break;
            }
        }
        if (targetRow == -1) {
            targetRow = 0;
        }
        activeCount++;
        
        // With a 1920 px screen, 3 rows and 60 px rows, row 0 gets 1920-(3-0+1)*90 = 1560 and row
        // 2 gets 1920-2*90 = 1740, so a higher row index gives a larger value.
        int bottomPx = context.getResources().getDisplayMetrics().heightPixels - (maxRows - targetRow + 1) * (rowHeight+30);
        tv.show(object, bottomPx, targetRow);
    }

    private void showNext()
    {
        // Does nothing when the queue is empty or all rows are still in flight.
        if (pending.size() == 0 || activeCount == maxRows) {
            return;
        }
        show(pending.removeFirst());
    }

    public void postHtml(final String body)
    {
        // Parsing and image loading run on the background thread; only the finished Spanned
        // crosses to uiHandler, under what 111.
        threadHandler.post(new Runnable(){
            public void run()
            {
                Spanned spanned = Html.fromHtml(body, imageGetter, null);
                Message msg = Message.obtain();
                msg.what = 111;
                msg.obj = spanned;
                uiHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // Stops the background looper when the manager is garbage collected.
        thread.quit();
        thread = null;
    }
}
