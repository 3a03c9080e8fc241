package pep.com.pepep.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pep.com.pepep.R;

/**
 * 带标题栏（左图标、标题、右图标）的界面基类，内容布局放入 tb_content
 */
public abstract class BaseToolBarActivity extends BaseActivity {

    private View toolBar;
    private ImageView leftIv;
    private TextView titleTv;
    private ImageView rightIv;
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_toolbar);
        toolBar = findViewById(R.id.tb_bar);
        leftIv = (ImageView) findViewById(R.id.tb_left);
        titleTv = (TextView) findViewById(R.id.tb_title);
        rightIv = (ImageView) findViewById(R.id.tb_right);
        content = (FrameLayout) findViewById(R.id.tb_content);
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener l = getBackOnClickLisener();
                if (l != null) {
                    l.onClick(v);
                } else {
                    finish();
                }
            }
        });
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener l = getRightOnClickLisener();
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
        init();
    }

    public abstract void init();

    /** null：点击返回关闭界面 */
    public abstract View.OnClickListener getBackOnClickLisener();

    public abstract View.OnClickListener getRightOnClickLisener();

    public void setTitleAndContentLayoutId(String title, int layoutRes) {
        titleTv.setText(title);
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutRes, content, true);
    }

    public void setLeftIVR(int drawableRes, boolean visible) {
        leftIv.setImageResource(drawableRes);
        leftIv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightIv(boolean visible) {
        rightIv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightIv(int drawableRes, boolean visible) {
        rightIv.setImageResource(drawableRes);
        setRightIv(visible);
    }

    /** 标题栏背景色 */
    public void setTitleColor(String color) {
        toolBar.setBackgroundColor(Color.parseColor(color));
    }

    /** 标题文字颜色 */
    public void setTitleTextColor(String color) {
        titleTv.setTextColor(Color.parseColor(color));
    }

    public void setTitleFontColor(String color) {
        setTitleTextColor(color);
    }
}
