/*
 * Search-result adapter whose constructor takes a context and a list of filter beans but stores
 * neither.
 */
package pep.com.pepep.adapter;

import android.content.Context;

import java.util.List;

import pep.com.pepep.bean.GoodsShaiXuanBean;

/***
 * @Desc 搜索展示
 */
public class SousuoAdapter {

    public SousuoAdapter(Context context, List<GoodsShaiXuanBean> repeat) {
    }
}
