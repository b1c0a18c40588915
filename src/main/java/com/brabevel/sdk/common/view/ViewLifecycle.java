/*
 * Lifecycle hooks for a screen, plus callbacks for when a BaseView is attached or detached.
 */
package com.brabevel.sdk.common.view;

/**
 * Description 生命周期接口
 */

public interface ViewLifecycle {

    void onInit();

    void onViewStart();

    void onViewStop();

    void onViewDestroy();

    void onViewAttached(BaseView base);

    void onViewDetached(BaseView base);
}
