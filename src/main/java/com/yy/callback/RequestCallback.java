package com.yy.callback;

import com.yy.util.net.ChangeInfoListener;

/**
 * 网络请求回调（与 ChangeInfoListener 相同的四个方法）。
 */
public interface RequestCallback extends ChangeInfoListener {
}
