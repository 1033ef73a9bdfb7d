package app.ui;

/**
 * ================================================
 * 网络请求回调
 * ================================================
 */
public interface RequestCallback {
    /**
     * 请求失败
     */
    void onFailure();

    /**
     * 成功返回
     */
    void onSuccess(String response);
}
