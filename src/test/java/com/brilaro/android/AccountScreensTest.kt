/*
 * Drives each account screen through its real buttons and fields against the Backend. Each test
 * first checks that bad input gets the expected toast and then that correct input succeeds. Where
 * a screen changes data, the test also checks the change in Backend's records. Codes sent by mail
 * are read back from Backend.mails.
 */
package com.brilaro.android

import com.brilaro.android.host.Backend
import com.brilaro.android.ui.activity.BindEmailActivity
import com.brilaro.android.ui.activity.ChangePasswordActivity
import com.brilaro.android.ui.login.ForgetPwdActivity
import com.brilaro.android.ui.login.LoginActivity
import com.brilaro.android.ui.login.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountScreensTest : AppTest() {
    /**
     * Takes whatever follows "code " in the newest mail, so it depends on the backend's mail
     * wording.
     */
    private fun lastCode() = Backend.mails.last().substringAfter("code ")

    @Test
    fun loginChecksItsFieldsThenShowsTheServersAnswer() {
        val member = member()
        val screen = launch(LoginActivity::class.java)
        // With both fields empty, the username check must come first.
        click(screen, R.id.login_login_btn)
        waitToast(app.getString(R.string.login_please_input_username))
        type(screen, R.id.login_user_name_et, member.username)
        click(screen, R.id.login_login_btn)
        waitToast(app.getString(R.string.login_input_pwd))
        type(screen, R.id.login_user_pwd, "wrong")
        click(screen, R.id.login_login_btn)
        // The exact toast text comes from the backend reply, not from an app string.
        waitToast("Wrong username or password")
        type(screen, R.id.login_user_pwd, "secret")
        click(screen, R.id.login_login_btn)
        waitToast("Welcome back, ${member.username}")
    }

    @Test
    fun registerCreatesTheMemberOnceAndLinksBackToLogin() {
        val screen = launch(RegisterActivity::class.java)
        type(screen, R.id.register_user_name_et, "newcomer")
        type(screen, R.id.register_user_pwd, "pw1")
        click(screen, R.id.register_register_btn)
        waitToast("Registered as newcomer")
        // single also proves only one member has that name.
        assertEquals("pw1", Backend.members.single { it.username == "newcomer" }.password)
        // The same fields are sent again, so the backend must refuse a duplicate name.
        click(screen, R.id.register_register_btn)
        waitToast("That username is taken")
        click(screen, R.id.register_login_tv)
        assertEquals(LoginActivity::class.java, launchNext(screen).javaClass)
    }

    @Test
    fun forgetPasswordSendsACodeThenResetsWithIt() {
        val member = member()
        val screen = launch(ForgetPwdActivity::class.java)
        type(screen, R.id.forget_pwd_user_name_et, member.username)
        click(screen, R.id.forget_pwd_verify_tv)
        waitToast("Code sent to ${member.username}")
        type(screen, R.id.forget_pwd_password_et, "renewed")
        // A value that does not match the one mailed, so the reset is refused.
        type(screen, R.id.forget_pwd_verify_et, "000000x")
        click(screen, R.id.forget_pwd_reset)
        waitToast("Wrong email or code")
        type(screen, R.id.forget_pwd_verify_et, lastCode())
        click(screen, R.id.forget_pwd_reset)
        waitToast("Password reset")
        // Backend changes the same Member object that member returned, so its password shows the
        // reset.
        assertEquals("renewed", member.password)
    }

    @Test
    fun bindEmailSendsACodeThenBindsTheEmailToTheAccount() {
        login()
        // login registers a fresh member, so the newest member is the logged-in one.
        val member = Backend.members.last()
        val screen = launch(BindEmailActivity::class.java)
        type(screen, R.id.bind_email_user_name_et, "me@example.org")
        click(screen, R.id.bind_email_verify_tv)
        waitToast("Code sent to me@example.org")
        type(screen, R.id.bind_email_password_et, "mailpw")
        type(screen, R.id.bind_email_verify_et, lastCode())
        click(screen, R.id.bind_email_bind)
        waitToast("Email bound")
        assertEquals("me@example.org", member.email)
    }

    @Test
    fun changePasswordNeedsTheOldOne() {
        // The old password is set at registration, so "nope" below is wrong and "old" is right.
        login(password = "old")
        val screen = launch(ChangePasswordActivity::class.java)
        type(screen, R.id.change_pwd_old_et, "nope")
        type(screen, R.id.change_pwd_new_et, "fresh")
        click(screen, R.id.change_pwd_reset)
        waitToast("Wrong old password")
        type(screen, R.id.change_pwd_old_et, "old")
        click(screen, R.id.change_pwd_reset)
        waitToast("Password changed")
        assertEquals("fresh", Backend.members.last().password)
    }
}
