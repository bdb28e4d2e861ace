/*
 * Builds two share dialogs, one with two avatars and one with a single avatar. Each inflates a
 * layout and sizes every part as a fixed fraction of a background bitmap shrunk to fit the screen.
 * Callers pass a map keyed by strings: "image_bg" is required, and without it no dialog is built
 * and null comes back, while "image1", "image2", "image_title", "content" (HTML text) and
 * "share_note" fill the card. buildFrontView prepares the view for createShareDialog, which then
 * wires one click listener to the buttons and shows the dialog; createStarDialog does both steps
 * inline.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.view.BaseDialog;

import java.util.HashMap;

public class DialogFactory {

    /**
     * 构建dialog正面的view
     */
    private static View buildFrontView(Context context, HashMap<Object, Object> data) {
        // 获得主面板宽高
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The card may be at most the display width less 80 pixels, with a height limit 1.3042705
        // times that width; for a 720-pixel display that is 640 by about 834.7.
        float width = wm.getDefaultDisplay().getWidth() - 80;
        float height = width * 1.3042705f;
        View frontView = null;

        if (data.get("image_bg") != null) {// 前背景图
            // 对背景进行缩放
            Bitmap bitmap = (Bitmap) data.get("image_bg");
            Matrix matrix = new Matrix();
            float sx = bitmap.getWidth();
            float sy = bitmap.getHeight();
            // Each axis is scaled on its own and only shrunk, never enlarged, so the aspect ratio
            // can change. An 800 by 1000 background against the 640 by 834.7 limit becomes about
            // 640 by 835, while a 500 by 600 one keeps its size.
            matrix.postScale(sx > width ? width / sx : 1f, sy > height ? height
                    / sy : 1f); // 长和宽放大缩小的比例
            Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Every offset below is a fraction of these final pixel sizes, so the layout follows
            // the scaled background rather than the screen.
            int finalWidth = finalBitmap.getWidth();
            int finalHeight = finalBitmap.getHeight();

            frontView = View.inflate(context, R.layout.supei_dialog, null);
            View layout_front = frontView.findViewById(R.id.layout_front);
            layout_front.getLayoutParams().width = finalWidth;
            layout_front.getLayoutParams().height = finalHeight;
            // 内容的上边距
            View layout_image = layout_front.findViewById(R.id.layout_image);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top offset of the avatar row is about 2.9% of the card height, e.g. 23 pixels
            // for a height of 835.
            params.setMargins(0, (int) (finalHeight * 0.028649386f), 0, 0);
            layout_image.setLayoutParams(params);
            // 设置前背景图
            View layout_bg = layout_front.findViewById(R.id.layout_bg);
            layout_bg.setBackgroundDrawable(new BitmapDrawable(finalBitmap));
            layout_bg.getLayoutParams().width = finalWidth;
            layout_bg.getLayoutParams().height = finalHeight;

            // 设置两个用户头像
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(
                    (int) (finalWidth * 0.28113878f),
                    (int) (finalWidth * 0.28113878f));
            // Avatars are squares of 0.28113878 of the card width, about 179 pixels on a 640-wide
            // card. The first has a left margin of 0.13523132 of the width, about 86 pixels.
            avatarParams.setMargins((int) (finalWidth * 0.13523132f), 0, 0, 0);
            avatarParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView imageView1 = (ImageView) layout_front
                    .findViewById(R.id.imageView1);
            imageView1.setLayoutParams(avatarParams);
            if (data.get("image1") != null) {
                Bitmap avatarBitmap = (Bitmap) data.get("image1");
                // Avatar bitmaps pass through Utils.toRoundBitmap before display; a missing
                // "image1" or "image2" leaves that ImageView unchanged.
                imageView1.setImageBitmap(Utils.toRoundBitmap(avatarBitmap,0.0f));
            }

            // A fresh params object is needed because the second avatar gets its own left margin
            // (0.1886121 of the width, about 120 pixels at 640); changing the first object's
            // margin would move both avatars.
            avatarParams = new LinearLayout.LayoutParams(
                    (int) (finalWidth * 0.28113878f),
                    (int) (finalWidth * 0.28113878f));
            avatarParams.setMargins((int) (finalWidth * 0.1886121f), 0, 0, 0);
            avatarParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView imageView2 = (ImageView) layout_front
                    .findViewById(R.id.imageView2);
            imageView2.setLayoutParams(avatarParams);
            if (data.get("image2") != null) {
                Bitmap avatarBitmap = (Bitmap) data.get("image2");
                imageView2.setImageBitmap(Utils.toRoundBitmap(avatarBitmap,0.0f));
            }
            TextView tv_text = (TextView) layout_front
                    .findViewById(R.id.tv_text);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tv_text
                    .getLayoutParams();
            // The cast requires tv_text to sit in a RelativeLayout; its top margin is 0.21828103
            // of the card height.
            p.setMargins(0, (int) (finalHeight * 0.21828103f), 0, 0);
            tv_text.setText(Html.fromHtml((String) data.get("content")));

            ImageView iv_desc = (ImageView) layout_front
                    .findViewById(R.id.iv_desc);
            if (data.get("image_title") != null) {
                iv_desc.setImageBitmap((Bitmap) data.get("image_title"));
            }

            TextView tv_share_note = (TextView) layout_front
                    .findViewById(R.id.tv_share_note);
            tv_share_note.setText((String) data.get("share_note"));
        }

        return frontView;
    }

    public static BaseDialog createShareDialog(Context context,
                                               View.OnClickListener onclickListener, HashMap<Object, Object> data) {
        View view = buildFrontView(context, data);
        if (view == null) {
            // Without "image_bg" there is no view, and the caller gets null instead of a dialog.
            return null;
        }
        BaseDialog dialog = new BaseDialog();
        // Outside touches and cancelling are both switched off, so the dialog is closed through
        // the buttons' listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Every button and both avatars share one listener, which must tell clicks apart by view
        // id (bt_cancle, bt_sina, bt_wx, bt_wx_frineds, bt_qwb, imageView1, imageView2).
        view.findViewById(R.id.bt_cancle).setOnClickListener(
                onclickListener);
        view.findViewById(R.id.bt_sina).setOnClickListener(
                onclickListener);
        view.findViewById(R.id.bt_wx)
                .setOnClickListener(
                        onclickListener);
        view.findViewById(R.id.bt_wx_frineds).setOnClickListener(
                onclickListener);
        view.findViewById(R.id.bt_qwb).setOnClickListener(
                onclickListener);
        // 两个按钮都要点击
        view.findViewById(R.id.imageView1).setOnClickListener(
                onclickListener);
        view.findViewById(R.id.imageView2).setOnClickListener(
                onclickListener);

        dialog.showDialog(context, view, 1, Gravity.CENTER);
        return dialog;
    }

    public static BaseDialog createStarDialog(Context context,
                                              View.OnClickListener onclickListener, HashMap<Object, Object> data) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // 获得主面板宽高
        float width = wm.getDefaultDisplay().getWidth() - 80;
        // Uses the same width limit as the share card but a taller ratio, giving about 847.9 for a
        // width of 640.
        float height = width * 1.3249098f;
        BaseDialog dialog = null;
        if (data.get("image_bg") != null) {// 前背景图
            // 对背景进行缩放
            Bitmap bitmap = (Bitmap) data.get("image_bg");
            Matrix matrix = new Matrix();
            float sx = bitmap.getWidth();
            float sy = bitmap.getHeight();
            matrix.postScale(sx > width ? width / sx : 1f, sy > height ? height
                    / sy : 1f); // 长和宽放大缩小的比例
            Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            int finalWidth = finalBitmap.getWidth();
            int finalHeight = finalBitmap.getHeight();
            // The single avatar is a square of 0.51263535 of the final width, about 328 pixels on
            // a 640-wide card.
            int headWidth = (int) (finalWidth * 0.51263535f);
            dialog = new BaseDialog();
            View view = View.inflate(context, R.layout.star_dialog, null);
            View layout_front = view.findViewById(R.id.layout_front);
            layout_front.getLayoutParams().width = finalWidth;
            layout_front.getLayoutParams().height = finalHeight;

            // 设置前背景图
            View layout_bg = view.findViewById(R.id.layout_bg);
            layout_bg.setBackgroundDrawable(new BitmapDrawable(finalBitmap));
            layout_bg.getLayoutParams().width = finalWidth;
            layout_bg.getLayoutParams().height = finalHeight;
            // 设置文字
            TextView tv_text = (TextView) layout_bg.findViewById(R.id.tv_text);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tv_text
                    .getLayoutParams();
            // The text starts 0.1907357 of the card height from the top, about 159 pixels for a
            // height of 835.
            p.setMargins(0, (int) (finalHeight * 0.1907357f), 0, 0);
            tv_text.setText(Html.fromHtml((String) data.get("content")));

            // 设置头像
            ImageView iv_image = (ImageView) view.findViewById(R.id.image);
            iv_image.getLayoutParams().height = headWidth;
            iv_image.getLayoutParams().width = headWidth;
            if (data.get("image1") != null) {
                Bitmap bm1 = (Bitmap) data.get("image1");
                iv_image.setImageBitmap(Utils.toRoundBitmap(bm1,0.0f));
            }

            ImageView iv_title = (ImageView) layout_front
                    .findViewById(R.id.iv_title);
            if (data.get("image_title") != null) {
                iv_title.setImageBitmap((Bitmap) data.get("image_title"));
            }

            TextView tv_share_note = (TextView) layout_front
                    .findViewById(R.id.tv_share_note);
            tv_share_note.setText((String) data.get("share_note"));

            // Only the five share buttons get the listener here; the avatar gets none.
            view.findViewById(R.id.bt_cancle).setOnClickListener(onclickListener);
            view.findViewById(R.id.bt_sina).setOnClickListener(onclickListener);
            view.findViewById(R.id.bt_wx).setOnClickListener(
                    onclickListener);
            view.findViewById(R.id.bt_wx_frineds).setOnClickListener(
                    onclickListener);
            view.findViewById(R.id.bt_qwb).setOnClickListener(onclickListener);
            dialog.showDialog(context, view, 1, Gravity.CENTER);
        }
        // Returns null when "image_bg" is missing, otherwise a dialog that is already showing.
        return dialog;
    }
}
