/*
 * Shows a table-of-contents screen. The JSON asset ColumnPageRelation.json is read through
 * ParamsHandle.getJson and converted into one YeshuBean, and that bean becomes the only row of a
 * ListView. Tapping the row opens PointReadItemActivity, and the back icon finishes the screen.
 */
package pep.com.pepep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.bean.YeshuBean;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

public class PointReadActivity extends BaseActivity{
    private WebView webView;
    private TextView bar_title;
    private ImageView bar_back;
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_read);
        initViews();
        initView();
    }



    private void initView() {
        bar_title = (TextView)findViewById(R.id.bar_title);
        bar_back = (ImageView)findViewById(R.id.bar_back);
        listview= (ListView)findViewById(R.id.listview);
        bar_title.setText("目录");
        bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list only ever receives the one bean parsed below, so exactly one row is shown.
        List<YeshuBean>list=new ArrayList<>();
        String fileName="ColumnPageRelation.json";
       String json= ParamsHandle.getJson(fileName,this);
        LogUtil.getInstance().error("解析拉出来的"+"=="+json);
        // The whole JSON text is mapped to a single YeshuBean, not to an array of beans.
        YeshuBean yeshuBean= ParamsHandle.JsonToObject(json,YeshuBean.class);
        list.add(yeshuBean);
        MyDataAdapter adapter=new MyDataAdapter(this,list);
        listview.setAdapter(adapter);
    }

    /**
     * Inflates a new row on each getView call and does not reuse convertView; getItem returns null
     * and getItemId returns 0 for every position.
     */
    private  class  MyDataAdapter extends BaseAdapter {
        private List<YeshuBean> list;
        private Context context;
        public MyDataAdapter(Context context, List<YeshuBean> list){
            this.list=list;
            this.context=context;

        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view= View.inflate(context, R.layout.pointread_item,null);
            TextView tv_baioti= (TextView)view.findViewById(R.id.tv_baioti);
            TextView tv_yeshu = (TextView)view.findViewById(R.id.tv_yeshu);
            // The page label is the fixed text "第0页"; neither position nor the bean is read here.
            tv_yeshu.setText("第0页");
            LinearLayout ll_item= (LinearLayout)view.findViewById(R.id.ll_item);
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no "goods" or resume extras, so PointReadItemActivity
                    // leaves its dirName and goodsSku null.
                    Intent intent =new Intent(PointReadActivity.this,PointReadItemActivity.class);
                    startActivity(intent);
                }
            });
            return view;
        }

    }
}
