/*
 * Callback interface that hands a single int value to its implementer.
 */
package app.ui;

/**
 * 带回调接口
 */
public interface IntCallback {

    void onValue(int value);
}
