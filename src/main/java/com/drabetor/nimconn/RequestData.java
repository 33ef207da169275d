/*
 * Builds the Request objects for calls to the server whose base address is Url_Head. Each public
 * static factory creates a Request, sets a URL made by appending a path to Url_Head, tags it with
 * a COMMAND_ id and fills its body parameters. Most factories then pass it through generalRequest.
 * That method always adds a commandid header. When both selfaccid and selfacctoken are parameters,
 * it also adds a signed header set derived from them. Many factories read the signed-in account
 * from DemoCache and the token from Preferences instead of taking them as arguments, so those must
 * hold the current session before such a factory is called. The class keeps no mutable state, and
 * nothing here sends the returned Request.
 */
package com.drabetor.nimconn;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.drabetor.DemoCache;
import com.drabetor.config.preference.Preferences;
import com.drabetor.nimconn.bean.MessageTemplateProp;
import com.drabetor.nimconn.conn.JsonTools;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.util.Base64Utils;
import com.drabetor.nimconn.conn.util.MD5Util;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A static-only holder for command ids and request factories. Ids run from 1 to 50, with 24 not
 * assigned. Each factory pairs one id with one server path. Some ids are reached through several
 * entry points: the moment list through the friend and self variants, and the mail list through
 * the sent and received variants.
 */
public class RequestData {

	/**
	 * Read once when the class loads, from the system property nim.server, with a built-in default
	 * when the property is absent. Because it is static final, setting the property after the
	 * class has loaded has no effect. Every URL below is this prefix followed by a path, joined
	 * without adding a separator.
	 */
	public static final String Url_Head = System.getProperty("nim.server", "https://im.example/nim/");
	/**
	 * 获取短信验证码
	 */
	public static final int COMMAND_GETVALIDCODE = 1;			
	/**
	 * 登陆
	 */
	public static final int COMMAND_LOGIN = 2;  
	/**
	 * 注册
	 */
	public static final int COMMAND_REGISTER = 3;  
	/**
	 * 更新用户信息
	 */
	public static final int COMMAND_UPDATEUSERINFO = 4;  
	/**
	 * 加载区域信息
	 */
	public static final int COMMAND_LOADAREA = 5;  
	/**
	 * 加载用户信息
	 */
	public static final int COMMAND_LOADUSERINFO= 6; 
	/**
	 * 验证验证码是否正确
	 */
	public static final int COMMAND_CHECKCODE= 7; 
	/**
	 * 重新设置密码
	 */
	public static final int COMMAND_RESETPWD= 8; 
	/**
	 * 登陆后修改密码
	 */
	public static final int COMMAND_CHANGEPASSWD= 9; 
	/**
	 * 搜索用户
	 */
	public static final int COMMAND_SEARCHACCID= 10; 
	/**
	 * 加好友
	 */
	public static final int COMMAND_ADDFRIEND= 11; 
	/**
	 * 同意加好友
	 */
	public static final int COMMAND_AGREEADDFRIEND = 12; 
	/**
	 * 删除好友
	 */
	public static final int COMMAND_DELETEFRIEND = 13; 
	/**
	 * 检测版本信息
	 */
	public static final int COMMAND_CHECKVERSION = 14; 
	/**
	 * 创建讨论组
	 */
	public static final int COMMAND_TEAMCRETE = 15; 
	/**
	 * 修改讨论组
	 */
	public static final int COMMAND_TEAMMODIFY = 16; 
	/**
	 * 解散群
	 */
	public static final int COMMAND_TEAMREMOVED = 17; 
	/**
	 * 创建高级群
	 */
	public static final int COMMAND_CREATEADVANCETEAM = 18; 
	/**
	 * 查询群
	 */
	public static final int COMMAND_INTEAMS = 19; 
	/**
	 * 获取群文件
	 */
	public static final int COMMAND_TEAM_FILES = 20; 
	/**
	 * 上传文件共享信息
	 */
	public static final int COMMAND_UPLOAD_FILE = 21; 
	/**
	 * 删除文件共享信息
	 */
	public static final int COMMAND_DELETE_FILE = 22; 
	/**
	 * 查询好友
	 */
	public static final int COMMAND_QUERY_FRIEND = 23; 
	/**
	 * 上传语音文件识别结果
	 */
	public static final int COMMAND_AUDIO_TO_TEXT = 25; 
	/**
	 * 查找群成员
	 */
	public static final int COMMAND_FIND_TEAM_FRIEND = 26; 
	/**
	 * 获取自定按消息列表
	 */
	public static final int COMMAND_CUSTOMTIP_LIST = 27; 
	/**
	 * 获取自定按消息标签列表
	 */
	public static final int COMMAND_CUSTOMTIP_TAGLIST = 28; 
	/**
	 * 添加一系列自定义消息
	 */
	public static final int COMMAND_CUSTOMTIP_ADD = 29; 
	/**
	 * 删除自定义消息模板
	 */
	public static final int COMMAND_CUSTOMTIP_DEL = 30; 
	/**
	 * 发布红包
	 */
	public static final int COMMAND_REDPACKET_CREATE = 31;
	/**
	 * 领取红包
	 */
	public static final int COMMAND_REDPACKET_TAKE = 32;
	/**
	 * 查看红包详情
	 */
	public static final int COMMAND_REDPACKET_DETAIL = 33;
	/**
	 * 轮询红包是否发布成功
	 */
	public static final int COMMAND_REDPACKET_CREATE_POLLING = 34;
	/**
	 * 轮询领取的红包是否成功
	 */
	public static final int COMMAND_REDPACKET_TAKE_POLLING = 35;
	/**
	 * 转账
	 */
	public static final int COMMAND_REDPACKET_TRANS = 36;
	/**
	 * 查询转账的处理结果
	 */
	public static final int COMMAND_REDPACKET_TRANS_POLLING = 37;
	/**
	 * 获取朋友圈
	 */
	public static final int COMMAND_MOMENT_LIST = 38;
	/**
	 * 新增朋友圈
	 */
	public static final int COMMAND_MOMENT_ADD = 39;
	/**
	 * 上传朋友圈的照片
	 */
	public static final int COMMAND_IMG_UPLOAD = 40;
	/**
	 * 获取分组的列表
	 */
	public static final int COMMAND_GROUP_LIST = 41;
	/**
	 * 新增分组
	 */
	public static final int COMMAND_GROUP_ADDGROUP = 42;
	/**
	 * 设置好友的分组
	 */
	public static final int COMMAND_GROUP_SETFRIEND = 43;
	/**
	 * 更新分组
	 */
	public static final int COMMAND_GROUP_UPDATEGROUP = 44;
	/**
	 * 删除分组
	 */
	public static final int COMMAND_GROUP_DELGROUP = 45;
	/**
	 * 获取单个好友的分组信息
	 */
	public static final int COMMAND_GROUP_GETINFO = 46;
	/**
	 * 获取用户的所有分组
	 */
	public static final int COMMAND_GROUP_ONLYGROUP = 47;
	/**
	 * 获取邮件箱
	 */
	public static final int COMMAND_EXMAIL_LIST = 48;
	/**
	 * 获取邮件箱未读邮件数量
	 */
	public static final int COMMAND_EXMAIL_UNREADCOUNT = 49;
	/**
	 * 同步手机通讯录
	 */
	public static final int COMMAND_LOCAL_PHONELIST = 50;



	/**
	 * Sends one changed team attribute. The parameter name depends on which TeamFieldEnum value
	 * was changed, and newValue is put as given, without conversion.
	 */
	public static Request getRequestByTeamModified(String selfAccid,String selfAccToken,String tid,
													TeamFieldEnum field, Object newValue){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/teamModified"));
		request.putCommandId(COMMAND_TEAMMODIFY);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("tid", tid);
		// The mapping is ICON to icon, Introduce to intro, AllMute to mute, Name to tname and
		// VerifyType to joinmode. For any other field no value parameter is added, so the request
		// carries only the credentials and tid. A null field throws NullPointerException on this
		// first equals call.
		if (field.equals(TeamFieldEnum.ICON)){
			request.put("icon",newValue);
		}else if (field.equals(TeamFieldEnum.Introduce)){
			request.put("intro",newValue);
		}else if (field.equals(TeamFieldEnum.AllMute)){
			request.put("mute",newValue);
		}else if (field.equals(TeamFieldEnum.Name)){
			request.put("tname",newValue);
		}else if (field.equals(TeamFieldEnum.VerifyType)){
			request.put("joinmode",newValue);
		}
		// selfaccid and selfacctoken were put above, so the signed headers are added as long as
		// neither argument is null.
		return generalRequest(request, COMMAND_TEAMMODIFY);
	}

	/**
	 * Asks the server to dissolve the team identified by tid, on behalf of the given account and
	 * token.
	 */
	public static Request getRequestByTeamRemoved(String selfAccid,String selfAccToken,String tid){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/teamRemove"));
		request.putCommandId(COMMAND_TEAMREMOVED);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("tid", tid);
		return generalRequest(request, COMMAND_TEAMREMOVED);
	}

	/**
	 * Creates an advanced team. The member list is not sent as repeated parameters: it becomes one
	 * JSON text through JsonTools, so a list of two ids arrives as a single JSON array string
	 * under members.
	 */
	public static Request getRequestByCreateAdvanceTeam(String selfAccid,String selfAccToken,String teamName,
														List<String> mobilelis){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/createTeam"));
		request.putCommandId(COMMAND_CREATEADVANCETEAM);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("tname", teamName);
		request.put("members", JsonTools.getJsonString(mobilelis));
		return generalRequest(request, COMMAND_CREATEADVANCETEAM);
	}

	/**
	 * The only caller of getRequestByTeamCreate shown here. It fixes the type parameter to the
	 * string "2" for a normal team.
	 */
	public static Request getRequestByNormalTeamCreate(String selfAccid,String selfAccToken,Team team){
		return getRequestByTeamCreate(selfAccid,selfAccToken,"2",team);
	}

	/**
	 * Reports a team created through the IM SDK to the server by copying that Team's attributes
	 * into parameters.
	 */
	private static Request getRequestByTeamCreate(String selfAccid,String selfAccToken, String type, Team team){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/teamCreated"));
		request.putCommandId(COMMAND_TEAMCRETE);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		// With a null team only the credentials are put, so the request has neither tid nor type.
		// It is still signed, because selfaccid and selfacctoken are present.
		if (team != null){
			String tid = team.getId();
			String name = team.getName();
			String icon = team.getIcon();
			String announcement = team.getAnnouncement();
			String owner = team.getCreator();
			// joinmode and mute are sent as the int codes returned by getValue on the SDK enums,
			// not as enum names. size and maxusers are the member count and member limit. time is
			// whatever getCreateTime returns.
			int joinmode = team.getVerifyType().getValue();
			String intro = team.getIntroduce();
			int size = team.getMemberCount();
			int maxusers = team.getMemberLimit();
			long time = team.getCreateTime();
			int mute = team.getMessageNotifyType().getValue();
			request.put("tid", tid);
			request.put("type",type);
			request.put("tname", name);
			request.put("icon",icon);
			request.put("announcement",announcement);
			request.put("owner",owner);
			request.put("joinmode",joinmode);
			request.put("intro",intro);
			request.put("size",size);
			request.put("maxusers",maxusers);
			request.put("time",time);
			request.put("mute",mute);
		}
		return generalRequest(request, COMMAND_TEAMCRETE);
	}

	/**
	 * No selfaccid or selfacctoken is set, so generalRequest adds only the commandid header.
	 * terminal is fixed to android, and version is the caller's current version string.
	 */
	public static Request getRequestByCheckVersion(String curVersion) {
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/version"));
		request.putCommandId(COMMAND_CHECKVERSION);
		request.put("terminal", "android");
		request.put("version", curVersion);
		return generalRequest(request, COMMAND_CHECKVERSION);
	}

	/**
	 * Removes faccid from the caller's friends. The request is signed with the caller's id and
	 * token.
	 */
	public static Request getRequestByDeleteFriend(String selfAccid,String selfAccToken,String faccid) {
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/deleteFriend"));
		request.putCommandId(COMMAND_DELETEFRIEND);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("faccid", faccid);
		return generalRequest(request, COMMAND_DELETEFRIEND);
	}

	/**
	 * Accepts a pending friend request from faccid. The request is signed like the other friend
	 * calls.
	 */
	public static Request getRequestByAgreeAddFriend(String selfAccid,String selfAccToken,String faccid) {
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/agreeAddFriend"));
		request.putCommandId(COMMAND_AGREEADDFRIEND);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("faccid", faccid);
		return generalRequest(request, COMMAND_AGREEADDFRIEND);
	}

	/**
	 * Sends a friend request to faccid, signed with the caller's credentials.
	 */
	public static Request getRequestByAddFriend(String selfAccid,String selfAccToken,String faccid,String msg) {
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/addFriend"));
		request.putCommandId(COMMAND_ADDFRIEND);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("faccid", faccid);
		// The msg parameter is left out entirely when msg is null, rather than sent empty.
		if (msg != null){
			request.put("msg", msg);
		}
		return generalRequest(request, COMMAND_ADDFRIEND);
	}

	/**
	 * Looks up the account accid. The caller's own credentials are sent separately for signing.
	 */
	public static Request getRequestBySearch(String selfAccid,String selfAccToken,String accid) {
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/search"));
		request.putCommandId(COMMAND_SEARCHACCID);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("accid", accid);
		return generalRequest(request, COMMAND_SEARCHACCID);
	}

	/**
	 * Changes a password while signed in. accid is a separate parameter from selfaccid, and both
	 * the current and the new password are sent as body parameters, untransformed here.
	 */
	public static Request getRequestByChangePasswd(String selfAccid, String selfAccToken, String accid,
			String passwd,String newPasswd) {
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/changePasswd"));
		request.putCommandId(COMMAND_CHANGEPASSWD);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("accid", accid);
		request.put("passwd", passwd);
		request.put("newpasswd", newPasswd);
		return generalRequest(request, COMMAND_CHANGEPASSWD);
	}
	
	/**
	 * Second step of password recovery after getRequestByForgetpwdCheckCode: it resends mobile and
	 * code together with the new password. No self credentials are present, so only the commandid
	 * header is added.
	 */
	public static Request getRequestByForgetpwdReset(String mobile,String code,String passwd) {
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/reset"));
		request.putCommandId(COMMAND_RESETPWD);
		request.put("mobile", mobile);
		request.put("code", code);
		request.put("passwd", passwd);
		return generalRequest(request, COMMAND_RESETPWD);
	}

	/**
	 * Checks an SMS code for a mobile number. The request is unsigned, like the other pre-login
	 * calls.
	 */
	public static Request getRequestByForgetpwdCheckCode(String mobile,String code) {
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/checkCode"));
		request.putCommandId(COMMAND_CHECKCODE);
		request.put("mobile", mobile);
		request.put("code", code);
		return generalRequest(request, COMMAND_CHECKCODE);
	}
	
	/**
	 * Loads the profile of accid on behalf of the signed-in account.
	 */
	public static Request getRequestByLoadUserInfo(String selfAccid, String selfAccToken, String accid){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/info"));
		request.putCommandId(COMMAND_LOADUSERINFO);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("accid", accid);
		return generalRequest(request, COMMAND_LOADUSERINFO);
	}

	/**
	 * Loads area records. pid is omitted when null, so the request then has only the credentials.
	 */
	public static Request getRequestByLoadArea(String selfAccid, String selfAccToken, String pid){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/loadArea"));
		request.putCommandId(COMMAND_LOADAREA);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		// Only a non-null pid is forwarded; an empty string would still be sent.
		if (pid != null){
			request.put("pid", pid);
		}
		return generalRequest(request, COMMAND_LOADAREA);
	}

	/**
	 * Saves profile fields. The same accid fills both accid and selfaccid, so this always targets
	 * the caller's own profile.
	 */
	public static Request getRequestByUpdateUserInfo(String accid, String selfAccToken, Map<String,String> infoMap){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/save"));
		request.putCommandId(COMMAND_UPDATEUSERINFO);
		request.put("accid", accid);
		request.put("selfaccid", accid);
		request.put("selfacctoken", selfAccToken);
		// Each infoMap entry becomes one parameter, put after the fixed keys. An empty map sends
		// only the fixed keys, and a null map throws NullPointerException.
		Set<Map.Entry<String,String>> set = infoMap.entrySet();
		for (Map.Entry<String,String> entry : set){
			request.put(entry.getKey(),entry.getValue());
		}
		return generalRequest(request, COMMAND_UPDATEUSERINFO);
	}

	/**
	 * Login runs before any token exists, so no selfaccid or selfacctoken is put. generalRequest
	 * therefore adds only commandid, and the password travels as a plain parameter.
	 */
	public static Request getRequestByLogin(String accid, String passwd){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/login"));
		request.putCommandId(COMMAND_LOGIN);
		request.put("accid", accid);
		request.put("passwd", passwd);
		return generalRequest(request, COMMAND_LOGIN);
	}

	/**
	 * Registers with the SMS code from getRequestByGetValidcode. All seven values are put as
	 * given, and the request is unsigned like login.
	 */
	public static Request getRequestByRegister(String mobile, String code, String realname, String passwd,
			String year, String gender, String idcard){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/register"));
		request.putCommandId(COMMAND_REGISTER);
		request.put("mobile", mobile);
		request.put("code", code);
		request.put("realname", realname);
		request.put("passwd", passwd);
		request.put("year", year);
		request.put("gender", gender);
		request.put("idcard", idcard);
		return generalRequest(request, COMMAND_REGISTER);
	}

	/**
	 * Requests an SMS code. This call protects its payload differently from the rest: the
	 * parameters are packed into one JSON object, Base64-encoded and sent as a single content
	 * parameter.
	 */
	public static Request getRequestByGetValidcode(String mobile){
		String token = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		Map<String,Object> paramMap = new HashMap<>();
		paramMap.put("mobile",mobile);
		paramMap.put("timestamp",timeStamp);
		paramMap.put("enc",token);
		// The sign is the MD5 of the random UUID, a fixed string and the millisecond timestamp
		// joined as text. With a timestamp of 1000 the digits 1000 form the tail of the hashed
		// string. The same UUID is also sent as enc, and the same timestamp as timestamp.
		paramMap.put("sign",MD5Util.getMD5String(token + "SIGN_SALT_PLACEHOLDER" + timeStamp));
		String jsonStr = JsonTools.getJsonString(paramMap);
		try {
			// The Java platform always supports UTF-8, so the catch is not expected to run. If it
			// did, jsonStr would remain unencoded JSON.
			jsonStr = Base64Utils.encode(jsonStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Request request = new Request();
		request.setUrl(generalRequestUrl("app/sms"));
		request.putCommandId(COMMAND_GETVALIDCODE);
		// No selfaccid is set, so generalRequest adds only the commandid header. The sign inside
		// content is the request's only signature.
		request.put("token", "");
		request.put("content", jsonStr);
		return generalRequest(request, COMMAND_GETVALIDCODE);
	}

	/**
	 * Finishes a request built by the factories. It always tags the request with its command id
	 * and, for signed-in calls, adds the authentication headers.
	 */
	private static Request generalRequest(Request request, int commandId){
		if (request.getParam() != null){
			// Both values are cast to String. A non-String stored under either key would throw
			// ClassCastException here.
			String selfAccid = (String) request.getParam().get("selfaccid");
			String selfAccToken = (String) request.getParam().get("selfacctoken");
			// Both values must be present. If either is missing, as in login, register, SMS and
			// version check, none of the six auth headers is added.
			if (selfAccid != null && selfAccToken != null){
				long timestamp = System.currentTimeMillis();
				// A fresh nonce and timestamp are made on every call, so two requests built from
				// the same parameters carry different signs.
				String nonce = UUID.randomUUID().toString();
				request.putHeader("accid", selfAccid);
				request.putHeader("timestamp", timestamp);
				request.putHeader("nonce", nonce);
				request.putHeader("version", "2.2.2");
				request.putHeader("terminal", "android");
				// The sign is the MD5 of nonce, timestamp, token and accid concatenated in that
				// order. For nonce n, timestamp 1000, token t and accid a, the hashed text is
				// n1000ta. The token itself is not sent as a header, only as the selfacctoken
				// parameter.
				request.putHeader("sign", MD5Util.getMD5String(nonce + timestamp + selfAccToken + selfAccid));
			}
		}
		// Added in every case, in addition to the id recorded by putCommandId.
		request.putHeader("commandid", commandId);
		return request;
	}

	private static String generalRequestUrl(String appendUrl){
		// Plain concatenation: with path app/login the result is Url_Head immediately followed by
		// app/login.
		return String.format("%s%s",Url_Head, appendUrl);
	}

	/**
	 * Lists a team's shared files. selfAccid is sent both as selfaccid and as accid.
	 */
	public static Request getRequestTeamFiles(String selfAccid,String selfAccToken,String teamid){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/loadfiles"));
		request.putCommandId(COMMAND_TEAM_FILES);
		request.put("selfaccid", selfAccid);
		request.put("selfacctoken", selfAccToken);
		request.put("accid", selfAccid);
		request.put("teamid", teamid);
		return generalRequest(request, COMMAND_TEAM_FILES);
	}

	/**
	 * Records an uploaded shared file. Keys absent from paraMap yield null values through
	 * HashMap.get. The toid value is sent twice, as toid and as teamid, and the credentials come
	 * from DemoCache and Preferences, not from the map.
	 */
	public static Request getRequestByUploadFile(HashMap<String,String> paraMap){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/savefile"));
		request.putCommandId(COMMAND_UPLOAD_FILE);
		request.put("url",paraMap.get("url"));
		request.put("filename",paraMap.get("filename"));
		request.put("type",paraMap.get("type"));
		request.put("accid",paraMap.get("accid"));
		request.put("toid",paraMap.get("toid"));
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("teamid",paraMap.get("toid"));
		request.put("fromname",paraMap.get("fromname"));
		request.put("time",paraMap.get("time"));
		return generalRequest(request, COMMAND_UPLOAD_FILE);
	}

	/**
	 * Mirrors getRequestByUploadFile without fromname and time, so the same paraMap shape can be
	 * reused for both calls.
	 */
	public static Request getRequestByDeleteFile(HashMap<String,String> paraMap){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/deletefile"));
		request.putCommandId(COMMAND_DELETE_FILE);
		request.put("url",paraMap.get("url"));
		request.put("filename",paraMap.get("filename"));
		request.put("type",paraMap.get("type"));
		request.put("accid",paraMap.get("accid"));
		request.put("toid",paraMap.get("toid"));
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("teamid",paraMap.get("toid"));
		return generalRequest(request, COMMAND_DELETE_FILE);
	}

	/**
	 * Searches the caller's friends for text. The cached account fills both selfaccid and accid.
	 */
	public static Request getRequestByQueryFriend(String text){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/findfriend"));
		request.putCommandId(COMMAND_QUERY_FRIEND);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("text",text);
		return generalRequest(request, COMMAND_QUERY_FRIEND);
	}

	/**
	 * Stores a speech-to-text result keyed by the message id msgId, signed with the cached
	 * session.
	 */
	public static Request getRequestByUploadTextFromVoice(String msgId,String text){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/audiototext"));
		request.putCommandId(COMMAND_AUDIO_TO_TEXT);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("msgid",msgId);
		request.put("text",text);
		return generalRequest(request, COMMAND_AUDIO_TO_TEXT);
	}

	/**
	 * Unlike most cached-session calls, accid here is the argument, not the signed-in account. It
	 * is sent alongside the name to search for.
	 */
	public static Request getRequestByUploadFindName(String accid,String name){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/findname"));
		request.putCommandId(COMMAND_FIND_TEAM_FRIEND);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",accid);
		request.put("name",name);
		return generalRequest(request, COMMAND_FIND_TEAM_FRIEND);
	}

	/**
	 * The argument accid fills both accid and selfaccid. The token is passed in rather than read
	 * from Preferences.
	 */
	public static Request getRequestByInteams(String accid,String name,String selfAccToken){
		Request request = new Request();
		request.setUrl(generalRequestUrl("app/inteams"));
		request.putCommandId(COMMAND_INTEAMS);
		request.put("accid",accid);
		request.put("name",name);
		request.put("selfaccid",accid);
		request.put("selfacctoken",selfAccToken);
		return generalRequest(request, COMMAND_INTEAMS);
	}

	/**
	 * index is sent unchanged as start, with a fixed limit of 30. Compare getRequestByMomentList,
	 * which multiplies its page number instead.
	 */
	public static Request getRequestByCustomtipList(int index){
		Request request = new Request();
		request.setUrl(generalRequestUrl("appManager/getTemplateListByType"));
		request.putCommandId(COMMAND_CUSTOMTIP_LIST);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accountid",DemoCache.getAccount());
		request.put("start",index);
		request.put("limit",30);
		return generalRequest(request, COMMAND_CUSTOMTIP_LIST);
	}

	/**
	 * Fetches the label list using only the cached credentials.
	 */
	public static Request getRequestByCustomtipTaglist(){

		Request request = new Request();
		request.setUrl(generalRequestUrl("appManager/getLabelTypeList"));
		request.putCommandId(COMMAND_CUSTOMTIP_TAGLIST);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		return generalRequest(request, COMMAND_CUSTOMTIP_TAGLIST);
	}

	/**
	 * Returns the request without calling generalRequest. It therefore carries no commandid header
	 * and no signed headers, only the id set by putCommandId and the parameters.
	 */
	public static Request getRequestByCustomtipAdd(String name, List<MessageTemplateProp> props, String templateId){
		Request request = new Request();
		request.setUrl(generalRequestUrl("appManager/batchInsertLabels"));
		request.putCommandId(COMMAND_CUSTOMTIP_ADD);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accountid",DemoCache.getAccount());
		request.put("type",1);
		request.put("templatename",name);
		// props is put as the list object itself, not as a JSON string as in
		// getRequestByCreateAdvanceTeam.
		request.put("props",props);
		// templateid is added only when StringUtil.isEmpty reports it non-empty. Otherwise the
		// request has no templateid key.
		if (!StringUtil.isEmpty(templateId)){
			request.put("templateid",templateId);
		}
		return request;
	}

	/**
	 * Like getRequestByCustomtipAdd, this returns without generalRequest, so no commandid header
	 * or auth headers are added.
	 */
	public static Request getRequestByCustomtipDel(String id){
		Request request = new Request();
		request.setUrl(generalRequestUrl("appManager/deleteTemplate"));
		request.putCommandId(COMMAND_CUSTOMTIP_DEL);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("id",id);
		return request;
	}

	/**
	 * 调用创建红包接口
	 * @param money
	 * @param count
	 * @param isPingfen
	 * @return
	 */
	public static Request getRequestByRedpacketCreate(String money, String count, String isPingfen){
		// money, count and isPingfen are forwarded as strings under amount, count and isaverage,
		// with no parsing or range check here. The cached account is both signer and accid.
		Request request = new Request();
		request.setUrl(generalRequestUrl("appredenvelopes/createredenvelopes.php"));
		request.putCommandId(COMMAND_REDPACKET_CREATE);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("amount",money);
		request.put("count",count);
		request.put("isaverage",isPingfen);
		return generalRequest(request, COMMAND_REDPACKET_CREATE);
	}

	/**
	 * 调用领取红包接口
	 * @param redenvelopeId
	 * @return
	 */
	public static Request getRequestByRedpacketTake(String redenvelopeId){
		// nreid identifies the red packet. The polling and detail requests below use the same key
		// with different paths.
		Request request = new Request();
		request.setUrl(generalRequestUrl("appredenvelopes/grabredenvelope.php"));
		request.putCommandId(COMMAND_REDPACKET_TAKE);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("nreid",redenvelopeId);
		return generalRequest(request, COMMAND_REDPACKET_TAKE);
	}

	/**
	 * 调用红包详情接口
	 * @param redenvelopeId
	 * @return
	 */
	public static Request getRequestByRedpacketDetail(String redenvelopeId){
		// Same parameters as the take request. Only the path and command id differ.
		Request request = new Request();
		request.setUrl(generalRequestUrl("appredenvelopes/getredenvelopedetail.php"));
		request.putCommandId(COMMAND_REDPACKET_DETAIL);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("nreid",redenvelopeId);
		return generalRequest(request, COMMAND_REDPACKET_DETAIL);
	}

	/**
	 * 发红包时轮询接口
	 * @param redenvelopeId
	 * @return
	 */
	public static Request getRequestByRedpacketCreatePolling(String redenvelopeId){
		// Checks whether a created packet went through, using the packet id under nreid.
		Request request = new Request();
		request.setUrl(generalRequestUrl("appredenvelopes/loadredenvelopestatus.php"));
		request.putCommandId(COMMAND_REDPACKET_CREATE_POLLING);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("nreid",redenvelopeId);
		return generalRequest(request, COMMAND_REDPACKET_CREATE_POLLING);
	}

	/**
	 * 领取红包时轮询接口
	 * @param redenvelopeId
	 * @return
	 */
	public static Request getRequestByRedpacketTakePolling(String redenvelopeId){
		// Checks a grab's outcome. It has the same shape as create polling, except for the path
		// and command id.
		Request request = new Request();
		request.setUrl(generalRequestUrl("appredenvelopes/loaduserredenvelopestatus.php"));
		request.putCommandId(COMMAND_REDPACKET_TAKE_POLLING);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("nreid",redenvelopeId);
		return generalRequest(request, COMMAND_REDPACKET_TAKE_POLLING);
	}
	
	/**
	 * 调用转账接口
	 * @param transferId
	 * @param receiverId
	 * @param money
	 * @return
	 */
	public static Request getRequestByRedpacketTransfer(String transferId, String receiverId, String money){
		// transfer_accid comes from the argument, not the cache, so it may differ from selfaccid,
		// which is always the cached account.
		Request request = new Request();
		request.setUrl(generalRequestUrl("apppay/transfer.php"));
		request.putCommandId(COMMAND_REDPACKET_TRANS);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("transfer_accid",transferId);
		request.put("receiver_accid",receiverId);
		request.put("amount",money);
		return generalRequest(request, COMMAND_REDPACKET_TRANS);
	}

	/**
	 * 调用查询转账结果接口
	 * @param outerTradeNo
	 * @return
	 */
	public static Request getRequestByRedpacketTransferPolling(String outerTradeNo){
		// The trade number is sent as outer_trade_no, and no accid parameter is included.
		Request request = new Request();
		request.setUrl(generalRequestUrl("apppay/loadtrnasferstatus.php"));
		request.putCommandId(COMMAND_REDPACKET_TRANS_POLLING);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("outer_trade_no",outerTradeNo);
		return generalRequest(request, COMMAND_REDPACKET_TRANS_POLLING);
	}

	/**
	 * 请求朋友圈
	 * @param start
	 * @return
	 */
	public static Request getRequestByMomentListWithFriend(int start){
		// Type 0 with the signed-in account as accid.
		return getRequestByMomentList(0,start,DemoCache.getAccount());
	}

	/**
	 * 请求朋友圈
	 * @param start
	 * @param accid
	 * @return
	 */
	public static Request getRequestByMomentListWithSelf(int start,String accid){
		// Type 1 with the given accid, which may be any account.
		return getRequestByMomentList(1,start,accid);
	}
	
	/**
	 * start is a page number, not an offset. The offset sent is start times 50 with a limit of 50,
	 * so page 2 asks for records from offset 100. A negative page gives a negative offset.
	 */
	public static Request getRequestByMomentList(int selfMoment, int start, String accid){
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appmoments/getmoments.php"));
		request.putCommandId(COMMAND_MOMENT_LIST);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",accid);
		request.put("type",selfMoment);
		request.put("start",start * 50);
		request.put("limit",50);
		return generalRequest(request, COMMAND_MOMENT_LIST);
	}

	/**
	 * 调用新增接口
	 * @param content
	 * @param imgIds
	 * @return
	 */
	public static Request getRequestByMomentAdd(String content,String imgIds){
		// imgs is sent exactly as given. Any joining of image ids must be done by the caller.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appmoments/addmoments"));
		request.putCommandId(COMMAND_MOMENT_ADD);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("content",content);
		request.put("imgs",imgIds);
		return generalRequest(request, COMMAND_MOMENT_ADD);
	}

	/**
	 * A file upload rather than a form call. It uses Request_HttpFileDEF and the path list, and
	 * returns without generalRequest, so no credentials, auth headers or commandid header are
	 * added.
	 */
	public static Request getRequestByImgUpload(List<String> imglist){
		Request request = new Request();
		request.setUrl(generalRequestUrl("appfile/uploadImage"));
		request.putCommandId(COMMAND_IMG_UPLOAD);
		request.setRequestType(Request.RequestType.Request_HttpFileDEF);
		request.setFilePathList(imglist);
		// name is the text after the last dot of the first path, so a/b.jpg gives jpg; a path with
		// no dot is sent whole. An empty list throws IndexOutOfBoundsException here.
		request.put("name",imglist.get(0).substring(imglist.get(0).lastIndexOf(".") + 1));
		return request;
	}

	/**
	 * 请求分组列表
	 * @return
	 */
	public static Request getRequestByGroupList(){
		// Lists the caller's friend groups. The cached account is both signer and accid.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/getFriendGroupsByAccid"));
		request.putCommandId(COMMAND_GROUP_LIST);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		return generalRequest(request, COMMAND_GROUP_LIST);
	}

	/**
	 * 新增分组
	 * @return
	 */
	public static Request getRequestByGroupAddGroup(String groupName){
		// Creates a group named groupName under the cached account.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/insertNewGroup"));
		request.putCommandId(COMMAND_GROUP_ADDGROUP);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("group_name",groupName);
		return generalRequest(request, COMMAND_GROUP_ADDGROUP);
	}

	/**
	 * 设置好友的分组
	 * @param nfgid
	 * @param friendId
	 * @return
	 */
	public static Request getRequestByGroupSetFriend(String nfgid,String friendId){
		// Moves friendId into the group nfgid under the cached account.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/insertFriendToGroup"));
		request.putCommandId(COMMAND_GROUP_SETFRIEND);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("nfgid",nfgid);
		request.put("faccid",friendId);
		return generalRequest(request, COMMAND_GROUP_SETFRIEND);
	}

	/**
	 * 更新分组
	 * @return
	 */
	public static Request getRequestByGroupUpdateGroup(String groupId,String groupName){
		// Renames group groupId to groupName, using nfgid as the group key.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/updateGroupMessage"));
		request.putCommandId(COMMAND_GROUP_UPDATEGROUP);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("nfgid",groupId);
		request.put("group_name",groupName);
		return generalRequest(request, COMMAND_GROUP_UPDATEGROUP);
	}

	/**
	 * 删除分组
	 * @return
	 */
	public static Request getRequestByGroupDeleteGroup(String groupId){
		// Deletes group groupId, identified by nfgid as in the update call.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/deleteGroupMessage"));
		request.putCommandId(COMMAND_GROUP_DELGROUP);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("nfgid",groupId);
		return generalRequest(request, COMMAND_GROUP_DELGROUP);
	}


	/**
	 * 根据好友获取组信息
	 * @param friendId
	 * @return
	 */
	public static Request getRequestByGroupGetFriendInfo(String friendId){
		// Looks up which group friendId belongs to for the cached account.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/getGroupMessageByAccidAndFaccid"));
		request.putCommandId(COMMAND_GROUP_GETINFO);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		request.put("faccid",friendId);
		return generalRequest(request, COMMAND_GROUP_GETINFO);
	}


	/**
	 * 获取单独分组
	 * @return
	 */
	public static Request getRequestByGroupGetOnly(){
		// Same parameters as getRequestByGroupList but a different server path.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/getAllGroupsByAccid"));
		request.putCommandId(COMMAND_GROUP_ONLYGROUP);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("accid",DemoCache.getAccount());
		return generalRequest(request, COMMAND_GROUP_ONLYGROUP);
	}

	/**
	 * 获取发件箱邮件列表
	 * @return
	 */
	public static Request getRequestByExmailBySended(String email){
		// mailtype 1 selects sent mail.
		return getRequestByExmail(1,email);
	}

	/**
	 * 获取收件箱邮件列表
	 * @return
	 */
	public static Request getRequestByExmailByReceived(String email){
		// mailtype 2 selects received mail.
		return getRequestByExmail(2,email);
	}

	/**
	 * Shared by the sent and received variants, which differ only in the mailtype value.
	 */
	private static Request getRequestByExmail(int type,String email){
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/exmailQuery"));
		request.putCommandId(COMMAND_EXMAIL_LIST);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("email",email);
		request.put("mailtype",type);
		return generalRequest(request, COMMAND_EXMAIL_LIST);
	}

	/**
	 * 获取未读邮件数量
	 * @return
	 */
	public static Request getRequestByExmailUnRead(String email){
		// Asks for the unread count for the given address, signed with the cached session.
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/exmailUnreadCount"));
		request.putCommandId(COMMAND_EXMAIL_UNREADCOUNT);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		request.put("email",email);
		return generalRequest(request, COMMAND_EXMAIL_UNREADCOUNT);
	}

	/**
	 * 同步手机通讯录
	 * @return
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public static Request getRequestBySyncLocalPhone(List<String> phoneList){
		Request request = new Request();
		request.setUrl(generalRequestUrl("/appManager/syncLocalPhone"));
		request.putCommandId(COMMAND_LOCAL_PHONELIST);
		request.put("selfaccid",DemoCache.getAccount());
		request.put("selfacctoken",Preferences.getUserToken());
		// The numbers are joined with commas into one string, so a and b become a,b. String.join
		// is why the method carries RequiresApi for Android O.
		request.put("localphonelist",String.join(",",phoneList));
		request.put("accid",DemoCache.getAccount());
		return generalRequest(request, COMMAND_LOCAL_PHONELIST);
	}


}
