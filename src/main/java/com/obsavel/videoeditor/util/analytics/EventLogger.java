/*
 * Routes named analytics events to Firebase or Umeng, each behind a static on/off switch that
 * nothing here changes. logEventByType sends to one backend chosen by an int, while
 * logEventWithParams sends to every enabled backend. Both drop the event when its label is null or
 * empty. Firebase calls go through FirebaseLogger.
 */
package com.obsavel.videoeditor.util.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;

public class EventLogger
{

	private static boolean firebaseEnabled = true;
	private static boolean umengEnabled = true;

	public EventLogger()
	{
	}

	/**
	 * Type 0 goes to Firebase, passing obj only when it is a Bundle. Type 1 goes to Umeng, passing
	 * obj as the event label only when it is a non-empty String. Any other type is ignored.
	 */
	public static void logEventByType(int analyticsType, String eventLabel, Object obj)
	{
		if (TextUtils.isEmpty(eventLabel))
		{
			return;
		}

		switch (analyticsType)
		{
			case 0:
				if (firebaseEnabled)
				{
					FirebaseLogger.logEvent2(eventLabel, (obj != null && obj instanceof Bundle)
							? (Bundle) obj
							: null);
				}
				break;

			case 1:
				if (umengEnabled)
				{
					String value = (obj != null && obj instanceof String) ? (String) obj : null;
					if (!TextUtils.isEmpty(value))
					{
						MobclickAgent.onEvent(VideoEditorApplication.getInstance(), eventLabel,
								value);
					}
					else
					{
						MobclickAgent.onEvent(VideoEditorApplication.getInstance(), eventLabel);
					}
				}
				break;

			default:
				break;
		}

	}

	/**
	 * 发送事件统计
	 * @param label 事件标识
	 * @param data Firebase 事件参数
	 * @param key 友盟事件标签
	 * @param values 未使用
	 */
	public static void logEventWithParams(String label, Bundle data, String key, Object values)
	{

		if (TextUtils.isEmpty(label))
		{
			return;
		}

		/**
		 * Firebase
		 */
		if (firebaseEnabled)
		{
			FirebaseLogger.logEvent2(label, data);
		}

		/**
		 * UMeng
		 */
		if (umengEnabled)
		{
			if (!TextUtils.isEmpty(key))
			{
				MobclickAgent.onEvent(VideoEditorApplication.getInstance(), label, key);
			}
			else
			{
				MobclickAgent.onEvent(VideoEditorApplication.getInstance(), label);
			}
		}

	}

}
