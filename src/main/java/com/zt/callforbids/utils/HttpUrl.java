/*
 * Holds the server endpoints as string constants, almost all built by appending a path to URL.
 * Most end with a question mark so callers can append query parameters directly; two relative
 * paths without host or question mark sit beside their full forms. Each is a compile-time
 * constant, so Java inlines the value into every class that uses it, and changing a base address
 * means recompiling those classes too.
 */
package com.zt.callforbids.utils;

/*
存放Url
 */

public class HttpUrl {
    /**
     * Base prefix for nearly every endpoint below; it already ends in the api-web segment, so the
     * paths appended to it start at /app/server or /static.
     */
    public static final String URL = "https://bids.example/api-web";
    /**
     * The v2.0.0 segment inside the paths below is written out literally and not built from this
     * value, so changing it moves none of them.
     */
    public static final String VERSONNAME="v2.0.0";
    /**
     * Host without the api-web segment; BEHAVIOR_URL appends /api-web itself, so with the current
     * values it resolves to the same address as URL plus /app/server/log/actionLog.do?.
     */
    public static final String URL_INTERNET="https://bids.example";
    /**
     * Same value as URL but a separate constant, so changing URL alone leaves file uploads on this
     * address.
     */
    public static final String URL_FILE="https://bids.example/api-web";//接口 文件上传 url
    /*
检测版本更新
 */
    public static final String VERSIONUPDATE=URL+"/app/server/version/getAppVersion.do?";

    /*
    协议地址
     */
    public static final String PROTCOL=HttpUrl.URL+"/static/html/register_agreement.html";

    /*
    会员规则
     */
    public static final String HUIYUANGUIZE=URL+"/app/server/leaguerRule/android/leaguerRuleAll.do?";
    /*
    分享规则
 */
    public static final String SHAREGUIZE=URL+"/app/server/invite/v2.0.0/ruleDesc.do?";

    /*
    用来判断 文章在那一个位置展示
     */
    public static final String TYPEALL=URL+"/app/server/basedata/v2.0.0/findBaseCode.do?";

    /*
  拉取全文信息
   */
    public static final String QUANWENLIST_URL=URL+"/app/server/tender/v2.0.0/tenderHighlightById.do?";

    /*
    修改密码根据原始密码
     */
    public static final String UPDATEPWD_URL=URL+"/app/server/userManage/v2.0.0/updatePassword.do?";


    /*
    门户网站
     */
    public static final String MENHUWANGZHAN=URL+"/index.html?";
    //    recommendedDetails
    public static final String RECOMMENDEDDETAILS_URL_ONE = "/app/server/tender/v2.0.0/tenderById.do";
    /*
    选择地区
     */
    public static final String GETADDRESS_URL=URL+"/app/server/areaDict/province.do?";

    /*
    底部Binner Url
     */
    public static final String BINNER_URL = URL + "/app/server/image/v2.0.0/imageList.do?";

    /*
      拉取首页信息
       */
    public static final String HOMEFRAGMENT_URL = URL + "/app/server/tender/v2.0.0/searchAppIndex.do?";

    /*
      行为上报
       */
    public static final String BEHAVIOR_URL = URL_INTERNET + "/api-web/app/server/log/actionLog.do?";

    /*
     错误上报
    */
    public static final String COLLAPSE_URL = URL + "/app/server/log/errorLogFile.do?";

    /*
      拉取登录信息
       */
    public static final String LOGIN_URL = URL + "/app/server/userManage/v2.0.0/login.do?";

    /*
      拉取注册信息
       */
    public static final String REGISTER_URL = URL + "/app/server/userManage/v2.0.0/insert.do?";

    /*
      获取验证码
       */
    public static final String GETCODE_URL = URL + "/app/server/userManage/v2.0.0/sendPhone.do?";


    /*
   修改密码
    */
    public static final String FORGET_URL = URL + "/app/server/userManage/v2.0.0/updatepwd.do?";
    //获取修改密码验证码
    public static final String PWD_GETCODE_URL = URL + "/app/server/userManage/v2.0.0/sendPhonePwd.do?";
    /*
      获取修改个人信息
       */
    public static final String GETPERSONAL_URL = URL + "/app/server/userManage/v2.0.0/selectSelf.do?";
    /*
       修改头像
        */
    public static final String UPDATE_HEAD = URL + "/app/server/userManage/v2.0.0/fileUpload.do?";
    /*
      修改密码
       */
    public static final String CHANGEPWD_URL = URL + "/app/server/userManage/v2.0.0/update.do?";
    /*
     修改个人信息
      */
    public static final String GETPERSONAL_CHANGE_URL = URL + "/app/server/userManage/v2.0.0/update.do?";
    /*
     拉取全文详情
      */
    public static final String RECOMMENDEDDETAILS_URL = URL + "/app/server/tender/v2.0.0/tenderById.do?";
    /*
  拉取详情订阅里的详情
   */
    public static final String RECOMMENDED_URL = URL + "/app/server/tender/v2.0.0/phoneSearch.do?";

    /**
     * Several constants share an endpoint: CHANGEPWD_URL and GETPERSONAL_CHANGE_URL both point at
     * userManage update.do, and RECOMMENDEDDETAILS_URL equals URL plus RECOMMENDEDDETAILS_URL_ONE
     * plus a question mark. Not every path carries the v2.0.0 segment: the member rule path uses
     * an android segment, and the version check, agreement page and area lookup have no version at
     * all.
     */
    public static final String RESOUGUANJIANCI = URL + "/app/server/basedata/v2.0.0/findHotSearch.do?";//接口获取热搜关键词
    /*
   支付用到的
    */
    public static final String PAY_URL = URL + "/app/server/order/v2.0.0/addOrder.do?";
    /*
检测是否买过会员
 */
    public static final String PAY_TYPE_URL = URL + "/app/server/order/v2.0.0/checkOrder.do?";
    /*
     订单的删除
      */
    public static final String DELETE_ORDER_URL = URL + "/app/server/order/v2.0.0/deleteOrder.do?";
    /*
        拉取我的订阅信息
         */
    public static final String SUBCRIBELIST_URL = URL + "/app/server/subscribe/v2.0.0/selectByUserId.do?";
    //    我的订阅tab
    public static final String MYATTENTION = URL + "/app/server/collection/v2.0.0/collectionAll.do?";
    //    我的订阅 关注推送基本信息
    public static final String SUBCRIBEPUSH_URL = URL + "/app/server/subscribe/v2.0.0/subRefresh.do?";

    /*
    解答类型
     */
    public static final String FEEDBACK = URL + "/app/server/opinion/v2.0.0/add.do?";

    /*
  拉取首页检索信息
   */
    public static final String JIANSUO_URL = URL + "/app/server/tender/v2.0.0/fulltextSearch.do?";

    /**
     * Adds a subscription; this constant and the next two share the subscribe v2.0.0 prefix and
     * differ only in the action name at the end.
     */
    public static final String ADDSUBCRIBE_URL = URL + "/app/server/subscribe/v2.0.0/insert.do?";

    /**
     * Updates an existing subscription through that same prefix, so a change to the prefix has to
     * be made in all three.
     */
    public static final String UPDATESUBSCRIBE_URL = URL + "/app/server/subscribe/v2.0.0/updateSubscribe.do?";

    /**
     * Full delete address; DELETESUBCRIBE_URL_ONE below is the same path without host or question
     * mark.
     */
    public static final String DELETESUBCRIBE_URL = URL + "/app/server/subscribe/v2.0.0/delete.do?";

    /**
     * Relative form for callers that join it to a base themselves; like RECOMMENDEDDETAILS_URL_ONE
     * it has no trailing question mark, so query parameters must be added with their own
     * separator.
     */
    public static final String DELETESUBCRIBE_URL_ONE = "/app/server/subscribe/v2.0.0/delete.do";


    /*
   取得微信二维码内容
    */
    public static final String HOTDETAILSSHARE = URL + "/app/server/tender/v2.0.0/tenderShare.do?";
    /*
     取相关的分享信息
      */
    public static final String ADDSHARE = URL + "/app/server/invite/v2.0.0/insert.do?";
    //    手机推送标签
    public static final String SETPUSHPHONE = URL + "/app/server/subway/v2.0.0/update.do?";
    //    根据每个手机id取出标签
    public static final String GETPUSHPHONE = URL + "/app/server/subway/v2.0.0/selectByUserId.do?";
    //    分享次数返现次数
    public static final String CHASHAREJILU = URL + "/app/server/invite/v2.0.0/selectCount.do?";
    //    联系我们
    public static final String LIANXIWOMEN = URL + "/app/server/opinion/v2.0.0/getContractInfo.do?";
    //    新增足迹
    public static final String ADDFOOT = URL + "/app/server/browseLog/v2.0.0/saveBrowseLog.do?";
//    获得全部足迹
    public static final String MYFOOTPRINT = URL + "/app/server/browseLog/v2.0.0/browseLogAll.do?";
    //    获取我的页面的状态
    public static final String MYFRAGMENT_TYPE = URL + "/app/server/userManage/v2.0.0/getTydays.do?";
    //保存搜索的公司
    public static final String SEARCHCOMPANY= URL + "/app/server/search/v2.0.0/addCompanySearch.do?";
    //保存浏览记录
    public static final String SEARCHJILU = URL + "/app/server/search/v2.0.0/add.do?";
    //    绑定手机号
    public static final String PHONEBANGDING = URL + "/app/server/userManage/v2.0.0/updatebd.do?";

    //新增关注
    public static final String ADDFOCUS = URL + "/app/server/collection/v2.0.0/saveCollection.do?";
    //    查询关注类型
    public static final String FOCUSTTYPE = URL + "/app/server/collection/v2.0.0/selectCollectionOne.do?";
    //  取消关注
    public static final String CANCELFOCUS = URL + "/app/server/collection/v2.0.0/deleteCollection.do?";
    // 消息页面
    public static final String SUBSCRIPTIONLIST = URL + "/app/server/submsg/v2.0.0/selectAll.do?";
}
