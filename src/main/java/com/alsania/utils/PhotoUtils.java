/*
 * Prepares photos the user picks. It resolves a picked image Uri to a file path, writes a
 * downscaled and rotated JPEG copy into DCIM/photo on external storage, and empties the photo
 * folders on request. saveRotatedPhoto and clearPhotoCache share the DCIM/photo location, so
 * clearing removes every copy saved earlier.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.hailang.ui.R;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoUtils {
    /*修改头像图片旋转角度*/
    public static File saveRotatedPhoto(Context context,String locPhotoPath, int rotate) {
        String folderPath = Environment.getExternalStorageDirectory() + "/DCIM/photo";// 照片保存的文件夹路径
        File picDirectory = new File(folderPath);
        if (!picDirectory.exists()) {
            picDirectory.mkdirs();
        }
        // The name is the current time in milliseconds; a file already at that name is removed
        // first and then overwritten.
        File photoFile = new File(picDirectory, System.currentTimeMillis() + ".jpg");
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            ExifInterface exif = new ExifInterface(locPhotoPath);
            // EXIF -Exchangeable image file format（可交换的图像文件格式）的缩写，它有可能会保存为JPEG，TIFF，RIFF图像文件格式。Exif格式广泛的应用于数码相机等的图像采集。
            // 读取图片中相机方向信息
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first decode only reads the image size into options without allocating pixels;
            // the flag is then cleared so the second decode returns a bitmap.
            BitmapFactory.decodeFile(locPhotoPath, options);
            options.inJustDecodeBounds = false;
            int h = options.outHeight;
            int w = options.outWidth;
            int maxHeight = 1280;
            int maxWidth = 720;
            int beScale = 1; // be=1表示不缩放
            // The sample size is the larger of the rounded height and width ratios to 1280 by 720.
            // A 3000 by 4000 photo gives round(4000/1280)=3 and round(3000/720)=4, so it is
            // decoded at about 750 by 1000.
            if (h > maxHeight || w > maxWidth){
                int heightMultiple = (int) Math.round(h / (maxHeight+0.0));
                int widthMultiple = (int) Math.round(w / (maxWidth+0.0));
                if (heightMultiple > widthMultiple)
                    beScale = heightMultiple;
                else
                    beScale = widthMultiple;
            }
            if (beScale < 1){
                beScale = 1;
            }
            options.inSampleSize = beScale; // 设置缩放比例
            Bitmap bitmap = BitmapFactory.decodeFile(locPhotoPath, options);
            Matrix matrix = new Matrix();
            // A rotate of -1 means the angle comes from the EXIF orientation tag; any other value
            // is applied as a fixed angle in degrees.
            if (rotate != -1){
                matrix.setRotate(rotate);
            }else {
                matrix.setRotate(Utils.getRotateDegree(orientation));
            }
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream ous = new FileOutputStream(photoFile.getPath());
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, ous);
            bitmap.recycle();
            rotatedBitmap.recycle();
        } catch (Exception e) {
            // Any failure, including an unreadable source, is only printed; the method still
            // returns the reserved File, which may then not exist on disk.
            e.printStackTrace();
        }
        return photoFile;
    }

    /*获取图片路径图片资源路径*/
    public static String getPhotoPath(Uri uri, Activity context) {
        String path = null;
        if (null == uri) {
            return "";
        }

        if (uri.toString().startsWith("content://")) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.managedQuery(uri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }

        } else if (uri.toString().startsWith("file://")) {

            path = uri.toString().substring("file://".length());
        } else {
            path = uri.toString();
        }

        String s = path == null ? "" : path.toLowerCase();
        // The extension test ignores case, so that path passes as ".jpg". Anything else, including
        // an unresolved path, shows the format-error toast and yields null, while a null Uri
        // already yielded "".
        if (s.endsWith(".jpg") || s.endsWith(".png") || s.endsWith(".jpeg")) {
            return path;
        }
        Utils.showToast(context,ShowSelfApp.getInstance().getString(R.string.photo_error_format));
        return null;

    }

    /*清理头像照片*/
    public static void clearPhotoCache(){
        String folderPath = Environment.getExternalStorageDirectory() + "/DCIM/photo";// 照片保存的文件夹路径
        File file = new File(folderPath);
        if (file.exists()){
            File[] files =file.listFiles();
            if (files != null && files.length > 0){
                for (File f:files) {
                    f.delete();
                }
            }
            // AppConstants.photoDir is cleared only when DCIM/photo exists; only entries directly
            // inside each folder are targeted, and File.delete leaves non-empty subfolders in
            // place.
            file=new File(AppConstants.photoDir);
            if (file.exists()){
                files = file.listFiles();
                if (files != null && files.length > 0){
                    for (File f:files) {
                        f.delete();
                    }
                }
            }
        }
    }

    public static void clearMyPhotos(){
        // Empties the myPhoto folder at the root of external storage in the same way.
        String folderPath = Environment.getExternalStorageDirectory()+"/myPhoto";
        File file = new File(folderPath);
        if (file.exists()){
            File[] files =file.listFiles();
            if (files != null && files.length > 0){
                for (File f:files){
                    f.delete();
                }
            }
        }
    }
}
