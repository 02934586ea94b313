/*
 * Checks the login screen: how its button is enabled, refusals shown by toast, and that a right
 * pair opens the main screen and is remembered, so a later launch skips the form.
 */
package com.galtevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galtevik.GateTestBase;
import com.galtevik.utils.GloblaConstants;
import com.galtevik.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends GateTestBase {
    private LoginActivity login;

    @Before
    public void openLogin() {
        // Robolectric gives each test fresh preferences, so the remembered flag is unset and the
        // form is built.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String user, String password) {
        login.etUsername.setText(user);
        login.etPassword.setText(password);
        login.btnLogin.performClick();
    }

    @Test
    public void buttonIsEnabledOnlyWhenBothFieldsHoldText() {
        assertFalse(login.btnLogin.isEnabled());
        login.etUsername.setText("admin");
        assertFalse(login.btnLogin.isEnabled());
        login.etPassword.setText("123456");
        assertTrue(login.btnLogin.isEnabled());
        login.etUsername.setText("");
        assertFalse(login.btnLogin.isEnabled());
    }

    @Test
    public void unknownUserAndWrongPasswordAreRefused() throws Exception {
        signIn("nobody", "123456");
        // The answer arrives later, so the test polls for the toast instead of checking at once.
        waitFor(() -> "用户不存在".equals(toast()));
        signIn("admin", "654321");
        waitFor(() -> "密码错误".equals(toast()));
        // After a refusal the loading dialog must be gone and no screen may have been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPairOpensTheMainScreenAndIsRemembered() throws Exception {
        signIn("admin", "123456");
        waitFor(login::isFinishing);
        // Relies on admin with 123456 being a pair in the accounts array.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", PrefUtils.getString(app, GloblaConstants.PRINTMOTD_YES, ""));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen sees the stored 1 and finishes during onCreate.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
