/*
 * Collects the server endpoints the app calls as string constants, each built by appending an API
 * path to a base address for one backend module: login, orders and payment, shop, user centre,
 * SMS, or content pages. Every field is a static final String built only from literals and other
 * such constants, so each is a compile-time constant that Java copies into the classes reading it;
 * after editing any value here, those classes must be recompiled too, or they keep the old string.
 */
package pep.com.pepep.http;

public class Urls {

    /**
     * Base for the static content pages; it shares host and port with BASE_URLS1 and BASE_URLS5,
     * while the other bases use a different host.
     */
    public static final String BASE_JEECMS="http://203.0.113.10:8080";

    public static final String BASE_URLS="http://app.shop.example/pep_login";  //登录模块

    public static final String BASE_URLS1="http://203.0.113.10:8080/pep_settlement";  //我的订单模块

    /**
     * Bare host root with no module path; the module bases on this host repeat the host literally
     * instead of concatenating this field, so changing it alone moves none of them.
     */
    public static final String BASE_URLS2="http://app.shop.example";

    public static final String BASE_URLS3="http://app.shop.example/pep_shop";  //商城模块

    public static final String BASE_URLS4="http://app.shop.example/pep_ucenter";  //个人中心模块

    public static final String BASE_URLS5="http://203.0.113.10:8080/pep_sms";  //短信框架模块

    public static final String LOGIN_SMS=BASE_URLS5+"/sms/verify";  //短信验证

    public static final String REGISTER=BASE_URLS+"/pep/api/login/register";  //用户注册

    public static final String LOGIN=BASE_URLS+"/pep/api/login/login";  //用户登录

    public static final String LOGIN_NEWPWD=BASE_URLS+"/pep/api/login/newpwd";  //修改/重置密码

    public static final String QD=BASE_URLS4+"/pep/api/user/qd";  //签到获取积分返回当前积分

    public static final String INFORMATION=BASE_URLS4+ "/pep/api/user/modify";  //修改用户的详细信息

    public static final String TOOBTAIN_INFORMATION=BASE_URLS4+"/pep/api/user/get";  //获取个人详细信息

    public static final String OUT_LOGIN=BASE_URLS4+"/pep/api/user/exit";  //退出登录

    public static final String MODIFY_MOBILE =BASE_URLS+"/pep/api/login/modifyMobile";   //修改手机号

    public static final  String FEEDBACK=BASE_URLS4+"/pep/api/feedback/save";  //意见反馈接口

    /**
     * Resolves to exactly the same address as OUT_LOGIN, so both names reach one endpoint.
     */
    public static final String LOGOUT=BASE_URLS4+"/pep/api/user/exit";  //注销用户

    public static final String  APP_LIST=BASE_URLS3+"/pep/api/apprm/find/pager";  //app推荐

    public static final String  MALL_SEARCH=BASE_URLS3+"/pep/api/goods/search";  //商城搜索

    public static final String   MYORDER=BASE_URLS1+"/pep/api/order/list";  //我的订单列表(也是全部)

    public static final String  ALIPAY=BASE_URLS1+"/pep/api/pay/alipay/dopay";  //支付宝支付

    public static final String  WXPAY=BASE_URLS1+"/pep/api/pay/wxpay/dopay";  //微信支付

    public static final String   MYORDER_1=BASE_URLS1+"/pep/api/order/evallist";  //我的订单（已评价）

    /**
     * Ends with a slash so an identifier can be appended as the last path segment; the other
     * constants here that end in a slash, such as ORDER_DATAILS and REMOVE_ASINGLE, follow the
     * same rule.
     */
    public static final String   DELETE_ORDER=BASE_URLS1+"/pep/api/order/del/";  //删除订单接口

    public static final String   YEWUHUIDIAOZHIFU=BASE_URLS1+"/pep/api/order/ywback/";  //我的订单(已支付)线下支付

    public static final String   JIHUOMA=BASE_URLS1+"/pep/api/dealercode/valid";  //购买学习码弹窗的激活码和选择码购买课本

    public static final String   ORDER_DATAILS=BASE_URLS1+"/pep/api/order/get/";  //我的订单详情接口

    /**
     * Same address as JIHUOMA; only the screen named in the comment differs.
     */
    public static final String   DUIHUANMA=BASE_URLS1+"/pep/api/dealercode/valid";  //订单页面兑换码

    public static final String  ORDER_LIST_OF=BASE_URLS1+"/pep/api/order/toeval/";   //我的订单（已支付）=去评价==图书列表

    public static final String   ADD_COMMENTS=BASE_URLS3+"/pep/api/evaluation/save";  //图书详情页面的添加商品评论

    public static final String  GOODS_LIST=BASE_URLS3+"/pep/api/goods/index";  //首页商品分类查询接口

    public static final String   SHUFFLING_FIGURE=BASE_URLS3+"/pep/api/advert/find";  //首页轮播图图片

    public static final String  FOUND=BASE_JEECMS+"/html5/pep_html5/html/discoveryList.html";  //发现

    public static final String  INDIE_GOODS_DETAILS=BASE_URLS3+"/pep/api/goods/get/";  //商品详情

    public static final String  PKG_GOODS_DETAILS=BASE_URLS3+"/pep/api/pkg/get/";  //商品详情

    public static final String   SHOPPING=BASE_URLS3+"/pep/api/cart/find/pager";  //获取购物车列表

    public static final String   ADD_SHOPPING=BASE_URLS3+"/pep/api/cart/save";  //添加购物车

    /**
     * Identical value to ADD_SHOPPING.
     */
    public static final String   ADDCAR=BASE_URLS3+"/pep/api/cart/save";  //加入购物车

    public static final String   REMOVE_ASINGLE=BASE_URLS3+"/pep/api/cart/del/";  //单个删除购物车商品  需要传递参数

    public static final String   REMOVE_BATCH=BASE_URLS3+"/pep/api/cart/del-more";   //批量删除购物车商品

    public static final String   SHOUCANG=BASE_URLS3+"/pep/api/favorite/save";  //商品及商品包详情收藏

    public static final String   QUXIAOSHOUCANG=BASE_URLS3+"/pep/api/favorite/del";  //取消收藏

    /**
     * Identical value to REMOVE_BATCH, so removing delisted items goes to the same multi-delete
     * endpoint.
     */
    public static final String   REMOVE_DUOGE_ASINGLE=BASE_URLS3+"/pep/api/cart/del-more";  //购物车删除多个或者单个且下架商品

    public static final String   COUPON_LIST=BASE_URLS4+"/pep/api/coupon/find/pager";  //优惠券

    /**
     * The {id} part is kept literally in the string and nothing here substitutes it, so the
     * placeholder has to be replaced before a request is sent.
     */
    public static final String   COUPON_PRIMARY_KEY=BASE_URLS4+"/pep/api/coupon/get/{id}";  //优惠券详情页面（主键id）

    /**
     * Same scheme as COUPON_PRIMARY_KEY, with a literal {key} placeholder for the order number.
     */
    public static final String   COUPON_THEORDER_NO=BASE_URLS4+"/pep/api/coupon/get/key/{key}";  //优惠券详情页面（订单号）

    public static final String  PIANHAO_HUOQU=BASE_URLS4+"/pep/api/preference/find";  //筛选按年级 版本获取偏好

    public static final String  PIANHAO_TIANJIA=BASE_URLS4+"/pep/api/preference/add";  //筛选按年级 版本添加或修改偏好

    public static final String   MY_HOME_PAGE=BASE_URLS4+"/pep/api/integral/index";  //积分首页

    public static final String   VERIFY_ACCOUNT_PWD=BASE_URLS+"/pep/api/login/valid-account";  //校验账号和密码

    public static final String   VALADATION_LOGIN_SMS=BASE_URLS+"/pep/api/login/checkVerify";  //校验短信

    public static final String  MY_INTEGRAL_DETAIL_LIST=BASE_URLS4+"/pep/api/integral/find/pager";  //我的积分明细列表

    public static final String   VALIDATE_ACTCODE=BASE_URLS3+"/pep/api/actcode/validate/actCodes/";  //验证激活码

    public static final String  MY_POINTS=BASE_URLS4+"/pep/api/coupon/exchanage";  //积分商场(我的积分)

    public static final String  COLLECTION_LIST=BASE_URLS3+"/pep/api/favorite/find/pager";  //商品分页 收藏

    public static final String  CANCEL_COLLECTION=BASE_URLS3+"/pep/api/favorite/cancel/";  //取消收藏

    public static final String  PINGLUN=BASE_URLS3+"/pep/api/evaluation/find/pager";  //评论

    public static final String  XUEXIYE_GENGDUO=BASE_URLS1+"/pep/api/study/find/pager";  //学习列表

    public static final String  GOODS_ACTCODE_ORDERNO=BASE_URLS3+"/pep/api/goods/findActCode/";  //获取商品激活码

    public static final String  GOODS_SCREENING=BASE_URLS3+"/pep/api/goods/find/pager";  //筛选==课本

    /**
     * Paired with GOODS_DOWNLOAD_COUNT: this one targets a goods package, the other a single item,
     * and both end in a slash for the identifier.
     */
    public static final String  PKG_DOWNLOAD_COUNT=BASE_URLS3+"/pep/api/pkg/down/"; //课本==课本下载统计 (商品包)

    public static final String  GOODS_DOWNLOAD_COUNT=BASE_URLS3+"/pep/api/goods/down/";  //课本==课本下载统计 (商品)

    public static final String  THE_MESSAGE=BASE_JEECMS+"/html5/pep_html5/html/messageList.html";//====我的消息页面

    /**
     * The five about constants point at fixed HTML article pages on the content base, not at API
     * endpoints.
     */
    public static final String   ABOUT1=BASE_JEECMS+"/jeecms/wap/news/20170825/168.html";//关于页面

    public static final String   ABOUT2=BASE_JEECMS+"/jeecms/wap/news/20170615/166.html";//关于页面

    public static final String   ABOUT3=BASE_JEECMS+"/jeecms/wap/news/20170615/164.html";//关于页面

    public static final String   ABOUT4=BASE_JEECMS+"/jeecms/wap/news/20170615/167.html";//关于页面

    public static final String   ABOUT5=BASE_JEECMS+"/jeecms/wap/news/20170615/165.html";//关于页面

}
