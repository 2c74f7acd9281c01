/*
 * Replacement for the NiceSpinner library (org.angmarch.views.NiceSpinner), which no registry serves.
 * Written from the app's calls only: attachDataSource, setOnItemSelectedListener, setSelectedIndex
 * (plus getSelectedIndex). A text view that shows the selected entry; tapping it opens the list.
 */
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends AppCompatTextView {

    private final List<String> items = new ArrayList<>();
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    private int arrowSize;

    public NiceSpinner(Context context) {
        super(context);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Library XML attributes such as the arrow tint are not read.
        arrowSize = (int) (8 * getResources().getDisplayMetrics().density);
        setClickable(true);
        setFocusable(true);
        setSingleLine(true);
        if (getGravity() == (Gravity.TOP | Gravity.START)) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        }
        // room for the drop-down arrow drawn on the right
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + arrowSize * 2, getPaddingBottom());
        arrowPaint.setColor(0xFF888888);
        arrowPaint.setStyle(Paint.Style.FILL);
    }

    /** Replaces the entries and shows the first one. */
    public void attachDataSource(List<String> dataset) {
        items.clear();
        if (dataset != null) {
            items.addAll(dataset);
        }
        selectedIndex = 0;
        setText(items.isEmpty() ? "" : items.get(0));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Selects an entry without calling the listener (only a choice by the user does that). */
    public void setSelectedIndex(int position) {
        if (position >= 0 && position < items.size()) {
            selectedIndex = position;
            setText(items.get(position));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isEnabled() && !items.isEmpty()) {
            showList();
        }
        return true;
    }

    private void showList() {
        CharSequence[] labels = items.toArray(new CharSequence[0]);
        // Shows a modal single-choice dialog, where the library drops a popup list under the view
        // that leaves out the current entry.
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView list = ((AlertDialog) dialog).getListView();
                        dialog.dismiss();
                        setSelectedIndex(which);
                        if (onItemSelectedListener != null) {
                            // The item view is always null here, unlike the library, which passes
                            // the tapped row.
                            onItemSelectedListener.onItemSelected(list, null, which, which);
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fixed grey triangle; the library's arrow is a drawable that turns when the list opens.
        int right = getWidth() - arrowSize;
        int cy = getHeight() / 2;
        arrowPath.reset();
        arrowPath.moveTo(right - arrowSize, cy - arrowSize / 3f);
        arrowPath.lineTo(right, cy - arrowSize / 3f);
        arrowPath.lineTo(right - arrowSize / 2f, cy + arrowSize / 3f);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
