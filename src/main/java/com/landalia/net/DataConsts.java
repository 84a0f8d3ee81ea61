/*
 * Holds shared constants for SMS handling: a message text, an integer setting, and the
 * SMS-received broadcast action.
 */
package com.landalia.net;

public class DataConsts
{
    // 发送验证码的内容/*短信发送成功后接受到系统的广播和接受到的短信内容*/
    public static final String SMS_CONTENT = "手机千里眼提醒您,您该次的验证码为";

    public final static int SMS_YZMCD = 6;

    // 接受到系统短信的广播
    public final static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

}
