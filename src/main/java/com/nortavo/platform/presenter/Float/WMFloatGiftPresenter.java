/*
 * Fetches the gift list for the current app key and hands it to the view, and claims a gift card
 * by id. initData sends an empty parameter map, while getCard sends the session token. getCard's
 * callbacks always close the progress dialog first, then show a confirm dialog or a toast with the
 * server's message.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMGift;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.WMBasePresenter;
import com.nortavo.platform.request.WMFloatGiftParser;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.viewinterface.Float.WMFloatGiftViewInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMFloatGiftPresenter extends WMBasePresenter<WMFloatGiftViewInterface> {
    private List<WMGift> wmGiftList;

    public List<WMGift> getWmGiftList() {
        return wmGiftList;
    }

    public void setWmGiftList(List<WMGift> wmGiftList) {
        this.wmGiftList = wmGiftList;
    }

    public void initData() {
        Map<String, String> map = new HashMap<>();
        // The app key is appended straight to the URL, so it must be set in WMDataCenter before
        // this runs.
        String url = WMConsts.GIFTLIST_URL + WMDataCenter.getInstance().mAppKey;
        new WMFloatGiftParser().get(url, map, new WMRequestListener() {
            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                // Only a completed response replaces the list and calls initGiftListView; onFailed
                // does nothing, so the view keeps its previous state.
                if (httpEntity.isCompleted) {
                    setWmGiftList((List<WMGift>) httpEntity.object);
                    WMLog.e(getWmGiftList().toString());
                    try {
                        getView().initGiftListView();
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
     * id is the gift's id, appended to GETGIFT_URL; the request is a GET with the token as
     * parameters.
     */
    public void getCard(int id) {
        Map<String, String> map = WMUtils.getToken();
        String url = WMConsts.GETGIFT_URL + id;
        new WMNullResponeParser().get(url, map, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                try {
                    getView().cancelIngDialog();
                    getView().showDoneMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                try {
                    getView().cancelIngDialog();
                    // The server's message is shown either way: as a confirm dialog when the claim
                    // completed, as a toast when it was refused.
                    if (httpEntity.isCompleted) {
                        WMLog.e("isCompleted");
                        getView().showDoneConfireDialog(httpEntity.message);
                    } else {
                        WMLog.e("isCompleted  no");
                        getView().showDoneMsgToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
