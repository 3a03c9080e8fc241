/*
 * Shows, in a grid, the goods records stored in the local goodsInfo table for the current user and
 * one goodsType, optionally filtered by a name substring. onCreate reads the extras and opens the
 * database through initView, picks the column count and target activity from goodsType, then lets
 * dbSelect fill the shared list that the adapter displays. onStart runs the query again, so the
 * grid is rebuilt each time the screen comes back into view. Tapping a record that is not in
 * download status "2" opens the resource introduction screen; otherwise the record is handed to
 * the chosen activity.
 */
package pep.com.pepep.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.adapter.StudyMoreAdapter;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 类名：学习资源-全部
 */
public class StudyMoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bar_back;
    private TextView bar_title;
    private Intent intent;
    private GridView gridView;
    private TextView textView;
    /**
     * Read in initView with a default of 400 when the extra is absent; it selects both the grid
     * layout and the activity opened for downloaded items.
     */
    private int goodsType;//商品类型
    /**
     * dbSelect clears and refills this same list object, and setList is called again after each
     * refill.
     */
    private List<DowmLoadGoodBean> list = new ArrayList<>();
    private StudyMoreAdapter adapter;
    /**
     * An empty value runs the unfiltered query; initView replaces it with the "search" extra.
     */
    private String search = "";

    private MySQL mySQL;
    /**
     * Opened readable in initView and reused by every dbSelect call.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_more);
        // Must run first: goodsType, search, db, gridView and textView are all set here and read
        // by everything below.
        initView();
        // goodsType 2 gives two columns and PlayerActivity; 0 and 1 give three columns with the
        // point-read or repeat screen; other values leave intent unassigned.
        if (goodsType == 2) {
            gridView.setNumColumns(2);
            intent = new Intent(StudyMoreActivity.this, PlayerActivity.class);
        } else if (goodsType == 0) {
            gridView.setNumColumns(3);
            intent = new Intent(StudyMoreActivity.this, PointReadItemActivity.class);
        } else if (goodsType == 1) {
            gridView.setNumColumns(3);
            intent = new Intent(StudyMoreActivity.this, RepeatActivity.class);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Download status "2" counts as ready to study; any other status sends the user to
                // the download path instead.
                if (!list.get(position).getDownloadStatus().equals("2")) {
                    gotoDownload(list.get(position));
                } else {
                    // The intent field is shared by all taps, so each tap overwrites the previous
                    // tap's extras under the same keys.
                    intent.putExtra("跳转", "学习");//区别下载
                    intent.putExtra("goods", (Serializable) list.get(position));
                    intent.putExtra("shopstatus", "xx");
                    intent.putExtra("type", 0);
                    intent.putExtra("status", true);
                    intent.putExtra("id", list.get(position).getGoodsId());
                    intent.putExtra("goods", (Serializable) list.get(position));

                    intent.putExtra("studySku", list.get(position).getGoodsSku());
                    intent.putExtra("studyPath", list.get(position).getGoodsFilePath());
                    StudyMoreActivity.this.startActivity(intent);
                }
            }

        });
        adapter = new StudyMoreAdapter(StudyMoreActivity.this);
        // The list is filled before the adapter receives it, so the first layout already shows the
        // query result.
        dbSelect();
        adapter.setList(list);
        gridView.setAdapter(adapter);

    }
    @Override
    public void onStart() {
        super.onStart();
        // onStart also follows onCreate, so the query runs twice on first launch; on return from
        // another screen it picks up changed rows, e.g. a newly finished download.
        dbSelect();
        adapter.setList(list);
    }

    private void initView() {
        Intent intent = getIntent();
        goodsType = intent.getIntExtra("goodsType", 400);
        search = intent.getStringExtra("search");
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("全部资源");
        gridView = (GridView) findViewById(R.id.gridview_more);
        textView = (TextView) findViewById(R.id.textview_more);
        // Local database "pep.db" at schema version 1, the same name and version other screens
        // would need to share its goodsInfo table.
        mySQL = new MySQL(this, "pep.db", null, 1);
        db = mySQL.getReadableDatabase();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
        }
    }

    /**
     * 数据库查询
     */
    private void dbSelect() {
        // Limits the query to rows saved under the current user identity.
        String uid = ParamsHandle.getIdentity(StudyMoreActivity.this);
        // Clearing first keeps repeated calls from onStart from appending duplicate rows.
        list.clear();
        // 游标
        Cursor cursor = null;
        if (search.equals("")) {
            // Rows whose downloadStatus is "3" are excluded, and the newest id comes first.
            cursor = db.rawQuery("select * from goodsInfo where goodsType = ? and downloadStatus != ?"
                    + " and uid = ? order by id desc", new String[]{
                    goodsType + "", "3", uid
            });
        } else {
            // The search text is bound as a parameter and wrapped in wildcards, so "math" becomes
            // "%math%" and matches any name containing it.
            cursor = db.rawQuery("select * from goodsInfo where goodsType = ? and downloadStatus != ? and goodsName like ?"
                    + " and uid = ? order by id desc",
                    new String[]{
                            goodsType + "", "3", "%" + search + "%", uid
                    });
        }
        if (cursor != null) {
            textView.setText("共有" + cursor.getCount() + "个资源");
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
            // getCount iterations visit every row once.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                DowmLoadGoodBean gs = new DowmLoadGoodBean();
                gs.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                gs.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                gs.setGoodsType(cursor.getInt(cursor.getColumnIndex("goodsType")));
                gs.setGoodsImg(cursor.getString(cursor.getColumnIndex("goodsImg")));
                gs.setGoodsDown(cursor.getString(cursor.getColumnIndex("goodsDown")));
                gs.setGoodsShortName(cursor.getString(cursor.getColumnIndex("goodsShortName")));
                gs.setGoodsSku(cursor.getString(cursor.getColumnIndex("goodsSku")));
                gs.setGoodsFilePath(cursor.getString(cursor.getColumnIndex("goodsFilePath")));
                gs.setDownLoadName(cursor.getString(cursor.getColumnIndex("downLoadName")));
                gs.setDownloadStatus(cursor.getString(cursor.getColumnIndex("downloadStatus")));
                LogUtil.getInstance().error("查询:" + gs.getGoodsName() + "," +
                        cursor.getString(cursor.getColumnIndex("downLoadName")) + "," +
                        cursor.getString(cursor.getColumnIndex("goodsSku")) + "," +
                        cursor.getString(cursor.getColumnIndex("goodsFilePath")));
                list.add(gs);
                LogUtil.getInstance().error("Down：" + gs.toString());
            }

        } else {
            Toast.makeText(this, "暂无本地数据", Toast.LENGTH_SHORT).show();
        }
        // Closed after all rows are copied into beans, since the list keeps no reference to the
        // cursor.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 去下载
     */
    private void gotoDownload(DowmLoadGoodBean bean) {
        // Opens the introduction screen with the goods id, type 0 and status true, and passes none
        // of the local file details.
        Intent intent = new Intent(StudyMoreActivity.this, ReSourceIntroductionActivity.class);
        intent.putExtra("status", true);
        intent.putExtra("id", bean.getGoodsId());
        intent.putExtra("type", 0);
        startActivity(intent);
    }

}
