/*
 * Order-creation request holding a coupon id, an ids string, and two lists of package and goods
 * entries, each with a code, goods id and type plus a pkgId or sku. toString serializes the whole
 * tree to JSON with Gson.
 */
package pep.com.pepep.bean;

import com.google.gson.Gson;

import java.util.List;

public class CreateTheOrderBean {

    public String couponId;
    public String ids;
    public List<PkgArraysBean> pkgArrays;
    public List<GoodArraysBean> goodArrays;

    public static class PkgArraysBean {

        public String codeStr;
        public String goodsId;
        public String goodsType;
        public String pkgId;

    }

    public static class GoodArraysBean {

        public String codeStr;
        public String goodsId;
        public String goodsType;
        public String sku;

    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
