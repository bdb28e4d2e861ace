/*
 * Shows short messages as timed tips in a container. Text wider than the container is split into
 * up to four pieces without cutting smiley codes apart. addMessage parses the color on a
 * background thread and hands the message to a handler on the constructing thread. That handler
 * calls enqueue, which splits the message into the queue, trims it and starts showing if a slot is
 * free. Each dismissed tip frees its slot and shows the next piece. When nothing is left, the
 * container is cleared, slid up and hidden.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.hailang.ui.R;
import com.alsania.show.view.TimedTipTextView;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyEffectManager {
	private Context context;
	private FrameLayout container;
	private int maxActive = 1;
	private int activeCount = 0;
	private LinkedList<SmileyMessage> queue;
	private boolean showing;

	private String[] smileyTexts;
	private Pattern smileyPattern;

	private int speed;
	private HandlerThread thread;
	private Handler handler;
	private Handler threadHandler;

	public class SmileyMessage {
		public String text;
		public int color;
		public String url;
		/**
		 * False marks a piece cut from a longer message. enqueue's trimming only drops a head
		 * entry that is complete.
		 */
		public boolean complete;
	}

	protected void finalize() throws Throwable {
		super.finalize();
		thread.quit();
		thread = null;
	}

	public SmileyEffectManager(Context context, FrameLayout container, int speed) {
		this.speed = speed;
		this.context = context;
		this.container = container;
		smileyTexts = this.context.getResources().getStringArray(R.array.default_smiley_texts);
		smileyPattern = buildSmileyPattern();
		queue = new LinkedList<SmileyMessage>();
		showing = false;

		thread = new HandlerThread("SmallGlobalMsgEffectThread");
		thread.start();
		threadHandler = new Handler(thread.getLooper());
	}

	/**
	 * Each smiley match is replaced by a fixed two-character string before measuring at 14 dp, so
	 * a smiley counts as two glyphs wide. The matcher is rebuilt after every replacement because
	 * the buffer's length changes. Null or empty text measures 0.
	 */
	private int measureWidth(String text) {
		int width;
		if (text == null || text.toString().equals("")) {
			return 0;
		}
		StringBuilder builder = new StringBuilder(text);
		Matcher matcher = smileyPattern.matcher(builder);
		while (matcher.find()) {
			builder.replace(matcher.start(), matcher.end(), "你好");
			matcher = smileyPattern.matcher(builder);
		}
		Paint p = new Paint();
		p.setTextSize(DensityUtils.dip2px(context, 14.0F));
		width = (int) p.measureText(builder.toString());
		return width;
	}

	private TimedTipTextView createView() {
		TimedTipTextView view = new TimedTipTextView(context, speed);
		view.attach(container, new TimedTipTextView.DismissListener() {
			@Override
			public void onDismiss(TimedTipTextView view) {
				activeCount--;
				showNext();
			}
		});
		return view;
	}

	private void enqueue(SmileyMessage msg) {
		// Reset per incoming message, because splitAndQueue counts its own recursive calls with
		// it.
		wrapCount = 0;
		splitAndQueue(msg);
		// At most one entry is dropped per enqueue, and only when the head is complete. A fragment
		// at the head lets the queue stay above 24.
		if (queue.size() > 24) {
			if (queue.get(0).complete) {
				queue.removeFirst();
			}
		}
		if (activeCount < maxActive) {
			showNext();
		}
	}
	private int wrapCount;

	/**
	 * Builds an alternation of the quoted codes. For example, "[a]" and "[b]" give
	 * "(\Q[a]\E|\Q[b]\E)", where the trailing '|' is swapped for ')'. An empty array leaves just
	 * ")", which Pattern.compile rejects.
	 */
	private Pattern buildSmileyPattern() {
		StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
		patternString.append('(');
		for (String s : smileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	private void splitAndQueue(SmileyMessage msg) {
		wrapCount++;
		int emojiTextSize = 6;
		Paint p = new Paint();
		p.setTextSize(DensityUtils.dip2px(context, 14.0F));
		int emoji = (int)p.measureText("你");
		// Depends on the container's current laid-out width, with one glyph width held back as a
		// margin.
		int screenWidth = container.getWidth() - emoji;
		boolean needWrap = measureWidth(msg.text) >= screenWidth;
		String rest = null;
		if (!needWrap) {
			msg.complete = true;
			queue.add(msg);
		} else {
			boolean wraped = false;
			StringBuilder builder = new StringBuilder();
			int i;
			// Builds the longest prefix that still measures under the limit. The width is checked
			// before each append, so a piece can overshoot by the last step added. If a code
			// matches anywhere in the next six characters, all six are appended at once and i
			// moves past them.
			for (i = 0; i < msg.text.length(); i++) {
				boolean hitEmoji = false;
				if (measureWidth(builder.toString()) >= screenWidth) {
					wraped = true;
					break;
				} else {
					if (i + emojiTextSize <= msg.text.length()) {
						String sub = msg.text.substring(i, i + emojiTextSize);
						Matcher m = smileyPattern.matcher(sub);
						if (m.find()) {
							hitEmoji = true;
							builder.append(sub);
							// the loop's own increment adds the last step
							i += emojiTextSize - 1;
							continue;
						}
					}
					if (hitEmoji == false) {
						builder.append(msg.text.charAt(i));
					}
				}
			}
			if (wraped) {
				SmileyMessage unfinished = new SmileyMessage();
				unfinished.text = builder.toString();
				unfinished.color = msg.color;
				unfinished.url = msg.url;
				unfinished.complete = false;
				queue.add(unfinished);
				// i is the first index not copied into the piece, so the remainder starts exactly
				// where the piece ends.
				rest = msg.text.substring(i);
			} else {
				msg.complete = true;
				queue.add(msg);
			}
		}
		// wrapCount limits one message to four calls. The fourth call sees 4 < 4 fail, so anything
		// beyond the fourth piece is dropped.
		if (rest != null && !TextUtils.isEmpty(rest) && wrapCount < 4) {
			SmileyMessage restMessage = new SmileyMessage();
			restMessage.text = rest;
			restMessage.color = msg.color;
			restMessage.url = msg.url;
			restMessage.complete = false;
			splitAndQueue(restMessage);
		}
	}

    private void showNext() {
        if (queue.size() == 0) {
        	showing = false;
        	container.removeAllViews();
        	
        	// Slides the container up by its own height over 500 ms before hiding it.
        	TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -container.getHeight());
			animation.setDuration(500);
			container.startAnimation(animation);
			container.setVisibility(View.GONE);
			
        } else {
        	SmileyMessage msg = queue.removeFirst();
        	show(msg);
        }
    }

    private void show(SmileyMessage msg) {
    	showing = true;
        TimedTipTextView textView = createView();
        activeCount++;
        textView.show(msg);
    }

    public void addMessage(final String text, final String color, final String url) {
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
            	Message m = Message.obtain();
                m.what = 111;
                SmileyMessage msg = new SmileyMessage();
                msg.text = text;
                // Color.parseColor throws IllegalArgumentException for an unparsable string. That
                // happens on the background thread, before the message is sent, so nothing is
                // shown.
                msg.color = Color.parseColor(color);
                msg.url = url;
                m.obj = msg;
                handler.sendMessage(m);
            }
        });
	}

    {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 111:
                	SmileyMessage bMsg = (SmileyMessage) msg.obj;
                    enqueue(bMsg);
                    break;
				}            
			}
		};
    }
}
