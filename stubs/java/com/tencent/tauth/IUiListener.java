// Stand-in for the QQ login SDK: receives the outcome of a QQ authorisation.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
