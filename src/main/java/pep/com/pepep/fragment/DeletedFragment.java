/*
 * Shows the current user's goods rows whose downloadStatus is '3' as a vertical list. onCreateView
 * inflates the layout and calls initView, which opens pep.db and sets up the RecyclerView. It then
 * calls dbSelect, which reads goodsInfo for the identity from ParamsHandle, turns each row into a
 * DowmLoadGoodBean and hands the kept ones to a DeletedAdapter. The database handle is opened in
 * initView and closed at the end of dbSelect, so initView must run first.
 */
package pep.com.pepep.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.adapter.DeletedAdapter;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

public class DeletedFragment extends Fragment{
    private RecyclerView deleterecyclerview;
    /**
     * Cleared before each query and passed to the adapter as the same list instance.
     */
    private  List<DowmLoadGoodBean> listPoint = new ArrayList<>();
    private MySQL mySQL;
    /**
     * Opened in initView and closed at the end of dbSelect, so any later query needs a fresh
     * getWritableDatabase call.
     */
    private SQLiteDatabase db;
    private DeletedAdapter deletedAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_deleted,container,false);
        initView(view);
        // dbSelect uses db and deleterecyclerview, which initView sets, so these two calls must
        // stay in this order.
        dbSelect();
        return view;
    }

    private void initView(View view) {
        deleterecyclerview = (RecyclerView) view.findViewById(R.id.deleterecyclerview);
        mySQL = new MySQL(getActivity(), "pep.db", null, 1);
        db = mySQL.getWritableDatabase();
        deleterecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL ,false));
        deleterecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 第一个子项的顶部位置
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    int firstChildTop = recyclerView.getChildAt(0).getTop();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void dbSelect() {
        final String uid = ParamsHandle.getIdentity(getContext());
        // An empty identity skips the query, but db is still closed below.
        if(!"".equals(uid)){
            // The uid is bound as a parameter, and the newest updateTime comes first.
            String sql = "select * from goodsInfo where downloadStatus = '3' and uid=? order by updateTime desc";
            Cursor cursor = db.rawQuery(sql, new String[]{uid});
            listPoint.clear();
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so the moveToNext at the top of each
                // pass lands on row i, and the loop runs exactly getCount times.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DowmLoadGoodBean gs = new DowmLoadGoodBean();
                    gs.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                    gs.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                    gs.setGoodsType(cursor.getInt(cursor.getColumnIndex("goodsType")));
                    gs.setGoodsImg(cursor.getString(cursor.getColumnIndex("goodsImg")));
                    gs.setGoodsDown(cursor.getString(cursor.getColumnIndex("goodsDown")));
                    gs.setGoodsSku(cursor.getString(cursor.getColumnIndex("goodsSku")));
                    gs.setGoodsFilePath(cursor.getString(cursor.getColumnIndex("goodsFilePath")));
                    gs.setDownLoadName(cursor.getString(cursor.getColumnIndex("downLoadName")));
                    // The download URL is read from the goodsDown column, the same value stored as
                    // goodsDown above.
                    gs.setDownLoadUrl(cursor.getString(cursor.getColumnIndex("goodsDown")));
                    gs.setSubject( cursor.getString(cursor.getColumnIndex("goodsSubject")));
                    gs.setFileSize( cursor.getString(cursor.getColumnIndex("fileSize")));
                    gs.setDownloadStatus( cursor.getString(cursor.getColumnIndex("downloadStatus")));

                    LogUtil.getInstance().error("查询:" + gs.getGoodsName() + "," + cursor.getString(cursor.getColumnIndex("downLoadName")) + "," + cursor.getString(cursor.getColumnIndex("goodsSku")) + "," + cursor.getString(cursor.getColumnIndex("goodsFilePath")));
                    // Only goods types 0, 1 and 2 are listed; a row with type 3, for example, is
                    // read and logged but not shown.
                    if (gs.getGoodsType() == 0 || gs.getGoodsType() == 1 || gs.getGoodsType() == 2) {
                        listPoint.add(gs);
                    }

                    //查询结果
                    LogUtil.getInstance().error("Down："+gs.toString());
                }
                // If every row was filtered out, no adapter is set and no toast appears, unlike
                // the empty-cursor branch below.
                if (listPoint.size() != 0) {
                    deletedAdapter = new DeletedAdapter(getActivity(), listPoint);
                    deleterecyclerview.setAdapter(deletedAdapter);
                    deleterecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                }
            } else {
                Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
        // Runs whether or not uid was empty, so the handle from initView is closed in both cases.
        db.close();
    }
}
