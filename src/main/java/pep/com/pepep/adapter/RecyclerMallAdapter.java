/*
 * Drives a RecyclerView that always holds exactly one item, a mall page whose four ScrollView
 * sections are shown or hidden by the tab label passed in as string_event. onCreateViewHolder
 * inflates the row into the adapter's view field, and ViewHolder's field initializers and
 * constructor look up children in that field, so a holder has to be built right after that
 * inflate. Clicks on the row's "more" links and images open VideoMoreActivity,
 * ReSourceIntroductionActivity or PlayerActivity. Three further methods post a goodsType code to
 * the same goods index endpoint and only log what comes back.
 */
package pep.com.pepep.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pep.com.pepep.R;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;
import pep.com.pepep.activity.VideoMoreActivity;
import pep.com.pepep.bean.MallBean;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

public class RecyclerMallAdapter extends RecyclerView.Adapter<RecyclerMallAdapter.ViewHolder> {
    /**
     * These click targets live on the adapter, not on the holder, so each new ViewHolder
     * overwrites them with views from its own row.
     */
    private TextView tomore_diandu;
    private TextView more_fudu;
    private TextView more_shipin;
    private ImageView iv_details;
    private ImageView iv_video;
    private ImageView iv_read;
    /**
     * Holds the row inflated most recently; ViewHolder reads it during construction.
     */
    private View view;
    private Context context;
    private String string_event;
    /**
     * Taken from bean.getResult().getResults() in the constructor, so a null bean or a null result
     * throws a NullPointerException at construction time.
     */
    private final List<MallBean.ResultBean.ResultsBean> resultBeanList;
    private MallBean bean;

    public RecyclerMallAdapter(Context context, String string_event, MallBean bean) {
        this.context = context;
        this.string_event = string_event;
        this.bean = bean;
        resultBeanList=bean.getResult().getResults();
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every item shares the single layout.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerMallAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row must be stored in the field before the ViewHolder is created, because the holder
        // resolves its views from this field rather than from itemView.
        view = View.inflate(context, R.layout.item_mall_someread, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerMallAdapter.ViewHolder holder, int position) {
        // A null string_event throws here; a label matching none of the four branches leaves each
        // section's visibility as the layout defines it.
        if(string_event.equals("全部资源")) {
            holder.scrollView.setVisibility(View.VISIBLE);
            holder.sv_diandu.setVisibility(View.GONE);
            holder.sv_fudu.setVisibility(View.GONE);
            holder.sv_shipin.setVisibility(View.GONE);
        } else if (string_event.equals("点读")){
            holder.scrollView.setVisibility(View.GONE);

            holder.sv_diandu.setVisibility(View.VISIBLE);
            holder.sv_fudu.setVisibility(View.GONE);
            holder.sv_shipin.setVisibility(View.GONE);

            // The 点读 tab needs at least three results; with only two, get(2) throws
            // IndexOutOfBoundsException.
            holder.tv_diandu1. setText(resultBeanList.get(0).getSubject());
            holder.tv_diandu2. setText(resultBeanList.get(1).getSubject());
            holder.tv_diandu3. setText(resultBeanList.get(2).getSubject());
        } else if (string_event.equals("复读")){
            holder.scrollView.setVisibility(View.GONE);

            holder.sv_diandu.setVisibility(View.GONE);
            holder.sv_fudu.setVisibility(View.VISIBLE);
            holder.sv_shipin.setVisibility(View.GONE);
        } else if (string_event.equals("视频")){
            holder.scrollView.setVisibility(View.GONE);

            holder.sv_diandu.setVisibility(View.GONE);
            holder.sv_fudu.setVisibility(View.GONE);
            holder.sv_shipin.setVisibility(View.VISIBLE);
        }
    }





    /**
     * Puts goodsType "0" in a map, serializes it through ParamsHandle.fromJson and sends it as the
     * "data" parameter of an asynchronous POST. The response is only logged, and nothing is bound
     * to the views.
     */
    public void  DianDuData(){
        Map<String, Object> maps = new HashMap<>();
        maps.put("goodsType", "0");
        String url = "http://app.shop.example/pep_shop/pep/api/goods/index";
        HttpUtils.postAsyn(url, new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Failures are logged with the request only; the exception itself is not logged.
                LogUtil.getInstance().error("系统异常："+request.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("服务器返回点读数据:"+response.toString());
            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJson(context, maps, true)));
    }

    /**
     * Same request as DianDuData but with goodsType "2"; its success log text is the same as
     * DianDuData's.
     */
    public void  ShiPinData(){
        Map<String, Object> maps = new HashMap<>();
        maps.put("goodsType", "2");
        String url = "http://app.shop.example/pep_shop/pep/api/goods/index";
        HttpUtils.postAsyn(url, new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getInstance().error("系统异常："+request.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("服务器返回点读数据:"+response.toString());
            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJson(context, maps, true)));
    }

    /**
     * Same request as DianDuData but with goodsType "1".
     */
    public void  FuduData(){
        Map<String, Object> maps = new HashMap<>();
        maps.put("goodsType", "1");
        String url = "http://app.shop.example/pep_shop/pep/api/goods/index";
        HttpUtils.postAsyn(url, new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getInstance().error("系统异常："+request.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("服务器返回复读数据:"+response.toString());
            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJson(context, maps, true)));
    }


    @Override
    public int getItemCount() {
        // A fixed count of one: all tab content lives inside the single row, whatever the size of
        // resultBeanList.
        return 1;
    }

    /**
     * Declared as an inner (non-static) class so it can read the adapter's view, context and
     * click-target fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Instance initializers run after super(itemView) returns but before the rest of the
         * constructor body, so they read the view field as it stands when onCreateViewHolder
         * constructs the holder.
         */
        private ScrollView scrollView = (ScrollView) view.findViewById(R.id.mall_sv);
        private ScrollView sv_diandu = (ScrollView) view.findViewById(R.id.sv_diandu);
        private ScrollView sv_fudu = (ScrollView) view.findViewById(R.id.sv_fudu);
        private ScrollView sv_shipin = (ScrollView) view.findViewById(R.id.sv_shipin);

        private TextView tv_11 = (TextView) view.findViewById(R.id.tv_11);
        private TextView tv_22 = (TextView) view.findViewById(R.id.tv_22);
        private TextView tv_33 = (TextView) view.findViewById(R.id.tv_33);
        private TextView tv_diandu1 = (TextView) view.findViewById(R.id.tv_diandu1);
        private TextView tv_diandu2 = (TextView) view.findViewById(R.id.tv_diandu2);
        private TextView tv_diandu3 = (TextView) view.findViewById(R.id.tv_diandu3);
        private TextView tv_fudu1 = (TextView) view.findViewById(R.id.tv_fudu1);
        private TextView tv_fudu2 = (TextView) view.findViewById(R.id.tv_fudu2);
        private TextView tv_fudu3 = (TextView) view.findViewById(R.id.tv_fudu3);


        public ViewHolder(View itemView) {
            super(itemView);

            // Every listener is this holder, and onClick tells the targets apart by view id.
            iv_details = (ImageView) view.findViewById(R.id.iv_details);
            iv_details.setOnClickListener(this);

            tomore_diandu = (TextView) view.findViewById(R.id.tomore_diandu);
            tomore_diandu.setOnClickListener(this);

            more_fudu = (TextView) view.findViewById(R.id.more_fudu);
            more_fudu.setOnClickListener(this);

            more_shipin = (TextView) view.findViewById(R.id.more_shipin);
            more_shipin.setOnClickListener(this);

            iv_video = (ImageView) view.findViewById(R.id.iv_video);
            iv_video.setOnClickListener(this);

            iv_read = (ImageView) view.findViewById(R.id.iv_read);
            iv_read.setOnClickListener(this);

        }

        /**
         * Starts the activity without extra intent flags, so context is expected to be an
         * Activity; starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
         */
        public void openActivity(Context context, Class activityClass) {
            Intent intent = new Intent(context, activityClass);
            context.startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            // The three "more" links all open VideoMoreActivity, iv_details and iv_read open
            // ReSourceIntroductionActivity, iv_video opens PlayerActivity, and any other id does
            // nothing.
            switch (v.getId()) {
                case R.id.more_fudu:
                    openActivity(context, VideoMoreActivity.class);
                    break;

                case R.id.more_shipin:
                    openActivity(context, VideoMoreActivity.class);
                    break;

                case R.id.tomore_diandu:
                    openActivity(context, VideoMoreActivity.class);
                    break;

                case R.id.iv_details:
                    openActivity(context, ReSourceIntroductionActivity.class);
                    break;

                case R.id.iv_read:
                    openActivity(context, ReSourceIntroductionActivity.class);
                    break;

                case R.id.iv_video:
                    openActivity(context, PlayerActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

}
