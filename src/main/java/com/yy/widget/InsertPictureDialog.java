/*
 * Dialog fragment that lets the user take a photo or pick one from the gallery and turns the
 * result into a JPEG file in the cache directory. Clicks start the camera or picker intent;
 * onActivityResult gets the bitmap, from the camera's extras or by decoding the gallery Uri at
 * reduced size. It optionally crops to a centred square, saves it, and passes the path and bitmap
 * to the listener. The dialog dismisses itself after every result, and the cancel button dismisses
 * it too.
 */
package com.yy.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图片：拍照或从相册选一张，存成 jpg 文件，把文件路径和图片交给 OnAddImageFinishListener。
 * 头像模式下取图片中间的正方形并缩到 480 像素以内。
 * 拍照不给相机输出文件（不需要 FileProvider），用的是相机返回的预览图。
 */
public class InsertPictureDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_CROP_HEAD = "cropHead";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int HEAD_SIZE = 480;
    private static final int MAX_SIZE = 1280;

    private OnAddImageFinishListener onAddImageFinishListener;

    /** 选好图片：本地文件路径和图片 */
    public interface OnAddImageFinishListener {
        void onAddImageFinish(String imagePath, Bitmap bitmap);
    }

    /**
     * @param cropHead 头像：裁成正方形
     */
    public static InsertPictureDialog newInstance(boolean cropHead, OnAddImageFinishListener listener) {
        InsertPictureDialog dialog = new InsertPictureDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CROP_HEAD, cropHead);
        dialog.setArguments(args);
        // The listener is kept only in this instance field, while cropHead travels in the
        // arguments bundle.
        dialog.onAddImageFinishListener = listener;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.insert_picture_dialog, container, false);
        view.findViewById(R.id.insert_picture_camera).setOnClickListener(this);
        view.findViewById(R.id.insert_picture_gallery).setOnClickListener(this);
        view.findViewById(R.id.insert_picture_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            if (id == R.id.insert_picture_camera) {
                // With no output Uri in the intent, the camera puts a small preview bitmap in the
                // result extras under "data", which is what onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else if (id == R.id.insert_picture_gallery) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            } else {
                // Any click other than camera or gallery is the cancel button.
                dismissAllowingStateLoss();
            }
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the intent; the dialog stays open so the user
            // can try the other source.
            Toast.makeText(getActivity(), R.string.insert_picture_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result shows no message and just falls through to dismissal.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = null;
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                bitmap = decode(data.getData());
            }
            if (bitmap != null) {
                if (getArguments() != null && getArguments().getBoolean(ARG_CROP_HEAD)) {
                    // Cropping happens before saving, so the file and the bitmap given to the
                    // listener are the same image.
                    bitmap = cropHead(bitmap);
                }
                File file = save(bitmap);
                // If saving fails, the listener is not called and no message is shown.
                if (file != null && onAddImageFinishListener != null) {
                    onAddImageFinishListener.onAddImageFinish(file.getAbsolutePath(), bitmap);
                }
            } else {
                Toast.makeText(getActivity(), R.string.insert_picture_failed, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every result, including cancel. The state-loss variant avoids an exception when
        // the result arrives after the host's state has been saved.
        dismissAllowingStateLoss();
    }

    /** 读相册图片，长边缩到 MAX_SIZE 左右 */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample while the long edge at double that sample is still at least
            // MAX_SIZE. For 4000x3000, 4000/2 = 2000 ≥ 1280 gives sample 2, then 4000/4 = 1000
            // stops, decoding at 2000x1500. Images whose long edge is under 2560 decode at full
            // size.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** 中间的正方形，边长不超过 HEAD_SIZE */
    private static Bitmap cropHead(Bitmap bitmap) {
        // For 800x600: side 600, x offset 100, y offset 0, then scaled down from 600 to 480.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        if (side > HEAD_SIZE) {
            square = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
        }
        return square;
    }

    /** 存到缓存目录 picture/ 下的 jpg 文件 */
    private File save(Bitmap bitmap) {
        File dir = new File(getActivity().getCacheDir(), "picture");
        // The result is ignored; if the directory cannot be created, opening the file throws and
        // save returns null.
        dir.mkdirs();
        // The millisecond timestamp gives each save a new name in the same directory.
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; the bitmap itself is left unchanged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
