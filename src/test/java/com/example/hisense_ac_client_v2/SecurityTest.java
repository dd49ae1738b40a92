/*
 * Drives MoreSecurity the way a user would: each test sets the AC used last, launches to the More
 * tab, taps the security row and acts on the screen that row starts. Results are checked on both
 * sides: on the AC object held by host (its bound users and verify code), and in the app's
 * records, which are CurrentDev, the DatabaseProxy binding table and the lastDev shared
 * preferences. confirm taps a button and accepts the AlertDialog it raises. endFinished ends an
 * activity that finished itself. Waits on the AC go through AppHost.waitFor with up to 8000 ms.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.db.DatabaseProxy;
import com.example.hisense_ac_client_v2.util.CurrentDev;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The security screen (MoreSecurity, from the More tab) on the current AC: unbind, verify code,
 * nickname and reset.
 */
public class SecurityTest extends AppTestBase {

	/**
	 * A ten-character code that ChangeCode accepts in the LAN test, where the nine-character
	 * xyz987654 is refused with make_new_code_num.
	 */
	private static final String NEW_CODE = "xyz9876543";

	/** Launches the app, connected to its last AC, and opens the security screen from the More tab. */
	private MoreSecurity openSecurity() throws Exception {
		host.launch();
		// Tab index 3 is the More tab.
		Activity more = host.tab(3);
		// In Robolectric the row's startActivity is only recorded; host.open builds MoreSecurity
		// from that recorded intent.
		more.findViewById(R.id.tr_security).performClick();
		return host.open(MoreSecurity.class, shadowOf(more).getNextStartedActivity());
	}

	/** Taps the button and answers yes in the dialog it asks. */
	private static void confirm(Activity activity, int button) {
		// The dialog has to be shown before its positive button exists, so the click comes first;
		// getLatestDialog answers whichever dialog was shown last.
		activity.findViewById(button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/**
	 * What Android does with an activity once it has finished, before anything else reaches the
	 * main thread: the receivers it left registered are unregistered (they do not outlive it) and
	 * it is paused, stopped and destroyed.
	 */
	private void endFinished(ActivityController<? extends Activity> controller) throws Exception {
		Activity activity = controller.get();
		assertTrue(activity.isFinishing());
		// Removes only receivers whose class is an inner class of this activity's class and whose
		// outer instance is this very activity; receivers of other activities, or of another
		// instance of the same class, stay registered.
		for (ShadowApplication.Wrapper registered : shadowOf(host.app).getRegisteredReceivers()) {
			BroadcastReceiver receiver = registered.broadcastReceiver;
			if (receiver.getClass().getEnclosingClass() == activity.getClass()) {
				// this$0 holds the outer instance of a non-static inner class; a static nested
				// receiver class has no such field, and getDeclaredField then throws
				// NoSuchFieldException.
				Field outer = receiver.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				if (outer.get(receiver) == activity) {
					host.app.unregisterReceiver(receiver);
				}
			}
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void unbindCurrentWanAc() throws Exception {
		// The WAN AC is bound to the user first, so MoreSecurity has a binding to remove.
		host.bindWanAc();
		host.lastUsed(host.wanAc, true, "Bedroom");
		MoreSecurity security = openSecurity();
		// The screen shows the device id as the hint of security_id_value, not as its text.
		assertEquals(host.wanAc.getDeviceId(), ((TextView) security.findViewById(R.id.security_id_value)).getHint());
		assertTrue(host.wanAc.isBoundTo(host.user));

		confirm(security, R.id.unbind_ac);
		// The unbind completes after confirm returns, so the AC side and the no-AC view are
		// awaited rather than asserted at once.
		AppHost.waitFor("AC still bound", 8000, () -> !host.wanAc.isBoundTo(host.user));
		AppHost.waitFor("no AC not shown", 8000, () -> security.findViewById(R.id.L_no_ac).getVisibility() == View.VISIBLE);
		assertEquals(security.getString(R.string.unbind_sucess), ShadowToast.getTextOfLatestToast());
		// After unbinding, no AC is current: CurrentDev's id is null, the id leaves the bound
		// list, and lastDev loses deviceId.
		assertEquals(null, CurrentDev.getInstance().getId());
		assertFalse(DatabaseProxy.getInstance(host.app).getBindedIds().contains(host.wanAc.getDeviceId()));
		assertFalse(host.app.getSharedPreferences("lastDev", 0).contains("deviceId"));
	}

	@Test
	public void codeChangeAndResetAreRefusedOverWan() throws Exception {
		host.bindWanAc();
		host.lastUsed(host.wanAc, true, "Bedroom");
		MoreSecurity security = openSecurity();

		confirm(security, R.id.reset_ac);
		// The refusal toast is checked right after confirm, with no wait on the AC.
		assertEquals(security.getString(R.string.changecode_iswan), ShadowToast.getTextOfLatestToast());
		security.findViewById(R.id.change_code).performClick();
		ChangeCode change = host.open(ChangeCode.class, shadowOf(security).getNextStartedActivity());
		// A correct old code and two matching new codes, so WAN is the only reason left for
		// ChangeCode to refuse.
		type(change, R.id.et_old_code, AppHost.CODE);
		type(change, R.id.et_new_code, NEW_CODE);
		type(change, R.id.et_new_code_again, NEW_CODE);
		change.findViewById(R.id.changecode_finish).performClick();
		assertEquals(change.getString(R.string.changecode_iswan), ShadowToast.getTextOfLatestToast());

		// Runs the app for 1500 ms, so a request sent despite the toasts would have time to reach
		// the AC before its code, its binding and the current AC are checked as unchanged.
		AppHost.live(1500);
		assertEquals(AppHost.CODE, host.wanAc.getVerifyCode());
		assertTrue(host.wanAc.isBoundTo(host.user));
		assertEquals(host.wanAc.getDeviceId(), CurrentDev.getInstance().getId());
	}

	@Test
	public void changeVerifyCodeOverLanThenBoundAgainWithIt() throws Exception {
		host.lastUsed(host.lanAc, false, "Living room");
		MoreSecurity security = openSecurity();
		security.findViewById(R.id.change_code).performClick();
		// ChangeCode is built through its own ActivityController instead of host.open, so
		// endFinished can pause, stop and destroy it once it has finished.
		ActivityController<ChangeCode> controller = Robolectric
				.buildActivity(ChangeCode.class, shadowOf(security).getNextStartedActivity()).setup();
		ChangeCode change = controller.get();
		Button finish = (Button) change.findViewById(R.id.changecode_finish);

		// Three refusals come in order: the wrong old code gives error_old_code, the
		// nine-character new code gives make_new_code_num, and new codes that differ give
		// diff_new_code; the AC keeps AppHost.CODE through all of them.
		type(change, R.id.et_old_code, "wrong12345");
		finish.performClick();
		assertEquals(change.getString(R.string.error_old_code), ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_old_code, AppHost.CODE);
		type(change, R.id.et_new_code, "xyz987654");
		type(change, R.id.et_new_code_again, "xyz987654");
		finish.performClick();
		assertEquals(change.getString(R.string.make_new_code_num), ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_new_code, NEW_CODE);
		type(change, R.id.et_new_code_again, "xyz9876540");
		finish.performClick();
		assertEquals(change.getString(R.string.diff_new_code), ShadowToast.getTextOfLatestToast());
		assertEquals(AppHost.CODE, host.lanAc.getVerifyCode());

		type(change, R.id.et_new_code_again, NEW_CODE);
		finish.performClick();
		// finish() may already have run inside the click; otherwise it is awaited.
		if (!change.isFinishing()) {
			AppHost.waitFor("code change screen still open", 8000, change::isFinishing);
		}
		// ChangeCode is ended before the rebind is awaited, so broadcasts sent during the rebind
		// no longer reach receivers it left registered.
		endFinished(controller);
		AppHost.waitFor("AC not bound again", 8000, () -> host.lanAc.isBoundTo(host.user));
		// The new code must reach all four places: the AC, CurrentDev, the lastDev preferences and
		// the database row of the bound AC.
		assertEquals(NEW_CODE, host.lanAc.getVerifyCode());
		assertEquals(NEW_CODE, CurrentDev.getInstance().getVerifyCode());
		assertEquals(NEW_CODE, host.app.getSharedPreferences("lastDev", 0).getString("verifyCode", null));
		assertEquals(NEW_CODE,
				DatabaseProxy.getInstance(host.app).readBindedDevById(host.lanAc.getDeviceId()).getCheckCode());
	}

	@Test
	public void changeNicknameOfAtMostTenCharacters() throws Exception {
		host.lastUsed(host.lanAc, false, "Living room");
		MoreSecurity security = openSecurity();
		security.findViewById(R.id.change_nickname).performClick();
		Intent started = shadowOf(security).getNextStartedActivity();
		ChangeNickname nickname = host.open(ChangeNickname.class, started);
		EditText name = (EditText) nickname.findViewById(R.id.new_name);
		// ChangeNickname opens with the current nickname already in the field.
		assertEquals("Living room", name.getText().toString());

		// A name of only spaces counts as empty and is refused with input_new_nickname.
		name.setText("   ");
		nickname.findViewById(R.id.changenickname_finish).performClick();
		assertEquals(nickname.getString(R.string.input_new_nickname), ShadowToast.getTextOfLatestToast());
		// The length check runs while the text is set, before finish is tapped: the 13 characters
		// of "Study room 2F" are cut to the first 10, "Study room", and a toast is shown.
		name.setText("Study room 2F");
		assertEquals(nickname.getString(R.string.nickname_too_long), ShadowToast.getTextOfLatestToast());
		assertEquals("Study room", name.getText().toString());
		nickname.findViewById(R.id.changenickname_finish).performClick();
		assertTrue(nickname.isFinishing());
		// Robolectric does not return a result on its own, so the finished screen's result code
		// and intent are handed to MoreSecurity as the answer to the intent that started it.
		shadowOf(security).receiveResult(started, shadowOf(nickname).getResultCode(),
				shadowOf(nickname).getResultIntent());
		AppHost.idle(0);

		// The new name shows on the security screen and on the home page's power button, and is
		// stored in lastDev and in the database.
		assertEquals("Study room", ((TextView) security.findViewById(R.id.security_nickname)).getText().toString());
		assertEquals("Study room", ((Button) host.main.findViewById(R.id.on_off_home)).getText().toString());
		assertEquals("Study room", host.app.getSharedPreferences("lastDev", 0).getString("nickname", null));
		assertEquals("Study room",
				DatabaseProxy.getInstance(host.app).readBindedDevById(host.lanAc.getDeviceId()).getNickName());
	}

	@Test
	public void resetLanAcUnbindsItsUsers() throws Exception {
		// bound offline in an earlier run
		host.lanAc.handle("{\"hccommandtype\":2,\"hcverifycode\":\"" + AppHost.CODE + "\",\"hcuserid\":\"" + host.user
				+ "\",\"hcdeviceid\":\"" + host.lanAc.getDeviceId() + "\"}");
		host.lastUsed(host.lanAc, false, "Living room");
		MoreSecurity security = openSecurity();
		assertTrue(host.lanAc.isBoundTo(host.user));

		// Over LAN the reset goes through, unlike over WAN, and the AC drops the user's binding.
		confirm(security, R.id.reset_ac);
		AppHost.waitFor("AC not reset", 8000, () -> !host.lanAc.isBoundTo(host.user));
		AppHost.waitFor("no AC not shown", 8000, () -> security.findViewById(R.id.L_no_ac).getVisibility() == View.VISIBLE);
		assertEquals(security.getString(R.string.reset_succes), ShadowToast.getTextOfLatestToast());
		assertEquals(null, CurrentDev.getInstance().getId());
		assertFalse(DatabaseProxy.getInstance(host.app).getBindedIds().contains(host.lanAc.getDeviceId()));
	}
}
