/*
 * Plain field holder for one prohibit_words row, read and written by ProhibitWordDB.
 */
package com.chat.uikit.enity;

/**
 * 违禁词。version 递增，同步时只取比本地更新的；is_deleted 为 1 表示已删除。
 */
public class ProhibitWord {
    public long id;
    public String content;
    public int is_deleted;
    public long version;
    public String created_at;
}
