/*
 * Holds the signed-in account as returned from the server: identity, points balances, check-in
 * state, VIP state, profile text and login flags. Almost every member is a plain field accessor,
 * and most flags are stored as int, not boolean. Three fields each have two pairs of accessors
 * under different spellings that share one field, and getToken is the only method that changes a
 * value on the way out.
 */
package com.alretec.reader.entities;

public class User {
    private int passid;
    /**
     * 用户名
     */
    private String username;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 充值积分
     */
    private int currency_recharge;
    /**
     * 赠送积分
     */
    private int currency_give;
    /**
     * 总积分
     */
    private int currency_total;
    /**
     * 是否签到
     */
    private int checkin;
    /**
     * 登录提示
     */
    private String message;
    private int gender;
    private int exp;
    private int propmt;
    /**
     * 是否允许充值
     */
    private int is_payment;
    /**
     * Stored without any prefix; the prefix is added only when the token is read through getToken.
     */
    private String token;
    private int do_merge;
    /**
     * 账号信息中间的message
     */
    private int account_message;
    /**
     * 是否是自动注册的
     */
    private int is_auto_register;
    private String bio; //个人简介内容
    private String birthday; //生日
    private int  checkin_days;
    /**
     *  vip状态
     */
    private int vip_status;
    /**
     *  vip过期时间
     */
    private long vip_expire_time;
    private int currencyToday;
    private int currencyUpcomingDays;
    private int currencyUpcomingReward;
    /**
     * 手机登录后所获金额
     */
    private Integer phone_reward;
    /**
     * 是否是第一次登陆
     */
    private int first_login;
    /** 时间戳 */
    private long timestamp;
    
    public int getDo_merge()
    {
    	return do_merge;
    }
    public void setDo_merge(int do_merge)
    {
    	this.do_merge = do_merge;
    }
    /**
     * Builds the authorization header value each time it is called, so a stored "abc" comes back
     * as "Bearer abc". A null token comes back as "Bearer null", and the method never returns
     * null.
     */
    public String getToken()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("Bearer ").append(token);
    	return sb.toString();
    }

    public void setToken(String token)
    {
    	this.token = token;
    }

    /**
     * Shares the propmt field with getPropmt and setPropmt further down, so either pair reads and
     * writes the same value.
     */
    public int getPrompt()
    {
    	return propmt;
    }

    public void setPrompt(int propmt)
    {
    	this.propmt = propmt;
    }

    
    public String getUsername()
    {
    	return username;
    }

    public void setUsername(String username)
    {
    	this.username = username;
    }

    /**
     * Shares the checkin field with getCheck_in and setCheck_in, so changing one is seen through
     * the other.
     */
    public int getCheckin()
    {
    	return checkin;
    }

    public void setCheckin(int checkin)
    {
    	this.checkin = checkin;
    }
    
    
    public int getCheckin_days()
    {
		return checkin_days;
    }
    
    public void setCheckin_days(int checkin_days)
    {
		this.checkin_days = checkin_days;
    }

    public int getExp()
    {
    	return exp;
    }

    public void setExp(int exp)
    {
    	this.exp = exp;
    }

    /**
     * Shares the message field with getMessge and setMessge below.
     */
    public String getMessage()
    {
    	return message;
    }

    public void setMessage(String message)
    {
    	this.message = message;
    }

    /**
     * Has no matching setter in this class.
     */
    public int getAccount_message()
    {
    	return account_message;
    }

    public int getPropmt()
    {
    	return propmt;
    }

    public void setPropmt(int propmt)
    {
    	this.propmt = propmt;
    }

    public int getCurrency_recharge()
    {
    	return currency_recharge;
    }

    public void setCurrency_recharge(int currency_recharge)
    {
    	this.currency_recharge = currency_recharge;
    }

    public int getCurrency_give()
    {
    	return currency_give;
    }

    public void setCurrency_give(int currency_give)
    {
    	this.currency_give = currency_give;
    }

    public int getCurrency_total()
    {
    	return currency_total;
    }

    public void setCurrency_total(int currency_total)
    {
    	this.currency_total = currency_total;
    }

    public int getIs_payment()
    {
    	return is_payment;
    }

    public void setIs_payment(int is_payment)
    {
    	this.is_payment = is_payment;
    }

    /**
     * A second name for the checkin field, matching getCheckin above.
     */
    public int getCheck_in()
    {
    	return checkin;
    }

    public void setCheck_in(int check_in)
    {
    	this.checkin = check_in;
    }

    /**
     * A second name for the message field, matching getMessage above.
     */
    public String getMessge()
    {
    	return message;
    }

    public void setMessge(String messge)
    {
    	this.message = messge;
    }

    public int getIs_auto_register()
    {
    	return is_auto_register;
    }

    public void setIs_auto_register(int is_auto_register)
    {
    	this.is_auto_register = is_auto_register;
    }

    /**
     * Neither birthday nor bio has a setter in this class.
     */
    public String getBirthday()
    {
        return birthday;
    }

    public String getBio(){
        return bio;
    }

    /**
     * Prints one "name:\tvalue" line per field for only a subset of the fields. The token,
     * do_merge, account_message, bio, birthday, checkin_days, the currencyToday and upcoming
     * values, phone_reward, first_login and timestamp are left out. There is no trailing newline
     * after the last line.
     */
    @Override
    public String toString() {
        return "passid: \t"+passid+"\n"+
                "username:\t" + username + "\n" +
                "nickname:\t" + nickname + "\n" +
                "currency_recharge:\t" + currency_recharge + "\n" +
                "currency_give:\t" + currency_give + "\n" +
                "currency_total:\t" + currency_total + "\n" +
                "checkin:\t" + checkin + "\n" +
                "message:\t" + message + "\n" +
                "gender:\t" + gender + "\n" +
                "exp:\t" + exp + "\n" +
                "prompt:\t" + propmt + "\n" +
                "is_payment:\t" + is_payment + "\n" +
                "vip_status:\t" + vip_status + "\n" +
                "vip_expire_time:\t" + vip_expire_time + "\n" +
                "is_auto_register:\t" + is_auto_register;
    }

    public int getPassid() {
        return passid;
    }

    public void setPassid(int passid) {
        this.passid = passid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getVip_status() {
        return vip_status;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

    public long getVip_expire_time() {
        return vip_expire_time;
    }

    public void setVip_expire_time(long vip_expire_time) {
        this.vip_expire_time = vip_expire_time;
    }

    public int getCurrencyToday() {
        return currencyToday;
    }

    public void setCurrencyToday(int currencyToday) {
        this.currencyToday = currencyToday;
    }

    public int getCurrencyUpcomingDays() {
        return currencyUpcomingDays;
    }

    public void setCurrencyUpcomingDays(int currencyUpcomingDays) {
        this.currencyUpcomingDays = currencyUpcomingDays;
    }

    public int getCurrencyUpcomingReward() {
        return currencyUpcomingReward;
    }

    public void setCurrencyUpcomingReward(int currencyUpcomingReward) {
        this.currencyUpcomingReward = currencyUpcomingReward;
    }

    /**
     * This is the only numeric field held as a boxed Integer, so it is null until it is set.
     * Unboxing the result into an int while it is null throws NullPointerException.
     */
    public Integer getPhone_reward() {
        return phone_reward;
    }

    public void setPhone_reward(Integer phone_reward) {
        this.phone_reward = phone_reward;
    }

    public int getFirst_login() {
        return first_login;
    }

    public void setFirst_login(int first_login) {
        this.first_login = first_login;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
