package com.selredex.download;

/** 应用自定义的R文件 **/
public final class R {

	public static final class layout {
		public static final int download_notification = 0x7f040040;
	}

	public static final class id {
		/** 通知任务项中应用名称控件id **/
		public final static int download_notification_appname = 0x7f0c00d2;
		/** 通知任务项中图标控件id **/
		public final static int download_notification_icon = 0x7f0c00d1;
		/** 通知任务项中进度值控件id **/
		public final static int download_notification_desc = 0x7f0c00d5;
		/** 通知任务项中进度条控件id **/
		public final static int download_notification_pb = 0x7f0c00d4;
		/** 通知任务项中下载速度控件id **/
		public final static int download_notification_speed = 0x7f0c00d6;
		/** 通知任务项中时间控件id **/
		public final static int download_notification_time = 0x7f0c00d3;
	}

	public static final class drawable {
		public final static int ic_launcher = 0x7f020070;
		public final static int yxzx_icon = 0x7f0200b9;
	}
	
	public final static class string{
		public final static int app_name = 0x7f060066;
	}
}
