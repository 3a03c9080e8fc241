/*
 * A screen that loads its layout, calls initViews, and then reads the intent's serializable "data"
 * extra and logs it.
 */
package pep.com.pepep.activity;

import android.os.Bundle;

import java.io.Serializable;

import pep.com.pepep.R;
import pep.com.pepep.util.LogUtil;

public class SouSuoGengduoActivity extends BaseActivity {

    private Serializable data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sou_suo_gengduo);
        initViews();
        initView();
    }

    private void initView() {
        data = getIntent().getSerializableExtra("data");
        LogUtil.getInstance().error("data=" + data);
    }
}
