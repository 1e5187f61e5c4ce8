package com.elmera.payment.jupack.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ChooseDialogFragmentZC;
import com.elmera.payment.jupack.widget.EditDialogFragment;
import com.elmera.payment.jupack.widget.PayPwdEditDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static UI helpers for a payment app. They show centered toasts and the app's dialog fragments,
 * resize a button's compound drawable, and handle images: decoding one from a Uri, saving one as
 * PNG, asking the media scanner to index a file, and copying picked content into the cache
 * directory. Each dialog helper opens a new transaction on the activity's fragment manager and
 * shows the fragment through it. The ZC chooser uses the platform fragment manager; all the others
 * use the support library's manager, so the activity type passed in must match.
 */
public class ViewUtil {
    public static void showLongToast(Context context, String content){
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }


    public static void showShortToast(Context context, String content){
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showResultDialog(FragmentActivity context, String errorCode, String errorMsg, String errorDetail,
                                        String okButton, ResultDialogFragment.DialogClickListener listener){
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ResultDialogFragment fragment = ResultDialogFragment.newInstance(errorCode, errorMsg, errorDetail, okButton, listener);
        // The empty tag means findFragmentByTag cannot find these dialogs later, and nothing stops
        // the same dialog from being shown twice.
        fragment.show(ft, "");
    }

    public static void showChoosetDialog(FragmentActivity context, String title, String question, String canceButton,
                                         String okButton, ChooseDialogFragment.DialogClickListener listener){
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ChooseDialogFragment fragment = ChooseDialogFragment.newInstance(title, question, canceButton, okButton, listener);
        fragment.show(ft, "");
    }

    /**
     * 在 activity.getFragmentManager()调用
     * @param context
     * @param title
     * @param question
     * @param canceButton
     * @param okButton
     * @param listener
     */
    public static void showChoseDialogZC(Activity context, String title, String question, String canceButton,
                                         String okButton, ChooseDialogFragmentZC.DialogClickListener listener){
        android.app.FragmentTransaction ft = context.getFragmentManager().beginTransaction();
        ChooseDialogFragmentZC fragment = ChooseDialogFragmentZC.newInstance(title, question, canceButton, okButton, listener);
        fragment.show(ft, "");
    }

    public static void showChoosetDialog(FragmentActivity context, String title, String question, boolean isPwd,
                                         String canceButton, String okButton, ChooseDialogFragment.DialogClickListener listener){
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ChooseDialogFragment fragment = ChooseDialogFragment.newInstance(title, question, canceButton, okButton, listener);
        //设置编辑类型
        fragment.setEditDialog(isPwd);
        fragment.show(ft, "");
    }

    public static void showEditDialog(FragmentActivity context, String title, String okButton,
                                         EditDialogFragment.DialogClickListener listener){
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        EditDialogFragment fragment = EditDialogFragment.newInstance(title, okButton, listener);
        fragment.show(ft, "");
    }

    public static void showPayPwdEditDialog(FragmentActivity context, String title, String question, String canceButton,
                                         String okButton, PayPwdEditDialogFragment.DialogClickListener listener){
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        PayPwdEditDialogFragment fragment = PayPwdEditDialogFragment.newInstance(title, question, canceButton, okButton, listener);
        fragment.show(ft, "");
    }

    /**
     * Button 设置自定义的drawable大小
     * @param w
     * @param h
     * @param position 左上右下 0-3
     * @param bt
     */
    public static void setDrawableSize(Context context, int w, int h, int position, Button... bt){
        int len = bt.length;
        // Every button given must have a drawable at the given position; a null slot throws
        // NullPointerException at setBounds.
        for(int i = 0; i < len; i++){
            Drawable[] drawables = bt[i].getCompoundDrawables();
            /** 下面这一步一定要加上，不然显示不出来 */
            int pl = 0;
            int pt = 0;

            /** 控制图片的大小 */
            int pw = DensityUtil.dp2px(context, w);
            int ph = DensityUtil.dp2px(context, h);
            // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic size,
            // so without setBounds the image would not show at the new size. w and h are in dp and
            // converted to pixels.
            drawables[position].setBounds(pl, pt, pw, ph);
            /** 四个方位都得写 */
            bt[i].setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * 根据 Uri 获取图片
     *
     * @param uri
     * @return Bitmap
     */
    public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
        Bitmap bitmap = null;
        try {
            // Returns null when the Uri cannot be opened; decodeStream also returns null when the
            // data is not a decodable image.
            bitmap = BitmapFactory.decodeStream(context.getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    // 根据路径名存储图片
    public static void SaveBitmap(Bitmap bmp, String FileStr) {
        // Always writes under this fixed directory and creates it when missing. FileStr is a file
        // name inside it, not a full path.
        File file = new File("/sdcard/fuzhifu/");
        if (!file.exists())
            file.mkdirs();
        try {
            FileOutputStream fout = new FileOutputStream(file.getPath()
                    + File.separator + FileStr);
            // PNG is lossless, so the quality value 100 has no effect. A failed write is only
            // printed, and the caller cannot tell that it failed.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
            System.out.println("saveBmp is here");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tell MediaScannerConnection to scan our new files
     *
     * @param filename
     * @param context
     */
    public static void updateGallery(String filename, Context context) {
        // Passing null MIME types lets the scanner guess the type from the file extension; the
        // callback only logs the scanned path and the resulting content Uri.
        MediaScannerConnection.scanFile(context,
                new String[] { filename }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /** Copies a picked image (whatever kind of uri the gallery gave) into the cache dir, so it has a file path to upload. */
    public static File copyToCache(Context context, Uri uri, String fileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                // Some providers give no stream for a Uri; null then tells the caller that nothing
                // was copied.
                return null;
            }
            // Writing with a name that already exists in the cache directory overwrites that file.
            File file = new File(context.getCacheDir(), fileName);
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                // Both streams are closed here on every path, including the early null return and
                // failures partway through the copy.
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
