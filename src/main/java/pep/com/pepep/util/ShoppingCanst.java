/*
 * Shares one shopping list app-wide through a static field; it is null until assigned.
 */
package pep.com.pepep.util;

import java.util.List;

import pep.com.pepep.bean.ShoppingBean;

public class ShoppingCanst {

    public static List<ShoppingBean> shopBeanlist;

}
