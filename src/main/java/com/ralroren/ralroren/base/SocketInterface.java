package com.ralroren.ralroren.base;

/**
 * 标记使用长连接(socket)的页面
 */
public interface SocketInterface {
}
