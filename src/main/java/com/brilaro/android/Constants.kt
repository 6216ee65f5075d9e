/*
 * Gathers app-wide constant values: request paths, screen-to-screen extra keys, preference keys,
 * H5 page addresses built on NetCode.host(), and third-party SDK keys. AppParams is the one
 * mutable part. Its fields start at empty or zero and are filled by init(context) from DeviceUtils
 * and ChannelUtil, so readers see those defaults until init runs. RequestUrls paths are passed as
 * the first argument to RxApi.request, as AccessRuler does with quickReg.
 */
package com.brilaro.android

import android.content.Context
import com.brilaro.android.api.NetCode
import com.color365.lehocommkit2.utils.ChannelUtil
import com.color365.lehocommkit2.utils.DeviceUtils

/**
 * Top-level const vals are compile-time constants inlined where they are used. H5Urls values are
 * plain vals, so they are computed when H5Urls is first accessed, from whatever NetCode.host()
 * returns at that moment.
 */
object Constants {

    /**
     * 默认字符编码
     */
    const val DEFAULT_ENCODING = "UTF-8"

    /**
     * Path strings that start with '/' and carry no host; they are passed as the first argument of
     * RxApi.request, as AccessRuler.quickLogin does with quickReg.
     */
    object RequestUrls {
        /**
         * 获取服务器列表
         */
        const val serverList = "/server/list"
        /**
         * 服务器配置信息
         */
        const val serverConfig = "/server/config"
        /**
         * 修改密码
         */
        const val modifyPassword = "/member/modify-password"
        /**
         * 找回密码
         */
        const val findPassword = "/member/find-password"
        /**
         * 发送邮件验证码
         */
        const val sendVerifyCode = "/member/find-password-code"
        /**
         * 快速登陆
         */
        const val quickReg = "/member/quick-reg"
        /**
         * 绑定邮箱
         */
        const val bindEmailVerifyCode = "/member/bind-email"
        /**
         *发送绑定验证码
         */
        const val bindSendVerifyCode = "/member/bind-email-code"
        /**
         * 获取用户订单
         */
        const val generateBuy = "/trade/gen"
        /**
         * 通过用户名和密码登陆
         */
        const val userLogin = "/member/login"
        /**
         * 注册
         */
        const val userRegister = "/member/reg"


        //AndroidPay
        const val androidOrder = "/iap/android"
    }


    /**
     * Most values carry an "extra_" prefix, but FLOAT_ICONER, IMAGE_SPLASH and AD_CONF do not, so
     * a new key cannot be assumed to follow the prefix. Values must stay distinct, since a
     * repeated string would make two keys address the same slot.
     */
    object Extra {
        const val HINT = "extra_hint"
        const val TYPE = "extra_type"
        const val EXT = "extra_ext"
        const val URL = "extra_url"
        const val DATA = "extra_data"
        const val PATH = "extra_path"
        const val TITLE = "extra_title"
        const val CONTENT = "extra_content"
        const val INDEX = "extra_index"
        const val MAX_LENGTH = "extra_max_length"
        const val FROM_MAIN = "extra_from_main"
        const val PROTOCOL = "extra_protocol"
        const val FRIEND = "extra_friend"
        const val ID = "extra_id"
        const val FLOAT_ICONER = "float_iconer"
        const val FROM_LIBRARY = "extra_from_library"
        const val HAS_EMPTY = "extra_has_empty"
        const val MODE = "extra_mode"
        const val STATE = "extra_state"
        const val SESSION_ID = "extra_session_id"
        const val IMAGE_SPLASH = "image_splash"
        const val AD_CONF = "android_ad_conf"
        const val AMOUNT = "extra_amount"
        const val PRICE = "extra_price"
        const val ICON = "extra_icon"
    }


    /**
     * Keys into Pref storage. AccessRuler.quickLogin writes QUICK_LOGIN_TIME as
     * System.currentTimeMillis() after each successful quick login.
     */
    object PrefKeys {
        /**
         * 最后一次注册日期设置
         */
        const val LAST_REGISTER_DATE = "last_register_date"
        /**
         * 最后一次快速登陆时间和日期设置
         */
        const val QUICK_LOGIN_TIME = "quick_login_time"
        /**
         * 数据汇报
         */
        const val REPORT_SUBS_DATA = "report_subs_data"
    }


    /**
     * H5参数跳转
     */
    object H5Urls {
        /**
         * 免责声明
         */
        val DISCLAIMER_URL = NetCode.host() + "/html/business/protocol/protocol.html"
        /**
         * 服务帮助
         */
        val SERVICE_URL = NetCode.host() + "/html/business/service_help/dist/index.html"
        /**
         * 涨级知识与技巧
         */
        val UPPER_KNOWLEDGE_URL = NetCode.host() + "/html/business/upper_knowledge.html"
    }

    /**
     * APP信息
     */
    object AppParams {
        /**
         * Each of these fields holds its default (empty string or 0) until something assigns it,
         * so code that reads them before init sees those defaults.
         */
        var mChannel = ""
        var mVersionName = ""
        var mVersionCode: Int = 0
        var mSdkVersion: String = ""
        var mModel: String = ""
        var mLanguage: String = ""
        var mCountry: String = ""
        var mScreenW: Int = 0
        var mScreenH: Int = 0
        /**
         * AccessRuler.quickLogin reads mIMEI twice: as the identify parameter and as the first
         * piece of the string it hashes into sign. The value at call time therefore fixes both
         * fields.
         */
        var mIMEI: String = "" // 用户手机识别码

        /**
         * Fills nine of the fields from DeviceUtils and ChannelUtil, with "googleplay" passed to
         * ChannelUtil alongside the context. It must run before readers rely on these values.
         * Calling it again overwrites every field it sets with fresh readings.
         */
        fun init(context: Context) {
            mVersionName = DeviceUtils.getAppVersionName(context)
            mVersionCode = DeviceUtils.getAppVersion(context)
            mSdkVersion = DeviceUtils.getSDKVersion()
            mChannel = ChannelUtil.getChannel(context, "googleplay")
            mModel = DeviceUtils.getDeviceModel()
            mLanguage = DeviceUtils.getLanguage(context)
            mCountry = DeviceUtils.getCountry(context)
            mScreenW = DeviceUtils.getScreenWidth(context)
            mScreenH = DeviceUtils.getScreenHeight(context)
        }
    }

    //  微信 AppID
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    //  微信请求返回的商户号
    const val WX_MERCHANT_ID = ""
    //  微信 AppSecret
    const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"
    //QQ登录
    const val QQAppId = "YOUR_QQ_APP_ID"
    const val QQAppKey = "YOUR_QQ_APP_KEY"
    //新浪
    const val SinaAppKey = ""
    const val SinaAppSecret = ""
    // 友盟分析appkey
    const val UMENG_APPKEY = "YOUR_UMENG_APPKEY"
    // 腾讯Bugly_appid
    const val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"
    //mta分析
    const val MTJ_APPKEY = "YOUR_MTJ_APPKEY"
}
