/*
 * Names each account window; WindowManager and createWindowById pick windows by it.
 */
package com.obterex.sdk.account.views;

public enum WindowId {
    MainLogin,
    EmailLogin,
    Register,
    BindAccount,
    BindAccountWithEmail,
    ResetPassword,
    ChangePassword,
    SwitchAccount,
    UserCenter,
    SwitchToBoundAccount,
    AccountMismatch
}
