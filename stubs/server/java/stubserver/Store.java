/* Part of the stand-in for the app's backend servers (stubs/server): the catalogue, the in-memory
 * state (users, tokens, SMS codes, carts, favourites, coupons, orders, evaluations, ...) and every
 * operation the app calls. Licence and billing stay in force: nothing here marks a
 * priced order paid, and activation codes are refused. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {
    // ---------------------------------------------------------------- catalogue (catalogue.json)
    static final class Settings { int signInPoints = 5, newUserPoints = 100, smsTtlSeconds = 600; }
    static final class Goods {
        String id, goodsName, goodsShortName, goodsCont, gradeId, gradeName, subjectId, subject, coverImg, fileSize, sku, isbn;
        int goodsType, downCount, sort; double amount, discountAmount;
    }
    static final class Pkg {
        String id, goodsName, goodsShortName, goodsCont, coverImg, sku, gradeId, gradeName, subjectId, subject;
        int goodsType, downCount, sort; double pkgAmount; List<String> goodsIds = new ArrayList<>();
    }
    static final class Advert { String adverId, site, picUrl, picLinkUrl, picTitle; int sort; }
    static final class AppItem { String id, appName, appLogoImg, appLinkUrl, createLoginName, createTime; int sort, status; }
    static final class Template { String id, couponName, beginTime, expTime; int couponAmount, score; }
    static final class Page { String title, body; }
    static final class SeedCoupon { String templateId; int status; }
    static final class SeedUser { String mobile, pwd, nickName, schoolName, gradeId, gradeName, sex; int points; List<SeedCoupon> coupons; }
    static final class Catalogue {
        Settings settings = new Settings(); List<Goods> goods = new ArrayList<>(); List<Pkg> packages = new ArrayList<>();
        List<Advert> adverts = new ArrayList<>(); List<AppItem> apps = new ArrayList<>();
        List<Template> couponTemplates = new ArrayList<>(); Map<String, Page> pages = new HashMap<>();
        List<SeedUser> users = new ArrayList<>();
    }

    // ---------------------------------------------------------------- runtime state
    static final class User {
        String identity, primary, mobile, pwd, nickName = "", schoolName = "", gradeId = "", gradeName = "", sex = "", headImgUrl = "";
        int points; String lastSignIn;
        final List<Cart> cart = new ArrayList<>();
        final Map<String, Integer> favs = new LinkedHashMap<>();      // targetId -> type
        final List<Coupon> coupons = new ArrayList<>();
        final Map<String, String> prefs = new LinkedHashMap<>();
    }
    static final class Cart { String cartId, targetId; int type; }
    static final class Coupon { String id, templateId, couponName, receiveTime, expTime; int couponAmount, status; }
    static final class Line { String goodsId, pkgId; boolean eval; Line(String g, String p) { goodsId = g; pkgId = p; } }
    static final class Order {
        String id, orderId, owner, payType, couponId, gmtCreate; int payStatus;
        BigDecimal total, coupon, actual; final List<Line> lines = new ArrayList<>(); final List<String> pkgIds = new ArrayList<>();
        boolean iseval() { for (Line l : lines) if (!l.eval) return false; return !lines.isEmpty(); }
    }
    static final class Eval { String id, goodsId, pkgId, evalCont, nickName, headImgUrl, gmtCreate; }
    static final class Sms { String code; long expiresAt; }

    /** One request as seen by an operation: path parts after "/api/", plain fields, and data.params/utoken. */
    static final class Req {
        String[] parts = new String[0];
        Map<String, String> fields = new HashMap<>();
        JsonObject params = new JsonObject();
        JsonElement utoken;
        User user;

        String s(String k) {
            JsonElement e = params.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return fields.get(k);
        }
        String s(String k, String def) { String v = s(k); return v == null ? def : v; }
        boolean has(String k) { return s(k) != null && !s(k).isEmpty(); }
        int i(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (RuntimeException e) { return def; } }
        String part(int n) { return n < parts.length ? parts[n] : null; }
        JsonArray arr(String k) { JsonElement e = params.get(k); return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }
    }

    private static final Set<String> ANONYMOUS = new HashSet<>(Arrays.asList("sms/verify", "goods/index", "goods/find",
            "goods/search", "goods/get", "pkg/get", "goods/down", "pkg/down", "advert/find", "apprm/find",
            "evaluation/find", "user/exit"));

    private final SecureRandom random = new SecureRandom();
    Catalogue cat;
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Pkg> pkgs = new LinkedHashMap<>();
    private final Map<String, Template> templates = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Eval> evals = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, Order> wxTrades = new HashMap<>();
    private int userSeq, orderSeq, cartSeq, couponSeq, evalSeq, tradeSeq;

    Store() { reset(); }

    // ---------------------------------------------------------------- set-up
    synchronized void reset() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            cat = new Gson().fromJson(in, Catalogue.class);
        } catch (Exception e) {
            throw new IllegalStateException("stubserver/catalogue.json unreadable", e);
        }
        cat.goods.sort(Comparator.comparingInt(g -> g.sort));
        cat.packages.sort(Comparator.comparingInt(p -> p.sort));
        cat.adverts.sort(Comparator.comparingInt(a -> a.sort));
        cat.apps.sort(Comparator.comparingInt(a -> a.sort));
        goods.clear(); pkgs.clear(); templates.clear();
        for (Goods g : cat.goods) goods.put(g.id, g);
        for (Pkg p : cat.packages) pkgs.put(p.id, p);
        for (Template t : cat.couponTemplates) templates.put(t.id, t);
        users.clear(); tokens.clear(); sms.clear(); orders.clear(); evals.clear(); feedback.clear(); wxTrades.clear();
        userSeq = 100000; orderSeq = 3000; cartSeq = 4000; couponSeq = 5000; evalSeq = 6000; tradeSeq = 0;
        for (SeedUser s : cat.users) {
            User u = newUser(s.mobile, s.pwd);
            u.nickName = nz(s.nickName); u.schoolName = nz(s.schoolName); u.gradeId = nz(s.gradeId);
            u.gradeName = nz(s.gradeName); u.sex = nz(s.sex); u.points = s.points;
            if (s.coupons != null) for (SeedCoupon c : s.coupons) issueCoupon(u, templates.get(c.templateId)).status = c.status;
        }
    }

    synchronized User newUser(String mobile, String pwd) {
        User u = new User();
        u.identity = String.valueOf(++userSeq);
        u.primary = "M" + u.identity;
        u.mobile = norm(mobile); u.pwd = pwd;
        users.add(u);
        return u;
    }

    synchronized User user(String mobile) {
        String m = norm(mobile);
        for (User u : users) if (u.mobile.equals(m)) return u;
        return null;
    }

    synchronized Coupon issueCoupon(User u, Template t) {
        Coupon c = new Coupon();
        c.id = String.valueOf(++couponSeq); c.templateId = t.id; c.couponName = t.couponName;
        c.couponAmount = t.couponAmount; c.expTime = t.expTime; c.receiveTime = now();
        u.coupons.add(c);
        return c;
    }

    synchronized String addToCart(User u, String targetId) {
        for (Cart c : u.cart) if (c.targetId.equals(targetId)) return c.cartId;
        Cart c = new Cart();
        c.cartId = String.valueOf(++cartSeq); c.targetId = targetId; c.type = isPackage(targetId) ? 1 : 0;
        u.cart.add(c);
        return c.cartId;
    }

    synchronized void addFavorite(User u, String targetId) { u.favs.putIfAbsent(targetId, isPackage(targetId) ? 1 : 0); }

    synchronized boolean isPackage(String id) { return pkgs.containsKey(id); }

    synchronized Sms lastSms(String mobile) { return sms.get(norm(mobile)); }

    // ---------------------------------------------------------------- dispatch
    /** Answers the routed call (a Map for JSON), or null for an unknown route (404). */
    synchronized Object handle(String key, Req r) {
        String[] p = r.parts = key.split("/", -1);
        String k = p[0] + "/" + (p.length > 1 ? p[1] : "");
        r.user = userOf(r.utoken);
        if (!k.startsWith("login/") && !ANONYMOUS.contains(k) && r.user == null) {
            if (!KNOWN.contains(k)) return null;
            return fail("401", "请先登录");
        }
        User u = r.user;
        switch (k) {
            case "login/login": return login(r);
            case "login/register": return register(r);
            case "login/checkVerify": return codeOk(norm(r.s("account")), r.s("verify"), false) ? ok("验证码正确") : fail("400", "验证码错误或已过期");
            case "login/newpwd": return newPwd(r);
            case "login/valid-account": {
                User x = user(r.s("account", ""));
                return x != null && x.pwd.equals(r.s("pwd")) ? ok("验证成功") : fail("400", "账号或密码错误");
            }
            case "login/modifyMobile": return modifyMobile(r);
            case "sms/verify": return sendSms(r);
            case "user/get": return put(ok("查询成功"), "result", profile(u));
            case "user/modify":
                for (String f : new String[]{"nickName", "schoolName", "gradeName", "gradeId", "sex"}) {
                    String v = r.s(f);
                    if (v == null) continue;
                    switch (f) {
                        case "nickName": u.nickName = v; break;
                        case "schoolName": u.schoolName = v; break;
                        case "gradeName": u.gradeName = v; break;
                        case "gradeId": u.gradeId = v; break;
                        default: u.sex = v;
                    }
                }
                return ok("修改成功");
            case "user/modify_pic": u.headImgUrl = r.s("headImgUrl", ""); return ok("头像上传成功");
            case "user/exit": { String t = tokenOf(r.utoken); if (t != null) tokens.remove(t); return ok("退出成功"); }
            case "user/qd": {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                if (today.equals(u.lastSignIn)) return fail("400", "今日已签到");
                u.lastSignIn = today;
                u.points += cat.settings.signInPoints;
                return put(ok("签到成功"), "result_obj", String.valueOf(u.points));
            }
            case "feedback/save": {
                String cont = r.s("fbCont", "").trim();
                if (cont.isEmpty()) return fail("400", "请填写反馈内容");
                feedback.add(m("mobile", u.mobile, "fbType", r.s("fbType", ""), "fbCont", cont, "gmtCreate", now()));
                return ok("提交成功");
            }
            case "preference/add": // PreferencesActivity's "list": JSON text of [{pfType, pfId}], upserted in order
                for (JsonElement e : new Gson().fromJson(r.s("list", "[]"), JsonArray.class))
                    u.prefs.put(e.getAsJsonObject().get("pfType").getAsString(), e.getAsJsonObject().get("pfId").getAsString());
                return ok("保存成功");
            case "preference/find": {
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, String> e : u.prefs.entrySet())
                    if (!r.has("pfType") || r.s("pfType").equals(e.getKey())) l.add(m("pfType", e.getKey(), "pfId", e.getValue()));
                return put(ok("查询成功"), "result", l);
            }
            case "coupon/find": {
                int st = r.i("status", 0);
                List<Object> l = new ArrayList<>();
                for (int i = u.coupons.size() - 1; i >= 0; i--) if (status(u.coupons.get(i)) == st) l.add(couponView(u.coupons.get(i)));
                return put(ok("查询成功"), "result", pager(l, r));
            }
            case "coupon/exchanage": {
                Template t = templates.get(r.s("id", ""));
                if (t == null) return fail("404", "优惠券不存在");
                if (u.points < t.score) return fail("400", "积分不足");
                u.points -= t.score;
                issueCoupon(u, t);
                return ok(String.valueOf(u.points));
            }
            case "integral/index": {
                List<Object> l = new ArrayList<>();
                for (Template t : cat.couponTemplates)
                    l.add(m("id", t.id, "couponName", t.couponName, "couponAmount", t.couponAmount, "score", t.score, "beginTime", t.beginTime, "expTime", t.expTime));
                return put(put(ok("查询成功"), "result", pager(l, r)), "result_obj", String.valueOf(u.points));
            }
            case "goods/index": {
                List<Goods> l = filterGoods(r, null);
                return put(put(ok("查询成功"), "result", split(l)), "result_obj", l.size());
            }
            case "goods/search": {
                String q = r.s("strParam", "").toLowerCase(Locale.ROOT), isbn = r.s("isbn");
                return put(ok("查询成功"), "result", split(filterGoods(r, g -> (isbn == null || isbn.equals(g.isbn))
                        && (nz(g.goodsName).toLowerCase(Locale.ROOT).contains(q) || nz(g.goodsShortName).toLowerCase(Locale.ROOT).contains(q)))));
            }
            case "goods/find": {
                List<Object> l = new ArrayList<>();
                for (Goods g : filterGoods(r, null)) l.add(put(listGoods(g), "type", 0));
                for (Pkg pk : cat.packages)
                    if (match(r, "goodsType", String.valueOf(pk.goodsType)) && match(r, "gradeId", pk.gradeId) && match(r, "subjectId", pk.subjectId))
                        l.add(put(pkgItem(pk), "type", 1));
                return put(ok("查询成功"), "result", pager(l, r));
            }
            case "goods/get": case "pkg/get": {
                String id = r.part(2);
                Object d = pkgs.containsKey(id) ? pkgDetail(pkgs.get(id)) : goods.containsKey(id) ? goodsDetail(goods.get(id)) : null;
                if (d == null) return fail("404", "商品不存在");
                int n = 0;
                for (Eval e : evals) if (id.equals(e.goodsId) || id.equals(e.pkgId)) n++;
                return put(put(ok("查询成功"), "result", d), "result_obj", m("eval_count", String.valueOf(n),
                        "fav", u != null && u.favs.containsKey(id) ? "T" : "F", "ispay", paidOrderWith(u, id) != null ? "T" : "F"));
            }
            case "goods/findActCode": {
                Order o = paidOrderWith(u, r.part(2));
                if (o == null) return fail("403", "未购买");
                return put(ok("查询成功"), "result", m("actCode", "noactive", "orderNo", o.orderId));
            }
            case "goods/down": case "pkg/down": {
                String id = r.part(2);
                if (goods.containsKey(id)) goods.get(id).downCount++;
                else if (pkgs.containsKey(id)) pkgs.get(id).downCount++;
                else return fail("404", "商品不存在");
                return ok("下载成功");
            }
            case "advert/find": {
                List<Object> l = new ArrayList<>();
                for (Advert a : cat.adverts) if (match(r, "adverId", a.adverId) && match(r, "site", a.site)) l.add(a);
                return put(ok("查询成功"), "result", l);
            }
            case "apprm/find": {
                List<Object> l = new ArrayList<>();
                for (AppItem a : cat.apps) if (a.status == 1) l.add(a);
                return put(ok("查询成功"), "result", pager(l, r));
            }
            case "cart/save": {
                String id = r.has("pkgId") ? r.s("pkgId") : r.s("goodsId", "");
                if (!goods.containsKey(id) && !pkgs.containsKey(id)) return fail("404", "商品不存在");
                if (paidOrderWith(u, id) != null) return fail("400", "已购买");
                addToCart(u, id);
                return ok("加入购物车成功");
            }
            case "cart/find": {
                List<Object> l = new ArrayList<>();
                for (int i = u.cart.size() - 1; i >= 0; i--) l.add(cartRow(u.cart.get(i)));
                return put(ok("查询成功"), "result", pager(l, r));
            }
            case "cart/del": {
                String one = r.part(2);
                u.cart.removeIf(c -> c.cartId.equals(one));
                return ok("删除成功");
            }
            case "cart/del-more": {
                Set<String> ids = new HashSet<>(Arrays.asList(r.s("ids", "").split(",")));
                u.cart.removeIf(c -> ids.contains(c.cartId));
                return ok("删除成功");
            }
            case "favorite/save": {
                String id = r.has("pkgId") ? r.s("pkgId") : r.s("goodsId", "");
                if (!goods.containsKey(id) && !pkgs.containsKey(id)) return fail("404", "商品不存在");
                addFavorite(u, id);
                return ok("收藏成功");
            }
            case "favorite/del": return u.favs.remove(r.s("id", "")) != null ? ok("取消收藏成功") : fail("404", "未收藏");
            case "favorite/find": {
                List<Object> l = new ArrayList<>();
                List<String> ids = new ArrayList<>(u.favs.keySet());
                Collections.reverse(ids);
                for (String id : ids) l.add(favView(id));
                return put(ok("查询成功"), "result", pager(l, r));
            }
            case "evaluation/save": return evaluate(r);
            case "evaluation/find": {
                String id = r.has("pkgId") ? r.s("pkgId") : r.s("goodsId", "");
                List<Object> l = new ArrayList<>();
                for (int i = evals.size() - 1; i >= 0; i--) {
                    Eval e = evals.get(i);
                    if (id.isEmpty() || id.equals(e.goodsId) || id.equals(e.pkgId)) l.add(e);
                }
                return put(ok("查询成功"), "result", pager(l, r));
            }
            case "actcode/validate": {
                int at = Arrays.asList(p).indexOf("actCodes");
                String codes = at >= 0 && at + 2 < p.length ? p[at + 2] : "";
                for (String c : codes.split(",", -1)) if (!codeFree(c)) return fail("400", "激活码无效");
                return ok("验证成功");
            }
            case "order/createOrder": return createOrder(u, r);
            case "order/list": {
                List<Object> l = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (o.owner.equals(u.identity) && match(r, "payStatus", String.valueOf(o.payStatus))) l.add(orderView(o));
                }
                return put(ok("查询成功"), "result", pager(l, r));
            }
            case "order/get": {
                Order o = order(u, r.part(2));
                if (o == null) return fail("404", "订单不存在");
                List<Object> glist = new ArrayList<>();
                for (Line l : o.lines) glist.add(lineView(l));
                List<Object> plist = pkgViews(o);
                if (plist.isEmpty()) plist.add(m("pkgList", new ArrayList<>()));
                return put(put(ok("查询成功"), "result", orderHead(o)), "result_obj", m("iseval", tf(o.iseval()), "glist", glist, "plist", plist));
            }
            case "order/toeval": {
                Order o = order(u, r.part(2));
                if (o == null) return fail("404", "订单不存在");
                List<Object> l = new ArrayList<>();
                if (o.payStatus == 1) for (Line x : o.lines) l.add(lineView(x));
                return put(ok("查询成功"), "result", l);
            }
            case "order/evallist": {
                List<Object> l = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (!o.owner.equals(u.identity) || o.payStatus != 1) continue;
                    for (Line x : o.lines) {
                        if (x.eval) continue;
                        Goods g = goods.get(x.goodsId);
                        l.add(m("goodsId", x.goodsId, "pkgId", x.pkgId, "type", x.pkgId == null ? 0 : 1, "goodsType", g.goodsType,
                                "goodsName", g.goodsName, "goodsDesc", g.goodsCont, "coverImg", g.coverImg, "orderId", o.orderId));
                    }
                }
                return put(ok("查询成功"), "result", pager(l, r));
            }
            case "order/del": {
                Order o = order(u, r.part(2));
                if (o == null) return fail("404", "订单不存在");
                if (o.payStatus == 1) return fail("400", "已支付的订单不能删除");
                orders.remove(o);
                for (Coupon c : u.coupons) if (c.id.equals(o.couponId)) c.status = 0;
                return ok("删除成功");
            }
            case "order/ywback": return ywback(u, r);
            case "pay/alipay": case "pay/wxpay": {
                Order o = order(u, r.s("orderId", ""));
                if (o == null) return fail("404", "订单不存在");
                if (o.payStatus == 1) return fail("400", "订单已支付");
                if (o.actual.signum() <= 0) return fail("400", "免费订单无需支付");
                if (k.equals("pay/alipay"))
                    return put(ok("下单成功"), "result", "app_id=stub&out_trade_no=" + o.orderId + "&total_amount=" + o.actual.setScale(2, java.math.RoundingMode.HALF_UP));
                String trade = "WX" + (++tradeSeq) + o.orderId;
                wxTrades.put(trade, o);
                // Apart from prepayid, noncestr and timestamp, every field of this WeChat Pay
                // payload is fixed, including sign "STUBSIGN"; the WeChat SDK expects a signature
                // computed over these fields.
                String inner = FakeServer.GSON.toJson(m("appid", "wxstub", "partnerid", "stubpartner", "prepayid", "prepay" + trade,
                        "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "STUBSIGN"));
                return put(ok("下单成功"), "result", FakeServer.GSON.toJson(m("uniform_str", inner, "trade_no", trade)));
            }
            default: return null;
        }
    }

    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList("user/get", "user/modify", "user/modify_pic", "user/qd",
            "feedback/save", "preference/add", "preference/find", "coupon/find", "coupon/exchanage", "integral/index",
            "goods/findActCode", "cart/save", "cart/find", "cart/del", "cart/del-more", "favorite/save",
            "favorite/del", "favorite/find", "evaluation/save", "actcode/validate",
            "order/createOrder", "order/list", "order/get", "order/toeval", "order/evallist", "order/del", "order/ywback",
            "pay/alipay", "pay/wxpay"));

    // ---------------------------------------------------------------- login and SMS
    private Object login(Req r) {
        User u = user(r.s("account", ""));
        if (u == null || !u.pwd.equals(r.s("pwd"))) return fail("400", "账号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return put(ok("登录成功"), "utoken", m("identity", u.identity, "primary", u.primary, "token", token));
    }

    private Object register(Req r) {
        String m = norm(r.s("account", ""));
        if (m.length() != 11) return fail("400", "手机号格式错误");
        if (user(m) != null) return fail("400", "该手机号已注册");
        if (r.s("pwd", "").length() < 6) return fail("400", "密码至少6位");
        if (!codeOk(m, r.s("verify"), true)) return fail("400", "验证码错误或已过期");
        User u = newUser(m, r.s("pwd"));
        u.points += cat.settings.newUserPoints;
        return ok("注册成功");
    }

    private Object newPwd(Req r) {
        User u = user(r.s("account", ""));
        if (u == null) return fail("400", "该手机号未注册");
        if (r.s("pwd", "").isEmpty()) return fail("400", "请输入新密码");
        if (!codeOk(u.mobile, r.s("verify"), true)) return fail("400", "验证码错误或已过期");
        u.pwd = r.s("pwd");
        tokens.values().removeIf(x -> x == u);
        return ok("密码修改成功");
    }

    private Object modifyMobile(Req r) {
        if (r.user == null) return fail("401", "请先登录");
        String m = norm(r.s("mobile", ""));
        if (m.length() != 11) return fail("400", "手机号格式错误");
        if (user(m) != null) return fail("400", "该手机号已注册");
        if (!codeOk(m, r.s("verify"), true)) return fail("400", "验证码错误或已过期");
        r.user.mobile = m;
        return ok("修改成功");
    }

    private Object sendSms(Req r) {
        String raw = r.s("mobile", "");
        if (!uex(raw).equals(r.s("uex"))) return fail("400", "非法请求");
        String m = norm(raw), type = r.s("type", "0");
        if (m.length() != 11) return fail("400", "手机号格式错误");
        boolean registered = user(m) != null;
        if ("1".equals(type) && !registered) return fail("400", "该手机号未注册");
        if (!"1".equals(type) && registered) return fail("400", "该手机号已注册");
        Sms s = new Sms();
        s.code = String.format("%04d", random.nextInt(10000));
        s.expiresAt = System.currentTimeMillis() + cat.settings.smsTtlSeconds * 1000L;
        sms.put(m, s);
        // The code is only printed to standard output with the normalised mobile and type, not
        // sent as a text message as a real SMS verification service would do; it stays readable
        // through lastSms until it expires or codeOk consumes it.
        System.out.println("SMS mobile=" + m + " type=" + type + " code=" + s.code);
        return ok("验证码已发送");
    }

    private boolean codeOk(String mobile, String verify, boolean consume) {
        Sms s = sms.get(mobile);
        boolean ok = s != null && s.expiresAt > System.currentTimeMillis() && s.code.equals(verify);
        if (ok && consume) sms.remove(mobile);
        return ok;
    }

    static String uex(String mobile) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(mobile.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.substring(5, b.length() - 5);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String norm(String mobile) {
        String d = mobile == null ? "" : mobile.replaceAll("\\D", "");
        return d.length() > 11 && d.startsWith("86") ? d.substring(d.length() - 11) : d;
    }

    /** The innermost of nested "utoken" objects. */
    private static JsonElement innermost(JsonElement u) {
        while (u != null && u.isJsonObject() && u.getAsJsonObject().has("utoken")) u = u.getAsJsonObject().get("utoken");
        return u;
    }

    private static String tokenOf(JsonElement u) {
        u = innermost(u);
        if (u == null || u.isJsonNull()) return null;
        if (u.isJsonPrimitive()) return u.getAsString();
        return u.isJsonObject() ? str(u.getAsJsonObject(), "token") : null;
    }

    private User userOf(JsonElement u) {
        u = innermost(u);
        User user = tokens.get(tokenOf(u));
        if (user != null && u != null && u.isJsonObject()) {
            String id = str(u.getAsJsonObject(), "identity"), pr = str(u.getAsJsonObject(), "primary");
            if ((id != null && !id.equals(user.identity)) || (pr != null && !pr.equals(user.primary))) return null;
        }
        return user;
    }

    // ---------------------------------------------------------------- orders
    private Object createOrder(User u, Req r) {
        JsonArray ga = r.arr("goodArrays"), pa = r.arr("pkgArrays");
        if (ga.size() == 0 && pa.size() == 0) return fail("400", "请选择商品");
        Order o = new Order();
        BigDecimal sub = BigDecimal.ZERO;
        for (JsonElement e : ga) {
            JsonObject g = e.getAsJsonObject();
            Goods gd = goods.get(str(g, "goodsId"));
            if (gd == null) return fail("404", "商品不存在");
            if (!codeFree(str(g, "codeStr"))) return fail("400", "激活码无效");
            boolean dup = false;
            for (Line l : o.lines) dup |= l.pkgId == null && l.goodsId.equals(gd.id);
            if (dup) continue;
            o.lines.add(new Line(gd.id, null));
            sub = sub.add(BigDecimal.valueOf(gd.amount).subtract(BigDecimal.valueOf(gd.discountAmount)));
        }
        for (JsonElement e : pa) {
            JsonObject g = e.getAsJsonObject();
            Pkg pk = pkgs.get(str(g, "pkgId"));
            if (pk == null) return fail("404", "套餐不存在");
            if (!codeFree(str(g, "codeStr"))) return fail("400", "激活码无效");
            if (o.pkgIds.contains(pk.id)) continue;
            o.pkgIds.add(pk.id);
            for (String gid : pk.goodsIds) o.lines.add(new Line(gid, pk.id));
            sub = sub.add(BigDecimal.valueOf(pk.pkgAmount));
        }
        Coupon coupon = null;
        if (r.has("couponId")) {
            for (Coupon c : u.coupons) if (c.id.equals(r.s("couponId")) && status(c) == 0) coupon = c;
            if (coupon == null) return fail("400", "优惠券不可用");
        }
        o.total = sub;
        o.coupon = coupon == null ? BigDecimal.ZERO : BigDecimal.valueOf(coupon.couponAmount).min(sub);
        o.actual = sub.subtract(o.coupon).max(BigDecimal.ZERO);
        if (coupon != null) { coupon.status = 1; o.couponId = coupon.id; }
        o.payType = coupon != null && o.actual.signum() == 0 ? "4" : "0";
        o.id = String.valueOf(++orderSeq);
        o.orderId = "NO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
        o.owner = u.identity; o.gmtCreate = now();
        orders.add(o);
        Set<String> ids = new HashSet<>(Arrays.asList(r.s("ids", "").split(",")));
        u.cart.removeIf(c -> ids.contains(c.cartId));
        Map<String, Object> res = ok(o.id);
        res.put("result", o.orderId);
        return res;
    }

    private Object ywback(User u, Req r) {
        if (r.parts.length < 6 || "null".equals(r.parts[3])) return fail("404", "订单不存在");
        String no = r.parts[4];
        Order o = wxTrades.containsKey(no) ? wxTrades.get(no) : order(u, no);
        if (o == null || !o.owner.equals(u.identity) || !orders.contains(o)) return fail("404", "订单不存在");
        if (!u.primary.equals(r.parts[5])) return fail("403", "用户不符");
        if (!payFree(o)) return fail("402", "订单未支付");
        return ok(String.join(",", Collections.nCopies(r.parts[3].split(",", -1).length, "noactive")));
    }

    /** The app's free-order path: marks an order whose actualPayAmount is 0 paid; false (nothing changes) when it is not free. */
    synchronized boolean payFree(Order o) {
        if (o.actual.signum() != 0) return false;
        o.payStatus = 1;
        return true;
    }

    synchronized Order order(User u, String idOrNo) {
        for (Order o : orders) if (o.owner.equals(u.identity) && (o.id.equals(idOrNo) || o.orderId.equals(idOrNo))) return o;
        return null;
    }

    synchronized List<Order> orders(User u) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders) if (o.owner.equals(u.identity)) l.add(o);
        return l;
    }

    private Order paidOrderWith(User u, String id) {
        if (u == null || id == null) return null;
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!o.owner.equals(u.identity) || o.payStatus != 1) continue;
            for (Line l : o.lines) if (id.equals(l.goodsId) || id.equals(l.pkgId)) return o;
        }
        return null;
    }

    private Object evaluate(Req r) {
        String text = r.s("evalCont", "").trim(), gid = r.s("goodsId", ""), pid = r.has("pkgId") ? r.s("pkgId") : null;
        if (text.isEmpty()) return fail("400", "请填写评价内容");
        Order byOrder = order(r.user, gid);
        List<Line> targets = new ArrayList<>();
        if (byOrder != null) { for (Line l : byOrder.lines) if (!l.eval) targets.add(l); }
        else if (goods.containsKey(gid) || pkgs.containsKey(gid)) targets.add(new Line(gid, pid));
        else return fail("404", "商品不存在");
        for (Line t : targets) {
            Eval e = new Eval();
            e.id = String.valueOf(++evalSeq); e.goodsId = t.goodsId; e.pkgId = t.pkgId; e.evalCont = text;
            e.nickName = r.user.nickName; e.headImgUrl = r.user.headImgUrl; e.gmtCreate = now();
            evals.add(e);
            for (Order o : orders)
                if (o.owner.equals(r.user.identity) && o.payStatus == 1 && (byOrder == null || o == byOrder))
                    for (Line l : o.lines)
                        if (l.goodsId.equals(t.goodsId) && (t.pkgId == null || t.pkgId.equals(l.pkgId))
                                || t.pkgId == null && t.goodsId.equals(l.pkgId)) l.eval = true;
        }
        return ok("评价成功");
    }

    // ---------------------------------------------------------------- views
    private Map<String, Object> profile(User u) {
        return m("nickName", u.nickName, "schoolName", u.schoolName, "gradeName", u.gradeName, "gradeId", u.gradeId,
                "sex", u.sex, "mobile", u.mobile, "headImgUrl", u.headImgUrl);
    }

    Map<String, Object> state(User u) {
        Map<String, Object> s = profile(u);
        s.put("identity", u.identity); s.put("primary", u.primary); s.put("pwd", u.pwd); s.put("points", u.points);
        List<String> cart = new ArrayList<>();
        for (Cart c : u.cart) cart.add(c.targetId);
        s.put("cart", cart);
        s.put("favorites", new ArrayList<>(u.favs.keySet()));
        List<Object> cs = new ArrayList<>();
        for (Coupon c : u.coupons) cs.add(couponView(c));
        s.put("coupons", cs);
        List<Object> os = new ArrayList<>();
        for (Order o : orders(u)) os.add(put(orderHead(o), "lines", orderView(o)));
        s.put("orders", os);
        s.put("prefs", new LinkedHashMap<>(u.prefs));
        List<Object> fb = new ArrayList<>();
        for (Map<String, Object> f : feedback) if (u.mobile.equals(f.get("mobile"))) fb.add(f);
        s.put("feedback", fb);
        return s;
    }

    private static int status(Coupon c) {
        if (c.status == 1) return 1;
        return c.expTime != null && c.expTime.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0 ? 2 : 0;
    }

    private static Map<String, Object> couponView(Coupon c) {
        return m("id", c.id, "couponName", c.couponName, "couponAmount", c.couponAmount, "receiveTime", c.receiveTime,
                "expTime", c.expTime, "status", status(c));
    }

    private List<Goods> filterGoods(Req r, Predicate<Goods> extra) {
        List<Goods> l = new ArrayList<>();
        for (Goods g : cat.goods)
            if (match(r, "goodsType", String.valueOf(g.goodsType)) && match(r, "gradeId", g.gradeId)
                    && match(r, "subjectId", g.subjectId) && (extra == null || extra.test(g))) l.add(g);
        return l;
    }

    private static boolean match(Req r, String key, String value) { return !r.has(key) || r.s(key).equals(value); }

    private Map<String, Object> split(List<Goods> l) {
        List<Object> dd = new ArrayList<>(), fd = new ArrayList<>(), sp = new ArrayList<>();
        for (Goods g : l) (g.goodsType == 0 ? dd : g.goodsType == 1 ? fd : sp).add(listGoods(g));
        return m("ddlist", dd, "fdlist", fd, "splist", sp);
    }

    private static Map<String, Object> listGoods(Goods g) {
        return m("id", g.id, "goodsType", g.goodsType, "goodsName", g.goodsName, "goodsShortName", g.goodsShortName,
                "subject", g.subject, "gradeName", g.gradeName, "coverImg", g.coverImg, "amount", g.amount, "discountAmount", g.discountAmount);
    }

    private BigDecimal pkgListPrice(Pkg p) {
        BigDecimal s = BigDecimal.ZERO;
        for (String id : p.goodsIds) s = s.add(BigDecimal.valueOf(goods.get(id).amount));
        return s;
    }

    private Map<String, Object> pkgItem(Pkg p) {
        BigDecimal list = pkgListPrice(p);
        return m("id", p.id, "goodsType", p.goodsType, "goodsName", p.goodsName, "goodsShortName", p.goodsShortName,
                "subject", p.subject, "gradeName", p.gradeName, "coverImg", p.coverImg, "amount", list.doubleValue(),
                "discountAmount", list.subtract(BigDecimal.valueOf(p.pkgAmount)).doubleValue(), "pkgAmount", p.pkgAmount);
    }

    private static Map<String, Object> goodsDetail(Goods g) {
        Map<String, Object> d = listGoods(g);
        d.put("sku", g.sku); d.put("goodsCont", g.goodsCont); d.put("goodsDesc", g.goodsCont); d.put("fileSize", g.fileSize);
        d.put("downCount", g.downCount); d.put("isbn", g.isbn); d.put("gradeId", g.gradeId); d.put("subjectId", g.subjectId);
        return d;
    }

    private Map<String, Object> pkgDetail(Pkg p) {
        Map<String, Object> d = pkgItem(p);
        BigDecimal size = BigDecimal.ZERO;
        List<Object> members = new ArrayList<>();
        for (String id : p.goodsIds) {
            size = size.add(new BigDecimal(nz(goods.get(id).fileSize).isEmpty() ? "0" : goods.get(id).fileSize));
            members.add(goodsDetail(goods.get(id)));
        }
        d.put("sku", p.sku); d.put("goodsCont", p.goodsCont); d.put("goodsDesc", p.goodsCont); d.put("fileSize", size.toPlainString());
        d.put("downCount", p.downCount); d.put("isbn", ""); d.put("gradeId", p.gradeId); d.put("subjectId", p.subjectId);
        d.put("goodsList", members);
        return d;
    }

    private Map<String, Object> cartRow(Cart c) {
        Map<String, Object> row = m("cartId", c.cartId, "type", c.type, "goodsId", c.targetId);
        List<Object> details = new ArrayList<>();
        if (c.type == 1) {
            Pkg p = pkgs.get(c.targetId);
            row.putAll(m("sku", p.sku, "goodsType", p.goodsType, "goodsName", p.goodsName, "goodsCont", p.goodsCont,
                    "coverImg", p.coverImg, "pkgAmount", p.pkgAmount));
            for (String id : p.goodsIds) {
                Goods g = goods.get(id);
                details.add(m("id", g.id, "goodsName", g.goodsName, "coverImg", g.coverImg, "amount", g.amount));
            }
        } else {
            Goods g = goods.get(c.targetId);
            row.putAll(m("sku", g.sku, "goodsType", g.goodsType, "goodsName", g.goodsName, "goodsCont", g.goodsCont,
                    "coverImg", g.coverImg, "amount", g.amount, "discountAmount", g.discountAmount));
        }
        row.put("goodsDetails", details);
        return row;
    }

    private Map<String, Object> favView(String id) {
        Pkg p = pkgs.get(id);
        if (p != null) return m("id", id, "type", 1, "goodsType", p.goodsType, "goodsName", p.goodsName, "goodsCont", p.goodsCont, "coverImg", p.coverImg);
        Goods g = goods.get(id);
        return m("id", id, "type", 0, "goodsType", g.goodsType, "goodsName", g.goodsName, "goodsCont", g.goodsCont, "coverImg", g.coverImg);
    }

    private Map<String, Object> lineView(Line l) {
        Goods g = goods.get(l.goodsId);
        return m("goodsId", g.id, "pkgId", l.pkgId, "sku", g.sku, "goodsType", g.goodsType, "goodsName", g.goodsName,
                "goodsShortName", g.goodsShortName, "coverImg", g.coverImg, "subject", g.subject, "gradeName", g.gradeName,
                "fileSize", g.fileSize, "isbn", g.isbn, "amount", g.amount, "discountAmount", g.discountAmount, "iseval", tf(l.eval));
    }

    private List<Object> pkgViews(Order o) {
        List<Object> l = new ArrayList<>();
        for (String pid : o.pkgIds) {
            Pkg p = pkgs.get(pid);
            List<Object> members = new ArrayList<>();
            for (Line x : o.lines) if (pid.equals(x.pkgId)) members.add(lineView(x));
            l.add(m("pkgId", pid, "goodsName", p.goodsName, "coverImg", p.coverImg, "pkgAmount", p.pkgAmount, "pkgList", members));
        }
        return l;
    }

    private Map<String, Object> orderView(Order o) {
        List<Object> single = new ArrayList<>();
        for (Line x : o.lines) if (x.pkgId == null) single.add(lineView(x));
        return m("id", o.id, "orderId", o.orderId, "payStatus", o.payStatus, "iseval", tf(o.iseval()),
                "actualPayAmount", o.actual.doubleValue(), "totalAmount", o.total.doubleValue(), "gmtCreate", o.gmtCreate,
                "goodsList", single, "pkgList", pkgViews(o));
    }

    private static Map<String, Object> orderHead(Order o) {
        return m("id", o.id, "orderId", o.orderId, "payStatus", o.payStatus, "payType", o.payType, "codePayAmount", 0.0,
                "couponPayAmount", o.coupon.doubleValue(), "totalAmount", o.total.doubleValue(),
                "actualPayAmount", o.actual.doubleValue(), "gmtCreate", o.gmtCreate, "giveScore", 0);
    }

    // ---------------------------------------------------------------- helpers
    private static boolean codeFree(String c) { return c == null || c.isEmpty() || c.equals("noactive"); }

    static Map<String, Object> pager(List<Object> all, Req r) {
        int page = Math.max(1, r.i("page", 1)), rows = r.i("rows", 10);
        if (rows <= 0) rows = 10;
        int from = Math.min(all.size(), (page - 1) * rows), to = Math.min(all.size(), from + rows);
        return m("results", new ArrayList<>(all.subList(from, to)), "totalCount", all.size(), "page", page, "rows", rows);
    }

    static Map<String, Object> ok(String desc) { return m("flag", "T", "err_code", "200", "err_desc", desc); }

    static Map<String, Object> fail(String code, String desc) { return m("flag", "F", "err_code", code, "err_desc", desc); }

    static Map<String, Object> put(Map<String, Object> map, String k, Object v) { map.put(k, v); return map; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String tf(boolean b) { return b ? "T" : "F"; }

    private static String nz(String s) { return s == null ? "" : s; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
