package com.sysalor.aiservice.api

/**
 * 错误码
 */
object ErrorCode {

    /**
     * Only this code is zero; every failure code below is nonzero, so a zero check alone tells
     * success from failure.
     */
    var SUCCESS = 0

    /**
     * Codes 1001 to 1003 mark the upload, process and download stages of one job.
     */
    var STATE_UPLOAD = 1001 //上传图片错误，请重试

    var STATE_PROCESS = 1002 //图片处理错误，请重试

    var STATE_DOWNLOAD = 1003 //下载失败，请重试

    // 通用模块--基础错误
    var ARG_ERROR = 8100   // 系统异常
    var LOSE_ARG = 7100   // 缺少参数
    var QPS_EXCESS = 7101  // 系统排队繁忙（并发超限），稍后重试即可
    var IMG_ERROR = 7102  // 图片问题（类型不支持，大小不合适，分辨率不合适……）
    var IMG_BASE64_ERROR = 7103  // 图片base64解码失败（特殊字符，格式不正确……）
    var NO_AUTH = 71004   // 暂无权限
    var NOT_FONT_INTERFACE = 71005
    var SERVER_IN_ERROR = 71006   // 后台服务器错误
    var IMG_NO_CLUD_STH = 71005   // 图片中未识别出bounding box
    var IMG_READ_ERROR = 71006   // 文件读取失败，请稍后重试
    var IMG_FACE_FUSE_ERROR = 71007   // 图片中没有人脸
    var NO_POINT = 71008   // 用户无可用次数
    var INVALID_KEY = 71009   // 无效apiKey，请检查apiKey是否有误
    var PIC_HANDLE_ERROR = 71010   // 参考风格图预处理失败
    var PIC_DOWNLOAD_ERROR = 71011   // 找不到该下载链接

    //接口请求错误
    var FORBIDDEN_ERROR = 403    //禁止访问
    var OTHER_ERROR = 5410
    /**
     * Like FORBIDDEN_ERROR, this reuses an HTTP status number, here 409, for the same kind of
     * condition.
     */
    var WAIT = 409    //并发多任务
    var TIME_OUT = 5408

    //敏感词
    var SENSITIVE = 300
    //无效图片
    var DISQUALIFIED = 430
    //已过期参数不匹配
    var INVALID = 301
    // 结果跟敏感词匹配
    var SENSITIVE_RESPONSE = 302

    //敏感词检测失败
    var SENSITIVE_FAILURE = 303

    //存储桶上传失败
    var BUCKET_UPLOAD_FAIL = 304

    var HTTP_ERROR = 10001

    //Gpt限流
    var CHAT_TOO_LONG = 429
    // 上传图片风控
    var RISK_UPLOAD = 54100
    //敏感词检测结果风控
    var SENSITIVE_RESULT = 54101
    //风控
    var RISK_RESULT = 54102
    //图片含有敏感词信息，请更换图片重试
    var IMG_IN_SENSITIVE_INF = 71007
    //图片风控
    var RISK_IMAGE = 54103

    //应用版本超过限制
    var APP_VERSION_LIMIT = 1407
    //积分不足，请购买积分
    var INSUFFICIENT_POINTS = 1406

    //积分系统不存在
    var POINTS_SYSTEM_NOT_EXIST = 1405
    //积分账号不存在
    var POINTS_USER_NOT_EXIST = 1404
    //积分系统配置错误
    var POINTS_SYSTEM_CONFIG_ERROR = 1403
    //当天次数已经用完，请购买积分
    var POINTS_USE_DAILY_LIMIT = 1402
}
