package com.obtenix.qmsdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Picture helpers: screen-sized resource pictures, QR codes (zxing), screen size.
 */
public class BitmapTool {
    private static final int QR_SIZE = 400;

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Shows a drawable resource, decoded no larger than the screen needs.
     */
    public static void loadbitmap(ImageView view, int resId, Context context) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, opt);
        int sample = 1;
        int w = getScreenWidth(context), h = getScreenHeight(context);
        while (w > 0 && h > 0 && opt.outWidth / (sample * 2) >= w && opt.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opt = new BitmapFactory.Options();
        opt.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId, opt);
        if (bm != null) {
            view.setImageBitmap(bm);
        } else {
            view.setImageResource(resId);
        }
    }

    /**
     * Fills the screen with the picture, cropping what does not fit.
     */
    public static void clipping(ImageView view, Context context) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public static void clearImage(ImageView view) {
        view.setImageDrawable(null);
    }

    /**
     * Draws text as a QR code into the view.
     */
    public static void createQRImage(String text, ImageView view) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bm = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            view.setImageBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
