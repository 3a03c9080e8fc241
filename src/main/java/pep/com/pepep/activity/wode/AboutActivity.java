/*
 * Shows the about screen: a back arrow that closes it and three tappable rows. Each row opens
 * AboutTheActivity with a string extra "id" of "1", "3" or "4", naming the row that was tapped.
 */
package pep.com.pepep.activity.wode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pep.com.pepep.R;
import pep.com.pepep.activity.AboutTheActivity;
import pep.com.pepep.activity.BaseActivity;

/**
 * 关于界面
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bar_back;
    private TextView bar_title;

    private RelativeLayout rl_1, rl_2, rl_3, rl_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        initView();
    }

    /**
     * Finds the title bar and the rows in activity_about and registers this activity as their
     * click listener. It has to run after setContentView, because findViewById searches the layout
     * that is already set.
     */
    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("关于");
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_1.setOnClickListener(this);
        rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
        rl_3.setOnClickListener(this);
        rl_4 = (RelativeLayout) findViewById(R.id.rl_4);
        rl_4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.rl_1:
                Intent intent1 = new Intent(this, AboutTheActivity.class);
                intent1.putExtra("id", "1");
                startActivity(intent1);
                break;
            case R.id.rl_3:
                Intent intent3 = new Intent(this, AboutTheActivity.class);
                intent3.putExtra("id", "3");
                startActivity(intent3);
                break;
            case R.id.rl_4:
                Intent intent4 = new Intent(this, AboutTheActivity.class);
                intent4.putExtra("id", "4");
                startActivity(intent4);
                break;
        }
    }
}
