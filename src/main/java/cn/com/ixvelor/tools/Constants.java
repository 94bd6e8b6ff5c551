/*
 * Gathers the app's shared constants: string values other code can use as keys, integer status and
 * type codes, page sizes and upload picture sizes. It also holds one piece of mutable global
 * state, a static list of CloudPoiInfo results that setResult replaces and getResult reads.
 * Nothing here runs on its own. Every value is read by other classes, so changing a string or
 * number changes what they store, look up or compare.
 */
package cn.com.ixvelor.tools;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.List;

/**
 * Every member is static, so the class is used by name, and final keeps it from being extended.
 */
public final class Constants {
    public static final String ADDRESS = "address";
    // 自动登陆 存储
    public static final String AUTOLOGIN = "autologin";
    // 实名
    public static final String REALNAME = "realname";
    // 登陆数据，登陆返回的json
    public static final String LOGIN_USER_INFO = "login_user_info";
    // 用户头像信息
    public static final String AVATAR = "avatar";
    /**
     * These keys sit with the login entries above, and each value is the lowercase form of the
     * constant's name.
     */
    public static final String RECORDPWD = "recordpwd";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String USERID = "userid";

    public static final String HOTLINE = "hotline";

    // 是否有新版本
    public static final String ISNEWVERSION = "isnewversion";
    public static final String UPDATE_VERSION = "update_version";
    // 新闻更新时间
    public static final String NEWS_UPDATE_TIME = "news_update_time";
    // 主题模式
    public static final String THEM = "them";
    // 主题模式
    public static final String THEM_NUMBER = "them_number";
    // 主题样式
    public static final String THEM_STYLE = "them_style";
    // MAIN_MENU_NUMBER
    public static final String MAIN_MENU_NUMBER = "main_menu_number";
    public static final String MAIN_MENU_IS_SHOW = "main_menu_is_show";
    public static final String MAIN_MENU_ISSORT = "main_menu_issort";

    public static final String THEM_STYLE_CHANGE = "them_style_change";
    // 数据初始化成功返
    public static final String INITIALIZED = "initialized";

    // 定位列表
    public static List<CloudPoiInfo> result = null;

    // 常量
    /**
     * 图片上传后的水平宽度
     */
    public static final int H_PIC_WIDTH = 640;
    /**
     * 图片上传后的水平高度
     */
    public static final int H_PIC_HEIGHT = 480;

    /**
     * 图片上传后的垂直宽度
     */
    public static final int V_PIC_WIDTH = 480;
    /**
     * 图片上传后的垂直高度
     */
    public static final int V_PIC_HEIGHT = 640;
    /**
     * 每页数据条数
     */
    public static final int PAGE_COUNT = 7;
    /**
     * LOAD_STATE_NODATA and LOAD_STATE_SUCCESS use 1000 and 1001, while the codes below run from
     * 10100 to 10123 with no value repeated. A new code must take an unused number, because two
     * equal codes could not be told apart when compared.
     */
    public static final int LOAD_STATE_NODATA = 1000;
    public static final int LOAD_STATE_SUCCESS = 1001;
    public static final int LOAD_STATE_ERROR = 10103;
    /**
     * The load type codes 10104 to 10106 sit inside the same range as the load state codes, so a
     * type and a state do not share a value.
     */
    public static final int LOAD_TYPE_LOAD_MORE = 10106;
    public static final int LOAD_TYPE_LOAD_DEFAULT = 10104;
    public static final int LOAD_TYPE_UPDATE = 10105;
    public static final int LOAD_STATE_LOAD_DEFAULT_OK = 10100;
    public static final int LOAD_STATE_UPDATE_OK = 10101;
    public static final int LOAD_STATE_LOAD_MORE_OK = 10102;
    public static final int LOAD_STATE_NO_MORE = 10107;
    public static final int LOAD_STATE_VERSION_SUCCESS = 10115;
    public static final int LOAD_STATE_IMAGE_SUCCESS = 10116;
    public static final int LOAD_STATE_IMAGE_ERROR = 10117;
    public static final int LOAD_STATE_IMAGE_SD_ERROR = 10118;
    // 是否有数据
    public static final int LOAD_STATE_SOME_DATA = 10119;
    // 请求数据无数据
    public static final int LOAD_STATE_SOME_NO_DATA = 10120;
    // 请求数据错误
    public static final int LOAD_STATE_SOME_DATA_ERROR = 10121;
    // 图片加载错误
    public static final int LOAD_STATE_SOME_IMAGE_ERROR = 10122;
    public static final int LOAD_STATE_SOME_IMAGE_SUCCESS = 10123;
    /**
     * 标示
     */
    public static final String LOAD_STATE = "load_state";
    /**
     * GUIDE and CLOSEREASON keep capitals in their values, so lookups must match that exact case,
     * while most other keys are lowercase.
     */
    public static final String GUIDE = "Guide";

    /**
     * 更新成功
     */
    public static final int UPDATE_STATE_SUCCESS = 2001;
    /**
     * 更新失败
     */
    public static final int UPDATE_STATE_ERROR = 2002;

    /**
     * The update codes 2001 and 2002 above lie outside both load code ranges, so an update result
     * cannot be mistaken for a load state.
     */
    public static final String UPDATE_STATE = "update_state";

    public static final String UPDATE_NEWVERSION = "update_newversion";

    public static final String UPDATE_MARK = "update_mark";
    /**
     * 每日一题答题情况
     */
    public static final String MRYT_NOW_USER_IS_ANSOWER = "mryt_now_user_is_answer";
    public static final String CALLTEL = "calltel";

    /**
     * Returns the same list object last passed to setResult, or null if setResult was never
     * called, because the field starts as null.
     */
    public static List<CloudPoiInfo> getResult() {
        return result;
    }

    public static void setResult(List<CloudPoiInfo> result) {
        // Stores the caller's reference rather than a copy, so later changes the caller makes to
        // that list show up through getResult. Each call replaces the previous list for all code
        // that reads it.
        Constants.result = result;
    }

    /**
     * The value is spelled hot_point while the name reads POINI, so stored data must be found by
     * the value.
     */
    public static final String HOT_POINI_IS_SHOW = "hot_point_is_show";
    /**
     * 每日主题选项情况
     */
    public static final int DAYTOPIC_OPTION_TYPE_TXT = 1;
    /**
     * Option type codes: 1 marks a text option and 2 an image option, matching the TXT and IMG
     * suffixes.
     */
    public static final int DAYTOPIC_OPTION_TYPE_IMG = 2;
    /**
     * 投诉详情页面最后刷新时间
     */
    public static final String CSDTLASTTIME = "csdtlasttime";
    /**
     * 预警预告页面最后刷新时间
     */
    public static final String YJYGLASTTIME = "yjyglasttime";
    public static final String QUERY_LASTTIME = "query_lasttime";
    public static final String CLOSEREASON = "CLOSEREASON";
    /**
     * 工作日期
     */
    public static final String WORKDATE = "workdate";
    /**
     * 工作日期检查
     */
    public static final String WORKDATE_CHECK = "workdate_check";
    /**
     * 今天
     */
    public static final String WORKDATE_TODAY = "workdate_today";

    /**
     * Consult lists page by 10 items and integral lists by 20, compared with the default
     * PAGE_COUNT of 7.
     */
    public static final int PAGE_COUNT_CONSULT = 10;
    // 百度地图
    public static final int BDMap_circle_Color = 0x7dff2400;

    /**
     * These keys follow the same pattern as NEWS_UPDATE_TIME, one per list, so each list's update
     * time is kept apart from the others.
     */
    public static final String CONSULT_UPDATE_TIME = "consult_update_time";
    public static final String POLICYLAWS_UPDATE_TIME = "policylaws_update_time";
    public static final String EARLYWARNING_UPDATE_TIME = "earlywarning_update_time";
    public static final int PAGE_COUNT_INTEGRAL = 20;
}
