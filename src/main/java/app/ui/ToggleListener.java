package app.ui;

/**
 * ================================================
 * 选择结果回调
 * ================================================
 */
public interface ToggleListener {
    /**
     * 选择后的回调函数
     */
    void onToggled(boolean agreed);
}
