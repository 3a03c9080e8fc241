/*
 * Full-screen transparent popup offering take photo, choose from gallery and cancel, with the
 * choices passed to a PictureCallBack. Choosing the camera first checks the CAMERA permission and
 * requests it with code 1 instead of calling back. Every click, including one on the backdrop,
 * dismisses the popup, and show toggles it between shown and dismissed.
 */
package pep.com.pepep.widget.edittext;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import pep.com.pepep.R;

/**
 * 拍照或从相册中选择照片的弹窗
 */
public class SelectPicturePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Activity mContext;
    private View mContentView;
    private PictureCallBack mPictureCallBack;

    /**
     * Takes an Activity because requestPermissions needs one for the camera option.
     */
    public SelectPicturePopupWindow(Activity context, PictureCallBack pictureCallBack) {
        super(context);
        mContext = context;
        mPictureCallBack = pictureCallBack;
        init(context);
    }

    private void init(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_select_picture, null);
        // A click on the root view matches no case in onClick, so tapping outside the options just
        // dismisses the popup.
        mContentView.setOnClickListener(this);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        TextView cancel = (TextView) mContentView.findViewById(R.id.popup_cancel);
        TextView gallery = (TextView) mContentView.findViewById(R.id.popup_select_from_gallery);
        TextView takePicture = (TextView) mContentView.findViewById(R.id.popup_take_picture);
        cancel.setOnClickListener(this);
        gallery.setOnClickListener(this);
        takePicture.setOnClickListener(this);
        setOnDismissListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_take_picture:
                // When the permission is missing, no callback runs on this tap; the grant result
                // goes to the host Activity with request code 1.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 1);
                } else if (mPictureCallBack != null) {
                    mPictureCallBack.onTakePicture();
                }
                break;
            case R.id.popup_select_from_gallery:
                if (mPictureCallBack != null) {
                    mPictureCallBack.onSelectFromGallery();
                }
                break;
        }
        // Runs after every click, so cancel, which has no case, only closes the popup.
        dismiss();
    }


    @Override
    public void onDismiss() {
        dismiss();
    }

    /**
     * Places the popup at the top-left of the parent's window, filling it because width and height
     * are MATCH_PARENT, or dismisses it if it is already visible.
     */
    public void show(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } else {
            dismiss();
        }
    }

    /**
     * Implemented by the host to start the camera or the gallery picker.
     */
    public interface PictureCallBack {
        void onTakePicture();

        void onSelectFromGallery();
    }

}
