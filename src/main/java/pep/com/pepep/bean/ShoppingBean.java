package pep.com.pepep.bean;

/**
 * 购物车（只作类型用）
 */
public class ShoppingBean {
}
