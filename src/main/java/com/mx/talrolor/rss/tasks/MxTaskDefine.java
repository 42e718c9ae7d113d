/*
 * Holds the integer ids that name asynchronous task kinds, used both as the taskid passed to
 * TaskBuilder.createTask and as the id given to MxAsyncTaskRequest constructors. Every value
 * shares the 0x0080 upper half and differs in the low bits; 0x00800009 and 0x0080000E are not
 * assigned here.
 */
package com.mx.talrolor.rss.tasks;

public final class MxTaskDefine {
	public static final int SAMPLE_TASK = 0x00800001;
	public static final int CHECK_UPDATE = 0x00800002;
	public static final int STAT_OPEN_ONLINE = 0x00800003;
	public static final int CHECK_RSS_UPDATE = 0x00800004;
	public static final int CHECK_BOOKMARK_SYNC = 0x00800005;
	public static final int PAGE_DOWAN_LOAD = 0x00800006;
	public static final int MANDATORY_UPGRADE = 0x00800007;
	/**
	 * The id of the RssUpdateTask that MxTaskBuilder builds for a CHECK_RSS_UPDATE request, so the
	 * requested and resulting ids differ.
	 */
	public static final int RSS_UPDATE = 0x00800008;
	public static final int XML_RESOURCE_REQUEST = 0x0080000A;
	public static final int JSON_RESOURCE_REQUEST = 0x0080000B;
	public static final int UPLOAD_MODIFY_AVATAR = 0x0080000C;
	/**
	 * Used by both ResourceDownloadTask constructors.
	 */
	public static final int RESOURCE_DOWNLOAD_TASK = 0x0080000D;
	public static final int ACCOUNT_VERIFY = 0x0080000F;
	public static final int ACCOUNT_QUERY_USER_INFO = 0x00800010;
	public static final int ACCOUNT_GET_USER_AVATAR = 0x00800011;
	public static final int UPDATE_QUICK_DIAL = 0x00800012;
	public static final int GET_SKIN_ICON_REQUEST = 0x00800013;
	public static final int CLEAN_DATA_ON_EXIT = 0x00800014;
	public static final int GFAN_ASYNC_TASK_ID = 0x00800015;
	public static final int HAHA_ASYNC_TASK_ID = 0x00800016;
}
