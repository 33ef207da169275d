package com.qiyukf.unicorn.ysfkit.unicorn.core.base.upload.request;

/**
 * What a file upload needs.
 */
public class UploadFileParam {
}
