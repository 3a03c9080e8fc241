/*
 * Main screen that swaps four fragments (study, mall, find, my info) into fl_main_content as the
 * bottom RadioGroup changes. In onCreate, init builds the fragments, the tab listener and the
 * resume-playback button; initData then sends a check-in request and chooses the starting tab from
 * the local goodsInfo table. init must run first, because initData checks a radio button whose
 * listener is what loads the fragment. Each onResume posts a personal-info request whose reply is
 * only logged. Exiting needs two back presses within two seconds, and the second press saves the
 * current tab's radio id in "exitFragment" before ending the process.
 */
package pep.com.pepep.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.GuestGoOutApplication;
import pep.com.pepep.R;
import pep.com.pepep.fragment.Fragment_Find;
import pep.com.pepep.fragment.Fragment_Mall;
import pep.com.pepep.fragment.Fragment_MyInfo;
import pep.com.pepep.fragment.Fragment_Studay;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.Login;
import pep.com.pepep.util.ParamsHandle;

public class MainActivity extends BaseActivity{

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 112;
    /*************************这里准备用Fragment来实现页面的切换***********************/
    private FrameLayout fl_main_content;
    private RadioGroup rg_bottom_tag;
    private ImageView resumeButton;
    public Fragment f_studay;
    public Fragment f_mall;
    public Fragment f_find;
    public Fragment f_myinfo;
    /**
     * Indexed by position: 0 study, 1 mall, 2 find, 3 my info. This matches both the order entries
     * are added in init and the mapping in MyOnCheckedChangeListener.
     */
    private List<Fragment> list;
    /**
     * Index of the tab last selected; it is read on exit to choose which radio id to save.
     */
    private int position;
    /**
     * "exitFragment" preferences, assigned in initData and written only when the app exits.
     */
    private SharedPreferences sp;
    private MySQL mySQL;
    private SQLiteDatabase db;
    private Cursor cursor;
    private SharedPreferences playbackPrefs;
    /**
     * Time in ms of the previous back press. Starting at 0 means the first press always gives a
     * difference over 2000, so it only shows the prompt.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        initData();
        // Runtime permissions exist only from API 23; on older systems they are granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = {Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission
                    .SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
            ActivityCompat.requestPermissions(this, mPermissionList, REQUEST_PERMISSION);
        }
    }


    /**
     * 签到，并根据本地数据库中是否有该用户的商品记录，
     * 没有则显示商城，
     * 否则显示学习
     */
    private void initData() {
        // The check-in runs asynchronously and does not affect which tab is chosen below. Its
        // reply only triggers a toast when flag is "T".
        OkGo.post("http://app.example/pep_ucenter/pep/api/user/qd")
                .params("data", ParamsHandle.fromJSON(this, false).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("签到=" + s);
                        try {
                            // If err_desc is absent this throws and the catch skips the toast; the
                            // value itself is not used.
                            new JSONObject(s).getString("err_desc");
                            String flag = new JSONObject(s).getString("flag");
                            if ("T".equals(flag)) {
                                Toast.makeText(MainActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Counts goodsInfo rows for the current uid. Closing the helper right after also closes
        // db, so that field cannot be used later.
        mySQL = new MySQL(this, "pep.db", null, 1);
        db = mySQL.getWritableDatabase();
        cursor = db.rawQuery("select * from goodsInfo where uid = ? ", new String[]{getUid()});
        int count = cursor.getCount();
        cursor.close();
        mySQL.close();
        sp = getSharedPreferences("exitFragment", Context.MODE_PRIVATE);
        // Zero rows, or an "id" extra of "1", opens the mall tab; otherwise the study tab opens.
        // Calling check fires MyOnCheckedChangeListener, which sets position and loads the
        // fragment.
        if (count == 0 || "1".equals(getIntent().getStringExtra("id"))) {
            rg_bottom_tag.check(R.id.rb_mall);
        } else {
            rg_bottom_tag.check(R.id.rb_video);
        }
    }

    /**
     * 绑定界面控件
     */
    public void init() {
        // LoginActivity reads this flag to decide between MainActivity and PreferencesActivity.
        Login.putBoolean(this, "is_first", true);
        list = new ArrayList<>();
        resumeButton = (ImageView) findViewById(R.id.main_huifu);
        fl_main_content = (FrameLayout) findViewById(R.id.fl_main_content);
        rg_bottom_tag = (RadioGroup) findViewById(R.id.rg_bottom_tag);
        rg_bottom_tag.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        f_studay = new Fragment_Studay();
        f_mall = new Fragment_Mall();
        f_find = new Fragment_Find();
        f_myinfo = new Fragment_MyInfo();
        list.add(f_studay);
        list.add(f_mall);
        list.add(f_find);
        list.add(f_myinfo);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved playback record uses a type of 400 as its default, meaning no record.
                playbackPrefs = getSharedPreferences("bofangjilu", Context.MODE_PRIVATE);
                if (playbackPrefs == null) {
                    Toast.makeText(MainActivity.this, "暂无播放记录", Toast.LENGTH_SHORT).show();
                } else {
                    int type = playbackPrefs.getInt("type", 400);
                    long time = playbackPrefs.getLong("time", 0);
                    String path = playbackPrefs.getString("path", "");
                    String sku = playbackPrefs.getString("sku", "");
                    // A missing type, path or sku all count as no record.
                    if (type == 400 || path.equals("") || sku.equals("")) {
                        Toast.makeText(MainActivity.this, "暂无播放记录", Toast.LENGTH_SHORT).show();
                    } else {
                        // Type 1 opens RepeatActivity and type 0 opens PointReadItemActivity, both
                        // with path and sku keys. Type 2 opens PlayerActivity with
                        // studyPath/studySku, the saved id and a type of 0. Any other type does
                        // nothing.
                        if (type == 1) {
                            Intent intent = new Intent(MainActivity.this, RepeatActivity.class);
                            intent.putExtra("跳转", "恢复播放");
                            intent.putExtra("time", time);
                            intent.putExtra("path", path);
                            intent.putExtra("sku", sku);
                            startActivity(intent);
                        } else if (type == 2) {
                            Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
                            intent.putExtra("time", time);
                            intent.putExtra("studyPath", path);
                            intent.putExtra("studySku", sku);
                            intent.putExtra("id", playbackPrefs.getString("id", ""));
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        } else if (type == 0) {
                            Intent intent = new Intent(MainActivity.this, PointReadItemActivity.class);
                            intent.putExtra("跳转", "恢复播放");
                            intent.putExtra("time", time);
                            intent.putExtra("path", path);
                            intent.putExtra("sku", sku);
                            MainActivity.this.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including right after onCreate; the reply is
        // only logged.
        updatePersonalInfo();
        super.onResume();
    }

    private void updatePersonalInfo() {
        HttpUtils.ResultCallback<String> resultCallback = new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                //异常
                LogUtil.getInstance().error("系统异常：" + request.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("个人信息获取到的数据" + response.toString());
            }

        };
        HttpUtils.postAsyn("http://app.example/pep_ucenter/pep/api/user/get", resultCallback, new HttpUtils.Param("data", ParamsHandle
                .fromJSON(this, false).toString()));
    }

    /**
     * Replaces whatever fragment the container holds with list.get(position). The same four
     * instances are reused on every switch.
     */
    private void setFragment(int position) {
        FragmentManager fm = getSupportFragmentManager();
        //2. 开启事务
        FragmentTransaction ft = fm.beginTransaction();
        //3. 替换
        ft.replace(R.id.fl_main_content, list.get(position));
        //4. 提交
        ft.commit();
    }

    /**
     * 利用双击退出
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: a press at 10000 ms with firstTime 0 gives 10000 > 2000, so it prompts
                // and stores 10000. A press at 11500 gives 1500, so the app exits; a press at
                // 12500 instead would prompt again.
                if (secondTime - firstTime > 2000) {//如果两次按键时间间隔大于2秒，则不退出
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;//更新firstTime
                    return true;
                } else {//两次按键小于2秒时，退出应用
                    SharedPreferences.Editor edit = sp.edit();
                    // Maps position back to its radio id. Position 1 falls to the else branch and
                    // saves rb_mall.
                    if (position == 0) {
                        edit.putInt("exitFragment", R.id.rb_video);
                    } else if (position == 3) {
                        edit.putInt("exitFragment", R.id.rb_my);
                    } else if (position == 2) {
                        edit.putInt("exitFragment", R.id.rb_found);
                    } else {
                        edit.putInt("exitFragment", R.id.rb_mall);
                    }
                    // commit writes before System.exit ends the process; an asynchronous apply
                    // could be lost at that point.
                    edit.commit();
                    GuestGoOutApplication.finishActivity();
                    System.exit(0);
                }
        }
        // Reached for keys other than back; the back branches either return true or end the
        // process.
        return super.onKeyUp(keyCode, event);
    }

    private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An unknown id falls back to position 0, the study tab.
            switch (checkedId) {
                case R.id.rb_video:
                    position = 0;
                    break;
                case R.id.rb_mall:
                    position = 1;
                    break;
                case R.id.rb_found:
                    position = 2;
                    break;
                case R.id.rb_my:
                    position = 3;
                    break;
                default:
                    position = 0;
                    break;
            }
            setFragment(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE. A denial of
                // any other permission in the list does not show the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "请给该应用程序足够的权限。", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
