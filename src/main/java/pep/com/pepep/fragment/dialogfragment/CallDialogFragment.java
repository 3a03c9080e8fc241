/*
 * Builds a confirm dialog showing the phone number taken from the arguments. The call button
 * starts ACTION_DIAL, which opens the dialer prefilled and needs no call permission.
 */
package pep.com.pepep.fragment.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 客服电话确认框，参数 "phoneNum"；确认后打开拨号界面
 */
public class CallDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing Bundle and a missing key both give an empty number, so the dialer then opens
        // with "tel:" and nothing filled in.
        final String phoneNum = getArguments() == null ? "" : getArguments().getString("phoneNum", "");
        return new AlertDialog.Builder(getActivity())
                .setTitle("拨打客服电话")
                .setMessage(phoneNum)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
