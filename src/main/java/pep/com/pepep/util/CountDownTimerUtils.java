/*
 * Drives a resend countdown on a TextView. While it runs, the view cannot be clicked and shows the
 * remaining whole seconds in gray; on finish it gets back its label, a dark color and
 * clickability.
 */
package pep.com.pepep.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);

        // Integer division truncates, so 59999 ms left shows 59.
        mTextView.setText("重新获取(" + millisUntilFinished / 1000 + ")");

        SpannableString spannableString = new SpannableString(mTextView.getText().toString());  //获取按钮上的文字
        ForegroundColorSpan FCS=new ForegroundColorSpan(Color.GRAY);
        mTextView.setText(spannableString);
        mTextView.setTextColor(Color.GRAY);
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setTextColor(Color.parseColor("#de000000"));
        mTextView.setClickable(true);
    }
}
