/*
 * Lists the current user's goods rows whose downloadStatus is anything other than '3', shown
 * through a SmartServicePagerAdapter. onCreateView calls initView, which opens pep.db and finds
 * the RecyclerView, and then dbSelect. dbSelect queries goodsInfo, keeps DowmLoadGoodBean objects
 * of types 0 to 2 in listPoint and closes the database. When at least one row is shown and
 * external-storage write permission is missing, it asks for that permission.
 * onRequestPermissionsResult handles the REQUEST_WRITE_STORAGE code.
 */
package pep.com.pepep.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.adapter.SmartServicePagerAdapter;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

public class DownloadedFragment extends Fragment {

    private MySQL mySQL;
    private SQLiteDatabase db;
    private RecyclerView downloadedrecyclerview;
    private List<DowmLoadGoodBean> listPoint = new ArrayList<>();
    private SmartServicePagerAdapter adapter;
    /**
     * Request code passed with the permission request in dbSelect and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downlosded, container, false);
        initView(view);
        // A NullPointerException from the query is caught, and the view is still returned with
        // whatever the list holds.
        try {
            dbSelect();
        }catch (NullPointerException e){
            e.getMessage();
        }
        return view;
    }

    private void dbSelect() {

        final String uid = ParamsHandle.getIdentity(getContext());
        if(!"".equals(uid)) {
            // The '<>' filter selects every status except '3', the complement of the deleted list.
            // The uid is bound as a parameter, and the newest updateTime comes first.
            String sql = "select * from goodsInfo where downloadStatus <> '3' and uid=? order by updateTime desc";
            Cursor cursor = db.rawQuery(sql, new String[]{uid});
            listPoint.clear();
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so each moveToNext lands on row i, once
                // per counted row.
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
                    gs.setDownLoadUrl(cursor.getString(cursor.getColumnIndex("goodsDown")));
                    gs.setSubject( cursor.getString(cursor.getColumnIndex("goodsSubject")));
                    gs.setFileSize( cursor.getString(cursor.getColumnIndex("fileSize")));
                    gs.setDownloadStatus( cursor.getString(cursor.getColumnIndex("downloadStatus")));

                    LogUtil.getInstance().error("查询:" + gs.getGoodsName() + "," + cursor.getString(cursor.getColumnIndex("downLoadName")) + "," + cursor.getString(cursor.getColumnIndex("goodsSku")) + "," + cursor.getString(cursor.getColumnIndex("goodsFilePath")));
                    // Only goods types 0, 1 and 2 are kept; other types are logged but skipped.
                    if (gs.getGoodsType() == 0 || gs.getGoodsType() == 1 || gs.getGoodsType() == 2) {
                        listPoint.add(gs);
                    }

                    //查询结果
                    LogUtil.getInstance().error("Down："+gs.toString());
                }
                // Permission is checked only when at least one row passes the filter, so an empty
                // list never prompts.
                if (listPoint.size() != 0) {
                    adapter = new SmartServicePagerAdapter(getActivity(), listPoint);
                    downloadedrecyclerview.setAdapter(adapter);
                    downloadedrecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                    boolean hasWritePermission = (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                    if (!hasWritePermission) {
                        // The request goes through the host activity and carries
                        // REQUEST_WRITE_STORAGE.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_STORAGE);
                    }

                }
            } else {
                Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
        // Runs whether or not uid was empty, releasing the handle opened in initView.
        db.close();
    }

    private void initView(View view) {
        mySQL = new MySQL(getActivity(), "pep.db", null, 1);
        // Writable handle shared with dbSelect, which closes it.
        db = mySQL.getWritableDatabase();
        downloadedrecyclerview = (RecyclerView) view.findViewById(R.id.downloadedrecyclerview);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // An empty grantResults array counts as denied and shows the long toast; a grant
                // does nothing further.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), "该应用没有操作存储卡权限。", Toast.LENGTH_LONG).show();
                }
                break;
            // Other request codes are ignored.
            default:
                break;
        }
    }
}
