/*
 * Maps one local notification row through ORMLite. The database assigns the id on insert, and the
 * caller sets the other columns before saving and reads them back for display. The read state can
 * be set from a boolean or from the server's numeric flag.
 */
package com.wu.main.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通知消息, 按用户保存在本地数据库
 */
@DatabaseTable(tableName = NotifyInfo.TABLE_NAME)
public class NotifyInfo
{
    public static final String TABLE_NAME = "NotifyInfo";//数据库表名

    /**
     * With generatedId, the value stays 0 until ORMLite inserts the row and fills it in.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "userId")
    private String userId;//所属用户
    @DatabaseField(columnName = "createTime")
    private long createTime;//通知时间
    @DatabaseField(columnName = "message")
    private String message;//通知内容
    /**
     * The field is named read, but the column is isRead, so queries that name a column must use
     * isRead.
     */
    @DatabaseField(columnName = "isRead")
    private boolean read;//是否已读

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public NotifyInfo()
    {
    }

    public long getId()
    {
        return id;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public boolean isRead()
    {
        return read;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    /**
     * The server sends isRead as a number; 1 means read.
     */
    public void setRead(int isRead)
    {
        // Any value other than 1, such as 0 or 2, counts as unread.
        this.read = isRead == 1;
    }
}
