/*
 * Loads the first page of coupons for the subclass's status and shows them in a ListView.
 * onCreateView binds the list and its empty view, then initData posts the request. The callback
 * does nothing once the fragment is detached and requires flag "T". It then parses result.results
 * into YouhuiquanBean entries and sets a new adapter with the subclass's row type, the total count
 * and the fromcart argument.
 */
package pep.com.pepep.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.adapter.MyListViewYouhuiquanAdapter;
import pep.com.pepep.bean.YouhuiquanBean;
import pep.com.pepep.http.Urls;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 优惠券列表：按 status 取 coupon/find/pager，type 是 MyListViewYouhuiquanAdapter 的行样式。
 * 参数 "fromcart"="1" 时 去使用 把券带回购物车。
 */
abstract class CouponListFragment extends Fragment {
    private ListView lv_coupon;
    private List<YouhuiquanBean> list = new ArrayList<>();

    /** "0" 未使用, "1" 已使用, "2" 已失效 */
    protected abstract String getStatus();

    /** 1 未使用, 2 已使用, 3 已失效 */
    protected abstract int getType();

    /**
     * A subclass may override this to supply another layout. That layout must still contain
     * lv_coupon, or findViewById returns null and onCreateView fails.
     */
    protected int getLayoutId() {
        return R.layout.fragment_coupon_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        lv_coupon = view.findViewById(R.id.lv_coupon);
        lv_coupon.setEmptyView(view.findViewById(R.id.coupon_empty));
        initData();
        return view;
    }

    private void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "1");
        // Only page 1 with up to 100 rows is requested; coupons beyond that are not loaded.
        map.put("rows", "100");
        map.put("status", getStatus());
        OkGo.post(Urls.COUPON_LIST)
                .params("data", ParamsHandle.fromJson(getActivity(), map, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("优惠券(" + getStatus() + ")=" + s);
                        // The callback can arrive after the fragment is detached, when getActivity
                        // and getArguments are no longer usable, so the response is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(s);
                            // Any flag other than "T" leaves the current list and adapter
                            // untouched.
                            if (!"T".equals(object.getString("flag"))) {
                                return;
                            }
                            JSONObject result = object.getJSONObject("result");
                            JSONArray results = result.getJSONArray("results");
                            // The list is cleared before refilling so that a repeated load does
                            // not duplicate entries.
                            list.clear();
                            for (int i = 0; i < results.length(); i++) {
                                list.add(GsonUtils.parseJsonWithGson(results.get(i).toString(), YouhuiquanBean.class));
                            }
                            // getArguments is null when the fragment was created without a Bundle,
                            // and fromcart is then null.
                            String fromcart = getArguments() == null ? null : getArguments().getString("fromcart");
                            // totalCount falls back to the parsed list size when absent. For
                            // example, 3 entries with no totalCount gives 3.
                            lv_coupon.setAdapter(new MyListViewYouhuiquanAdapter(getActivity(), list, getType(),
                                    result.optInt("totalCount", list.size()), fromcart));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.getInstance().error("优惠券获取失败:" + e);
                    }
                });
    }
}
