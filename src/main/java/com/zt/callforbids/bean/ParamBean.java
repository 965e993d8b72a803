/*
 * fastjson serializes this as the reqParams part of each request. SetPushActivity fills userid,
 * phone and isPush; SetPwdActivity fills id, phone, code and password. Fields are listed
 * alphabetically, each with a plain getter and setter. fastjson takes the JSON key from the getter
 * name, so renaming a getter changes the key the server receives.
 */
package com.zt.callforbids.bean;

/**
 * reqParams of the request envelope. Every field starts null, and fastjson leaves null fields out,
 * so only the keys that were set are sent. userId/userid, searchMsg/searchmsg and subId/subid are
 * separate keys.
 */
public class ParamBean {

    /**
     * No constructor is declared, so new ParamBean() has every field null. Every value except
     * sortNum is a String, so flags and numbers such as isPush, page or rows go out as JSON
     * strings, for example "1" rather than 1.
     */
    private String action;
    private String actualname;
    private String area;
    private String bidId;
    private String bidTitle;
    private String clientType;
    /**
     * SetPwdActivity fills this from the intent's "code" extra and sends it alongside phone and
     * password.
     */
    private String code;
    private String company;
    private String devicetype;
    private String email;
    /**
     * The underscore stays in the key: getFather_base_code gives "father_base_code".
     */
    private String father_base_code;
    private String fbrq;
    private String fknr;
    /**
     * A separate key from userId and userid; SetPwdActivity sends the user id under id, while
     * SetPushActivity uses userid.
     */
    private String id;
    private String img;
    private String interfaceUrl;
    /**
     * SetPushActivity sets "1" when its switch is on and "0" when it is off.
     */
    private String isPush;
    private String keyword;
    private String levelNum;
    private String logType;
    private String newPassword;
    private String page;
    /**
     * SetPwdActivity stores the MD5Utils hash here, not the typed password.
     */
    private String password;
    private String payMoney;
    private String paySource;
    private String payWay;
    /**
     * Both activities send a phone here: SetPushActivity takes it from its text view,
     * SetPwdActivity from its intent extra.
     */
    private String phone;
    private String position;
    private String province;
    private String qq;
    private String rows;
    private String ruleId;
    /**
     * searchMsg and searchmsg differ only in case and are sent as separate keys; setting one
     * leaves the other null.
     */
    private String searchMsg;
    private String searchmsg;
    private String searchphone;
    private String shareId;
    private String shareTitle;
    private String shareWay;
    private String siginWay;
    /**
     * The only Integer field: left null it is omitted, and once set it goes out as a JSON number
     * rather than a string.
     */
    private Integer sortNum;
    /**
     * Like the searchMsg pair, subId and subid are two keys, so the caller has to set the one the
     * endpoint expects.
     */
    private String subId;
    private String subid;
    private String subMsg;
    private String subprovince;
    private String subscribetype;
    private String tendertype;
    private String title;
    private String topicId;
    /**
     * userId and userid differ only in case and are sent as separate keys; filling one leaves the
     * other null.
     */
    private String userId;
    private String userid;
    private String username;
    private String userStatus;
    private String usertype;
    private String wechart;
    private String zbfl;
    private String zbtype;

    /**
     * Each accessor only reads or writes its field; none trims, checks or converts the value.
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActualname() {
        return actualname;
    }

    public void setActualname(String actualname) {
        this.actualname = actualname;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public String getBidTitle() {
        return bidTitle;
    }

    public void setBidTitle(String bidTitle) {
        this.bidTitle = bidTitle;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFather_base_code() {
        return father_base_code;
    }

    public void setFather_base_code(String father_base_code) {
        this.father_base_code = father_base_code;
    }

    public String getFbrq() {
        return fbrq;
    }

    public void setFbrq(String fbrq) {
        this.fbrq = fbrq;
    }

    public String getFknr() {
        return fknr;
    }

    public void setFknr(String fknr) {
        this.fknr = fknr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public void setInterfaceUrl(String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
    }

    public String getIsPush() {
        return isPush;
    }

    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLevelNum() {
        return levelNum;
    }

    public void setLevelNum(String levelNum) {
        this.levelNum = levelNum;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPaySource() {
        return paySource;
    }

    public void setPaySource(String paySource) {
        this.paySource = paySource;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getSearchMsg() {
        return searchMsg;
    }

    public void setSearchMsg(String searchMsg) {
        this.searchMsg = searchMsg;
    }

    /**
     * Yields "searchmsg", a key apart from the "searchMsg" of getSearchMsg.
     */
    public String getSearchmsg() {
        return searchmsg;
    }

    public void setSearchmsg(String searchmsg) {
        this.searchmsg = searchmsg;
    }

    public String getSearchphone() {
        return searchphone;
    }

    public void setSearchphone(String searchphone) {
        this.searchphone = searchphone;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareWay() {
        return shareWay;
    }

    public void setShareWay(String shareWay) {
        this.shareWay = shareWay;
    }

    public String getSiginWay() {
        return siginWay;
    }

    public void setSiginWay(String siginWay) {
        this.siginWay = siginWay;
    }

    /**
     * Returns the boxed Integer, so it can be null, and unboxing it into an int while unset throws
     * NullPointerException.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    /**
     * Yields the key "subid", while getSubId above yields "subId"; the two never share a value.
     */
    public String getSubid() {
        return subid;
    }

    public void setSubid(String subid) {
        this.subid = subid;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    public String getSubprovince() {
        return subprovince;
    }

    public void setSubprovince(String subprovince) {
        this.subprovince = subprovince;
    }

    public String getSubscribetype() {
        return subscribetype;
    }

    public void setSubscribetype(String subscribetype) {
        this.subscribetype = subscribetype;
    }

    public String getTendertype() {
        return tendertype;
    }

    public void setTendertype(String tendertype) {
        this.tendertype = tendertype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Yields "userid", the key that SetPushActivity's getParam fills; getUserId above yields
     * "userId".
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getWechart() {
        return wechart;
    }

    public void setWechart(String wechart) {
        this.wechart = wechart;
    }

    public String getZbfl() {
        return zbfl;
    }

    public void setZbfl(String zbfl) {
        this.zbfl = zbfl;
    }

    public String getZbtype() {
        return zbtype;
    }

    public void setZbtype(String zbtype) {
        this.zbtype = zbtype;
    }
}
