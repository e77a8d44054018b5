package com.app.model;

import java.io.Serializable;

/**
 * 一条聊天消息。最小占位：完整的类归 db 所有，合并时以它为准。
 */
public class Message implements Serializable {
}
