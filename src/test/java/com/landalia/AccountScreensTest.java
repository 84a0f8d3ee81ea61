/*
 * Drives the login, more-menu, change-password, forgotten-password and feedback screens against
 * the local AppServer, checking the toasts, stored preferences and server state that each step
 * produces. The helpers type text into views, click and let the main looper run, and expect a
 * toast. After a toast appears, expect resets the toast record so the next expect only sees newer
 * toasts. start launches the app and logs in, while pdu and sms fake an incoming SMS broadcast to
 * drive the code auto-fill.
 */
package com.landalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.*;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import appserver.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreensTest extends TestSupport {

	private AppServer start() throws Exception {
		AppServer s = startServer();
		launch();
		login(ACCOUNT, PASSWORD);
		return s;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void expect(String text) throws Exception {
		awaitToast(text);
		ShadowToast.reset();
	}

	@Test
	public void loginChecksPasswordThenOpensAccountDevices() throws Exception {
		startServer();
		Contact mine = new Contact();
		mine.contactId = "1001";
		mine.activeUser = ACCOUNT;
		DataManager.insertContact(app(), mine);
		// A remembered account with an empty password makes the launch activity finish itself and
		// open the login screen.
		app().getSharedPreferences("remember", 0).edit().putString("account", ACCOUNT).putString("pwd", "").commit();
		assertTrue(launch().isFinishing());
		Activity login = next(LoginActivity.class);
		click(login, R.id.btn_login);
		expect("密码不能为空！");
		click(login, R.id.tv_forget_pwd);
		next(ForgetPwdActivity.class);
		// Tapping forget opened ForgetPwdActivity, but the test keeps typing into the same login
		// activity.
		type(login, R.id.et_login_pwd, "000000");
		click(login, R.id.btn_login);
		expect("密码错误");
		assertFalse(login.isFinishing());
		type(login, R.id.et_login_pwd, PASSWORD);
		click(login, R.id.btn_login);
		awaitStarted();
		Activity main = next(MainActivity.class);
		// A successful login stores the password in both preference files, and the one inserted
		// contact fills the list.
		assertEquals(PASSWORD, app().getSharedPreferences("gwell", 0).getString("recentPass", ""));
		assertEquals(PASSWORD, app().getSharedPreferences("remember", 0).getString("pwd", ""));
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_contact)).getCount());
	}

	@Test
	public void moreMenuOpensEachScreenAndSharesDownloadAddress() throws Exception {
		startServer();
		login(ACCOUNT, PASSWORD);
		click(launch(), R.id.btn_more);
		Activity more = next(Activity_More.class);
		click(more, R.id.emand_pwd);
		next(EmandPwdActivity.class);
		click(more, R.id.suggest);
		next(SuggestActivity.class);
		click(more, R.id.about);
		next(FalaAboutActivity.class);
		click(more, R.id.help);
		Activity help = next(HelpActivity.class);
		assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.tv_help)).getText().toString());
		click(more, R.id.share_friend);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text must end with the download address saved in the info preferences,
		// following a full-width colon.
		String url = app().getSharedPreferences("info", 0).getString("downloadurl", "");
		assertTrue(url.startsWith("http://127.0.0.1:"));
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("：" + url));
	}

	@Test
	public void changePasswordChecksOldThroughServer() throws Exception {
		AppServer s = start();
		Activity a = Robolectric.buildActivity(EmandPwdActivity.class).setup().get();
		type(a, R.id.et_pwd_old, "111111");
		click(a, R.id.btn_emand);
		expect("旧密码输入错误！");
		type(a, R.id.et_pwd_old, PASSWORD);
		// A five-character new password is rejected, while the six-character one below passes.
		type(a, R.id.et_pwd_new, "65432");
		click(a, R.id.btn_emand);
		expect("密码长度必须大于6位！");
		type(a, R.id.et_pwd_new, "654321");
		type(a, R.id.et_pwd_new_mesure, "654320");
		click(a, R.id.btn_emand);
		expect("新密码和确认密码不相同！");
		type(a, R.id.et_pwd_new_mesure, "654321");
		click(a, R.id.btn_emand);
		expect("登录密码修改成功！");
		assertEquals("654321", s.password(ACCOUNT));
		assertEquals("654321", app().getSharedPreferences("gwell", 0).getString("recentPass", ""));
		// After logging in again with the old password, the change is sent with it. The server now
		// holds 654321, answers with its own old-password error and keeps its stored value.
		login(ACCOUNT, PASSWORD);
		a = Robolectric.buildActivity(EmandPwdActivity.class).setup().get();
		type(a, R.id.et_pwd_old, PASSWORD);
		type(a, R.id.et_pwd_new, "777777");
		type(a, R.id.et_pwd_new_mesure, "777777");
		click(a, R.id.btn_emand);
		expect("旧密码错误");
		assertEquals("654321", s.password(ACCOUNT));
	}

	@Test
	public void forgottenPasswordResetWithSmsCode() throws Exception {
		AppServer s = start();
		// A remembered password is set first, so the reset can be seen to clear it.
		app().getSharedPreferences("remember", 0).edit().putString("pwd", PASSWORD).commit();
		Activity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		click(a, R.id.tv_get_phone_code);
		expect("亲，帐号不能为空哦");
		type(a, R.id.et_change_pwd_account, ACCOUNT);
		click(a, R.id.tv_get_phone_code);
		expect("验证码发送成功！");
		// The server records the code it sent, and that code must be six digits.
		String code = s.lastSmsCode(ACCOUNT);
		assertTrue(code.matches("\\d{6}"));
		type(a, R.id.et_change_pwd_pwd, "654321");
		type(a, R.id.et_change_pwd_mesursepwd, "654321");
		type(a, R.id.et_change_pwd_phone_code, "000000");
		confirm(a, "验证码错误");
		// A body without the bracketed prefix still fills the field, here with just the two digits
		// after the phrase. This shows the code is taken from the text whatever its length.
		sms("手机千里眼提醒您,您该次的验证码为12");
		assertEquals("12", ((TextView) a.findViewById(R.id.et_change_pwd_phone_code)).getText().toString());
		sms("【通知】手机千里眼提醒您,您该次的验证码为" + code);
		assertEquals(code, ((TextView) a.findViewById(R.id.et_change_pwd_phone_code)).getText().toString());
		confirm(a, "重置密码成功");
		// A successful reset clears the remembered password to an empty string.
		assertEquals("", app().getSharedPreferences("remember", 0).getString("pwd", null));
		assertEquals("654321", s.password(ACCOUNT));
	}

	@Test
	public void resetChecksAndUnknownAccount() throws Exception {
		start();
		Activity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		// An account number that is rejected, a short password, a mismatched confirmation, an
		// empty code and a non-numeric code are checked in this order, each with its own toast.
		type(a, R.id.et_change_pwd_account, "2380000000");
		confirm(a, "帐号不正确！");
		type(a, R.id.et_change_pwd_account, ACCOUNT);
		type(a, R.id.et_change_pwd_pwd, "12345");
		confirm(a, "密码长度不正确！");
		type(a, R.id.et_change_pwd_pwd, "123456");
		type(a, R.id.et_change_pwd_mesursepwd, "123457");
		confirm(a, "密码与确认密码不相同！");
		type(a, R.id.et_change_pwd_mesursepwd, "123456");
		confirm(a, "验证码不能为空！");
		type(a, R.id.et_change_pwd_phone_code, "12a456");
		confirm(a, "验证码不正确！");
		// A well-formed number that the server does not know makes the code request fail.
		type(a, R.id.et_change_pwd_account, "13900000009");
		click(a, R.id.tv_get_phone_code);
		expect("验证码发送失败！");
	}

	private static void confirm(Activity a, String text) throws Exception {
		click(a, R.id.bt_change_pwd_mesurese);
		expect(text);
	}

	/**
	 * Broadcasts an SMS_RECEIVED intent with one PDU in the pdus extra, then runs the looper so
	 * the receiver has filled the field before the caller checks it.
	 */
	private static void sms(String body) throws Exception {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {pdu(body)});
		app().sendBroadcast(sms);
		idle();
	}

	/** A GSM SMS-DELIVER PDU with a UCS2 body from 10690000. */
	private static byte[] pdu(String body) throws Exception {
		// The body is encoded as big-endian UTF-16, and the header's last byte holds its byte
		// count; a 10-character text, for example, gives 20.
		byte[] ud = body.getBytes("UTF-16BE");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {0, 4, 8, (byte) 0x81, 0x01, 0x69, 0, 0, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) ud.length});
		out.write(ud);
		return out.toByteArray();
	}

	@Test
	public void feedbackChecksThenServerStoresIt() throws Exception {
		AppServer s = start();
		Activity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		click(a, R.id.submit);
		expect("亲，意见不能为空哦");
		// 121 copies of one character, one more than the 120 limit the toast names.
		type(a, R.id.suggest, new String(new char[121]).replace('\0', '好'));
		click(a, R.id.submit);
		expect("亲，最多只能输入120个字符哦");
		String text = "画面很清楚，夜里也看得见，回放很流畅，谢谢";
		type(a, R.id.suggest, text);
		type(a, R.id.phone, "23900000002");
		click(a, R.id.submit);
		expect("亲，电话号码不对哦");
		type(a, R.id.phone, "13900000002");
		// With no active network, submit fails and nothing is stored on the server; the saved
		// NetworkInfo is then restored for the retry.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.submit);
		expect("意见反馈失败！");
		assertTrue(s.comments.isEmpty());
		shadowOf(cm).setActiveNetworkInfo(net);
		click(a, R.id.submit);
		expect("意见反馈成功！");
		// The stored record holds the account, the text, the phone number and an empty fourth
		// field.
		assertArrayEquals(new String[] {ACCOUNT, text, "13900000002", ""}, s.comments.get(0));
	}
}
