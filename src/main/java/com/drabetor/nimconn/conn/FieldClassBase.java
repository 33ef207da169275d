package com.drabetor.nimconn.conn;

/**
 * 公用的kv对
 */
public class FieldClassBase {

	// 表结构数据中的数据部分标签
	public static final String FIELD_DATA = "data";

	// 表结构数据中的列表部分标签
	public static final String FIELD_LIST = "list";

	// 表结构数据中的朋友圈部分标签
	public static final String FIELD_TIMELINE = "timeline";

	// 命令字标签
	public static final String FIELD_COMMANDID = "CommandID";

}
