/*
 * Full-screen PopupWindow with a dimmed background and three choices. The two source choices pass
 * a flag to the listener and leave the popup open; cancel and the background root close it
 * directly. showView attaches it to the bottom of a window.
 */
package com.soltelio.faxinshe.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soltelio.faxinshe.R;

/**
 * Bottom popup to choose where a picture comes from: "拍照" reports flag 1, "从相册选择" flag 2,
 * "取消" or a tap outside the card closes it. The listener dismisses it itself (dimiss()).
 */
public class SelectPicturePopup extends PopupWindow implements View.OnClickListener {

    private static final int FLAG_CAMERA = 1;
    private static final int FLAG_ALBUM = 2;

    private final Activity activity;
    private OnClickFlagDialogListener onClickFlagDialogListener;

    public SelectPicturePopup(Activity activity) {
        // Match-parent in both directions so the root view covers the screen and catches taps
        // outside the card; focusable true lets the back key close it.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_select_picture, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        View view = getContentView();
        view.findViewById(R.id.pop_select_picture_camera).setOnClickListener(this);
        view.findViewById(R.id.pop_select_picture_album).setOnClickListener(this);
        view.findViewById(R.id.pop_select_picture_cancel).setOnClickListener(this);
        view.findViewById(R.id.pop_select_picture_root).setOnClickListener(this);
        // 0x90000000 is a translucent black in ARGB form, drawn behind the content as the dim
        // layer.
        setBackgroundDrawable(new ColorDrawable(0x90000000));
        setOutsideTouchable(true);
    }

    public void setOnClickFlagDialogListener(OnClickFlagDialogListener listener) {
        onClickFlagDialogListener = listener;
    }

    /** Shows the popup at the bottom of the activity's window. */
    public void showView(View anchor) {
        // the anchor may be a view that is not attached to a window; then the activity's window is used
        View parent = anchor != null && anchor.getWindowToken() != null ? anchor : activity.getWindow().getDecorView();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dimiss() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Camera and album don't dismiss; with no listener set these taps do nothing and the popup
        // stays up.
        if (id == R.id.pop_select_picture_camera) {
            if (onClickFlagDialogListener != null) {
                onClickFlagDialogListener.getFlag(FLAG_CAMERA);
            }
        } else if (id == R.id.pop_select_picture_album) {
            if (onClickFlagDialogListener != null) {
                onClickFlagDialogListener.getFlag(FLAG_ALBUM);
            }
        } else {
            // Reached for the cancel button and the root, that is, any registered view other than
            // the two choices.
            dismiss();
        }
    }

    public static interface OnClickFlagDialogListener {
        void getFlag(int flag);
    }
}
