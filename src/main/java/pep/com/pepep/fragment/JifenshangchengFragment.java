/*
 * Lists coupons that can be bought with points, fetched as one page of 10 entries. onCreateView
 * binds the ListView and its empty view and starts initData. The callback drops the response if
 * the fragment is detached, parses it into IntegralHomeBean and stops at the first null level. It
 * then finds tv_jifen_obj in the host activity's views, not in this fragment's view, and passes it
 * to the adapter with the results.
 */
package pep.com.pepep.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import pep.com.pepep.R;
import pep.com.pepep.adapter.MyListViewInteGrAdapter;
import pep.com.pepep.bean.IntegralHomeBean;
import pep.com.pepep.http.Urls;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 积分商城：可用积分兑换的优惠券，兑换后的积分写进 InteGrActivity 的 tv_jifen_obj
 */
public class JifenshangchengFragment extends Fragment {
    private ListView lv_jifen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jifen, container, false);
        lv_jifen = view.findViewById(R.id.lv_jifen);
        lv_jifen.setEmptyView(view.findViewById(R.id.jifen_empty));
        initData();
        return view;
    }

    private void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "1");
        // Only page 1 with 10 rows is requested; further entries are not fetched.
        map.put("rows", "10");
        OkGo.post(Urls.MY_HOME_PAGE)
                .params("data", ParamsHandle.fromJson(getActivity(), map, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("积分商城=" + s);
                        // isAdded guards the getActivity calls below, which return null once the
                        // fragment is detached.
                        if (!isAdded()) {
                            return;
                        }
                        IntegralHomeBean bean = GsonUtils.parseJsonWithGson(s, IntegralHomeBean.class);
                        // There is no flag check here. A missing bean, result or results is the
                        // only thing that stops the load, and the empty view then stays visible.
                        if (bean == null || bean.getResult() == null || bean.getResult().getResults() == null) {
                            return;
                        }
                        // The host activity's layout must contain tv_jifen_obj; otherwise null is
                        // what the adapter receives.
                        TextView tv_jifen_obj = getActivity().findViewById(R.id.tv_jifen_obj);
                        lv_jifen.setAdapter(new MyListViewInteGrAdapter(getActivity(), bean.getResult().getResults(), tv_jifen_obj));
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.getInstance().error("积分商城获取失败:" + e);
                    }
                });
    }
}
