/*
 * Lets an Activity pick an image from the gallery or take one with the camera, then loads it,
 * saves it under a given file name and hands it back. showImageDialog offers both sources;
 * openPhoto and openCamera start the other app with request code 10 or 0 for the gallery and 1 for
 * the camera. The host Activity must forward its onActivityResult here with the same imageName,
 * and the request code decides how the bitmap is loaded. Every returned bitmap is kept in
 * bitmapList so that recylePics can free them together.
 */
package com.ralroren.ralroren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.RalroRenApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择器，从相册或者相机选择
 */
public class PicSelector {
    private Activity mActivity;
    /**
     * Collects every bitmap that onActivityResult returns, null ones included, for recylePics.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Item order matters: showImageDialog maps index 0 to the gallery and index 1 to the camera.
     */
    private String[] caramedata = {"从手机相册选择", "拍照"};
    private AlertDialog dialog;

    public PicSelector(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Select an image from the images' tree on the device
     */
    public void openPhoto() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");

        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            // No apps can handle the ACTION_OPEN_DOCUMENT intent for images
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }

        // The request code tells onActivityResult how to turn the returned URI into a file path:
        // 10 uses BitmapUtils.getPath and 0 uses BitmapUtils.getDataColumn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mActivity.startActivityForResult(intent, 10);
        else
            mActivity.startActivityForResult(intent, 0);

        System.gc();
    }

    /**
     * 打开相机
     */
    public void openCamera(String imageName) {
        if (Utils.isSdcardExisting()) {
            Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the full picture to this URI, which is the
            // file that case 1 of onActivityResult later reads back through imageName.
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getImageUri(imageName));
            intent_camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            mActivity.startActivityForResult(intent_camera, 1);
        } else {
            Toast.makeText(mActivity, "请插入sd卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 选择或拍照回调数据
     */
    public Map<String, Object> onActivityResult(int requestCode, int resultCode, Intent data, String imageName) {
        // Branches only on requestCode; the returned map always has the keys uri, mColorBitmap and
        // mFileName, with null for any value the branch did not set, and mFileName stays null on
        // the camera path.
        Uri uri = null;
        String mFileName = null;
        Bitmap mColorBitmap = null;
        Map<String, Object> dataMap = new HashMap<>();

        switch (requestCode) {
            case 1:

                String path = imageName;
                if (Utils.isSdcardExisting()) {
                    uri = Utils.getImageUri(path);
                    // The camera wrote its output to path, so the bitmap is loaded from that file
                    // first; the intent data is only a fallback for when this load gives null.
                    mColorBitmap = BitmapUtils.getBitmap(path, 600);
                    if (mColorBitmap == null) {
                        try {
                            // With no URI in the result, the bitmap is taken from the extras under
                            // the key data; otherwise it is decoded from the returned URI.
                            if (data.getData() == null) {
                                Bundle bundle = data.getExtras();
                                mColorBitmap = (Bitmap) bundle.get("data");
                            } else {
                                mColorBitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), data.getData());
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The loaded bitmap is encoded and written back over path, so the file ends up
                    // holding the version that BitmapUtils produced.
                    byte[] buffer = BitmapUtils.Bitmap2Bytes(mColorBitmap);
                    BitmapUtils.write2SDcard(buffer, path);
                } else
                    Toast.makeText(mActivity, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                break;
            case 10:
                uri = data.getData();
                // Both gallery branches read the picked file and write its loaded copy to
                // imageName, so the caller finds the result under the same name as with the
                // camera.
                mFileName = BitmapUtils.getPath(RalroRenApplication.getInstance(), uri);
                mColorBitmap = BitmapUtils.getBitmap(mFileName, 600);
                byte[] buffer1 = BitmapUtils.Bitmap2Bytes(mColorBitmap);
                BitmapUtils.write2SDcard(buffer1, imageName);
                break;
            case 0:

                uri = data.getData();
                mFileName = BitmapUtils.getDataColumn(RalroRenApplication.getInstance(), uri, null, null);
                mColorBitmap = BitmapUtils.getBitmap(mFileName, 600);

                byte[] buffer = BitmapUtils.Bitmap2Bytes(mColorBitmap);
                BitmapUtils.write2SDcard(buffer, imageName);
                break;
            default:
                break;
        }
        // Added even when null, for example when requestCode matched no case.
        bitmapList.add(mColorBitmap);

        dataMap.put("uri", uri);
        dataMap.put("mColorBitmap", mColorBitmap);
        dataMap.put("mFileName", mFileName);

        return dataMap;
    }

    public void recylePics() {
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null) {
                // Each non-null bitmap is recycled; the list keeps its entries afterwards.
                bitmap.recycle();
                System.gc();
            }
        }
    }

    /**
     * 调出选择图片来源的对话框，从相机或图库取图片
     */
    public void showImageDialog(final String imageName) {
        View dialoglay = View.inflate(mActivity, R.layout.view_upload_dialog, null);

        dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setView(dialoglay);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        ListView lvimage = (ListView) dialoglay.findViewById(R.id.view_dialog_listView);
        ArrayAdapter<String> cameraadp = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, caramedata);
        lvimage.setAdapter(cameraadp);
        lvimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The dialog closes before the chosen app starts, and the same imageName is used
                // whichever source is picked.
                dialog.dismiss();
                switch (arg2) {

                    case 0://从相册选取
                        openPhoto();
                        break;
                    case 1://拍照
                        openCamera(imageName);
                        break;
                }
            }
        });
    }

}
