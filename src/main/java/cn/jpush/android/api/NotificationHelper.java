/*
 * Builds, posts and cancels status-bar notifications for incoming push messages. showNotification
 * moves the work off the service's main thread. dispatchNotification then saves any remote
 * resource, icon or big picture locally, and either rebroadcasts the message or calls
 * sendNotification. sendNotification takes one of two paths: a builder-driven layout for
 * RichPushMessage instances, or buildNotification with a standard or big-picture layout.
 * Notification ids come from parseNotificationId, and the shared queue pendingIds records posted
 * ids so the oldest can be cancelled later.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.ContextHolder;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.data.RichPushMessage;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.HttpUtil;
import cn.jpush.android.util.PathUtils;
import cn.jpush.android.util.PrefUtils;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.util.SystemUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.Adler32;

public final class NotificationHelper {
	/**
	 * Table of decoded strings used as system service names, intent actions, extra keys and
	 * resource names. Lookups use fixed indexes, so reordering the entries changes every lookup.
	 */
	private static final String[] STRINGS;

	// Obfuscated string table, decoded once at class load.
	static {
		// Each entry goes through decode and lands at the same index, so index i of STRINGS
		// matches index i here.
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		STRINGS = decoded;
	}

	// XORs every character with a rotating five-value key.
	private static String decode(String encoded) {
		// The position modulo 5 picks the key, so the key cycle restarts at characters 0, 5, 10
		// and so on. Applying the same XOR twice gives back the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 106;
				break;
			case 1:
				key = 124;
				break;
			case 2:
				key = 90;
				break;
			case 3:
				key = 50;
				break;
			default:
				key = 28;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning lets equal decoded strings share one instance.
		return new String(chars).intern();
	}

	/**
	 * Drains pendingIds and cancels each id in the order it was queued, leaving the queue empty.
	 */
	public static void cancelPendingNotifications(Context context) {
		Integer id;
		while ((id = pendingIds.poll()) != null) {
			cancelNotification(context, id.intValue());
		}
	}

	public static void cancelNotification(Context context, int notificationId) {
		DebugLog.logVerbose();
		// A null context falls back to the application context held by ContextHolder; the other
		// cancel methods use the same fallback.
		if (null == context) {
			context = ContextHolder.appContext;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(STRINGS[1]);
		notificationManager.cancel(notificationId);
	}

	public static void cancelMessageNotification(Context context,
			RichPushListener msg, int notificationId) {
		DebugLog.logVerbose();
		if (null == context) {
			context = ContextHolder.appContext;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(STRINGS[1]);
		// Derives the id the same way sendNotification does, from the tag or message id, so an
		// increment of 0 matches ids posted there.
		int iNotificationId = getNotificationId(msg, notificationId);
		notificationManager.cancel(iNotificationId);
	}

	public static void cancelNotificationsByTag(Context context, String tag) {
		DebugLog.logVerbose();
		if (null == context) {
			context = ContextHolder.appContext;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(STRINGS[1]);
		// Cancels both ids a tag can map to, increment 0 and increment 1. For a numeric tag such
		// as "42", both calls cancel id 42, because the increment only applies on the checksum
		// path.
		notificationManager.cancel(parseNotificationId(tag, 0));
		notificationManager.cancel(parseNotificationId(tag, 1));
	}

	/**
	 * Builds the notification for the non-custom path of sendNotification, or returns null if the
	 * big-picture layout cannot be built. The request code is notificationId with
	 * FLAG_UPDATE_CURRENT, so each id keeps its own PendingIntent and a repost replaces its
	 * extras.
	 */
	public static Notification buildNotification(Context context,
			int notificationId, Intent intent, RichPushListener msg,
			boolean useLocalIcon, boolean broadcastMode) {
		int iconId = -1;
		if (useLocalIcon) {
			DebugLog.logVerbose();
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageInfo(context.getPackageName(),
						PackageManager.GET_GIDS);
				ApplicationInfo applicationInfo = info.applicationInfo;
				iconId = applicationInfo.icon;
			} catch (PackageManager.NameNotFoundException e) {
				DebugLog.logException();
			}
		}

		// iconId stays -1 when useLocalIcon is false or the package lookup fails, and then the
		// message's iconType chooses a fallback.
		if (iconId < 0) {
			iconId = getDefaultIconId(msg.iconType);
		}
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.icon = iconId;
		notification.tickerText = msg.content;
		notification.flags = getNotificationFlags(msg.flagMode);
		int modes;
		// defaultsMode 0 to 3 map to all, sound, vibrate and lights; any other value also gives
		// lights only.
		switch (msg.defaultsMode) {
		case 0:
			modes = Notification.DEFAULT_ALL;
			break;
		case 1:
			modes = Notification.DEFAULT_SOUND;
			break;
		case 2:
			modes = Notification.DEFAULT_VIBRATE;
			break;
		case 3:
			modes = Notification.DEFAULT_LIGHTS;
			break;
		default:
			modes = Notification.DEFAULT_LIGHTS;
		}

		notification.defaults = modes;
		// Custom-layout messages override defaultsMode with sound plus vibrate, and quiet hours
		// silence them completely.
		if (msg.useCustomLayout) {
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			if (SystemUtils.isInQuietHours(context)) {
				notification.defaults = 0;
			}
		}
		PendingIntent pendingIntent;
		if (broadcastMode) {
			pendingIntent = PendingIntent.getBroadcast(context, notificationId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getActivity(context, notificationId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// With a local big-picture file, the content view is a RemoteViews built from the app's
		// own resources, with the ids looked up through loadResourceIds. An undecodable file, a
		// missing or non-positive id, or any exception yields null, and sendNotification then only
		// logs a warning.
		if (!StringUtils.isEmpty(msg.bigPicturePath)) {
			try {
				Bitmap bigPicture = BitmapFactory
						.decodeFile(msg.bigPicturePath);
				if (null == bigPicture) {
					DebugLog.logWarn();
					return null;
				}

				HashMap<String, Integer> iconIds = loadResourceIds(STRINGS[5],
						new String[] { STRINGS[7] });

				Integer iconUid = iconIds.get(STRINGS[7]);

				HashMap<String, Integer> layoutIds = loadResourceIds(STRINGS[4],
						new String[] { STRINGS[6] });

				Integer layoutUid = layoutIds.get(STRINGS[6]);
				if ((iconUid == null) || (layoutUid == null)
						|| (iconUid.intValue() <= 0)
						|| (layoutUid.intValue() <= 0)) {
					DebugLog.logWarn();
					return null;
				}
				RemoteViews contentView = new RemoteViews(
						context.getPackageName(), layoutUid.intValue());
				contentView.setImageViewBitmap(iconUid.intValue(), bigPicture);
				notification.contentView = contentView;
				notification.contentIntent = pendingIntent;
			} catch (Exception e) {
				DebugLog.logStackTrace();
				notification = null;
			}
		} else {
			// Without a big picture, the standard title and content layout is used, with the
			// pending intent as the click action.
			notification.setLatestEventInfo(context, msg.title, msg.content,
					pendingIntent);
		}

		return notification;
	}

	public static void showNotification(Context context, RichPushListener msg) {
		// On the thread whose id PushService recorded as main, the work runs on a new thread
		// through DispatchTask, because dispatchNotification makes blocking network downloads. On
		// any other thread it runs inline.
		if (Thread.currentThread().getId() == PushService.mainThreadId) {
			DebugLog.logDebug();
			DispatchTask task = new DispatchTask(context, msg);
			new Thread(task).start();
		} else {
			dispatchNotification(context, msg);
		}
	}

	public static void dispatchNotification(Context context,
			RichPushListener msg) {
		RichPushListener richPush;
		// A message with a resourceUrl is fetched only if not yet loaded. A null fetch result
		// aborts the dispatch, so nothing is shown.
		if (!StringUtils.isEmpty(msg.resourceUrl)) {
			if (!msg.resourceLoaded) {
				richPush = RichPushListener.fetchResource(context, msg);
				if (null == richPush) {
					DebugLog.logError();
					return;
				} else {
					richPush.resourceLoaded = true;
				}
			}
		}

		// For a non-negative notifyType, the icon is downloaded and the message is handed on in a
		// broadcast instead of being posted here. A failed icon download drops the message.
		if (msg.notifyType >= 0) {
			if (null == downloadIcon(context, msg)) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction(STRINGS[14]);
			intent.putExtra(STRINGS[13], msg);
			context.sendBroadcast(intent);
			return;
		}

		// A negative notifyType posts directly, but only after any big picture is saved, because
		// buildNotification reads it from bigPicturePath.
		if (null == downloadBigPicture(context, msg)) {
			return;
		}
		sendNotification(context, msg, false, false);
	}

	private static RichPushListener downloadBigPicture(Context context,
			RichPushListener msg) {
		// bigPictureLoaded prevents a second download. On success the file is written under the
		// message's storage directory and its path is stored on msg. Any failure returns null, so
		// the caller skips posting.
		if (!StringUtils.isEmpty(msg.bigPictureUrl)) {
			if (!msg.bigPictureLoaded) {
				DebugLog.logDebug();
				byte[] buffer = HttpUtil.getBytesWithRetry(msg.bigPictureUrl, 5, 5000L,
						4);
				if (null == buffer) {
					DebugLog.logWarn();
					return null;
				}
				try {
					int position = msg.bigPictureUrl.lastIndexOf("");
					String fileName = msg.bigPictureUrl.substring(position + 1);
					String bigPicturePath = PathUtils
							.getStorageDir(context, msg.messageId)
							+ fileName;
					boolean result = FileUtils.writeBytes(bigPicturePath,
							buffer, context);
					if (result) {
						msg.bigPicturePath = bigPicturePath;
						msg.bigPictureLoaded = true;
						DebugLog.logInfo();
					} else {
						DebugLog.logError();
						return null;
					}
				} catch (Exception e) {
					DebugLog.logException();
					return null;
				}
			}
		}
		return msg;
	}

	private static RichPushListener downloadIcon(Context context,
			RichPushListener msg) {
		// Unlike downloadBigPicture there is no loaded flag, so each call downloads the icon
		// again. A message without an iconUrl passes through unchanged.
		if (!StringUtils.isEmpty(msg.iconUrl)) {
			DebugLog.logDebug();
			byte[] buffer = HttpUtil.getBytesWithRetry(msg.iconUrl, 5, 5000L, 4);
			if (null == buffer) {
				DebugLog.logWarn();
				return null;
			}
			try {
				int position = msg.iconUrl.lastIndexOf("");
				String fileName = msg.iconUrl.substring(position + 1);
				String iconPath = PathUtils.getStorageDir(context, msg.messageId)
						+ fileName;
				boolean result = FileUtils.writeBytes(iconPath, buffer, context);
				if (result) {
					msg.iconPath = iconPath;
					DebugLog.logInfo();
				} else {
					DebugLog.logError();
					return null;
				}
			} catch (Exception e) {
				DebugLog.logException();
				return null;
			}
		}
		return msg;
	}

	public static void sendNotification(Context context, RichPushListener msg,
			boolean useLocalIcon, boolean foreground) {
		DebugLog.logInfo();

		// foreground only reaches buildPushIntent on the standard path. useLocalIcon also decides
		// whether notifyImageUrl triggers an asynchronous image update.
		int iNotificationId = getNotificationId(msg, 0);
		NotificationManager nm;
		PendingIntent contentIntent;
		Notification notification;
		// The builder path needs both flags and a RichPushMessage; any other message with both
		// flags set produces nothing.
		if ((msg.useCustomLayout) && (msg.customNotify)) {
			nm = (NotificationManager) context
					.getSystemService(STRINGS[1]);
			if ((msg instanceof RichPushMessage)) {
				String content = msg.content;
				String title = msg.title;
				String extra = msg.extra;
				String targetPackage;
				if (StringUtils.isEmpty(msg.targetPackage))
					targetPackage = context.getPackageName();
				else {
					targetPackage = msg.targetPackage;
				}

				// The extras map is shared by the click intent and the follow-up broadcast, and
				// the message id is stored under two keys.
				Map<String, String> extras = new HashMap<String, String>();
				extras.put(STRINGS[24], msg.messageId);
				extras.put(STRINGS[18], msg.messageId);
				extras.put(STRINGS[23], content);
				if (!TextUtils.isEmpty(title)) {
					extras.put(STRINGS[29], title);
				}
				if (!StringUtils.isEmpty(extra)) {
					extras.put(STRINGS[22], extra);
				}

				// Empty content sends only the message broadcast, with notification id 0 so
				// putMessageExtras leaves the id out, and posts no notification.
				if (StringUtils.isEmpty(content)) {
					sendMessageBroadcast(context, extras, 0, "",
							targetPackage, msg);
					return;
				}
				PushNotificationBuilder builder = JPushInterface
						.getNotificationBuilder(msg.builderStyle);
				String tag = builder.getBuilderTag();
				notification = builder.build(content, extras);
				if ((null == notification) || (StringUtils.isEmpty(content))) {
					DebugLog.logDebug(STRINGS[25], STRINGS[17]);
					return;
				}

				// In broadcast mode, a declared PushReceiver gets an explicit intent whose action
				// ends in a random UUID. That keeps each PendingIntent distinct despite request
				// code 0 and FLAG_ONE_SHOT. Otherwise an implicit intent is scoped by adding the
				// target package as a category.
				if (!msg.isActivityMode()) {
					Intent intent;
					if (SystemUtils.isReceiverDeclared(context,
							PushReceiver.class.getCanonicalName())) {
						intent = new Intent(STRINGS[15] + UUID.randomUUID()
								.toString());
						intent.setClass(context, PushReceiver.class);

						intent.putExtra(STRINGS[20], msg.msgType + "");
					} else {
						DebugLog.logDebug();
						intent = new Intent(STRINGS[27]);
						intent.addCategory(targetPackage);
					}
					putMessageExtras(intent, extras, iNotificationId);
					intent.putExtra(STRINGS[23], content);
					intent.putExtra(STRINGS[19], targetPackage);
					if (!StringUtils.isEmpty(tag)) {
						intent.putExtra(STRINGS[28], tag);
					}
					contentIntent = PendingIntent.getBroadcast(context, 0,
							intent, PendingIntent.FLAG_ONE_SHOT);
				} else {
					Intent intent = SystemUtils.buildPushIntent(context, msg,
							false);
					contentIntent = PendingIntent.getActivity(context,
							iNotificationId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}

				notification.contentIntent = contentIntent;
				// For non-custom builder styles, flags come from flagMode, which is forced to
				// auto-cancel for msgType 1. Sound plus vibrate is added when the builder set no
				// defaults. Quiet hours then clear the defaults for every style.
				if (!JPushInterface.isCustomStyle(msg.builderStyle)) {
					if (1 == msg.msgType) {
						msg.flagMode = 1;
					}
					notification.flags = getNotificationFlags(msg.flagMode);
					if (notification.defaults == 0) {
						notification.defaults = Notification.DEFAULT_SOUND
								| Notification.DEFAULT_VIBRATE;
					}
				}
				if (SystemUtils.isInQuietHours(context)) {
					notification.defaults = 0;
				}
				nm.notify(iNotificationId, notification);

				// msgType 1 ids are never queued, so neither the limit below nor
				// cancelPendingNotifications removes them.
				if (!pendingIds.contains(Integer.valueOf(iNotificationId))) {
					if (msg.msgType != 1) {
						pendingIds.offer(Integer.valueOf(iNotificationId));
					}
				}

				// The limit defaults to Integer.MAX_VALUE, so trimming only happens once a
				// preference is stored. At most one id is removed per post: with a limit of 3 and
				// 4 queued ids, the head is polled and cancelled unless it is 0.
				int maxNotificationNum = PrefUtils.getInt(context,
						STRINGS[21], Integer.MAX_VALUE);
				if (pendingIds.size() > maxNotificationNum) {
					try {
						int pendingNotificationId = pendingIds.poll()
								.intValue();
						if (pendingNotificationId != 0)
							nm.cancel(pendingNotificationId);
					} catch (Exception e) {
						DebugLog.logError();
					}
				}
				if (1 != msg.msgType) {
					ServiceInterface.reportActionResult(msg.messageId, 1018, null, context);
				}
				sendMessageBroadcast(context, extras, iNotificationId, tag,
						targetPackage, msg);
			}
		} else {
			nm = (NotificationManager) context
					.getSystemService(STRINGS[1]);
			// Messages with actions route the click through a broadcast that carries the whole
			// message; other messages open the intent from buildPushIntent.
			if ((msg.actionList != null) && (msg.actionList.size() > 0)) {
				Intent intent = new Intent();
				intent.putExtra(STRINGS[13], msg);
				intent.setAction(STRINGS[16]);
				intent.addCategory(STRINGS[26]);
				notification = buildNotification(context, iNotificationId,
						intent, msg, useLocalIcon, true);
			} else {
				Intent intent = SystemUtils.buildPushIntent(context, msg,
						foreground);
				notification = buildNotification(context, iNotificationId,
						intent, msg, useLocalIcon, false);
			}
			if (notification == null) {
				DebugLog.logWarn();
			} else {
				// When a notifyImageUrl is present and useLocalIcon is false, the image is
				// downloaded asynchronously to the cache path under the files directory. The
				// request is handed to ImageNotificationUpdater and a NotificationUpdater on the
				// main looper, so nothing is posted or reported here.
				if ((!useLocalIcon)
						&& (!TextUtils.isEmpty(msg.notifyImageUrl))) {
					NotificationUpdater nu = new NotificationUpdater(
							context.getMainLooper(), notification, nm);
					String cachePath = context.getFilesDir()
							.getAbsolutePath()
							+ STRINGS[30];
					HttpUtil.requestAsync(msg.notifyImageUrl, cachePath,
							new ImageNotificationUpdater(nu, iNotificationId,
									msg));
				} else {
					ServiceInterface.reportActionResult(msg.messageId, 1018, null, context);
					nm.notify(iNotificationId, notification);
				}
			}
		}
	}

	/**
	 * A non-empty tag takes priority over messageId, so messages that share a tag share an id and
	 * replace each other when posted.
	 */
	public static int getNotificationId(RichPushListener msg,
			int notificationId) {
		String identity = msg.messageId;
		if (!StringUtils.isEmpty(msg.tag)) {
			identity = msg.tag;
		}

		return parseNotificationId(identity, notificationId);
	}

	/**
	 * Announces the message to the target package. The broadcast carries that package as a
	 * category and requires a permission named from the package plus a fixed suffix.
	 */
	private static void sendMessageBroadcast(Context context,
			Map<String, String> extras, int notificationId,
			String notificationBuilderTag, String targetPackage,
			RichPushListener msg) {
		DebugLog.logInfo(STRINGS[25], STRINGS[34]);
		Intent intent = new Intent(STRINGS[36]);
		putMessageExtras(intent, extras, notificationId);
		if (!StringUtils.isEmpty(notificationBuilderTag)) {
			intent.putExtra(STRINGS[28], notificationBuilderTag);
		}
		if ((msg.isActivityMode()) && ((msg instanceof RichPushMessage))) {
			RichPushMessage message = (RichPushMessage) msg;
			// Activity-mode rich messages also carry mediaPath with a leading prefix stripped.
			// mediaPaths is joined into one string, with baseUrl prepended to each entry.
			if (message.mediaPath.startsWith(STRINGS[35])) {
				message.mediaPath = message.mediaPath
						.replaceFirst(STRINGS[35], "");
			}
			intent.putExtra(STRINGS[39], message.mediaPath);
			if ((message.mediaPaths != null)
					&& (message.mediaPaths.size() > 0)) {
				StringBuilder urls = new StringBuilder();
				String baseUrl = PathUtils.getBaseUrl(context, msg.messageId);
				for (String url : message.mediaPaths) {
					// Entries with this prefix are reduced to their file name before baseUrl is
					// prepended.
					if (url.startsWith(STRINGS[37])) {
						url = FileUtils.getFileName(url);
					}
					if (StringUtils.isEmpty(urls.toString()))
						urls.append(baseUrl).append(url);
					else {
						urls.append("").append(baseUrl).append(url);
					}

				}

				intent.putExtra(STRINGS[38], urls.toString());
			}
		}
		intent.addCategory(targetPackage);
		context.sendBroadcast(intent, targetPackage + STRINGS[40]);
	}

	private static void putMessageExtras(Intent intent,
			Map<String, String> extras, int notificationId) {
		Iterator<String> iterator = extras.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			intent.putExtra(key, extras.get(key));
		}
		// Id 0 means no notification was posted, so the id extra is left out.
		if (notificationId != 0)
			intent.putExtra(STRINGS[12], notificationId);
	}

	/**
	 * An empty string gives 0, and a numeric string is used as is, so "1001" gives 1001 whatever
	 * the increment. Any other string uses its Adler-32 checksum: a negative int cast is made
	 * positive, incrementId times 13889152 is added, and a negative sum is made positive again.
	 */
	private static int parseNotificationId(String idStr, int incrementId) {
		if (TextUtils.isEmpty(idStr)) {
			DebugLog.logVerbose();
			return 0;
		}
		int notificationId = 0;
		try {
			notificationId = Integer.valueOf(idStr).intValue();
		} catch (Exception e) {
			DebugLog.logError();
			Adler32 a32 = new Adler32();
			a32.update(idStr.getBytes());
			notificationId = (int) a32.getValue();
			if (notificationId < 0) {
				notificationId = Math.abs(notificationId);
			}
			notificationId += incrementId * 13889152;
			if (notificationId < 0) {
				notificationId = Math.abs(notificationId);
			}

		}

		return notificationId;
	}

	/**
	 * Reads int fields by reflection from the nested classes of a class named from the package
	 * name plus a fixed suffix. Only the first nested class whose name contains resourceClassName
	 * is searched, for every requested name. Empty arguments throw NullPointerException. Any later
	 * failure, including a single missing field, is logged and the map filled so far is returned,
	 * so callers must check for absent entries.
	 */
	public static HashMap<String, Integer> loadResourceIds(
			String resourceClassName, String[] resourceNames) {
		if ((StringUtils.isEmpty(resourceClassName))
				|| (resourceNames == null) || (resourceNames.length == 0))
			throw new NullPointerException(STRINGS[31]);
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		try {
			Context context = ContextHolder.appContext;
			String packageName = context.getPackageName();

			Class idClass = Class.forName(packageName + STRINGS[32]);
			Class[] resourceClasses = idClass.getDeclaredClasses();
			// i only advances on a mismatch; a match ends the loop through break.
			for (int i = 0; i < resourceClasses.length;) {
				Class cls = resourceClasses[i];
				if (!cls.getName().contains(resourceClassName)) {
					i++;
					continue;
				}
				for (String resourceName : resourceNames) {
					Field resourceField = cls.getDeclaredField(resourceName);
					int val = resourceField.getInt(resourceName);
					result.put(resourceName, Integer.valueOf(val));
				}

				break;
			}
		} catch (Exception e) {
			DebugLog.logStackTrace();
		}

		return result;
	}

	// Falls back to built-in system drawable resource ids.
	public static int getDefaultIconId(int iconType) {
		// Unknown iconType values keep this initial id. For -1, a positive app resource id found
		// by loadResourceIds wins; otherwise it falls back to the same id as type 2.
		int iconId = 17301586;
		switch (iconType) {
		case -1:
			int resourceId = 0;
			HashMap<String, Integer> resIds = loadResourceIds(STRINGS[10],
					new String[] { STRINGS[11] });
			try {
				resourceId = resIds.get(STRINGS[11]).intValue();
			} catch (Exception e) {
				DebugLog.logError();
			}
			if (resourceId > 0) {
				iconId = resourceId;
			} else {
				iconId = 17301618;
			}
			break;
		case 0:
			iconId = 17301647;
			break;
		case 1:
			iconId = 17301586;
			break;
		case 2:
			iconId = 17301618;
			break;
		case 3:
			iconId = 17301567;
			break;
		}

		return iconId;
	}

	/**
	 * flagMode 1 gives auto-cancel and 2 makes the notification non-clearable. 0 or any other
	 * value only shows lights.
	 */
	private static int getNotificationFlags(int flagMode) {
		int notificationFlags;
		switch (flagMode) {
		case 0:
			notificationFlags = Notification.FLAG_SHOW_LIGHTS;
			break;
		case 1:
			notificationFlags = Notification.FLAG_AUTO_CANCEL;
			break;
		case 2:
			notificationFlags = Notification.FLAG_NO_CLEAR;
			break;
		default:
			notificationFlags = Notification.FLAG_SHOW_LIGHTS;
		}

		return notificationFlags;
	}

	/**
	 * Ids posted on the builder path, oldest first. The queue is concurrent because posts can run
	 * on threads started by showNotification.
	 */
	private static Queue<Integer> pendingIds = new ConcurrentLinkedQueue<Integer>();
}
