/*
 * Base for presenters that hold their view only through a weak reference, so a presenter does not
 * keep its screen alive. attachView must run before getView, and detachView clears the link.
 */
package com.nortavo.platform.presenter;

import com.nortavo.platform.common.WMLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class WMBasePresenter<T> {

    protected Reference<T> rViewRef;  //View接口类型的弱引用

    /**
     * 建立关联
     *
     * 注意：
     *      布局中的View,置为View类型
     *      与Android Widget相关的View，置为View类型
     *      Fragment和Activity没有继承同一父类,都置为Object
     */
    public void attachView(T view) {
        rViewRef = new WeakReference<T>(view); //建立链接
    }

    /**
     * 获取视图接口
     */
    protected T getView()  throws Exception{
        try{
        	// Before attachView, or after detachView, rViewRef is null; the resulting exception is
        	// logged and rethrown. Once the view has been collected, this returns null instead of
        	// throwing.
        	return rViewRef.get();
        }catch(Exception e){
        	WMLog.e("WMBasePresenter.getView() throw "+e.getMessage());
        	throw e;
        }
    }

    /**
     * 是否与View建立关联
     */
    public boolean isViewAttached() {
        return rViewRef != null && rViewRef.get() != null;
    }

    /**
     * 解除关联
     */
    public void detachView() {
        if (rViewRef != null) {
            rViewRef.clear();
            rViewRef = null;
        }
    }

}
