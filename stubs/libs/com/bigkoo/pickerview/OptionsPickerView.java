/*
 * A tap picks at once and closes the dialog, and options2 and options3 are always 0, unlike the
 * library's wheel picker, which waits for its confirm button and can show linked columns;
 * setCyclic is stored and never read.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.ArrayList;

/**
 * Stand-in for PickerView's OptionsPickerView (com.bigkoo.pickerview), which is not served here:
 * a single-choice list dialog of the items' texts. A pick calls onOptionsSelect(index, 0, 0),
 * then dismisses; each showing reports onDismiss at most once (also when cancelled).
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> items = new ArrayList<>();
    private boolean cyclic;
    private int selectedOption;
    private OnOptionsSelectListener optionsSelectListener;
    private OnDismissListener onDismissListener;
    private Dialog dialog;
    private boolean dismissReported;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> options1Items) {
        this.items = options1Items == null ? new ArrayList<T>() : options1Items;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setSelectOptions(int option1) {
        this.selectedOption = option1;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // the texts are copied: the caller may clear its list while the dialog goes away
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        int checked = selectedOption >= 0 && selectedOption < labels.length ? selectedOption : -1;
        dismissReported = false;
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    if (optionsSelectListener != null) {
                        optionsSelectListener.onOptionsSelect(which, 0, 0);
                    }
                    dismiss();
                })
                .setOnDismissListener(d -> reportDismiss())
                .create();
        dialog.show();
    }

    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private void reportDismiss() {
        if (dismissReported) {
            return;
        }
        dismissReported = true;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
