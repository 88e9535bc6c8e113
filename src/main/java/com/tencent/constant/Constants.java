/*
 * Gathers app-wide constants with no behaviour of their own: key strings, phone numbers and URLs,
 * tab ids taken from the generated R class, and integer codes for handler messages, activity
 * results, request codes and asynchronous task types. Message codes are offsets from MSG_ID_BASE
 * (0x100) and task codes are offsets from TASK_TYPE_BASE (0x1100), which keeps the two families in
 * separate numeric ranges. The only state built at run time is mIconIDMap, which a static
 * initializer fills when the class is first loaded. Every member is static, so nothing here needs
 * an instance.
 */
package com.tencent.constant;

import com.tencent.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 对外定义
 *
 */
public final class Constants {

    /** share SP begin **/
    // ====================== 查询使用 ====================
    public static final String ROLE_POS = "ROLE_POS";
    /**
     * Each key string in this group equals its own constant name, for example ROLE holds "ROLE".
     * The _POS variants such as ROLE_POS are separate keys from their plain counterparts.
     */
    public static final String ROLE = "ROLE";
    public static final String AREA_POS = "AREA_POS";
    public static final String AREA = "AREA";
    public static final String SERVER_POS = "SERVER_POS";
    public static final String SERVER = "SERVER";
    public static final String SID = "SID";

    // ====================== 账号 ====================
    public static final String CLIENTKEY = "CLIENTKEY";
    /**
     * The account keys follow the same pattern, with each value spelled exactly like its constant
     * name.
     */
    public static final String SKEY = "SKEY";
    public static final String PSKEY = "PSKEY";
    public static final String BBSPSKEY = "BBSPSKEY";
    public static final String DISCUZ_PSKEY = "DISCUZ_PSKEY";
    public static final String ACCOUNT = "ACCOUNT";
    
    // ====================== 签到使用 ====================
    public static final String ROLE_ID = "ROLE_ID";
    /**
     * ROLE_ID and SERVER_ID are key strings distinct from ROLE and SERVER above, so the two groups
     * never share a stored entry.
     */
    public static final String SERVER_ID = "SERVER_ID";
    public static final String KEYINDEX = "19";

    // ====================== 个人信息 ====================
    public static final String VIP_NUMBER = "400-555-0100";
    public static final String USER_NUMBER = "0755-55500000";
    public static final String URL_WALLPAPERS = "http://portal.example/m/2014app/wallpaper.htm";
    /**
     * URL_PAY ends with an empty sid parameter, so it is only a complete address once an sid value
     * is appended to it.
     */
    public static final String URL_PAY = "http://pay.example/h5/index.shtml?m=buy&c=dzsdq&pf=30501&sid=";
    public static final String URL_SIGN = "http://portal.example/m/2014app/sign.htm";
    public static final int SIGN_OK = 1;
    public static final int SIGN_SCORE_LOW = 2; //积分不足
    
    
    // ====================== 首页签到使用 ====================
    public static final String URL_QUERY_ROLELIST="http://api.example/dzs/appapi2014/queryRole.php?areaId=";
    public static final String URL_QUERY_AREA = "http://api.example/dzs/appapi2014/queryArea.php";
    public static final String URL_QUERY_ROLE = "http://api.example/dzs/appapi2014/queryRoleContnet.php";
    
    //--------------------------------------------------------------------------
    // ---------------------------第三方URL配置----------------------------------
    //--------------------------------------------------------------------------
    // 论坛活动入口
    public static final String URL_TAB_ACT = "http://forum.example/?c=index&a=index&siteid=247577254&f=inner";
    // 登录后返回的首页
    public static final String URL_TAB_MAIN = "http://portal.example/m/2014app/index.htm";
    
 // ================OPEN ID====================
    public static final int REQ_VCODE = 2;

    //WX
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    //--------------------------------------------------------------------------
    // ---------------------------第三方URL配置END----------------------------------
    //--------------------------------------------------------------------------
    // 初始界面延迟时间毫秒
    public static final int SPLASH_DISPLAY_LENGHT = 2000;
    // 首页默认界面
    public static final int LOADING_SWITCHER_FLAG_DEFAULT = 0;
    // 主页底部按钮定义
    public static final int TAB_HOME = R.id.radio_home;
    /**
     * TAB_HOME through TAB_KF are the generated ids of the bottom radio buttons, so a checked
     * button id compares equal to one of them. Their values come from R rather than being fixed
     * numbers.
     */
    public static final int TAB_MY = R.id.radio_my;
    public static final int TAB_BBS = R.id.radio_bbs;
    public static final int TAB_KF = R.id.radio_kf;
    // HTTP 默认端口
    public static final int HTTP_PORT = 80;
    // JOB_ID
    public static final String JOB_ID = "JOB_ID";
    // 拉取新闻
    public static final int Fetch_News_ID = 1;
    // 普通alert
    public static final int MMAlertSelect1 = 0;
    /**
     * The five MMAlertSelect values run 0 to 4 consecutively.
     */
    public static final int MMAlertSelect2 = 1;
    public static final int MMAlertSelect3 = 2;
    public static final int MMAlertSelect4 = 3;
    public static final int MMAlertSelect5 = 4;
    // 返回主页
    public static final int RESULT_CODE_HOME = 0x300;
    //是否允许Push
    public static final String ISALLOWPUSH = "ISALLOWPUSH";
    //PushServer Host
    public static final String PUSH_SERVER_HOST = "push.example";
    //PushServer登录BID
    public static final String PUSH_SERVER_BID = "10015";
    //PushServer的app ID
    public static final String PUSH_DEVICE_Id = "android_game";
    //push server端口
    public static final int PUSH_SERVER_PORT = 7541;
    //Push显示的信息
    public static final String Push_Message = "push_message";
    
    //是否有通知推送
    public static final String Show_News = "show_news";
    
    //是否有banner推送
    public static final String Show_Banner = "show_banner";
    
    // 消息ID基准
    public static final int MSG_ID_BASE = 0x100;

    // 加载新图片操作
    public static final int MSG_NEW_IMAGE = MSG_ID_BASE + 2;
    /**
     * Each message code is MSG_ID_BASE plus an offset: MSG_REFRESH_WEEKLY_HEROS is 0x100 + 1 = 257
     * and MSG_NEW_IMAGE above is 258. Offsets are not declared in order, so check the whole list
     * for a free offset before adding a new code.
     */
    public static final int MSG_REFRESH_WEEKLY_HEROS = MSG_ID_BASE + 1;
    /**
     * Offsets 200 to 205 (values 456 to 461) group the team, banner, message and hero-icon codes,
     * and they are spread over the lines below.
     */
    public static final int MSG_REFRESH_TEAMS = MSG_ID_BASE + 200;
    // 刷新banner图标
    public static final int MSG_REFRESH_BANNER_IMG = MSG_ID_BASE + 202;

    public static final int MSG_REFRESH_ACTIONS = MSG_ID_BASE + 300;

    public static final int MSG_REFRESH_HERO_ICON = MSG_ID_BASE + 205;

    // 刷新Banner列表
    public static final int MSG_REFRESH_BANNER_LIST = MSG_ID_BASE + 201;
    // 刷新推送消息
    public static final int MSG_NOMORE_MSG = MSG_ID_BASE + 203;
    /**
     * MSG_NOMORE_MSG and MSG_NO_MSG are separate codes, 459 and 460.
     */
    public static final int MSG_NO_MSG = MSG_ID_BASE + 204;

    //刷新大区服务
    public static final int MSG_REFRESH_AREA_SERVER = MSG_ID_BASE + 400;
    //刷新角色列表
    public static final int MSG_REFRESH_ROLE_LIST = MSG_ID_BASE + 401;
    //没有角色
    public static final int MSG_NO_ROLE = MSG_ID_BASE + 402;
    //绑定成功
    public static final int MSG_BIND_SUCC = MSG_ID_BASE + 403;
    
    //网络数据错误
    public static final int MSG_NETWORK_EXCEPTION = MSG_ID_BASE + 405;
    /**
     * The network and data codes take offsets 405 to 407, giving the values 661 to 663.
     */
    public static final int MSG_DATA_EXCEPTION = MSG_ID_BASE + 406;
    public static final int MSG_NETWORK_UNAVAILABLE = MSG_ID_BASE + 407;

    //头像图片完成
    public static final int MSG_IMG_SUCC = MSG_ID_BASE + 800;
    /**
     * The 800 block, from MSG_IMG_SUCC at 1056 to MSG_LOGOUT at 1059, is the top of the message
     * range. Every message code therefore lies between 257 and 1059, well below TASK_TYPE_BASE's
     * 4352.
     */
    public static final int MSG_IMG_FAILED = MSG_ID_BASE + 801;
    public static final int MSG_IMG_EXSIT = MSG_ID_BASE + 802;
    
    //显示未登陆
    public static final int MSG_NO_LOGIN = MSG_ID_BASE + 500;
    
    // 注销操作
    public static final int MSG_LOGOUT = MSG_ID_BASE + 803;
    
    //登陆成功
    public static final int FLAG_RESULT_LOGIN_SUCCESS = MSG_ID_BASE + 256;
    
    //请求码
    public static final int REQUEST_CODE_LOGIN = 0x001;

    // 异步任务分类基准
    public static final int TASK_TYPE_BASE = 0x1100;

    // 拉取推荐英雄ID列表
    public static final int TASK_TYPE_QUERY_WEEKLY_HERO_ID = TASK_TYPE_BASE + 1;
    // 拉取周推荐英雄数据
    public static final int TASK_TYPE_QUERY_WEEKLY_HERO = TASK_TYPE_BASE + 2;
    // 英雄头像
    public static final int TASK_TYPE_HERO_IMG = TASK_TYPE_BASE + 3;
    // 拉取英雄战力
    public static final int TASK_TYPE_QUERY_POWER = TASK_TYPE_BASE + 4;
    // 拉取新闻
    public static final int TASK_TYPE_QUERY_NEWS = TASK_TYPE_BASE + 5;
    // 拉取战绩列表
    public static final int TASK_TYPE_QUERY_BATTLES = TASK_TYPE_BASE + 6;
    // 拉取战绩细节
    public static final int TASK_TYPE_QUERY_BATTLE_ITEM = TASK_TYPE_BASE + 7;
    // 拉取用户个人信息
    public static final int TASK_TYPE_QUERY_PERSONAL_INFO = TASK_TYPE_BASE + 8;
    // 拉取用户头像
    public static final int TASK_TYPE_QUERY_PERSONAL_ICON = TASK_TYPE_BASE + 9;
    // 拉取游戏活动数据
    public static final int TASK_TYPE_FETCH_ACTIONS = TASK_TYPE_BASE + 11;
    // 拉取新闻列表
    public static final int TASK_TYPE_FETCH_NEWS = TASK_TYPE_BASE + 10;
    // 拉起游戏大区服务器列表
    public static final int TASK_TYPE_FETCH_AREA_SERVER = TASK_TYPE_BASE + 12;
    // 拉起游戏角色列表
    public static final int TASK_TYPE_FETCH_ROLE_LIST = TASK_TYPE_BASE + 13;
    // 拉起游戏角色信息
    public static final int TASK_TYPE_FETCH_ROLE = TASK_TYPE_BASE + 14;
    // 拉取Banner数据列表
    public static final int TASK_TYPE_FETCH_BANNER_LIST = TASK_TYPE_BASE + 15;
    
    // 首页的banner
    public static final int TASK_TYPE_FETCH_BANNER_IMG = TASK_TYPE_BASE + 16;

    /**
     * Task types run from TASK_TYPE_BASE + 1 = 4353 up to this one, TASK_TYPE_BASE + 17 = 4369
     * (0x1111), and each offset is used once. TASK_TYPE_FETCH_NEWS (+10) is declared after +11, so
     * a new type should take the next offset after the highest, not after the last line.
     */
    public static final int TASK_TYPE_TEST = TASK_TYPE_BASE + 17;
    
  //-----------------------api----------------------------------
    // 拉取周推荐英雄id
    public static final String API_QUERY_WEEKLY_HERO_ID = "http://heroes.example/m/weekhero.js";
    // 拉取英雄战力
    public static final String API_QUERY_POWER = "http://api.example/lol/api/summoner.php";
    // 拉取周推荐英雄列表
    public static final String API_QUERY_WEEKLY_HERO = "http://api.example/lol/api/herojs.php?p0=custom&p1=general_id&p2=general_name,general_title,general_icon,detail_attack&p4=1&cc=1&p3=";
    // 拉取新闻
    public static final String API_QUERY_NEWS = "http://api.example/dzs/appapi2014/queryPush.php?page=%s";
    // 拉取战绩列表
    public static final String API_QUERY_BATTLE = "http://api.example/lol/api/battle.php";
    // 拉取Banner列表
    public static final String API_FETCH_BANNER_LIST = "http://api.example/dzs/devuser/API/query.php";
 // 英雄头像
    public static final String API_HERO_IMG = "http://heroes.example/web201007/content/champion/icons/";
 // 头像ID
    public static Map<String, String> mIconIDMap = new HashMap<String, String>();
    static {
        // The static block runs once, when Constants is loaded, and maps the string keys "1" to
        // "6" to image file names. A lookup must pass the key as a string, and HashMap.get returns
        // null for any other key. The map is a public static field, so any entry added elsewhere
        // is seen by every reader.
        mIconIDMap.put("1", "Main_face_LC_01.png");
        mIconIDMap.put("2", "Main_face_NM_01.png");
        mIconIDMap.put("3", "Main_face_LH_01.png");
        mIconIDMap.put("4", "Main_face_SJ_01.png");
        mIconIDMap.put("5", "Main_face_YH_01.png");
        mIconIDMap.put("6", "Main_face_LN_01.png");
    };
}
