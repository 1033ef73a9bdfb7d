/*
 * Dynamic-proxy handler that sits in front of a ToggleListener and advances PermissionActivity's
 * queue of pending dialogs before the real listener is told the result. The first argument of the
 * proxied call is read as the boolean choice. The listener's method runs only once no further
 * dialog is left to show.
 */
package app.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ================================================
 * 管理FIFO请求弹窗
 * ================================================
 */
public class QueueInvocationHandler implements InvocationHandler {
    public ToggleListener listener;
    public PermissionActivity queue;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // args[0]为选择结果，处理完队列后再转发给listener
        boolean allowed = (boolean) args[0];
        // An acceptance, and a refusal when mode is 1, drop the head dialog and show the next one.
        // With three pending dialogs, the first two answers each show the next and return null;
        // only the third answer reaches the listener.
        if (allowed) {
            // 移除当前在屏幕显示的弹窗
            if (queue.pending.size() > 0) {
                queue.pending.remove(0);
            }
            // 按顺序显示下一个弹窗
            if (queue.pending.size() > 0) {
                PermissionChecker.showNext(queue);
                return null;
            }
        } else {
            // mode不为1时直接全部移除
            if (queue.mode != 1) {
                // In any mode other than 1, a refusal discards all queued dialogs, so the listener
                // is told at once.
                queue.pending.clear();
            } else {
                // 按队列逻辑继续排队显示弹窗
                if (queue.pending.size() > 0) {
                    queue.pending.remove(0);
                }
                if (queue.pending.size() > 0) {
                    PermissionChecker.showNext(queue);
                    return null;
                }
            }
        }
        // Returns whatever the listener's method returns; the null returns above suit its void
        // method.
        return method.invoke(listener, args);
    }
}
