/*
 * Stand-in for the app's own backend (the server behind RequestData.Url_Head): an HTTP server on
 * 127.0.0.1 holding its data in memory, loaded from the seed /nim-seed.json. start() must run
 * before RequestData loads, since it sets the system property "nim.server" that Url_Head reads;
 * under Robolectric TestNimApplication does it. One server per class loader (Robolectric sandbox).
 */
package com.drabetor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drabetor.nimconn.conn.util.MD5Util;
import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.team.model.Team;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NimServer {

    private static String base;
    private static JSONObject data;
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();
    private static int nextId = 100;
    /** The group packets' limits: total in yuan, packets. */
    private static final int RP_LIMIT = 200, RP_MAX_COUNT = 100;

    /** Starts the server once, points "nim.server" at it and returns its base URL. */
    public static synchronized String start() {
        if (base != null) return base;
        try (InputStream in = NimServer.class.getResourceAsStream("/nim-seed.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            long now = new Date().getTime();
            for (JSONObject m : list("mails")) m.put("time", now - m.getLongValue("hoursAgo") * 3600000L);
            JSONObject v = data.getJSONObject("version");
            data.put("files", new JSONObject().fluentPut(v.getString("filename"),
                    v.getString("content").getBytes(StandardCharsets.UTF_8)));
            data.put("redEnvelopes", new JSONObject());
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/nim/", NimServer::exchange);
            // started from a daemon thread, so that its dispatcher thread is a daemon too
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/nim/";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("nim.server", base);
        return base;
    }

    /** The live store: the seed's sections, plus "files" (name to bytes) and "redEnvelopes". */
    public static synchronized JSONObject data() {
        start();
        return data;
    }

    /** Issues a fresh token for the account, as app/login does. */
    public static synchronized String login(String accid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(accid, token);
        return token;
    }

    /** The last SMS code sent to the mobile, or null. */
    public static synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** For tests only: completes the packet's transfer (status "9"), the payment that no request makes. */
    public static synchronized void pay(String nreid) {
        data().getJSONObject("redEnvelopes").getJSONObject(nreid).put("transfer_status", "9");
    }

    private static void exchange(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring("/nim/".length()).replace(".php", "");
        byte[] out;
        int status = 200;
        if (path.startsWith("files/")) {
            synchronized (NimServer.class) {
                out = (byte[]) data.getJSONObject("files").get(path.substring(6));
            }
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } else {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            if (!multipart) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            JSONObject reply;
            synchronized (NimServer.class) {
                try {
                    reply = multipart && path.equals("appfile/uploadImage") ? upload(body, type, p)
                            : handle(path, p, ex.getRequestHeaders());
                } catch (RuntimeException e) {
                    reply = fail(500, "请求参数错误");
                }
            }
            if (p.containsKey("CommandID")) reply.put("CommandID", p.get("CommandID"));
            out = JSON.toJSONString(reply, SerializerFeature.BrowserCompatible).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JSONObject handle(String path, Map<String, String> p, Headers h) {
        switch (path) {
            case "app/login": {
                JSONObject a = find("accounts", "accid", p.get("accid"));
                if (a == null || !a.getString("password").equals(decode(p.get("passwd")))) return fail(401, "账号或密码错误");
                return ok("登录成功").fluentPut("token", login(a.getString("accid")))
                        .fluentPut("accid", a.getString("accid")).fluentPut("name", a.getString("name"));
            }
            case "app/sms": {
                JSONObject c = JSON.parseObject(decode(p.get("content")));
                if (!MD5Util.getMD5String(c.getString("enc") + "SIGN_SALT_PLACEHOLDER" + c.getString("timestamp")).equals(c.getString("sign"))) {
                    return fail(403, "签名错误");
                }
                if (find("accounts", "mobile", c.getString("mobile")) == null) return fail(404, "该手机号未注册");
                codes.put(c.getString("mobile"), String.format("%04d", random.nextInt(10000)));
                return ok("验证码已发送");
            }
            case "app/checkCode":
                return codeMatches(p) ? ok("验证成功") : fail(400, "验证码错误");
            case "app/reset": {
                JSONObject a = find("accounts", "mobile", p.get("mobile"));
                if (a == null || !codeMatches(p)) return fail(400, "验证码错误");
                a.put("password", decode(p.get("passwd")));
                codes.remove(p.get("mobile"));
                return ok("密码重置成功");
            }
            case "app/version": {
                JSONObject v = data.getJSONObject("version");
                if (compareVersions(p.get("version"), v.getString("version")) >= 0) return ok("版本已最新");
                return ok("发现新版本").fluentPut("version", new JSONObject().fluentPut("intro", v.getString("intro"))
                        .fluentPut("force", v.getBooleanValue("force")).fluentPut("filename", v.getString("filename"))
                        .fluentPut("url", base + "files/" + v.getString("filename")));
            }
            case "app/stickers": {
                // the default emoji set (id -1) is listed open or closed, other packages only when open
                JSONArray out = new JSONArray();
                for (JSONObject st : list("stickers")) if (st.getIntValue("id") == -1 || st.getIntValue("status") == 1) out.add(st);
                return ok("查询成功").fluentPut("stickers", out);
            }
        }
        String sign = h.getFirst("sign");
        String me = sign != null ? h.getFirst("accid") : p.get("selfaccid");
        String token = tokens.get(me);
        if (token == null || (sign != null
                ? !sign.equalsIgnoreCase(MD5Util.getMD5String(h.getFirst("nonce") + h.getFirst("timestamp") + token + me))
                : !token.equals(p.get("selfacctoken")))) {
            return fail(401, "登录已失效，请重新登录");
        }
        JSONObject self = find("accounts", "accid", me);
        switch (path) {
            case "app/changePasswd":
                if (!self.getString("password").equals(decode(p.get("passwd")))) return fail(400, "原密码错误");
                self.put("password", decode(p.get("newpasswd")));
                return ok("密码修改成功");
            case "app/findname": {
                // among the members of the caller's teams, as the IM server has them
                JSONArray names = new JSONArray();
                for (JSONObject a : list("accounts")) {
                    if (!p.get("name").isEmpty() && a.getString("name").contains(p.get("name"))
                            && !teamsWith(me, a.getString("name")).isEmpty()) names.add(a.getString("name"));
                }
                return ok("查询成功").fluentPut("nameslist", names);
            }
            case "app/inteams":
                return ok("查询成功").fluentPut("teamslist", teamsWith(me, p.get("name")));
            case "appManager/getLabelTypeList":
                return ok("查询成功").fluentPut("labelTypeList", data.getJSONArray("labelTypes"));
            case "appManager/getTemplateListByType": {
                List<Object> out = new ArrayList<>();
                for (JSONObject t : list("templates")) {
                    if ("0".equals(t.getString("templatetype")) || me.equals(t.getString("accountid"))) out.add(templateView(t));
                }
                return ok("查询成功").fluentPut("messageTemplateList", page(out, p));
            }
            case "appManager/batchInsertLabels": {
                JSONArray props = new JSONArray();
                for (Object o : JSON.parseArray(p.get("props"))) {
                    JSONObject prop = (JSONObject) o;
                    if (find("labelTypes", "typeid", prop.getString("typeid")) == null) return fail(400, "标签类型不存在");
                    props.add(new JSONObject().fluentPut("typeid", prop.getIntValue("typeid")).fluentPut("labelname", prop.getString("labelname")));
                }
                JSONObject t = p.containsKey("templateid") ? ownTemplate(p.get("templateid"), me) : new JSONObject();
                if (t == null) return fail(404, "模板不存在");
                if (!p.containsKey("templateid")) list("templates").add(t.fluentPut("templateid", String.valueOf(nextId++)));
                t.fluentPut("templatename", p.get("templatename")).fluentPut("templatetype", p.get("type"))
                        .fluentPut("accountid", me).fluentPut("props", props);
                return ok("保存成功");
            }
            case "appManager/deleteTemplate": {
                JSONObject t = ownTemplate(p.get("id"), me);
                if (t == null) return fail(404, "模板不存在");
                data.getJSONArray("templates").remove(t);
                return ok("删除成功");
            }
            case "appManager/getFriendGroupsByAccid":
            case "appManager/getAllGroupsByAccid": {
                boolean withFriends = path.endsWith("FriendGroupsByAccid");
                JSONArray out = new JSONArray();
                for (JSONObject g : list("groups")) {
                    if (!me.equals(g.getString("accid"))) continue;
                    JSONObject row = new JSONObject().fluentPut("nfgid", g.getString("nfgid")).fluentPut("group_name", g.getString("group_name"));
                    if (withFriends) {
                        JSONArray friends = new JSONArray();
                        for (Object f : g.getJSONArray("friends")) friends.add(new JSONObject().fluentPut("faccid", f));
                        row.put("friendList", friends);
                    }
                    out.add(row);
                }
                return ok("查询成功").fluentPut(withFriends ? "friendGroupList" : "groupList", out);
            }
            case "appManager/getGroupMessageByAccidAndFaccid":
                for (JSONObject g : list("groups")) {
                    if (me.equals(g.getString("accid")) && g.getJSONArray("friends").contains(p.get("faccid"))) {
                        return ok("查询成功").fluentPut("group", new JSONObject().fluentPut("nfgid", g.getString("nfgid")).fluentPut("group_name", g.getString("group_name")));
                    }
                }
                return ok("查询成功");
            case "appManager/insertNewGroup":
                if (p.getOrDefault("group_name", "").trim().isEmpty()) return fail(400, "分组名称不能为空");
                list("groups").add(new JSONObject().fluentPut("nfgid", String.valueOf(nextId++)).fluentPut("accid", me)
                        .fluentPut("group_name", p.get("group_name")).fluentPut("friends", new JSONArray()));
                return ok("添加成功");
            case "appManager/updateGroupMessage":
            case "appManager/deleteGroupMessage":
            case "appManager/insertFriendToGroup": {
                JSONObject g = null;
                for (JSONObject x : list("groups")) if (me.equals(x.getString("accid")) && x.getString("nfgid").equals(p.get("nfgid"))) g = x;
                if (g == null) return fail(404, "分组不存在");
                if (path.endsWith("updateGroupMessage")) {
                    if (p.getOrDefault("group_name", "").trim().isEmpty()) return fail(400, "分组名称不能为空");
                    g.put("group_name", p.get("group_name"));
                    return ok("修改成功");
                }
                if (path.endsWith("deleteGroupMessage")) {
                    if (!g.getJSONArray("friends").isEmpty()) return fail(400, "分组下还有好友，不可删除");
                    data.getJSONArray("groups").remove(g);
                    return ok("删除成功");
                }
                if (find("accounts", "accid", p.get("faccid")) == null) return fail(404, "好友不存在");
                for (JSONObject x : list("groups")) if (me.equals(x.getString("accid"))) x.getJSONArray("friends").remove(p.get("faccid"));
                g.getJSONArray("friends").add(p.get("faccid"));
                return ok("设置分组成功");
            }
            case "appManager/exmailQuery": {
                boolean sent = "1".equals(p.get("mailtype"));
                long weekAgo = new Date().getTime() - 7 * 24 * 3600000L;
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject m : list("mails")) {
                    if (m.getString(sent ? "sender" : "receiver").equals(p.get("email")) && m.getLongValue("time") >= weekAgo) {
                        out.add(new JSONObject(new HashMap<>(m)).fluentPut("mailtype", sent ? 1 : 2));
                    }
                }
                out.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("time")).reversed());
                return ok("查询成功").fluentPut("list", out);
            }
            case "appManager/syncLocalPhone": {
                JSONArray out = new JSONArray();
                for (String phone : p.getOrDefault("localphonelist", "").split(",")) {
                    JSONObject a = find("accounts", "mobile", phone.replaceAll("\\D", ""));
                    if (a != null) out.add(new JSONObject().fluentPut("phone", phone).fluentPut("status", "1").fluentPut("accid", a.getString("accid")));
                }
                return ok("同步成功").fluentPut("syncphoneresult", out);
            }
            case "appmoments/getmoments": {
                JSONObject a = find("accounts", "accid", p.get("accid"));
                if (a == null) return fail(404, "用户不存在");
                List<Object> who = new ArrayList<>(List.of(a.getString("accid")));
                if ("0".equals(p.get("type"))) who.addAll(a.getJSONArray("friends"));
                List<Object> out = new ArrayList<>();
                List<JSONObject> moments = list("moments");
                for (int i = moments.size() - 1; i >= 0; i--) {
                    JSONObject m = moments.get(i);
                    if (who.contains(m.getString("accid"))) {
                        out.add(new JSONObject(new HashMap<>(m)).fluentPut("name", find("accounts", "accid", m.getString("accid")).getString("name")));
                    }
                }
                return ok("查询成功").fluentPut("momentsList", page(out, p));
            }
            case "appmoments/addmoments":
                list("moments").add(new JSONObject().fluentPut("accid", me).fluentPut("content", p.get("content"))
                        .fluentPut("imgs", p.get("imgs")).fluentPut("modifytime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return ok("发布成功");
            case "appredenvelopes/createredenvelopes": {
                BigDecimal amount = new BigDecimal(p.get("amount"));
                int count = Integer.parseInt(p.get("count"));
                if (amount.signum() <= 0 || amount.scale() > 2) return fail(400, "红包金额不正确");
                if (count < 1 || amount.movePointRight(2).longValueExact() < count) return fail(400, "红包个数不正确");
                return ok("红包已创建").fluentPut("nreid", envelope(self, amount, count, p.get("isaverage")).getString("nreid"));
            }
            case "rp/getSendEnvelopeInfo":
                return ok("查询成功").fluentPut("maxLimitMoney", RP_LIMIT).fluentPut("maxCount", RP_MAX_COUNT);
            case "rp/sendGroupEnvelope": {
                // the library's group packet: a lucky one (envelopeType 1) holds amount, a normal one amount per packet
                // membership as the IM server has it (a QR join changes it there)
                if (!NimCore.isTeamMember(p.get("targetId"), me)) return fail(403, "您不是该群成员");
                int count = Integer.parseInt(p.get("number"));
                BigDecimal amount = new BigDecimal(p.get("amount"));
                boolean lucky = "1".equals(p.get("envelopeType"));
                BigDecimal total = lucky ? amount : amount.multiply(BigDecimal.valueOf(count));
                if (count < 1 || count > RP_MAX_COUNT) return fail(400, "红包个数不正确");
                if (amount.signum() <= 0 || amount.scale() > 2 || total.movePointRight(2).longValueExact() < count) {
                    return fail(400, "单个红包金额不可低于0.01元");
                }
                if (total.compareTo(BigDecimal.valueOf(RP_LIMIT)) > 0) return fail(400, "红包总金额不可超过" + RP_LIMIT + "元");
                // unpaid until the pay step transfers it
                JSONObject rp = envelope(self, total, count, lucky ? "0" : "1").fluentPut("message", p.get("message")).fluentPut("teamId", p.get("targetId"));
                return ok("红包已生成").fluentPut("envelopeId", rp.getString("nreid"));
            }
            case "appredenvelopes/loadredenvelopestatus":
            case "appredenvelopes/getredenvelopedetail":
            case "appredenvelopes/grabredenvelope": {
                JSONObject rp = data.getJSONObject("redEnvelopes").getJSONObject(p.get("nreid"));
                if (rp == null) return fail(404, "红包不存在");
                String status = rp.getString("transfer_status");
                if (path.endsWith("loadredenvelopestatus")) return ok("查询成功").fluentPut("transfer_status", status);
                if (path.endsWith("getredenvelopedetail")) return ok("查询成功").fluentPut("redEnvelope", rp);
                JSONArray grabs = rp.getJSONArray("grabs");
                if (!"9".equals(status)) return fail(400, "红包尚未发出");
                for (Object g : grabs) if (me.equals(((JSONObject) g).getString("accid"))) return fail(400, "您已领取过该红包");
                int left = rp.getIntValue("count") - grabs.size();
                if (left == 0) return fail(400, "红包已被领完");
                long remain = rp.getLongValue("remain");
                long share = left == 1 ? remain : "1".equals(rp.getString("isaverage")) ? remain / left
                        : Math.min(1 + random.nextInt((int) Math.max(1, 2 * remain / left - 1)), remain - left + 1);
                rp.put("remain", remain - share);
                String money = BigDecimal.valueOf(share, 2).toPlainString();
                grabs.add(new JSONObject().fluentPut("accid", me).fluentPut("amount", money));
                return ok("领取成功").fluentPut("amount", money);
            }
            default:
                return fail(404, "接口不存在");
        }
    }

    /** The ids of the account's teams that have a member of that name. */
    private static JSONArray teamsWith(String account, String name) {
        JSONArray tids = new JSONArray();
        for (Team t : NimCore.teamsOf(account)) {
            for (JSONObject a : list("accounts")) {
                if (a.getString("name").equals(name) && NimCore.isTeamMember(t.getId(), a.getString("accid"))) {
                    tids.add(t.getId());
                    break;
                }
            }
        }
        return tids;
    }

    /** Stores a new packet of the account, waiting for its transfer (status "1"). */
    private static JSONObject envelope(JSONObject self, BigDecimal amount, int count, String isaverage) {
        String nreid = String.valueOf(nextId++);
        JSONObject rp = new JSONObject().fluentPut("nreid", nreid).fluentPut("accid", self.getString("accid"))
                .fluentPut("name", self.getString("name")).fluentPut("amount", amount.toPlainString()).fluentPut("count", count)
                .fluentPut("isaverage", isaverage).fluentPut("transfer_status", "1").fluentPut("remain", amount.movePointRight(2).longValueExact())
                .fluentPut("grabs", new JSONArray());
        data.getJSONObject("redEnvelopes").put(nreid, rp);
        return rp;
    }

    /**
     * Takes the first part of the upload, read leniently (its header may repeat "name"); answers
     * the URL as "file.url" and, as the DFS upload reads it, as "filename".
     */
    private static JSONObject upload(byte[] body, String type, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        int head = text.indexOf(boundary), start = text.indexOf("\r\n\r\n", head), end = text.indexOf("\r\n" + boundary, start);
        if (head < 0 || start < 0 || end < 0) return fail(400, "没有上传文件");
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(head, start));
        String name = nextId++ + "_" + (m.find() ? new File(m.group(1)).getName() : "file." + p.get("name"));
        data.getJSONObject("files").put(name, Arrays.copyOfRange(body, start + 4, end));
        return ok("上传成功").fluentPut("file", new JSONObject().fluentPut("url", base + "files/" + name))
                .fluentPut("filename", base + "files/" + name);
    }

    private static JSONObject templateView(JSONObject t) {
        JSONArray props = new JSONArray();
        for (Object o : t.getJSONArray("props")) {
            JSONObject prop = (JSONObject) o;
            JSONObject type = find("labelTypes", "typeid", prop.getString("typeid"));
            props.add(new JSONObject().fluentPut("typeid", prop.getIntValue("typeid")).fluentPut("labelname", prop.getString("labelname"))
                    .fluentPut("elname", type.getString("elname")).fluentPut("typename", type.getString("name"))
                    .fluentPut("iswrite", type.getIntValue("iswrite")).fluentPut("typetip", type.getString("typetip"))
                    .fluentPut("templateid", t.getIntValue("templateid")).fluentPut("templatename", t.getString("templatename"))
                    .fluentPut("templatetype", t.getIntValue("templatetype")));
        }
        return new JSONObject(new HashMap<>(t)).fluentPut("props", props);
    }

    private static JSONObject ownTemplate(String id, String me) {
        JSONObject t = find("templates", "templateid", id);
        return t != null && me.equals(t.getString("accountid")) ? t : null;
    }

    private static boolean codeMatches(Map<String, String> p) {
        return p.get("code") != null && p.get("code").equals(codes.get(p.get("mobile")));
    }

    private static List<Object> page(List<Object> rows, Map<String, String> p) {
        int start = Math.min(rows.size(), Integer.parseInt(p.getOrDefault("start", "0")));
        return rows.subList(start, Math.min(rows.size(), start + Integer.parseInt(p.getOrDefault("limit", "" + rows.size()))));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(String section) {
        return (List<JSONObject>) (List<?>) data.getJSONArray(section);
    }

    private static JSONObject find(String section, String key, String value) {
        for (JSONObject o : list(section)) if (o.getString(key).equals(value)) return o;
        return null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> p = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return p;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static JSONObject ok(String msg) {
        return new JSONObject().fluentPut("returncode", 200).fluentPut("returnmsg", msg);
    }

    private static JSONObject fail(int code, String msg) {
        return new JSONObject().fluentPut("returncode", code).fluentPut("returnmsg", msg);
    }
}
