/*
 * Builds a text input dialog over an Activity, with an optional title, an optional row of up to
 * three picked images, and a blurred snapshot of the activity as its window background. Callers
 * set the flags, height, button text and listeners before creat(), because creat() reads them once
 * while wiring the views; show() then displays it. An ACTION_DOWN on dialogLayout or a cancel
 * press marks the dialog cancelled, may store the trimmed text under "canStr" in FileStorage,
 * dismisses, and passes text and pictures to the listeners. The complete button only reports the
 * text, and setInputReStr later restores the stored text after a cancel when isShowComplete is
 * set.
 */
package com.ralroren.ralroren.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.AlertActivity4Local;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.FastBlur;
import com.ralroren.ralroren.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class InputDialog {
    private static String TAG = "InputDialog";
    private Activity context;
    private Dialog inputDialog;

    private EditText inputEt;
    private OnInputDialogListener listener;
    private Button cancelBtn;
    private Button compleBtn;
    private String inputReStr;
    private String cancelStr;
    private Object tag;

    private String nativeTxtStr;
    private  View view;
    private LinearLayout layout_2;

    /**
     * Becomes layout_2's height in creat(); it stays 0 unless setHeight is called first.
     */
    private int height = 0;

    private ArrayList<String> selectedPicture;

    private boolean isShowImage;//是否显示图片
    private boolean isShowComplete;
    private boolean isShowTitle;//是否显示标题
    /**
     * Set true by cancel or the dialogLayout touch and false by complete; setInputReStr reads it
     * to choose which text to put back.
     */
    private boolean isCancel;//是否是取消

    //图片列表
    private LinearLayout addImgLayout;
    private ImageView addImg;
    private RelativeLayout addShowImgLayout;

    /**
     * mBitmap holds the decor view's drawing cache; overlay keeps the blurred result so blur()
     * does the work only once per instance.
     */
    private Bitmap mBitmap=null;
    private Bitmap overlay=null;
    private TextView title;
    /**
     * setSelectedPicture appends each decoded thumbnail here without clearing the list first.
     */
    public List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    private LinearLayout dialogLayout;
    public InputDialog(Activity context) {
        this.context = context;
    }

    /**
     * Must run before show(), setInputReStr, setHintReStr and setSelectedPicture, since those only
     * act on views created here.
     */
    public void creat() {
        inputDialog = new Dialog(context, R.style.dialogTransparent);
        view = View.inflate(context, R.layout.view_input_dialog, null);
        inputDialog.setContentView(view);
        inputDialog.setCanceledOnTouchOutside(true);
        layout_2 = (LinearLayout)view.findViewById(R.id.layout_view);
        cancelBtn = (Button) view.findViewById(R.id.cancel);
        compleBtn = (Button) view.findViewById(R.id.complete);

        inputEt = (EditText) view.findViewById(R.id.input_edt);
        title=(TextView)view.findViewById(R.id.title);
        addImg=(ImageView)view.findViewById(R.id.add_img);

        addShowImgLayout = (RelativeLayout)view.findViewById(R.id.add_img_layout);
        addImgLayout = (LinearLayout)view.findViewById(R.id.add_imglayout);
        dialogLayout=(LinearLayout)view.findViewById(R.id.dialog_layout);
        // These flags only turn the views on; when false the visibility is left as inflated.
        if(isShowImage)
            addShowImgLayout.setVisibility(View.VISIBLE);
        if(isShowTitle)
            title.setVisibility(View.VISIBLE);

        compleBtn.setText(nativeTxtStr);
        // With the default height of 0 this layout gets zero height.
        layout_2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getHeight()));
        // Returning false leaves the touch unconsumed, so normal handling of the event still runs.
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    isCancel=true;
                    // The text is saved only in complete mode, which is the only mode in which
                    // setInputReStr reads "canStr" back.
                    if(isShowComplete )
                    FileStorage.getInstance().saveValue("canStr", inputEt.getText().toString().trim());
                    // The dialog is dismissed before the listeners run, so they are called with it
                    // already closed.
                    inputDialog.dismiss();
                    if (inputEt != null && inputEt.getText().toString() != null) {
                        listener.onInputDialogListener(inputEt.getText().toString().trim());

                    }

                    // Pictures are reported only when the image row is enabled and a list has been
                    // set.
                    if (isShowImage && selectedPicture != null) {
                        imgListener.onInputDialogImageListener(selectedPicture);
                    }
                }
                return false;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel=true;
                if(isShowComplete )
                FileStorage.getInstance().saveValue("canStr", inputEt.getText().toString().trim());
                inputDialog.dismiss();
                if (inputEt != null && inputEt.getText().toString() != null) {
                    listener.onInputDialogListener(inputEt.getText().toString().trim());
                }
                if (isShowImage && selectedPicture != null) {
                    imgListener.onInputDialogImageListener(selectedPicture);
                }
            }
        });

        compleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, this neither dismisses the dialog nor saves "canStr"; it only
                // reports the trimmed text.
                isCancel=false;
                if (inputEt != null && inputEt.getText().toString() != null)
                    listener.onInputDialogListener(inputEt.getText().toString().trim());
            }
        });

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 1; the picked paths are not read here and reach this dialog only
                // through setSelectedPicture.
                context.startActivityForResult(new Intent(context,SelectPictureActivity.class),
                        1);
            }
        });
        Window dwindow = inputDialog.getWindow();
        dwindow.setWindowAnimations(R.style.inputdialogstyle);
        // The blur is taken from the activity as it looks when creat() runs, so later changes to
        // the activity do not show behind the dialog.
        dwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blur()));
        // ADJUST_RESIZE lets the dialog window resize when the soft keyboard opens instead of
        // being covered.
        dwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // The keyboard is requested once the dialog is showing, so the input field can
                // receive it.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(inputEt, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void show() {
        // Guards against calling show() before creat() and against showing the dialog twice.
        if (inputDialog != null && !inputDialog.isShowing())
            inputDialog.show();

    }

    public String getNativeTxtStr() {
        return nativeTxtStr;
    }

    public void setNativeTxtStr(String nativeTxtStr) {
        this.nativeTxtStr = nativeTxtStr;

    }

    public void dismiss() {
        if (inputDialog != null)
            inputDialog.dismiss();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getInputReStr() {
        return inputReStr;
    }


    public boolean isShowImage() {
        return isShowImage;
    }

    public void setShowImage(boolean isShowImage) {
        this.isShowImage = isShowImage;
    }

    public boolean isShowComplete() {
        return isShowComplete;
    }

    public void setShowComplete(boolean isShowComplete) {
        this.isShowComplete = isShowComplete;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    public void setShowTitle(boolean isShowTitle) {
        this.isShowTitle = isShowTitle;
    }



    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public ArrayList<String> getSelectedPicture() {
        return selectedPicture;
    }

    public List<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public void setBitmapList(List<Bitmap> bitmapList) {
        this.bitmapList = bitmapList;
    }

    public void setSelectedPicture(ArrayList<String> selectedPicture) {
        this.selectedPicture = selectedPicture;
        // Before creat() the views are null, so the list is only stored and no thumbnails are
        // built.
        if(this.addImgLayout !=null && this.selectedPicture != null){
            addImgLayout.removeAllViews();
            addImg.setVisibility(View.VISIBLE);
            // With 3 or more paths the add button is hidden, so picking stops at three through
            // this dialog.
            if(selectedPicture.size()>=3){
                addImg.setVisibility(View.GONE);
            }
            for(int i = 0;i< selectedPicture.size();i++){
                String pic = selectedPicture.get(i);

                ImageView img = new ImageView(context);
                // Each thumbnail is a 38dp square with a 10dp left margin, converted to pixels for
                // this context.
                LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(Utils.dip2px(context,38),Utils.dip2px(context,38));
                imgParam.setMargins(Utils.dip2px(context,10),0,0,0);
                Bitmap mColorBitmap = BitmapUtils.getBitmap(pic,100);
                img.setImageBitmap(mColorBitmap);
                // The position stored as the tag is read by mListenerShow and sent as the "start"
                // index.
                img.setTag(i);
               img.setOnClickListener(mListenerShow);
                this.bitmapList.add(mColorBitmap);
                addImgLayout.addView(img,imgParam);
                // Each pass overwrites this tag, so after the loop it holds the last path.
                addImgLayout.setTag(pic);
            }
        }
    }

    public void setHintReStr(String hintReStr){
        if (inputEt != null) {

            inputEt.setHint(hintReStr);
        }
    }

    /**
     * Chooses the text to show: not cancelled gives inputReStr; cancelled without complete mode
     * also gives inputReStr; cancelled in complete mode gives the "canStr" value saved on cancel,
     * ignoring inputReStr.
     */
    public void setInputReStr(String inputReStr) {
        this.inputReStr = inputReStr;
        if (inputEt != null) {
            if(!isCancel)
                inputEt.setText(inputReStr);
            else {
                if(!isShowComplete)
                    inputEt.setText(inputReStr);
                else {
                    cancelStr = FileStorage.getInstance().getValue("canStr");
                    inputEt.setText(cancelStr);
                }
            }
            // Puts the cursor after the last character of whichever text was set.
            inputEt.setSelection(inputEt.getText().length());

        }
    }



    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setListener(OnInputDialogListener listener) {
        this.listener = listener;
    }

    private OnInputDialogImageListener imgListener;

    public void setImgListener(OnInputDialogImageListener listener) {
        imgListener = listener;
    }

    public interface OnInputDialogListener {
        public void onInputDialogListener(String inputStr);
    }
    public interface OnInputDialogImageListener {
        public void  onInputDialogImageListener(ArrayList<String> selectedPicture);
    }

    /**
     * 毛玻璃效果
     */
    private Bitmap blur(){
        // Returns the cached result so repeated calls skip the snapshot and blur.
        if(null != overlay) {
            return overlay;
        }
        long startMs = System.currentTimeMillis();
        View view = context.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        mBitmap = view.getDrawingCache();
        // Downscaling before blurring keeps it cheap: a 1080x1920 capture becomes a 135x240
        // bitmap, with int truncation, that is then blurred with radius 25.
        float scaleFactor = 8;
        float radius = 25;
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        overlay = Bitmap.createBitmap((int) (width / scaleFactor),
                (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The 1/8 canvas scale makes the full-size capture drawn at 0,0 exactly fill the small
        // overlay bitmap.
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        Log.i(TAG,"blur time is:"+(System.currentTimeMillis()-startMs));
        return overlay;
    }
    /**
     * Opens AlertActivity4Local at the tapped thumbnail's index, with the full path list and a
     * fixed action string.
     */
    private View.OnClickListener mListenerShow = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(context,AlertActivity4Local.class);
            intent.putExtra("start", (Integer)view.getTag());
            intent.putStringArrayListExtra("urls", selectedPicture);
            intent.putExtra("action", "com.ralroren.askanswerreply.itemdelete");
            context.startActivity(intent);
        }
    };
}
