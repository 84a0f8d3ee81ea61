/*
 * Collects the string keys and server addresses used by the network layer: settings file and node
 * names, request-state markers, a registration account and the request URLs. The server base comes
 * from the system property gdqly.server when it is set, otherwise from a fixed default. Every URL
 * is built from that base once, when the class initializes, so setting the property later leaves
 * them unchanged.
 */
package com.landalia.net;

//网络接口KEY
public class FlowConsts
{
    /** 登录方式 */
    public static final String LOGIN_TYPE = "login_type";
    /** 客户端 */
    public static final String OS = "android";
    /** 远程配置文件节点 */
    public static final String SERVICE = "gd";
    /** mes_version_update.xml请求返回数据中data 节点 */
    public static final String cpname = "cellcom" ;
    /** 本地参数配置文件 */
    public static final String xmlname = "fala.com";
    /** 远程配置文件节点 */
    public static final String xmlname_avtc = "avtc";
    /** 远程配置文件节点 */
    public static final String xmlname_info = "info";
    /** 存放远程配置文件的节点 */
    public static final String xmlname_update = "update";
    /** 存放app登陆信息的节点 */
    public static final String xmlname_remember = "remember";
    /** http请求状态：已发出但未收到回复 */
    public static final String STATE_N = "N";
    /** http请求状态：已收到回复 */
    public static final String STATE_Y = "Y";
    /**网络域名*/
    public static final String SERVER_IP = System.getProperty("gdqly.server", "http://203.0.113.10/gdqly");

    /**
     * Account name paired with REGISTER_BASE_PWD; that password is null whenever
     * gdqly.register.pwd is unset, since no default is given to System.getProperty.
     */
    public static final String REGISTER_BASE_NAME = "service@cloud.example";
    /** 注册帐号密码：从设置 gdqly.register.pwd 读取，不随安装包发布 */
    public static final String REGISTER_BASE_PWD= System.getProperty("gdqly.register.pwd");

    /**
     * Each endpoint ends in '?' so a query string can be appended directly; IndexService calls
     * this one first at startup and VERSION_UPDATE after it. These fields are not final and can be
     * reassigned at run time.
     */
    public  static String MONITOR_GETPARAM = SERVER_IP+"/cell_monitor_getparam.flow?";//初始化参数
    public  static String MONITOR_GETSMSCODE  = SERVER_IP+"/cell_monitor_getsmscode.flow?";//动态密码
    public  static String MONITOR_LOGIN = SERVER_IP+"/cell_monitor_login.flow?";//手机登陆
    public  static String MONITOR_USER_MODIFYPWD  = SERVER_IP+"/cell_monitor_user_modifypwd.flow?";//用户登陆密码设置
    public  static String MONITOR_GET_DEVICELIST  = SERVER_IP+"/cell_monitor_getdevice.flow?";//设备绑定列表更新
    public  static String VERSION_UPDATE = SERVER_IP+"/cell_monitor_version_update.flow?";//更新版本及更新包
    public  static String MONITOR_BIND_DEVICE  = SERVER_IP+"/cell_monitor_deviceset.flow?";//设备绑定
    public  static String MONITOR_UNBIND_DEVICE =SERVER_IP+"/cell_monitor_deviceunbund.flow?";//设备解除绑定
    public  static String MONITOR_MODIFY_DEVICE =SERVER_IP+"/cell_monitor_devicemodify.flow?";//设备修改
    public  static String USER_COMMENT = SERVER_IP+"/cell_monitor_user_comment.flow?";//用户意见反馈
    public  static String MONITOR_USER_UPDATEPWD =SERVER_IP+"/cell_monitor_user_updatepwd.flow?";//修改密码
}
