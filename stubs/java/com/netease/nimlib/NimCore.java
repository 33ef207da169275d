/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CollectInfo;
import com.netease.nimlib.sdk.msg.model.CollectInfoPage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.session.c;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The IM server and the local store in one: users, friends, teams, messages, read receipts and
 * favourites from the seed's sections "accounts", "teams", "messages" (a file message's file: its
 * content; a custom message's "attach": its JSON, for the app's parser) and "favourites", changed
 * by the calls. Results reach the callbacks on the main looper.
 */
public class NimCore implements AuthService, UserService, FriendService, MsgService, MsgServiceObserve, TeamService {
    private static NimCore current;

    private final Map<String, NimUserInfo> users = new HashMap<>();
    private final Map<String, List<String>> friends = new HashMap<>();
    private final Map<String, TeamImpl> teams = new HashMap<>();
    private final List<c> messages = new ArrayList<>();
    private final Map<String, List<String>> readers = new HashMap<>();
    private final Map<String, List<CollectInfo>> favourites = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Observer<AttachmentProgress>> progressObservers = new ArrayList<>();
    private MsgAttachmentParser parser;
    private String account;

    public NimCore(Context context) {
        current = this;
        JSONObject seed;
        try (InputStream in = NimCore.class.getResourceAsStream("/nim-seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JSONObject a : list(seed, "accounts")) {
            users.put(a.getString("accid"), new NimUserInfo(a.getString("accid"), a.getString("name"), a.getString("email")));
            friends.put(a.getString("accid"), a.getJSONArray("friends").toJavaList(String.class));
        }
        for (JSONObject t : list(seed, "teams")) {
            teams.put(t.getString("tid"), new TeamImpl(t));
        }
        Map<String, c> byId = new HashMap<>();
        for (JSONObject m : list(seed, "messages")) {
            JSONObject file = m.getJSONObject("file");
            byte[] content = file == null ? null : file.getString("content").getBytes(StandardCharsets.UTF_8);
            c message = new c(m.getString("id"), m.getString("from"), m.getString("to"),
                    SessionTypeEnum.valueOf(m.getString("sessionType")), MsgTypeEnum.valueOf(m.getString("type")),
                    m.getString("text"), file == null ? null : new FileAttachment(file.getString("name"), content.length,
                    "", new File(context.getFilesDir(), "nim/" + m.getString("id")).getPath()), m.getLongValue("time"));
            message.setAttachJson(m.getString("attach"));
            messages.add(message);
            byId.put(message.getUuid(), message);
            if (content != null) {
                files.put(message.getUuid(), content);
            }
            readers.put(message.getUuid(), new ArrayList<>(m.containsKey("readBy") ? m.getJSONArray("readBy").toJavaList(String.class) : Collections.emptyList()));
        }
        for (JSONObject f : list(seed, "favourites")) {
            favourites.computeIfAbsent(f.getString("account"), k -> new ArrayList<>())
                    .add(new CollectInfo(serialize(byId.get(f.getString("message"))), f.getLongValue("time")));
        }
    }

    public static String account() {
        return current == null ? null : current.account;
    }

    /** A custom attachment built from its JSON by the app's parser; null while none is registered. */
    public static MsgAttachment parseAttachment(String json) {
        return current.parser == null ? null : current.parser.parse(json);
    }

    /** Whether the account is a member of the team: the app's backend asks the IM server. */
    public static boolean isTeamMember(String teamId, String account) {
        TeamImpl team = current.teams.get(teamId);
        return team != null && team.members.contains(account);
    }

    /** The teams the account is a member of: the app's backend asks the IM server. */
    public static List<Team> teamsOf(String account) {
        List<Team> result = new ArrayList<>();
        for (TeamImpl team : current.teams.values()) {
            if (team.members.contains(account)) {
                result.add(team);
            }
        }
        result.sort(Comparator.comparing(Team::getId));
        return result;
    }

    public static void markRead(c message) {
        message.setStatus(MsgStatusEnum.read);
        for (c stored : current.messages) {
            if (stored.isTheSame(message)) {
                stored.setStatus(MsgStatusEnum.read);
            }
        }
        List<String> read = current.readers.get(message.getUuid());
        if (read != null && !read.contains(current.account)) {
            read.add(current.account);
        }
    }

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty token is accepted for an account in the seed, so no password is checked,
        // unlike the SDK, where the server verifies the token and rejects a wrong one with 302.
        if (!users.containsKey(info.getAccount()) || info.getToken() == null || info.getToken().isEmpty()) {
            return reply(302, null);
        }
        account = info.getAccount();
        return reply(200, info);
    }

    @Override
    public void logout() {
        account = null;
    }

    @Override
    public NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    @Override
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        for (String a : accounts) {
            if (users.containsKey(a)) {
                result.add(users.get(a));
            }
        }
        return result;
    }

    @Override
    public boolean isMyFriend(String other) {
        return account != null && friends.get(account).contains(other);
    }

    @Override
    public Friend getFriendByAccount(String other) {
        return isMyFriend(other) ? new Friend() : null;
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListByTypes(List<MsgTypeEnum> types, IMMessage anchor, long toTime,
                                                                     QueryDirectionEnum direction, int limit, boolean persist) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        long from = old && anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
        List<IMMessage> result = new ArrayList<>();
        for (c m : messages) {
            if (visible(m) && m.getSessionType() == anchor.getSessionType() && m.getSessionId().equals(anchor.getSessionId())
                    && types.contains(m.getMsgType()) && (old ? m.getTime() < from && m.getTime() >= toTime
                    : m.getTime() > from && (toTime == 0 || m.getTime() <= toTime))) {
                result.add(m);
            }
        }
        Comparator<IMMessage> byTime = Comparator.comparingLong(IMMessage::getTime);
        result.sort(old ? byTime.reversed() : byTime);
        return reply(200, new ArrayList<>(result.subList(0, Math.min(limit, result.size()))));
    }

    @Override
    public InvocationFuture<CollectInfoPage> queryCollect(CollectInfo anchor, long toTime, int limit, QueryDirectionEnum direction) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<CollectInfo> result = new ArrayList<>();
        for (CollectInfo info : favourites.getOrDefault(account, Collections.emptyList())) {
            long t = info.getCreateTime();
            if (anchor != null ? (old ? t < anchor.getCreateTime() : t > anchor.getCreateTime()) : (old ? t <= toTime : t >= toTime)) {
                result.add(info);
            }
        }
        Comparator<CollectInfo> byTime = Comparator.comparingLong(CollectInfo::getCreateTime);
        result.sort(old ? byTime.reversed() : byTime);
        return reply(200, result.isEmpty() ? null : new CollectInfoPage(new ArrayList<>(result.subList(0, Math.min(limit, result.size())))));
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<c> latestFirst = new ArrayList<>(messages);
        latestFirst.sort(Comparator.comparingLong(c::getTime).reversed());
        List<RecentContact> result = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (c m : latestFirst) {
            if (visible(m) && seen.add(m.getSessionType() + "/" + m.getSessionId())) {
                result.add(new RecentContact(m.getSessionId(), m.getSessionType()));
            }
        }
        return reply(200, result);
    }

    @Override
    public InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        // The bytes come from the seed kept in memory rather than being fetched from the server as
        // the SDK does, so a message whose seed entry has no file fails at once with 404.
        byte[] content = files.get(message.getUuid());
        if (content == null) {
            return reply(404, null);
        }
        File target = new File(((FileAttachment) message.getAttachment()).getPathForSave());
        Handler main = new Handler(Looper.getMainLooper());
        attached(message, AttachStatusEnum.transferring, "");
        return callback -> new Thread(() -> {
            File part = new File(target.getPath() + ".part");
            part.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(part)) {
                for (int done = 0; done < content.length; ) {
                    int n = Math.min(8192, content.length - done);
                    out.write(content, done, n);
                    done += n;
                    AttachmentProgress progress = new AttachmentProgress(message.getUuid(), done, content.length);
                    main.post(() -> {
                        for (Observer<AttachmentProgress> observer : new ArrayList<>(progressObservers)) {
                            observer.onEvent(progress);
                        }
                    });
                }
            } catch (IOException e) {
                main.post(() -> {
                    attached(message, AttachStatusEnum.fail, "");
                    callback.onException(e);
                });
                return;
            }
            boolean saved = part.renameTo(target);
            main.post(() -> {
                attached(message, saved ? AttachStatusEnum.transferred : AttachStatusEnum.fail, saved ? target.getPath() : "");
                if (saved) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(500);
                }
            });
        }).start();
    }

    /** Sets the attach status and the file's path (empty unless saved) of the message and its stored copy. */
    private void attached(IMMessage message, AttachStatusEnum status, String path) {
        List<IMMessage> copies = new ArrayList<>(messages);
        copies.add(message);
        for (IMMessage m : copies) {
            if (m.isTheSame(message)) {
                m.setAttachStatus(status);
                ((FileAttachment) m.getAttachment()).setPath(path);
            }
        }
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        if (register) {
            progressObservers.add(observer);
        } else {
            progressObservers.remove(observer);
        }
    }

    @Override
    public InvocationFuture<TeamMsgAckInfo> fetchTeamMessageReceiptDetail(IMMessage message) {
        TeamImpl team = teams.get(message.getSessionId());
        if (message.getSessionType() != SessionTypeEnum.Team || team == null || !readers.containsKey(message.getUuid())) {
            return reply(414, null);
        }
        List<String> read = new ArrayList<>();
        List<String> unread = new ArrayList<>();
        for (String member : team.members) {
            if (!member.equals(message.getFromAccount())) {
                (readers.get(message.getUuid()).contains(member) ? read : unread).add(member);
            }
        }
        return reply(200, new TeamMsgAckInfo(message.getUuid(), read, unread));
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        return teams.get(teamId);
    }

    @Override
    public InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
        TeamImpl team = teams.get(teamId);
        if (team == null) {
            return reply(803, null);
        } else if (team.members.contains(account)) {
            return reply(809, null);
        } else if (team.members.size() >= team.memberLimit) {
            return reply(806, null);
        } else if (team.verifyType == VerifyTypeEnum.Apply) {
            return reply(808, null);
        } else if (team.verifyType == VerifyTypeEnum.Private) {
            return reply(802, null);
        }
        team.members.add(account);
        return reply(200, team);
    }

    private boolean visible(c m) {
        if (m.getSessionType() == SessionTypeEnum.Team) {
            return teams.containsKey(m.getTo()) && teams.get(m.getTo()).members.contains(account);
        }
        return m.getTo().equals(account) || m.getFromAccount().equals(account);
    }

    private static <T> InvocationFuture<T> reply(int code, T result) {
        return callback -> new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 200) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        });
    }

    private static List<JSONObject> list(JSONObject seed, String section) {
        JSONArray array = seed.getJSONArray(section);
        return array == null ? Collections.emptyList() : array.toJavaList(JSONObject.class);
    }

    private static String serialize(c message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    private static class TeamImpl implements Team {
        private final String id, name, icon, announcement, creator, introduce;
        private final VerifyTypeEnum verifyType;
        private final int memberLimit;
        private final long createTime;
        private final List<String> members;

        TeamImpl(JSONObject t) {
            id = t.getString("tid");
            name = t.getString("name");
            icon = t.getString("icon");
            announcement = t.getString("announcement");
            creator = t.getString("creator");
            introduce = t.getString("introduce");
            verifyType = VerifyTypeEnum.valueOf(t.getString("verifyType"));
            memberLimit = t.getIntValue("memberLimit");
            createTime = t.getLongValue("createTime");
            members = new ArrayList<>(t.getJSONArray("members").toJavaList(String.class));
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIcon() {
            return icon;
        }

        @Override
        public String getAnnouncement() {
            return announcement;
        }

        @Override
        public String getCreator() {
            return creator;
        }

        @Override
        public VerifyTypeEnum getVerifyType() {
            return verifyType;
        }

        @Override
        public String getIntroduce() {
            return introduce;
        }

        @Override
        public int getMemberCount() {
            return members.size();
        }

        @Override
        public int getMemberLimit() {
            return memberLimit;
        }

        @Override
        public long getCreateTime() {
            return createTime;
        }

        @Override
        public TeamMessageNotifyTypeEnum getMessageNotifyType() {
            // This stub always returns All, whatever the team's setting, unlike the SDK, which
            // reports the notify type the user has set for the team.
            return TeamMessageNotifyTypeEnum.All;
        }
    }
}
