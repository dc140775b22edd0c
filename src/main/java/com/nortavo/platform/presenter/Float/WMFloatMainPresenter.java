/*
 * Feeds the main float panel: initData fetches the menu entries, initFloatUser fetches the panel's
 * user info, and readNews reports news as read, each sending the session token. Menu entries stay
 * in wmFloatModelList, while the user info goes to the shared WMDataCenter singleton, where
 * getFlostUser reads it. Each completed fetch then calls its view method, initInfoBlock or
 * initUserInfo, so the view should read data only after those calls.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMExceptionUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMFloatPanelModel;
import com.nortavo.platform.model.WMFloatUser;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.WMBasePresenter;
import com.nortavo.platform.request.WMFloatConfigParser;
import com.nortavo.platform.request.WMFloatUserParser;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.viewinterface.Float.WMFloatMainViewInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMFloatMainPresenter extends WMBasePresenter<WMFloatMainViewInterface> {
    /**
     * Public and null until the menu request completes; getData returns this same list object.
     */
    public List<WMFloatPanelModel> wmFloatModelList;

    public WMFloatUser getFlostUser() {
        return WMDataCenter.getInstance().foatUser;
    }

    public List<WMFloatPanelModel> getData() {
        return wmFloatModelList;
    }

    /**
     * Returns an empty string, after uploading the exception through WMExceptionUtil, when no user
     * is held or reading the name throws.
     */
    public String getUserName() {
        String username = "";
        try {
            username = WMDataCenter.getInstance().mUser.getUserName();
        } catch (Exception e) {
            WMExceptionUtil.uploadLog(e);
        }
        return username;
    }

    public void initData() {
        Map<String, String> map = WMUtils.getToken();
        new WMFloatConfigParser().get(WMConsts.FLOATPANEL_MENU_URL, map, new WMRequestListener() {
            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                if (httpEntity.isCompleted) {
                    wmFloatModelList = (List<WMFloatPanelModel>) httpEntity.object;
                    WMLog.e(wmFloatModelList.toString());
                    // In portrait mode the panel also gets a red packet entry
                    if( WMDataCenter.getInstance().mDirection== WMPlatform.WMPlatformDirection.Portrait){
                        // The extra entry is appended after the server's entries and before
                        // initInfoBlock runs, so the view lists it last, with a fixed id and a 60
                        // by 60 size.
                        WMFloatPanelModel obj=new WMFloatPanelModel();
                        obj.setId(999);
                        obj.setPic("http://www.platform.example/static/redpack.png");
                        obj.setHeight(60);
                        obj.setWidth(60);
                        obj.setName("我的红包");
                        wmFloatModelList.add(obj);
                    }
                    try {
                        getView().initInfoBlock();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(WMError error) {
            }
        });
    }

    public void initFloatUser() {
        Map<String, String> map = WMUtils.getToken();
        new WMFloatUserParser().get(WMConsts.FLOATPANEL_USERINFO_URL, map, new WMRequestListener() {
            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                if (httpEntity.isCompleted) {
                    // Stored in the singleton rather than this presenter; a failed or uncompleted
                    // request leaves the earlier value in place.
                    WMDataCenter.getInstance().foatUser = (WMFloatUser) httpEntity.object;
                    WMLog.e(WMDataCenter.getInstance().foatUser.toString());
                    try {
                        getView().initUserInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(WMError error) {
            }
        });
    }

    /**
     * Both outcomes are only logged; no view or data changes follow.
     */
    public void readNews() {
        HashMap<String, String> map = WMUtils.getToken();
        new WMNullResponeParser().post(WMConsts.USER_NEWS_READ_URL, map, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                WMLog.i("readNews error," + error.toString());
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                WMLog.i("readNews success");
            }
        });
    }

}
