/*
 * Loads the user's mail list with the session token, keeps it in wmEmailList and asks the view to
 * build its list once a completed response arrives. The view records the mail it acts on through
 * setEmailId and setEmailPos before calling readEmail or removeEmail, which read those two fields.
 * removeEmail also drops the entry from the held list by position, so initData must have completed
 * first.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMEmail;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.WMBasePresenter;
import com.nortavo.platform.request.WMFloatEmailParser;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.viewinterface.Float.WMFloatEmailViewInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMFloatEmailPresenter extends WMBasePresenter<WMFloatEmailViewInterface> {
    /**
     * Null until initData's request completes; getWmEmailList returns this same object, so
     * removeEmail's change shows to any holder of it.
     */
    private List<WMEmail> wmEmailList;
    /**
     * Server id of the selected mail, appended to the read and remove URLs.
     */
    private int emailId;
    /**
     * Index of the selected mail in wmEmailList; it must be in range when removeEmail runs or
     * List.remove throws IndexOutOfBoundsException.
     */
    private int emailPos;

    public List<WMEmail> getWmEmailList() {
        return wmEmailList;
    }

    public void setWmEmailList(List<WMEmail> wmEmailList) {
        this.wmEmailList = wmEmailList;
    }

    public int getEmailId() {
        return emailId;
    }

    public void setEmailId(int emailId) {
        this.emailId = emailId;
    }

    public int getEmailPos() {
        return emailPos;
    }

    public void setEmailPos(int emailPos) {
        this.emailPos = emailPos;
    }

    public void initData() {
        Map<String, String> map = WMUtils.getToken();
        String url = WMConsts.USER_EMAIL_URL;
        new WMFloatEmailParser().get(url, map, new WMRequestListener() {
            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                // A response not marked completed leaves the list and view untouched, and onFailed
                // ignores failures too.
                if (httpEntity.isCompleted) {
                    setWmEmailList((List<WMEmail>) httpEntity.object);
                    WMLog.e(getWmEmailList().toString());
                    try {
                        getView().initEmailListView();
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

    public void readEmail() {
        HashMap<String, String> map = WMUtils.getToken();
        new WMNullResponeParser().post(WMConsts.USER_EMAIL_READ_URL + emailId, map, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                WMLog.i("readEmail error," + error.toString());
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                WMLog.i("readEmail success");
            }
        });
    }

    public void removeEmail() {
        // Removed locally before the server answers and not restored if the post fails; the int
        // overload removes by index, not by value.
        wmEmailList.remove(emailPos);
        HashMap<String, String> map = WMUtils.getToken();
        new WMNullResponeParser().post(WMConsts.USER_EMAIL_REMOVE_URL + emailId, map, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                WMLog.i("removeEmail error," + error.toString());
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                WMLog.i("removeEmail success");
            }
        });
    }

}
