/*
 * TextWatcher that formats a phone number as 3-4-4 digits by appending a space after the 3rd and
 * 8th characters, giving 13 characters in all. beforeTextChanged records whether the coming edit
 * inserts exactly one character, and afterTextChanged acts only on that flag. A separate helper
 * shows a one-button message dialog.
 */
package pep.com.pepep.widget.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 手机号自动添加空格
 */

public class MyTextWatcher implements TextWatcher {
    private boolean isAdd;
    private EditText etPhone;
    private Context mContext;
    private MaterialDialog mMaterialDialog;
    public MyTextWatcher(EditText etPhone, Context context) {
        this.etPhone = etPhone;
        mContext = context;
    }
    @Override

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Deletions and multi-character pastes set the flag false, so backspacing over a space
        // does not add it back.
        if (after == 1) {

            isAdd = true;
        } else {

            isAdd = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s,  int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        if (isAdd && etPhone != null) {
            String str = s.toString();
            if (str.endsWith(" ")) {
                //添加的时候最后一字符为空格就不用作处理了
                return;
            }
            int length = s.length();
            // Example: typing "138" gives length 3 and the text becomes "138 "; typing on to "138
            // 1234" gives length 8 and it becomes "138 1234 ". setText calls this watcher again,
            // and that nested pass changes nothing because the text ends with a space.
            if (length == 3 || length == 8) {
                //3或者8个字符 EditText 自动添加一个空格
                str = str + " ";
                etPhone.setText(str);
                // setText moves the cursor to the start, so it is put back after the new space.
                etPhone.setSelection(str.length());
            }
        }
        if (s.length() == 13) {

            s.toString().replaceAll(" ", "");

        }
    }

    /**
     * Builds a new dialog on each call; its positive button dismisses that dialog.
     */
    public void showDialog(String content) {

        mMaterialDialog = new MaterialDialog(mContext)
                .setMessage(content)
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }
}
