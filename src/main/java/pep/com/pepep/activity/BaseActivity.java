package pep.com.pepep.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import pep.com.pepep.R;

/**
 * 所有界面的基类：标题栏、提示框、当前用户、点击输入框外收起键盘
 */
public class BaseActivity extends AppCompatActivity {

    private final View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 标题栏返回键（如有且未设置点击事件）点击关闭界面
     */
    public void initViews() {
        View back = findViewById(R.id.bar_back);
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(finishListener);
        }
    }

    /**
     * @param left  1 显示返回键
     * @param title 标题
     * @param right 1 显示右侧按钮
     */
    public void initTitleBar(int left, String title, int right) {
        View back = findViewById(R.id.bar_back);
        if (back != null) {
            back.setVisibility(left == 1 ? View.VISIBLE : View.GONE);
        }
        initViews();
        TextView barTitle = (TextView) findViewById(R.id.bar_title);
        if (barTitle != null) {
            barTitle.setText(title);
        }
        View close = findViewById(R.id.bar_close);
        if (close != null) {
            close.setVisibility(right == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings("rawtypes")
    public void openActivity(Context context, Class c) {
        startActivity(new Intent(context, c));
    }

    public void showDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 当前用户的 identity，未登录为 ""
     */
    public String getUid() {
        return getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("identity", "");
    }

    /**
     * 点击这些控件以外的区域时收起软键盘；null 表示不处理
     */
    public int[] hideSoftByEdtViewIds() {
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] ids = hideSoftByEdtViewIds();
            if (ids != null && !touchOnViews(ids, ev)) {
                View focus = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (focus != null && imm != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean touchOnViews(int[] ids, MotionEvent ev) {
        int[] loc = new int[2];
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null && v.isShown()) {
                v.getLocationOnScreen(loc);
                Rect rect = new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
                if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    return true;
                }
            }
        }
        return false;
    }
}
