/*
 * Holds integer constants: command ids for audio and image uploads, and request codes for results
 * such as picked, shot or cropped images and edited text fields.
 */
package com.drabetor.nimconn.conn;

/**
 * 命令定义
 */

public class CommandBase {


	//******上传文件的BaseID******

	// 上传语音定义
	public static final int COMMANDID_UPLOAD_AUDIO = 11;

    // 上传图片定义
    public static final int COMMANDID_UPLOAD_IMAGE = 12;



	/**
	 * Result codes run 1001 to 1009, except the multi-image code 10010, which lies outside that
	 * run.
	 */
	public static final int RESULT_LOCAL_IMAGE = 1001;
	public static final int RESULT_LOCAL_IMAGE_MUILT = 10010;
	public static final int RESULT_CAMERA_IMAGE = 1002;
	public static final int RESULT_NICKNAME_TEXT = 1003;
	public static final int RESULT_MOOD_TEXT = 1004;
	public static final int RESULT_CROP_IMAGE = 1005;
	public static final int RESULT_REALNAME_TEXT = 1006;
	public static final int RESULT_ORGNAME_TEXT = 1007;
	public static final int RESULT_JOB_TEXT = 1008;

	/**  产品介绍文本的请求码  **/
	public static final int RESULT_PRDDESC_TEXT = 1009;

}
