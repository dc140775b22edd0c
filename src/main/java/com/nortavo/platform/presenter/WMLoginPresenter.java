/*
 * Drives the account login screen: it checks input, sends login, registration, SMS-code and
 * password-reset requests, and pushes the results back to the view. Saved accounts come from
 * WMDBHelper. A saved account is shown as the text "save" plus its userId in the password field.
 * When login sees that exact text for the selected account, it sends a token login instead of a
 * password login. On success, each flow puts the user into WMDataCenter.mUser and calls WMSocket
 * login, and most flows also tell the login listener. The isRequesting field keeps a second
 * request from starting while one is pending.
 */
package com.nortavo.platform.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDBHelper;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMExceptionUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMSocket;
import com.nortavo.platform.common.WMToutiaoUtil;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMAutoLogin;
import com.nortavo.platform.model.WMDBUser;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.request.WMLoginParser;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.request.WMRegisterParser;
import com.nortavo.platform.statistics.WMStatistics;
import com.nortavo.platform.viewinterface.WMLoginViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter bound to a WMLoginViewInterface. Every UI effect goes through getView(), and the
 * network callbacks call back into the same view after the request returns.
 */
public class WMLoginPresenter extends WMBasePresenter<WMLoginViewInterface> {
    /**
     * Values passed to WMAutoLogin.setAutoLogin. A login with the auto-login option stores "1",
     * and a login without it stores "0".
     */
    private static final String AUTO_LOGIN = "1";
    private static final String NO_AUTO_LOGIN = "0";
    /**
     * Screen size used only to size the registration snapshot in accountReg. It stays 0 until
     * setWidthAndHeight is called, so that call has to come before a registration.
     */
    private int width = 0;// 当前屏幕的宽
    private int height = 0;// 当前屏幕的高
    /** 是否首次登陆 */
    private boolean isFirst = false;
    /** 是否需要存取登录信息 */
    private boolean needSaveLoginInfo = false;
    /**
     * Set true just before each request is sent and reset at the start of both callbacks. Every
     * public request method returns at once while it is true, so the shared fields below are not
     * overwritten by a second request that overlaps the first.
     */
    private boolean isRequesting = false;
    /** 登录上一次的用户信息*/
    private WMDBUser oldDBUser = null;
    /**账号登陆用户信息**/
    private WMDBUser loginUser = null;
    /** 账号注册用户信息 */
    private WMUser regUser = null;

    /**
     * Builds one row per stored account for the history drop-down. Each row holds the name, the
     * delete icon id and the placeholder password. If the query throws, the error is uploaded and
     * an empty list is returned, so callers can test size() and never get null.
     */
    private List<HashMap<String, Object>> getUserListFromDB(Context context) {
        List<WMDBUser> userList = null;
        List<HashMap<String, Object>> currentPlayerList = new ArrayList<HashMap<String, Object>>();
        try {
            userList = WMDBHelper.getInstance().query();
        } catch (Exception e) {
            userList = null;
            WMExceptionUtil.uploadLog(e);
        }

        // A null result and an empty result are handled the same way: the list comes back with no
        // rows.
        if (userList != null && userList.size() != 0) {
            for (WMDBUser user : userList) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", user.userName);
                map.put("drawable", WMCPResourceUtil.getDrawableId(context, "wm_del_acount"));
                // Example: an account with userId "42" gets savePass "save42". login compares the
                // password field with exactly this text to choose a token login.
                map.put("savePass", "save" + user.userId);
                currentPlayerList.add(map);
            }
        }
        return currentPlayerList;
    }

    /**
     * 初始化屏幕宽和高
     * @param width  当前Activity的屏幕宽度
     * @param height 当前Activity的屏幕高度
     */
    public void setWidthAndHeight(int width,int height) {
        // Only stores the values; they are read later when the registration snapshot is taken.
        this.width = width;
        this.height = height;
    }

    /**
     * 初始化登录用户信息
     */
    public void initLoginUserInfo() {
        // Starts as first-time and is cleared only when a stored account is found in either branch
        // below.
        isFirst = true;
        WMUser localUser = WMDataCenter.getInstance().mUser;
        if (localUser != null) {
            WMLog.e("queryWithUserId");
            // When a user is already signed in, that user's own DB row is preferred over the most
            // recent stored row.
            oldDBUser = WMDBHelper.getInstance().queryWithUserId(localUser.userId);
            if (oldDBUser != null) {
                isFirst = false;
            } else {
                WMLog.e("数据库查询失败，userId=" + localUser.userId);
            }
        } else {
            // With no current user, the last row returned by query() is taken as the previous
            // account. For rows A, B, C, that is C.
            List<WMDBUser> userList = null;
            try {
                userList = WMDBHelper.getInstance().query();
            } catch (Exception e) {
                userList = null;
                WMExceptionUtil.uploadLog(e);
            }

            if (userList != null && userList.size() != 0) {
                isFirst = false;
                oldDBUser = userList.get(userList.size() - 1);
            }
        }
        // Preloading loginUser lets an unchanged name and placeholder password in the form go
        // through the token path in login.
        if (oldDBUser != null) {
            loginUser = oldDBUser;
        }
        // The view gets the first-time flag, the previous account (which may be null) and the
        // stored auto-login choice. Any exception it throws is printed and uploaded, not passed
        // up.
        try {
            getView().initShowAndClickEvent(isFirst,oldDBUser);
            getView().initSelectAutoLogin(WMDataCenter.getInstance().autoLogin);
        } catch (Exception e) {
            e.printStackTrace();
            WMExceptionUtil.uploadLog(e);
        }
    }

    /**
     * 选择登录过的账号下拉列表
     * @param mContext 上下文
     */
    public void showHistoryLoginAccount(Context mContext) {
        // The popup is shown only when at least one account is stored; with none, nothing happens.
        List<HashMap<String, Object>> currentPlayerList = getUserListFromDB(mContext);
        if (currentPlayerList.size() > 0) {
            try {
                getView().showHistoryLoginAccountPop(currentPlayerList,true);
            } catch (Exception e) {
                e.printStackTrace();
                WMExceptionUtil.uploadLog(e);
            }
        }
    }

    /**
     * 查询选择的账号
     * @param content 账号名称
     */
    public void queryHistoryUser(String content) {
        // Looks up the chosen name. When no row matches, loginUser keeps its earlier value and the
        // password field is filled with an empty string.
        WMDBUser user = WMDBHelper.getInstance().queryWithUserName(content);
        String pass = "";
        if (user != null) {
            loginUser = user;
            // Placeholder text in the same "save" + userId form that getUserListFromDB uses, so
            // login can recognise it.
            pass = "save" + user.userId;
        }
        try {
            getView().setHistoryAccountToEdit(content,pass,true);
        } catch (Exception e) {
            e.printStackTrace();
            WMExceptionUtil.uploadLog(e);
        }
    }

    /**
     * 删除登录过的账号
     * @param content  账号名称
     * @param mContext 上下文
     * @throws Exception
     */
    public void deleteHistoryAccount(String content, Context mContext) throws Exception {
        // An unknown name does nothing: no toast and no refresh. Exceptions from the DB or the
        // view pass up to the caller because of the throws clause.
        WMDBUser user = WMDBHelper.getInstance().queryWithUserName(content);
        if (user != null) {
            long result = WMDBHelper.getInstance().delete(user);
            // A delete result of -1 counts as failure; any other value counts as success.
            if (result == -1) {
                getView().showLoginMsgToast("账号删除失败");
                return;
            } else {
                // The list is re-read after the delete so the popup shows the remaining accounts.
                // The false flag passed here differs from the true passed by
                // showHistoryLoginAccount.
                List<HashMap<String, Object>> currentPlayerList = getUserListFromDB(mContext);
                if (currentPlayerList.size() > 0) {
                    getView().showHistoryLoginAccountPop(currentPlayerList,false);
                }
                getView().showLoginMsgToast("账号删除成功");
                // With no accounts left, the edit fields are cleared. Otherwise the last remaining
                // account is selected and loaded into loginUser, so a login right after the delete
                // can still take the token path.
                if (currentPlayerList.size() == 0) {
                    getView().setHistoryAccountToEdit("","",false);
                } else {
                    HashMap<String, Object> lastPlayer = currentPlayerList.get(currentPlayerList.size() - 1);
                    loginUser = WMDBHelper.getInstance().queryWithUserName((String) lastPlayer.get("name"));
                    getView().setHistoryAccountToEdit((String) lastPlayer.get("name"),(String) lastPlayer.get("savePass"),false);
                }
            }
        }
    }

    /**
     * 账号登录
     * @param username    输入登录用户名
     * @param password    输入登录密码
     * @param isAutoLogin 是否自动登录
     * @throws Exception
     */
    public void login(String username, String password, boolean isAutoLogin) throws Exception {
        // Checks run in a fixed order and only the first failing one shows a toast. The order is:
        // name present, name format, password present, password format, then length between
        // PWDMINLENGTH and PWDMAXLENGTH.
        if (isRequesting)
            return;
        if (WMUtils.isNullOrEmpty(username)) {
            getView().showLoginMsgToast("用户名不能为空");
            return;
        }
        if (!WMUtils.isUserName(username)) {
            getView().showLoginMsgToast("用户名格式错误，请重新输入");
            return;
        }
        if (WMUtils.isNullOrEmpty(password)) {
            getView().showLoginMsgToast("密码不能为空");
            return;
        }
        if (!WMUtils.isPassword(password)) {
            getView().showLoginMsgToast("密码格式错误，请重新输入");
            return;
        }
        if (password.length() < WMConsts.PWDMINLENGTH) {
            getView().showLoginMsgToast("密码长度过短");
            return;
        }
        if (password.length() > WMConsts.PWDMAXLENGTH) {
            getView().showLoginMsgToast("密码长度超限制");
            return;
        }
        // The dialog is shown before isRequesting is set, so an exception thrown between here and
        // the request leaves the dialog open.
        getView().showLoginingDialog("登录中···");
        Map<String, String> params = new HashMap<String, String>();
        String url = WMConsts.LOGIN_URL;
        // Token path: the name must match the selected account and the password must equal "save"
        // + its userId. Example: loginUser "alice" with id 42 and the input "alice"/"save42" sends
        // uid, client, tokenTime, token and tokenlogin=1 to AUTH_LOGIN_URL. Any other input sends
        // the plain name and password to LOGIN_URL.
        if (loginUser != null && username.equals(loginUser.userName) && password.equals("save" + loginUser.userId)) {
            // With the token path, the stored row is already current, so the callback rebuilds the
            // user from loginUser rather than reading the response.
            needSaveLoginInfo = false;
            params.put("uid", loginUser.userId);
            params.put("client", loginUser.client);
            params.put("tokenTime", loginUser.tokenTime);
            params.put("token", loginUser.token);
            params.put("tokenlogin", "1");
            url = WMConsts.AUTH_LOGIN_URL;
        } else {
            // A password login asks the callback to save the returned user to the DB so it appears
            // in the history list next time.
            needSaveLoginInfo = true;
            params.put("username", username);
            params.put("password", password);
        }
        // Set only after every check has passed, so a rejected input never locks out later
        // attempts.
        isRequesting = true;
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("username", username);
        WMStatistics.stat("trylogin", loginParams);
        // Copied into final locals so the anonymous listener below can read them.
        final String finalUrl = url;
        final boolean finalIsAutoLogin = isAutoLogin;
        new WMLoginParser().get(finalUrl, params, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                // Reset before touching the view, so even if the view throws, the next attempt is
                // not blocked.
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                    getView().showLoginMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                // The flag is cleared on any response; the rest of the handling depends on
                // httpEntity.isCompleted.
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (httpEntity.isCompleted) {
                    WMUser user = null;
                    // needSaveLoginInfo is read here in the callback. It still holds the value set
                    // for this call because isRequesting blocked any other request from changing
                    // it.
                    if (needSaveLoginInfo) {
                        // The response object is cast to WMUser, and its id, name, client and
                        // token fields are copied into a DB row.
                        user = (WMUser) httpEntity.object;
                        WMDBUser dbUser = new WMDBUser();
                        dbUser.userId = user.userId;
                        dbUser.userName = user.userName;
                        dbUser.client = user.client;
                        dbUser.tokenTime = user.tokenTime;
                        dbUser.token = user.token;
                        WMDBHelper.getInstance().update(dbUser);
                    } else {
                        // Token login: the user is built from the stored row, and
                        // httpEntity.object is not used.
                        user = new WMUser();
                        user.setUserId(loginUser.userId);
                        user.setUserName(loginUser.userName);
                        user.setClient(loginUser.client);
                        user.setTokenTime(loginUser.tokenTime);
                        user.setToken(loginUser.token);
                    }
                    // The signed-in user is published before the socket login and the listener,
                    // and both of those read the shared data centre.
                    WMDataCenter.getInstance().mUser = user;
                    // The checkbox choice is kept both in memory and through WMAutoLogin, so it
                    // lasts past this session.
                    if (finalIsAutoLogin) {
                        WMDataCenter.getInstance().autoLogin = true;
                        WMAutoLogin.setAutoLogin(WMDataCenter.getInstance().mContext, AUTO_LOGIN);
                    } else {
                        WMDataCenter.getInstance().autoLogin = false;
                        WMAutoLogin.setAutoLogin(WMDataCenter.getInstance().mContext, NO_AUTO_LOGIN);
                    }
                    WMLog.e("WMSocket.getInstance().login()");
                    WMSocket.getInstance().login();
                    // The external login listener is optional; when none is set, login still
                    // finishes.
                    if (WMDataCenter.getInstance().mBaseLoginListener != null) {
                        WMDataCenter.getInstance().mBaseLoginListener.onLoginCompleted(user);
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", user.userName);
                    params.put("uid", user.userId);
                    WMStatistics.stat("login", params);
                    //给服务端发送消息
                    WMSocket.getInstance().login();
                    try {
                        getView().finishLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed but answered request is shown through WMUtils.doShowToast rather
                    // than the view, and the screen stays open.
                    WMUtils.doShowToast(httpEntity.message);
                }
            }
        });
    }

    /**
     * 账号注册
     * @param account    输入注册用户名
     * @param password   输入注册密码
     * @param agreement  是否同意协议
     * @param activity   当前注册页面activity
     * @throws Exception
     */
    public void accountReg(String account, final String password,boolean agreement, final Activity activity) throws Exception {
        // Same checks and order as login, plus a final agreement check that has to pass before
        // anything is sent.
        if (isRequesting)
            return;
        if (WMUtils.isNullOrEmpty(account)) {
            getView().showLoginMsgToast("用户名不能为空");
            return;
        }
        if (!WMUtils.isUserName(account)) {
            getView().showLoginMsgToast("用户名格式错误，请重新输入");
            return;
        }
        if (WMUtils.isNullOrEmpty(password)) {
            getView().showLoginMsgToast("密码不能为空");
            return;
        }
        if (!WMUtils.isPassword(password)) {
            getView().showLoginMsgToast("密码格式错误，请重新输入");
            return;
        }
        if (password.length() < WMConsts.PWDMINLENGTH) {
            getView().showLoginMsgToast("密码长度过短");
            return;
        }
        if (password.length() > WMConsts.PWDMAXLENGTH) {
            getView().showLoginMsgToast("密码长度超限制");
            return;
        }
        if (!agreement) {
            getView().showLoginMsgToast("请先同意用户协议");
            return;
        }
        // "tryreg" is recorded only once every input check has passed, and before the permission
        // step below.
        Map<String, String> regParams = new HashMap<String, String>();
        regParams.put("username", account);
        WMStatistics.stat("tryreg", regParams);
        // Only when SDK_REG_SWITCH is 0, which is also the only case in which a snapshot is taken.
        // If write permission is missing and no rationale should be shown, the permission is
        // requested with request code 998 and the method returns without registering, so the user
        // has to submit again. When a rationale should be shown, registration goes ahead without
        // the permission.
        if (WMConsts.SDK_REG_SWITCH == 0 && WMUtils.shouldAskPermission()) {
            int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 保存注册信息快照需要写存储权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 998);
                    return;
                }
            }
        }
        // From here the flow matches login: dialog, busy flag, then the request.
        getView().showLoginingDialog("一键注册登录中···");
        isRequesting = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account);
        params.put("password", password);
        params.put("autologin", "1");
        // The int switch is sent as text; for example 0 becomes "0".
        params.put("regswitch", WMConsts.SDK_REG_SWITCH + "");
        final String url = WMConsts.REG_URL;
        new WMRegisterParser().get(url, params, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                isRequesting = false;
                // The failure outcome is reported here, and again in the else branch below when
                // the server answers without success.
                WMToutiaoUtil.accountRegister(false);
                try {
                    getView().cancelLoginingDialog();
                    getView().showLoginMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (httpEntity.isCompleted) {
                    WMToutiaoUtil.accountRegister(true);
                    // Kept in a field because the login listener is not called in this callback;
                    // comfirmRegSaveInfo delivers this user once the user confirms the dialog.
                    regUser = (WMUser) httpEntity.object;
                    WMDataCenter.getInstance().mUser = regUser;

                    WMDBUser dbUser = new WMDBUser();
                    dbUser.userId = regUser.userId;
                    dbUser.userName = regUser.userName;
                    dbUser.client = regUser.client;
                    dbUser.tokenTime = regUser.tokenTime;
                    dbUser.token = regUser.token;
                    // The new account is written to the DB right away, so it shows in the history
                    // list even before the dialog is confirmed.
                    WMDBHelper.getInstance().update(dbUser);

                    // Without a snapshot, ret stays false and the fallback text is used.
                    boolean ret = false;
                    if (WMConsts.SDK_REG_SWITCH == 0) {
                        // Example: userId "42" and name "alice" give the file "42_alice.png", at
                        // the size set by setWidthAndHeight, with 0, 0 as the last two arguments.
                        ret = WMUtils.snapshoot(activity, dbUser.userId + "_" + dbUser.userName + ".png", width, height, 0, 0);
                    }

                    String msg = "";
                    // The message says the snapshot was saved only when it was. Otherwise it
                    // spells out the account and password as typed.
                    if (ret) {
                        msg = "您刚注册的账号信息快照已经保存在相册";
                    } else {
                        msg = "请牢记您的账号和密码\n";
                        msg += "账号：";
                        msg += account;
                        msg += "\n";
                        msg += "密码：";
                        msg += password;
                        msg += "\n";
                        msg += "为了您的账号安全，建议在下次登录时修改密码。";
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", regUser.userName);
                    params.put("uid", regUser.userId);
                    WMStatistics.stat("reg", params);
                    //给服务端发送消息
                    WMSocket.getInstance().login();
                    try {
                        // The dialog stands in for finishLogin here; the flow goes on in
                        // comfirmRegSaveInfo.
                        getView().showSaveRegInfoDialag(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    WMToutiaoUtil.accountRegister(false);
                    try {
                        getView().showLoginMsgToast(httpEntity.message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 显示注册成功信息窗口，点确认保存
     */
    public void comfirmRegSaveInfo() {
        // Does nothing when no listener is set or when no registration has succeeded yet, since
        // regUser is then still null.
        if (WMDataCenter.getInstance().mBaseLoginListener != null && regUser != null) {
            WMDataCenter.getInstance().mBaseLoginListener.onLoginCompleted(regUser);
        }
    }

    /**
     * 获取手机验证码
     * @param account 输入的手机号
     * @param tag     标示标签 注册还是找回密码
     * @throws Exception
     */
    public void getMobileCode(String account, final String tag) throws Exception {
        // Only the phone number is checked. The tag is passed unchanged to
        // showMobileCodeCountDown, so the view can tell which screen asked for the code.
        if (isRequesting)
            return;
        if (WMUtils.isNullOrEmpty(account)) {
            getView().showLoginMsgToast("手机号不能为空");
            return;
        }
        if (!WMUtils.isMobileNO(account)) {
            getView().showLoginMsgToast("手机号格式错误");
            return;
        }
        // The busy flag is set before the dialog here, the reverse of the order in login.
        isRequesting = true;
        getView().showLoginingDialog("获取验证码中···");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", account);
        final String url = WMConsts.MOBILE_CODE_URL;
        new WMNullResponeParser().get(url, params, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                    getView().showLoginMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                    // A successful response starts the countdown before the toast; a failed one
                    // shows only the server message.
                    if (httpEntity.isCompleted) {
                        getView().showMobileCodeCountDown(tag);
                        getView().showLoginMsgToast("获取验证码成功");
                    } else {
                        getView().showLoginMsgToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**手机一键注册
     * @param account     输入的手机号
     * @param password    输入的密码
     * @param code        输入的验证码
     * @param agreement   是否同意用户协议
     * @throws Exception
     */
    public void mobileReg(String account, String password, String code,boolean agreement) throws Exception {
        // Checks run in this order: phone present, phone format, password present, password
        // format, password length, code present, agreement. The code itself is not checked for
        // format.
        if (isRequesting)
            return;
        if (WMUtils.isNullOrEmpty(account)) {
            getView().showLoginMsgToast("手机号不能为空");
            return;
        }
        if (!WMUtils.isMobileNO(account)) {
            getView().showLoginMsgToast("手机号格式错误");
            return;
        }
        if (WMUtils.isNullOrEmpty(password)) {
            getView().showLoginMsgToast("密码不能为空");
            return;
        }
        if (!WMUtils.isPassword(password)) {
            getView().showLoginMsgToast("密码格式错误，请重新输入");
            return;
        }
        if (password.length() < WMConsts.PWDMINLENGTH) {
            getView().showLoginMsgToast("密码长度过短");
            return;
        }
        if (password.length() > WMConsts.PWDMAXLENGTH) {
            getView().showLoginMsgToast("密码长度超限制");
            return;
        }
        if (WMUtils.isNullOrEmpty(code)) {
            getView().showLoginMsgToast("短信验证码不能为空");
            return;
        }
        if (!agreement) {
            getView().showLoginMsgToast("请先同意用户协议");
            return;
        }
        // The busy flag is set before the dialog, and "tryreg" is recorded with the phone number
        // as the username.
        isRequesting = true;
        getView().showLoginingDialog("手机验证登录中···");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", account);
        params.put("password", password);
        params.put("code", code);
        final String url = WMConsts.MOBILE_AUTH_URL;
        Map<String, String> regParams = new HashMap<String, String>();
        regParams.put("username", account);
        WMStatistics.stat("tryreg", regParams);
        // Uses the registration parser against MOBILE_AUTH_URL, so a successful response carries a
        // WMUser, as in accountReg.
        new WMRegisterParser().get(url, params, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                WMToutiaoUtil.mobileRegister(false);
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                    getView().showLoginMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (httpEntity.isCompleted) {
                    WMToutiaoUtil.mobileRegister(true);
                    // Unlike accountReg, the listener is notified at once and no snapshot or
                    // confirm dialog is involved; the auto-login setting is left unchanged.
                    WMUser user = (WMUser) httpEntity.object;
                    WMDataCenter.getInstance().mUser = user;

                    WMDBUser dbUser = new WMDBUser();
                    dbUser.userId = user.userId;
                    dbUser.userName = user.userName;
                    dbUser.client = user.client;
                    dbUser.tokenTime = user.tokenTime;
                    dbUser.token = user.token;
                    // Saved so the phone account appears in the history drop-down.
                    WMDBHelper.getInstance().update(dbUser);

                    if (WMDataCenter.getInstance().mBaseLoginListener != null) {
                        WMDataCenter.getInstance().mBaseLoginListener.onLoginCompleted(user);
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", user.userName);
                    params.put("uid", user.userId);
                    WMStatistics.stat("reg", params);
                    //给服务端发送消息
                    WMSocket.getInstance().login();
                    try {
                        getView().finishLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    WMToutiaoUtil.mobileRegister(false);
                    try {
                        getView().showLoginMsgToast(httpEntity.message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 找回密码
     * @param account  输入的手机号
     * @param code     输入的验证码
     * @param password 输入的密码
     * @throws Exception
     */
    public void findPass(String account, String code, String password) throws Exception {
        // Unlike the other flows, the code is checked before the password.
        if (isRequesting)
            return;
        if (WMUtils.isNullOrEmpty(account)) {
            getView().showLoginMsgToast("手机号不能为空");
            return;
        }
        if (!WMUtils.isMobileNO(account)) {
            getView().showLoginMsgToast("手机号格式错误");
            return;
        }
        if (WMUtils.isNullOrEmpty(code)) {
            getView().showLoginMsgToast("短信验证码不能为空");
            return;
        }
        // trim runs before the empty check, so input of only spaces becomes "" and is rejected as
        // empty. A trimmed password with inner content is what gets sent. password must not be
        // null, since trim is called on it directly.
        password = password.trim();
        if (WMUtils.isNullOrEmpty(password)) {
            getView().showLoginMsgToast("密码不能为空");
            return;
        }
        if (!WMUtils.isPassword(password)) {
            getView().showLoginMsgToast("密码格式错误，请重新输入");
            return;
        }
        if (password.length() < WMConsts.PWDMINLENGTH) {
            getView().showLoginMsgToast("密码长度过短");
            return;
        }
        if (password.length() > WMConsts.PWDMAXLENGTH) {
            getView().showLoginMsgToast("密码长度超限制");
            return;
        }
        isRequesting = true;
        getView().showLoginingDialog("重置帐号密码中···");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", account);
        params.put("password", password);
        params.put("code", code);
        final String url = WMConsts.FINDPASS_URL;
        // The response body is not used; only isCompleted and message are read.
        new WMNullResponeParser().get(url, params, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                    getView().showLoginMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                    if (httpEntity.isCompleted) {
                        getView().showLoginMsgToast("重置密码成功");
                        // After a reset, nothing is stored locally and the view is switched back
                        // to its login layout.
                        getView().autoSelectLayout("login");
                    } else {
                        getView().showLoginMsgToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**以账号密码登录并保存登录信息
     * @param username 输入登录用户名
     * @param password 输入登录密码
     * @throws Exception
     */
    public void fologin(String username, String password) throws Exception {
        // Same input checks as login, but the name and password are always sent to FOLOGIN_URL.
        // There is no token path, and loginUser is not consulted.
        if (isRequesting)
            return;
        if (WMUtils.isNullOrEmpty(username)) {
            getView().showLoginMsgToast("用户名不能为空");
            return;
        }

        if (!WMUtils.isUserName(username)) {
            getView().showLoginMsgToast("用户名格式错误，请重新输入");
            return;
        }

        if (WMUtils.isNullOrEmpty(password)) {
            getView().showLoginMsgToast("密码不能为空");
            return;
        }

        if (!WMUtils.isPassword(password)) {
            getView().showLoginMsgToast("密码格式错误，请重新输入");
            return;
        }

        if (password.length() < WMConsts.PWDMINLENGTH) {
            getView().showLoginMsgToast("密码长度过短");
            return;
        }

        if (password.length() > WMConsts.PWDMAXLENGTH) {
            getView().showLoginMsgToast("密码长度超限制");
            return;
        }

        getView().showLoginingDialog("登录中···");
        Map<String, String> params = new HashMap<String, String>();
        final String url = WMConsts.FOLOGIN_URL;
        // The callback below saves the returned user unconditionally and does not read this flag.
        needSaveLoginInfo = true;
        params.put("username", username);
        params.put("password", password);
        isRequesting = true;
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("username", username);
        WMStatistics.stat("trylogin", loginParams);
        new WMLoginParser().get(url, params, new WMRequestListener() {

            @Override
            public void onFailed(WMError error) {
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                    getView().showLoginMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                isRequesting = false;
                try {
                    getView().cancelLoginingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (httpEntity.isCompleted) {
                    WMUser user = null;
                    user = (WMUser) httpEntity.object;
                    WMDBUser dbUser = new WMDBUser();
                    dbUser.userId = user.userId;
                    dbUser.userName = user.userName;
                    dbUser.client = user.client;
                    dbUser.tokenTime = user.tokenTime;
                    dbUser.token = user.token;
                    // The returned user is always written to the DB, so this account joins the
                    // history list.
                    WMDBHelper.getInstance().update(dbUser);

                    WMDataCenter.getInstance().mUser = user;
                    // Auto-login is always switched on here, with "1" stored through WMAutoLogin,
                    // whatever the view shows.
                    WMDataCenter.getInstance().autoLogin = true;
                    WMAutoLogin.setAutoLogin(WMDataCenter.getInstance().mContext, AUTO_LOGIN);
                    WMLog.e("WMSocket.getInstance().login()");
                    WMSocket.getInstance().login();
                    if (WMDataCenter.getInstance().mBaseLoginListener != null) {
                        WMDataCenter.getInstance().mBaseLoginListener.onLoginCompleted(user);
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", user.userName);
                    params.put("uid", user.userId);
                    WMStatistics.stat("login", params);
                    //给服务端发送消息
                    WMSocket.getInstance().login();
                    try {
                        getView().finishLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // As in login, an answered failure is shown through WMUtils.doShowToast and
                    // the screen stays open.
                    WMUtils.doShowToast(httpEntity.message);
                }
            }
        });
    }}
