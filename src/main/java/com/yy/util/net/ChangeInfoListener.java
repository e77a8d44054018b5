/*
 * Interface for network request callbacks keyed by server path, with four callbacks: start,
 * progress (total and current), success with the response object, and failure with a throwable,
 * error number and message. SimpleListener implements all four as empty methods, so an anonymous
 * subclass can override only the callbacks it needs.
 */
package com.yy.util.net;

/**
 * 网络请求回调：先 onResponeStart，再 onSuccess 或 onFailure；path 是服务器路径。
 */
public interface ChangeInfoListener {
    void onResponeStart(String path);

    void onLoading(String path, long total, long current);

    void onSuccess(String path, Object response);

    void onFailure(String path, Throwable error, int errorNo, String strMsg);

    /**
     * 空实现：只覆盖需要的回调。
     */
    class SimpleListener implements ChangeInfoListener {
        @Override
        public void onResponeStart(String path) {
        }

        @Override
        public void onLoading(String path, long total, long current) {
        }

        @Override
        public void onSuccess(String path, Object response) {
        }

        @Override
        public void onFailure(String path, Throwable error, int errorNo, String strMsg) {
        }
    }
}
