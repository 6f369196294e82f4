/*
 * Gathers device, network and app facts for a push client, checks that the host app's manifest
 * carries the components and permissions the push service needs, and keeps a device identifier
 * that survives across several stores. Every string constant comes from the strings table, which
 * the static initializer fills before any method can run, so the indices used throughout must stay
 * in step with that table. The identifier logic is layered: resolveDeviceId reads the preference
 * cache first, then Settings.System, then a file on external storage, and if all are empty it
 * generates a hash, writes it to whichever stores are writable and records how it got the value in
 * idSource. getUniqueId and generateDeviceId form a separate chain with its own preference key;
 * isUsableId, with the shared blacklist, filters candidates in both chains. checkPushEnvironment
 * may register pushReceiver at runtime, and unregisterPushReceiver undoes that only while the
 * receiver is still absent from the manifest.
 */
package cn.jpush.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.GlobalConfig;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.InstrumentedListActivity;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.service.WakeLockHolder;
import cn.jpush.android.ui.PushActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SystemUtils
{
  /**
   * Subject name that isSignatureMatch compares against each signing certificate of this package;
   * it is built once from strings[129].
   */
  private static final X500Principal signerPrincipal;
  /**
   * Permissions whose absence makes checkPushEnvironment fail. Each call of that method appends
   * the package-specific permission again, so the list can hold the same entry more than once; the
   * loop still passes or fails the same way.
   */
  private static final ArrayList<String> requiredPermissions;
  /**
   * Permissions that checkPushEnvironment only warns about when they are not granted.
   */
  private static final ArrayList<String> recommendedPermissions;
  /**
   * Permissions that only produce a warning with an extra suffix; strings[4] is among them and
   * also gates the MAC reads.
   */
  private static final ArrayList<String> optionalPermissions;
  /**
   * Ordinal of the IdSource case that resolveDeviceId used for its latest result; it starts at 1
   * until resolveDeviceId runs.
   */
  public static int idSource;
  /**
   * File under the external storage root whose first line getOrCreateUuid reads and which it
   * writes when it creates a new value.
   */
  private static final String uuidFilePath;
  /**
   * Directory that writeCachedId creates, one level only, before it writes idFilePath.
   */
  private static final String storageDir;
  /**
   * File on external storage holding the device id that readCachedId and writeCachedId share with
   * the Settings.System copy.
   */
  private static final String idFilePath;
  /**
   * Values that isUsableId rejects as an exact match or as a prefix; four come from the static
   * initializer and addBlacklistEntry can add more.
   */
  private static List<String> blacklist;
  /**
   * Receiver used when the manifest lacks PushReceiver; it is created once and the same instance
   * is registered under every filter.
   */
  private static PushReceiver pushReceiver;

  /**
   * Table of 130 constants indexed by number throughout the class; keys, actions, permission names
   * and separators all come from here.
   */
  private static final String[] strings;

  /**
   * Builds one line of device facts separated by strings[44]: release with API level, model, a
   * stored preference value, device, client info, the SDK version, a 0 or 1 flag from the APK
   * path, then the screen size. With "|" as separator the shape is
   * "4.419|model|pref|device|client|sdk|flag|7201280".
   */
  public static String getDeviceInfo(Context context, String sdkVersion) {
    // Release and API level are joined with nothing between them, so release "4.4" and level 19
    // give "4.419".
    String androidVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
    String model = Build.MODEL;
    String settingValue = PrefUtils.getString(context, strings[48], strings[46]);
    String device = Build.DEVICE;
    // A single space keeps the client field non-empty, so the separators still fall in the same
    // places.
    String clientInfo = StringUtils.isEmpty(GlobalConfig.clientInfo) ? " " : GlobalConfig.clientInfo;
    StringBuilder builder = new StringBuilder();
    builder.append(androidVersion).append(strings[44]).append(model).append(strings[44]).append(settingValue).append(strings[44]).append(device).append(strings[44]).append(clientInfo).append(strings[44]).append(sdkVersion).append(strings[44]);

    // The flag stays 0 unless sourceDir starts with strings[47]; an empty path, the strings[49]
    // prefix and any other prefix all give 0.
    boolean primarySource = false;
    String sourceDir = context.getApplicationInfo().sourceDir;
    if(StringUtils.isEmpty(sourceDir))
      DebugLog.warning();
    else {
      new StringBuilder(strings[45]).append(sourceDir).toString();
      DebugLog.trace();
      if(sourceDir.startsWith(strings[47]))
        primarySource = true;
      else if(sourceDir.startsWith(strings[49]))
        primarySource = false;
      else
      {
        DebugLog.debug();
      }
    }
    // The flag is written as the digit 1 or 0, followed by a last separator and the screen size
    // with no trailing separator.
    builder.append(primarySource ? 1 : 0).append(strings[44]).append(getScreenSize(context));

    return builder.toString();
  }

  /**
   * Width and height in pixels joined with no separator, so 720 by 1280 gives "7201280";
   * strings[128] is returned when no display metrics are available.
   */
  public static String getScreenSize(Context context)
  {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    String size = strings[128];
    if(displayMetrics == null) return size;
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;
    size = width + "" + height;

    return size;
  }

  /**
   * Carries the same first five facts as getDeviceInfo plus the network type name and the caller's
   * channel, as keyed JSON. A JSONException part way leaves the object holding only the keys put
   * before it, and that partial text is still returned.
   */
  public static String getDeviceInfoJson(Context context, String channel)
  {
    String osVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
    String model = Build.MODEL;
    String settingValue = PrefUtils.getString(context, strings[48], strings[46]);
    String device = Build.DEVICE;
    String clientInfo = StringUtils.isEmpty(GlobalConfig.clientInfo) ? " " : GlobalConfig.clientInfo;

    String networkTypeName = getNetworkTypeName(context);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(strings[120], osVersion);
      jsonObject.put(strings[121], model);
      jsonObject.put(strings[46], settingValue);
      jsonObject.put(strings[119], device);
      jsonObject.put(strings[118], clientInfo);
      jsonObject.put(strings[122], networkTypeName);
      jsonObject.put(strings[123], channel); } catch (JSONException e) {
    }

    return jsonObject.toString();
  }

  /**
   * Checks the grant for this app's own package. A null context or an empty permission name throws
   * IllegalArgumentException rather than returning false, so callers must pass a real name.
   */
  public static boolean hasPermission(Context context, String permission)
  {
    if ((context == null) || (TextUtils.isEmpty(permission))) {
      throw new IllegalArgumentException(strings[9]);
    }
    return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * True when the platform knows a permission by this name, declared by any installed package; it
   * says nothing about whether this app holds it.
   */
  private static boolean isPermissionDefined(Context context, String permission) {
    if ((context == null) || (TextUtils.isEmpty(permission))) {
      throw new IllegalArgumentException(strings[9]);
    }
    PackageManager packageManager = context.getPackageManager();
    try {
      packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);

      return true;
    } catch (PackageManager.NameNotFoundException e) {  }
    return false;
  }

  /**
   * True only when this package's manifest declares the class as a receiver; a receiver registered
   * at runtime does not count, which unregisterPushReceiver relies on.
   */
  public static boolean isReceiverDeclared(Context context, String receiverClass)
  {
    PackageManager pm = context.getPackageManager();
    ComponentName componentName = new ComponentName(context.getPackageName(), receiverClass);
    try
    {
      pm.getReceiverInfo(componentName, PackageManager.GET_META_DATA);

      return true;
    }
    catch (PackageManager.NameNotFoundException e) {  }
    return false;
  }

  /**
   * True only when the manifest of this package declares the class as a service.
   */
  private static boolean isServiceDeclared(Context context, String serviceClass)
  {
    PackageManager pm = context.getPackageManager();
    ComponentName componentName = new ComponentName(context.getPackageName(), serviceClass);
    try
    {
      pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);

      return true;
    }
    catch (PackageManager.NameNotFoundException e) {  }
    return false;
  }

  /**
   * True only when the manifest of this package declares the class as an activity.
   */
  private static boolean isActivityDeclared(Context context, String activityClass)
  {
    PackageManager pm = context.getPackageManager();
    ComponentName componentName = new ComponentName(context.getPackageName(), activityClass);
    try
    {
      pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);

      return true;
    }
    catch (PackageManager.NameNotFoundException e) {  }
    return false;
  }

  /**
   * Matches the action with this package's name as a category, so any installed receiver with that
   * action and category counts; the result depends only on those two.
   */
  public static boolean hasReceiverForAction(Context context, String action, boolean intentToPackage)
  {
    PackageManager pm = context.getPackageManager();
    Intent intent = new Intent(action);
    intent.addCategory(context.getPackageName());

    List receivers = pm.queryBroadcastReceivers(intent, 0);
    if (receivers.isEmpty())
      return false;

    return true;
  }

  /**
   * Limits the query to this package and compares the fully qualified class name of each match, so
   * a different receiver handling the same action does not count.
   */
  private static boolean isReceiverDeclaredForAction(Context context, String className, String action)
  {
    PackageManager pm = context.getPackageManager();

    Intent intent = new Intent(action);
    intent.setPackage(context.getPackageName());

    List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
    for (ResolveInfo resolveInfo : receivers) {
      ActivityInfo activityInfo = resolveInfo.activityInfo;
      if ((activityInfo != null) && (activityInfo.name.equals(className))) {
        return true;
      }
    }
    return false;
  }

  /**
   * The intent has neither package nor category, so a service of any installed app that handles
   * the action makes this true.
   */
  private static boolean hasServiceForAction(Context context, String action, boolean intentToPackage)
  {
    List services = context.getPackageManager().queryIntentServices(new Intent(action), 0);
    if (services.isEmpty())
      return false;

    return true;
  }

  /**
   * The argument is a local file path, wrapped as a file Uri with MIME type strings[125]; the
   * new-task flag lets a non-activity context start the installer.
   */
  public static void installApk(Context context, String url) {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(strings[59]);
    Uri uri = Uri.fromFile(new File(url));
    intent.setDataAndType(uri, strings[125]);
    context.startActivity(intent);
  }

  /**
   * Sends a shortcut-creation broadcast whose shortcut opens the parsed URL with action
   * strings[59]; the icon comes from the given resource id in this app's package.
   */
  public static void createShortcut(Context context, String title, String url, int resid)
  {
    Uri uri = Uri.parse(url);
    if (uri == null) {
      new StringBuilder(strings[60]).append(url).toString();
      DebugLog.trace();

      return;
    }
    Intent shortcutIntent = new Intent(strings[59], uri);
    // New task lets the launcher start it from outside any activity, and clear-top reuses an
    // existing instance instead of stacking another.
    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, resid);

    Intent installIntent = new Intent(strings[58]);
    installIntent.putExtra(strings[63], false);
    installIntent.putExtra(strings[62], title);
    installIntent.putExtra(strings[57], shortcutIntent);
    installIntent.putExtra(strings[61], iconResource);
    context.sendBroadcast(installIntent);
  }

  /**
   * False when there is no active network or it is not yet connected; a connecting network counts
   * as false.
   */
  public static boolean isNetworkConnected(Context context)
  {
    ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(strings[7]);
    NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();
    if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected())) {
      return true;
    }
    return false;
  }

  public static short getSmallCode(Context context)
  {
    return PrefUtils.getShort(context);
  }

  public static boolean isExternalStorageMounted()
  {
    // Only the exact state strings[73] counts as mounted; any other state, read-only included,
    // returns false.
    boolean mounted = Environment.getExternalStorageState().equals(strings[73]);
    if (!mounted) DebugLog.trace();
    return mounted;
  }

  public static boolean isPackageInstalled(Context ctx, String packageName)
  {
    try
    {
      PackageManager pm = ctx.getPackageManager();
      pm.getApplicationInfo(packageName, 0);
      return true;
    }catch(PackageManager.NameNotFoundException e){
          return false;
    }
  }

  /**
   * The cast truncates, so 10 dp at density 1.5 gives 15 and at density 1.33 gives 13.
   */
  public static int dpToPx(Context ctx, float dp)
  {
    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    return (int)(dp * metrics.density);
  }

  /**
   * Prefers the package's launcher intent; only when none exists does it build an explicit intent
   * from launchActivity with category strings[56]. Returns false for an empty package name, when
   * neither intent can be made, or when startActivity throws; a null context throws instead.
   */
  public static boolean startApp(Context context, String pkgName, String launchActivity)
  {
    if (context == null) {
      throw new IllegalArgumentException(strings[72]);
    }
    if (TextUtils.isEmpty(pkgName)) {
      new StringBuilder(strings[71]).append(pkgName).toString();
      DebugLog.severe();

      return false;
    }
    Intent intent = getLaunchIntent(context, pkgName);
    try {
      if (intent == null) {
        if (TextUtils.isEmpty(launchActivity)) {
          DebugLog.trace();
          return false;
        }
        intent = new Intent();
        intent.setClassName(pkgName, launchActivity);
        intent.addCategory(strings[56]);
      }
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
    catch (Exception e) {
      DebugLog.notice();

      return false;
    }

    return true;
  }

  /**
   * Returns null when the package is not installed or has no launchable activity; the PackageInfo
   * lookup is what turns a missing package into null via the caught exception.
   */
  private static Intent getLaunchIntent(Context context, String pkgName)
  {
    PackageManager packageManager = null;
    try {
      packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_GIDS);

      if (null == packageInfo) {
        return null;
      }
      return packageManager.getLaunchIntentForPackage(pkgName);
    } catch (PackageManager.NameNotFoundException e) {
    }

    return null;
  }

  /**
   * The message goes in as extra strings[84] and is read back by getPushMessage under the same
   * key, so both must keep using that index. The category of this package's name keeps the action
   * from matching other apps' activities.
   */
  public static Intent buildPushIntent(Context context, RichPushListener info, boolean showDetail)
  {
    Intent intent = new Intent();
    intent.putExtra(strings[85], showDetail);
    intent.putExtra(strings[84], info);
    intent.setAction(strings[83]);
    intent.addCategory(context.getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    return intent;
  }

  // The message that buildPushIntent put in the intent.
  public static RichPushListener getPushMessage(Intent intent)
  {
    return (RichPushListener)intent.getSerializableExtra(strings[84]);
  }

  /**
   * Returns strings[86] when there is no active network or its type name is null, the type name
   * alone when there is no subtype, and otherwise both joined with nothing between, so "MOBILE"
   * and "LTE" give "MOBILELTE".
   */
  public static String getNetworkTypeName(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(strings[7]);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();

    if (networkInfo == null) {
      return strings[86];
    }
    String typeName = networkInfo.getTypeName();
    String subtypeName = networkInfo.getSubtypeName();

    String networkTypeName = strings[86];
    if (typeName == null)
      networkTypeName = strings[86];
    else if (subtypeName == null)
      networkTypeName = typeName;
    else {
      networkTypeName = typeName + "" + subtypeName;
    }
    return networkTypeName;
  }

  /**
   * Empty string when there is no active network; the type name is upper-cased with the default
   * locale.
   */
  public static String getNetworkTypeUpperCase(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(strings[7]);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    if (networkInfo == null) {
      return "";
    }
    return networkInfo.getTypeName().toUpperCase(Locale.getDefault());
  }

  /**
   * The place argument is the value returned when permission strings[4] is missing, when the
   * reported MAC is empty, or when reading it throws.
   */
  public static String getMacAddress(Context context, String place)
  {
    String result = place;

    if (!hasPermission(context, strings[4])) return result;
    try {
      WifiManager wifi = (WifiManager)context.getSystemService(strings[3]);
      place = wifi.getConnectionInfo().getMacAddress();

      if (!StringUtils.isEmpty(place)) result = place; } catch (Exception e) {
      DebugLog.failure();
    }
    return result;
  }

  /**
   * Returns null without permission strings[4], for an empty MAC, or on failure; otherwise the
   * digest of the MAC followed directly by Build.MODEL.
   */
  private static String getWifiMacHash(Context context)
  {
    String macHash = null;
    if (!hasPermission(context, strings[4])) {
      return macHash;
    }
    try
    {
      WifiManager wifi = (WifiManager)context.getSystemService(strings[3]);

      String macAddr = wifi.getConnectionInfo().getMacAddress();

      if ((macAddr == null) || (macAddr.equals(""))) return macHash;
      new StringBuilder(strings[66]).append(macAddr).toString();
      DebugLog.debug();

      return digestToHex(macAddr + Build.MODEL); }
    catch (Exception e)
    {
      DebugLog.failure(); }

    return macHash;
  }

  /**
   * Each char is cut to its low 8 bits before hashing rather than encoded with a charset: 'é'
   * (U+00E9) becomes 0xE9, while a char above 0xFF keeps only its low byte. Any exception,
   * including a null argument, returns an empty string.
   */
  public static String digestToHex(String msg)
  {
    String returnString = null;
    try {
      MessageDigest md = MessageDigest.getInstance(strings[20]);
      byte[] bytes = new byte[msg.length()];
      for (int i = 0; i < msg.length(); i++) {
        bytes[i] = (byte)msg.charAt(i);
      }

      byte[] bytes2 = md.digest(bytes);
      StringBuffer output = new StringBuffer();
      for (int i = 0; i < bytes2.length; i++) {
        int intBuf = bytes2[i] & 0xFF;
        if (intBuf < 16)
          output.append("");
        output.append(Integer.toHexString(intBuf));
      }
      returnString = output.toString();
    } catch (Exception e) {
      DebugLog.trace();

      return "";
    }

    return returnString;
  }

  /**
   * Unlike digestToHex this encodes the text with the charset named by strings[27], so chars above
   * 0xFF keep all their bits; failure gives an empty string.
   */
  public static String digestStringToHex(String val)
  {
    String str = null;
    try {
      MessageDigest md = MessageDigest.getInstance(strings[20]);
      byte[] bytes2 = md.digest(val.getBytes(strings[27]));

      StringBuffer sb = new StringBuffer();
      for (int k = 0; k < bytes2.length; k++) {
        int j = bytes2[k] & 0xFF;
        if (j < 16) {
          sb.append("");
        }
        sb.append(Integer.toHexString(j));
      }

      str = sb.toString();
    } catch (Exception e) {
      DebugLog.trace();

      return "";
    }
    return str;
  }

  /**
   * Hashes the bytes as given with algorithm strings[20]; failure gives an empty string.
   */
  public static String digestBytesToHex(byte[] val) {
    String str = null;
    try {
      MessageDigest md = MessageDigest.getInstance(strings[20]);
      byte[] bytes2 = md.digest(val);
      StringBuffer sb = new StringBuffer();
      for (int k = 0; k < bytes2.length; k++) {
        int j = bytes2[k] & 0xFF;
        if (j < 16) {
          sb.append("");
        }
        sb.append(Integer.toHexString(j));
      }

      str = sb.toString(); } catch (Exception e) {
      DebugLog.trace();

      return "";
    }

    return str;
  }

  /**
   * Same as launchMainActivityWith with no extra.
   */
  public static void launchMainActivity(Context context) {
    launchMainActivityWith(context, null);
  }

  /**
   * Resolves this package's launcher activity (action strings[54], category strings[56]) and
   * starts it by explicit class name. The package must have such an activity: a null resolve
   * result is dereferenced here with no catch.
   */
  public static void launchMainActivityWith(Context context, String extra) {
    Intent launchIntent = new Intent(strings[54]);
    String packageName = context.getPackageName();

    launchIntent.setPackage(packageName);
    if (!StringUtils.isEmpty(extra)) {
      // The extra is added only when non-empty, under the same key strings[13] that the broadcast
      // senders use.
      launchIntent.putExtra(strings[13], extra);
    }
    launchIntent.addCategory(strings[56]);
    ResolveInfo intentResolveInfo = context.getPackageManager().resolveActivity(launchIntent, 0);
    new StringBuilder(strings[55]).append(intentResolveInfo.activityInfo.name).toString();
    DebugLog.debug();

    launchIntent.setClassName(packageName, intentResolveInfo.activityInfo.name);
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(launchIntent);
  }

  public static boolean isScreenOn(Context context) {
    PowerManager pm = (PowerManager)context.getSystemService(strings[126]);
    return pm.isScreenOn();
  }

  /**
   * Reads the sticky battery broadcast by registering a null receiver, so nothing stays
   * registered. Returns -1 unless the status is charging or full; otherwise the level extra
   * strings[51], which also falls back to -1.
   */
  public static int getBatteryLevel(Context context) {
    Intent batteryIntent = context.registerReceiver(null, new IntentFilter(strings[52]));

    int status = batteryIntent.getIntExtra(strings[53], -1);
    boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);
    if (!charging) {
      return -1;
    }

    return batteryIntent.getIntExtra(strings[51], -1);
  }

  /**
   * From now on isUsableId rejects this value and anything starting with it, which can make
   * getUniqueId regenerate a cached id.
   */
  public static void addBlacklistEntry(String id)
  {
    blacklist.add(id);
  }

  /**
   * Rejects empty ids, ids shorter than 10 chars, and ids equal to or starting with any blacklist
   * entry; with "abc" listed, "abcdefghijk" fails even though it has 11 chars.
   */
  private static boolean isUsableId(String id) {
    if (StringUtils.isEmpty(id)) {
      return false;
    }
    if (id.length() < 10) {
      return false;
    }
    for (int i = 0; i < blacklist.size(); i++) {
      if ((id.equals(blacklist.get(i))) || (id.startsWith(blacklist.get(i)))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Parses each signature as a certificate of type strings[38] and stops at the first whose
   * subject equals signerPrincipal. Any lookup or parse error returns false.
   */
  public static boolean isSignatureMatch(Context context) {
    boolean signatureMatch = false;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

      Signature[] signs = packageInfo.signatures;
      CertificateFactory certFactory = CertificateFactory.getInstance(strings[38]);

      for (int i = 0; i < signs.length; i++) {
        X509Certificate cert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signs[i].toByteArray()));

        signatureMatch = cert.getSubjectX500Principal().equals(signerPrincipal);

        if (signatureMatch) break; }
    } catch (PackageManager.NameNotFoundException e) {  } catch (Exception e) {  } return signatureMatch;
  }

  /**
   * Returns the value stored under strings[5] while it still passes isUsableId; otherwise
   * generates a new one and overwrites the stored value.
   */
  public static String getUniqueId(Context context)
  {
    String cachedId = PrefUtils.getString(context, strings[5], "");
    if ((!StringUtils.isEmpty(cachedId)) && (isUsableId(cachedId))) {
      return cachedId;
    }
    cachedId = generateDeviceId(context);
    PrefUtils.putString(context, strings[5], cachedId);

    return cachedId;
  }

  /**
   * Tries IMEI, then the Android ID unless it equals strings[2] ignoring case, then the Wi-Fi MAC
   * hash, and finally a UUID; each candidate must pass isUsableId. Any exception along the way
   * goes straight to the UUID.
   */
  private static String generateDeviceId(Context context)
  {
    try
    {
      String imei = getImei(context, "");
      if (isUsableId(imei)) {
        return imei;
      }

      String androidId = getAndroidId(context);
      if ((!StringUtils.isEmpty(androidId)) && (isUsableId(androidId)) && (!strings[2].equals(androidId.toLowerCase(Locale.getDefault())))) {
        return androidId;
      }

      String macHash = getWifiMacHash(context);
      if ((!StringUtils.isEmpty(macHash)) && (isUsableId(macHash)))
        return macHash;
      String uuid = getOrCreateUuid(context);
      return uuid != null ? uuid : ""; } catch (Exception e) {
      DebugLog.failure();

      return getOrCreateUuid(context);
    }
  }

  /**
   * May return null when the secure setting strings[8] is not set.
   */
  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), strings[8]);
  }

  /**
   * Without permission strings[65] the place argument comes back; with it the telephony device id
   * is returned, which can be null.
   */
  public static String getImei(Context context, String place) {
    String imei = place;
    if (hasPermission(context, strings[65])) {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(strings[64]);
      imei = telephonyManager.getDeviceId(); }
    return imei;
  }

  /**
   * Looks in private preferences strings[29] first. With external storage unmounted it creates a
   * random UUID there; otherwise it checks the default preference key strings[30], then the first
   * line of uuidFilePath, and only then makes a new value that it stores in preferences and in the
   * file.
   */
  private static String getOrCreateUuid(Context context)
  {
    String uuid = null;
    DebugLog.trace();
    SharedPreferences sp = context.getSharedPreferences(strings[29], Context.MODE_PRIVATE);
    uuid = sp.getString(strings[31], null);
    if (!StringUtils.isEmpty(uuid)) {
      return uuid;
    }
    if (!isExternalStorageMounted())
    {
      SharedPreferences prefs = context.getSharedPreferences(strings[29], Context.MODE_PRIVATE); uuid = prefs.getString(strings[31], null);
      if (uuid == null) {
        uuid = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(strings[31], uuid);
        editor.commit();
      }
      return uuid;
    }
    // In the mounted branch the value is kept under strings[30] in the default preferences, not in
    // the strings[29] file.
    String cachedUUID = PrefUtils.getString(context, strings[30], null);
    if (cachedUUID != null) {
      return cachedUUID;
    }
    File uuidFile = new File(uuidFilePath);
    if (uuidFile.exists()) {
      FileInputStream is = null;
      try {
        is = new FileInputStream(uuidFile);
        // Only the first line is used; an empty file falls through to generating a new value.
        List<String> lines = FileUtils.readLines(is);
        if (lines.size() > 0) {
          String savedUUID = lines.get(0);
          PrefUtils.putString(context, strings[30], savedUUID);
          new StringBuilder(strings[28]).append(savedUUID).toString();
          DebugLog.debug();

          return savedUUID;
        }
      } catch (FileNotFoundException e) {
      }
    }
    // The UUID is name-based on the current millisecond count, so two calls in the same
    // millisecond, e.g. both at 12345, produce the same value.
    String timestamp = new StringBuilder().append(System.currentTimeMillis()).toString();
    byte[] seed = timestamp.getBytes();
    uuid = UUID.nameUUIDFromBytes(seed).toString();
    uuid = StringUtils.encode(uuid);
    // Stored in preferences before the file write, so a failed create or write still leaves the
    // value reachable through strings[30].
    PrefUtils.putString(context, strings[30], uuid);

    try {
      uuidFile.createNewFile();
    } catch (IOException e) {
      DebugLog.failure();

      return uuid;
    }
    FileOutputStream os = null;
    try {
      os = new FileOutputStream(uuidFile);
      os.write(uuid.getBytes());
      os.flush();
      DebugLog.debug(); } catch (IOException e) {
      DebugLog.failure(); } finally {
      try { if (os != null) os.close(); 
      }
      catch (IOException e) {
      }
    }
    return uuid;
  }

  /**
   * Returns null when external storage is not mounted, when permission strings[21] is missing or
   * when the file is missing; otherwise the file's first line, or null for an empty file.
   */
  private static String readCachedId(Context context)
  {
    if ((!isExternalStorageMounted()) || (!hasPermission(context, strings[21])))
    {
      DebugLog.warning();

      return null;
    }
    String id = null;
    File file = new File(idFilePath);
    if (file.exists()) {
      FileInputStream in = null;
      try {
        in = new FileInputStream(file);
        List<String> lines = FileUtils.readLines(in);
        if (lines.size() > 0) {
          id = lines.get(0);
          new StringBuilder(strings[109]).append(id).toString();
          DebugLog.debug();
        }
      } catch (FileNotFoundException e) {
        return null;
      }
    }
    return id;
  }

  /**
   * Returns the id when it is written and null on any failure, so resolveDeviceId can tell which
   * stores took the value.
   */
  private static String writeCachedId(Context context, String id) {
    if ((!isExternalStorageMounted()) || (!hasPermission(context, strings[21]))) {
      return null;
    }
    File dir = new File(storageDir);
    if (!dir.exists()) {
      try {
        dir.mkdir();
      } catch (Exception e) {
        DebugLog.failure();
      }
    }
    File file = new File(idFilePath);
    // An old file is deleted first so the new file holds only the new id.
    if (file.exists())
      try { file.delete();
      }
      catch (SecurityException e) {
      return null;
    }
    FileOutputStream os = null;
    try {
      file.createNewFile();
    } catch (IOException e) {
      DebugLog.failure();

      return null;
    }
    try {
      os = new FileOutputStream(file);
      os.write(id.getBytes());
      os.flush();
      DebugLog.debug(); } catch (IOException e) {
      DebugLog.failure();

      return null; } finally {
      try { if (os != null) os.close(); 
      }
      catch (IOException e) {
      }
    }
    return id;
  }

  /**
   * Tries the Android ID, then Build.SERIAL on API 9 and up, then IMEI, and finally a random UUID.
   * Nothing is stored, so each call that reaches the last step returns a different value.
   */
  private static String getFallbackId(Context context)
  {
    String id = getAndroidId(context);
    if ((!StringUtils.isEmpty(id)) && (isUsableId(id))) {
      return id;
    }

    id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : null;
    if ((!StringUtils.isEmpty(id)) && (isUsableId(id))) {
      return id;
    }
    // The single-space default fails the 10-char check in isUsableId when the permission is
    // missing.
    id = getImei(context, " ");
    if ((!StringUtils.isEmpty(id)) && (isUsableId(id))) {
      return id;
    }

    return UUID.randomUUID().toString();
  }

  /**
   * Order: preference strings[1], then Settings.System, then the external file, then a generated
   * value. Each hit from an external store is copied into the other store and into preferences,
   * and idSource records which path produced the result.
   */
  public static String resolveDeviceId(Context context)
  {
    String cached = PrefUtils.getString(context, strings[1], null);
    if (!StringUtils.isEmpty(cached))
    {
      idSource = IdSource.CACHED.ordinal();
      return cached; }
    String id;
    // The empty cached value is passed as the default, so a missing settings permission returns it
    // and the code moves on to the file.
    if (!StringUtils.isEmpty(id = readSettingsId(context, cached)))
    {
      idSource = IdSource.SETTINGS.ordinal();
      // Copies the settings value into the external file so both stores agree for later reads.
      writeCachedId(context, id);
      PrefUtils.putString(context, strings[1], id);

      return id;
    }

    if (!StringUtils.isEmpty(id = readCachedId(context)))
    {
      idSource = IdSource.EXTERNAL_FILE.ordinal();
      writeSettingsId(context, id);
      PrefUtils.putString(context, strings[1], id);

      return id;
    }

    // With neither store writable the id cannot persist and the fallback is used; with only
    // settings writable, updateSettingsFlag must succeed; a writable external file is enough by
    // itself.
    boolean canWriteSettings = hasPermission(context, strings[0]);
    boolean canWriteExternal = (hasPermission(context, strings[21])) && (isExternalStorageMounted());
    boolean canStore;
    if ((!canWriteSettings) && (!canWriteExternal)) {
      canStore = false;
    } else if (!canWriteExternal) {
      // only the settings store is available, so it has to be writable
      canStore = updateSettingsFlag(context);
    } else {
      canStore = true;
    }
    if (!canStore) {
      idSource = IdSource.FALLBACK.ordinal();

      return getFallbackId(context);
    }

    // Here id holds the empty or null result of the file read and is used as the IMEI default.
    // String concatenation turns a null part into the text "null", so a missing IMEI still adds
    // four chars to the input of the hash.
    String imei = getImei(context, id);
    String androidId = getAndroidId(context);
    String mac = getMacAddress(context, "");
    String uuid = UUID.randomUUID().toString();
    String nativeId = digestToHex(imei + androidId + mac + uuid);
    // digestToHex returns an empty string on failure, in which case the random UUID is used as the
    // id.
    if (StringUtils.isEmpty(nativeId)) {
      nativeId = uuid;
    }
    String settingsSaved = writeSettingsId(context, nativeId);
    String fileSaved = writeCachedId(context, nativeId);
    // The generated id is kept when at least one external store took it; if both writes failed it
    // is dropped and the fallback returned.
    if ((StringUtils.isEmpty(fileSaved)) && (StringUtils.isEmpty(settingsSaved))) {
      idSource = IdSource.FALLBACK.ordinal();
      DebugLog.trace();
      return getFallbackId(context);
    }
    new StringBuilder(strings[50]).append(nativeId).toString();
    DebugLog.trace();

    PrefUtils.putString(context, strings[1], nativeId);

    idSource = IdSource.GENERATED.ordinal();
    return nativeId;
  }

  /**
   * Overwrites all three stores with the given id so resolveDeviceId returns it from the cache
   * next time; an empty id changes nothing.
   */
  public static void saveDeviceId(Context context, String id)
  {
    if (!StringUtils.isEmpty(id)) {
      writeSettingsId(context, id);
      writeCachedId(context, id);
      PrefUtils.putString(context, strings[1], id);
    }
  }

  /**
   * Without permission strings[0], or when the read throws, the defaultId argument is returned.
   */
  private static String readSettingsId(Context context, String defaultId) {
    if (hasPermission(context, strings[0])) {
      try {
        defaultId = Settings.System.getString(context.getContentResolver(), strings[1]);
      } catch (Exception e) {
        DebugLog.warning();
      }
    }

    return defaultId;
  }

  /**
   * Returns the id only when putString reports success; no permission, a false result or an
   * exception give null.
   */
  private static String writeSettingsId(Context context, String id) {
    String result = null;
    if (hasPermission(context, strings[0])) {
      try {
        result = !Settings.System.putString(context.getContentResolver(), strings[1], id) ? null : id;
      }
      catch (Exception e) {
        DebugLog.warning();
      }

    }

    return result;
  }

  /**
   * Writes the stored strings[6] value, or the IMEI when none is stored, back into Settings.System
   * as a write test. Returns false only when reading or writing throws.
   */
  private static boolean updateSettingsFlag(Context context) {
    try {
      String imei = Settings.System.getString(context.getContentResolver(), strings[6]);

      if (TextUtils.isEmpty(imei))
        imei = getImei(context, "");
      Settings.System.putString(context.getContentResolver(), strings[6], imei);
    }
    catch (Exception e) {
      DebugLog.warning();

      return false;
    }
    DebugLog.debug();
    return true;
  }

  /**
   * Releases any lock already held, then stores and acquires a new partial wake lock with no
   * timeout. Because reference counting is off, one releaseWakeLock call frees it however many
   * times acquire ran.
   */
  public static void acquireWakeLock(Context context)
  {
    releaseWakeLock();
    PowerManager powerManager = (PowerManager)context.getSystemService(strings[126]);
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, strings[127]);
    wakeLock.setReferenceCounted(false);
    WakeLockHolder.getInstance().setWakeLock(wakeLock);

    if (!WakeLockHolder.getInstance().getWakeLock().isHeld())
      WakeLockHolder.getInstance().getWakeLock().acquire();
    DebugLog.trace();
  }

  /**
   * A release that throws is logged and swallowed, and the lock stays in WakeLockHolder.
   */
  public static void releaseWakeLock() {
    PowerManager.WakeLock wakeLock = WakeLockHolder.getInstance().getWakeLock();
    if (wakeLock != null) {
      if (wakeLock.isHeld()) {
        try {
          wakeLock.release(); } catch (RuntimeException e) {
          new StringBuilder(strings[26]).append(e).toString();
          DebugLog.trace();
        }
      }
      DebugLog.trace();
    }
  }

  /**
   * True when the launcher activity's class extends either instrumented activity class; any
   * failure, including no launcher activity or a class that cannot be loaded, returns false.
   */
  private static boolean isInstrumentedMain(Context context) { Class clazz = null;
    try {
      Intent launchIntent = new Intent(strings[54]);
      launchIntent.setPackage(context.getPackageName());
      launchIntent.addCategory(strings[56]);
      ResolveInfo intentResolveInfo = context.getPackageManager().resolveActivity(launchIntent, 0);

      if (intentResolveInfo.activityInfo == null) {
        return false;
      }
      clazz = Class.forName(intentResolveInfo.activityInfo.name);
      if (clazz == null) {
        return false;
      }

      if ((InstrumentedActivity.class.isAssignableFrom(clazz)) || (InstrumentedListActivity.class.isAssignableFrom(clazz)))
      {
        return true;
      }
      return false;
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * One JSON object per installed package with label, package name, version name and version code.
   * A JSONException stops the loop, so later packages are left out of the returned array.
   */
  public static JSONArray getInstalledPackagesJson(Context context)
  {
    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    PackageManager pm = context.getPackageManager();

    List<PackageInfo> installedApps = pm.getInstalledPackages(0);

    for (int i = 0; i < installedApps.size(); i++) {
      PackageInfo packageInfo = installedApps.get(i);
      AppInfo newInfo = new AppInfo();
      newInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
      newInfo.packageName = packageInfo.packageName;
      newInfo.versionName = packageInfo.versionName;
      newInfo.versionCode = packageInfo.versionCode;
      apps.add(newInfo);
    }
    JSONArray appsInfo = new JSONArray();
    try {
      for (AppInfo info : apps) {
        JSONObject it = new JSONObject();
        it.put(strings[68], info.name);
        it.put(strings[69], info.packageName);
        it.put(strings[70], info.versionName);
        it.put(strings[67], info.versionCode);
        appsInfo.put(it); } } catch (JSONException e) {
    }
    return appsInfo;
  }

  /**
   * Returns null for a null or empty array. The time field is PushService.serverTime plus the
   * seconds elapsed since PushService.syncTime: serverTime 1000, syncTime 500 and now 560 give
   * 1060.
   */
  public static JSONObject buildReportJson(String registerId, JSONArray result)
  {
    if ((result == null) || (result.length() == 0)) {
      return null;
    }
    JSONObject jsonInfo = new JSONObject();
    try {
      jsonInfo.put(strings[87], result);
      jsonInfo.put(strings[80], registerId);
      long now = System.currentTimeMillis() / 1000L;
      long runTime = now - PushService.syncTime;

      jsonInfo.put(strings[88], PushService.serverTime + Math.abs(runTime));
      return jsonInfo;
    } catch (Exception e) {
      e.getMessage();
      DebugLog.warning();
      return null;
    }
  }

  /**
   * An empty strings[22] value disables sending and returns false; an empty schedule strings[25]
   * allows any time. Otherwise the schedule holds weekday digits and a start and end hour
   * separated by strings[24].
   */
  public static boolean isInAllowedSchedule(Context context)
  {
    try
    {
      String allowDay = PrefUtils.getString(context, strings[22], "");
      if (allowDay.equals("")) {
        DebugLog.debug();
        return false;
      }

      String schedule = PrefUtils.getString(context, strings[25], "");

      if (StringUtils.isEmpty(schedule)) {
        DebugLog.debug();
        return true;
      }
      new StringBuilder(strings[23]).append(schedule).toString();
      DebugLog.debug();
      String[] parts = schedule.split("");
      String days = parts[0];
      String timeRange = parts[1];

      char[] daysArray = days.toCharArray();
      String[] timeRangeArray = timeRange.split(strings[24]);
      Calendar cal = Calendar.getInstance();
      int weekDay = cal.get(Calendar.DAY_OF_WEEK);
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      for (char day : daysArray)
      {
        int d = Integer.valueOf(String.valueOf(day)).intValue();

        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so the digits use 0 for Sunday through
        // 6 for Saturday.
        if (weekDay - 1 == d)
        {
          int timeStart = Integer.valueOf(timeRangeArray[0]).intValue();
          int timeEnd = Integer.valueOf(timeRangeArray[1]).intValue();

          // Both hours are inclusive: a range 8 to 22 still allows 22:59.
          if ((hour >= timeStart) && (hour <= timeEnd))
          {
            return true;
          }
        }
      }
      return false;
    } catch (Exception e) {
    }
    // Any parse or index error in the schedule allows sending.
    return true;
  }

  /**
   * Reads start and end hour and minute from the JSON in strings[78]. A missing field reads as -1
   * and, like any value out of range, means no quiet hours; malformed JSON also returns false.
   */
  public static boolean isInQuietHours(Context context)
  {
    String quietTime = PrefUtils.getString(context, strings[78], "");

    if (TextUtils.isEmpty(quietTime)) return false;
    try
    {
      JSONObject jsonObj = new JSONObject(quietTime);

      int startHour = jsonObj.optInt(strings[77], -1);
      int startMinute = jsonObj.optInt(strings[74], -1);
      int endHour = jsonObj.optInt(strings[76], -1);
      int endMinute = jsonObj.optInt(strings[75], -1);

      if ((startHour < 0) || (startMinute < 0) || (endHour < 0) || (endMinute < 0) || (startMinute > 59) || (endMinute > 59) || (endHour > 23) || (startHour > 23))
      {
        return false;
      }

      Calendar cal = Calendar.getInstance();
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      int minute = cal.get(Calendar.MINUTE);

      // Same-day range with both ends inclusive: 9:30 to 18:00 is quiet at 12:00 and 18:00 but not
      // at 9:15.
      if (startHour < endHour) {
        if (((hour > startHour) && (hour < endHour)) || ((hour == startHour) && (minute >= startMinute)) || ((hour == endHour) && (minute <= endMinute)))
        {
          return true;
        }

        return false;
      }
      // Within one hour only the minutes decide: 8:10 to 8:40 is quiet at 8:25 but not at 8:45.
      if (startHour == endHour) {
        if ((hour == startHour) && (minute >= startMinute) && (minute <= endMinute))
        {
          return true;
        }

        return false;
      }

      // Range across midnight: 22:30 to 7:15 is quiet at 23:10 and 6:50 but not at 22:10 or 7:20.
      if (startHour > endHour) {
        if (((hour > startHour) && (hour <= 23)) || ((hour >= 0) && (hour < endHour)) || ((hour == startHour) && (minute >= startMinute)) || ((hour == endHour) && (minute <= endMinute)))
        {
          return true;
        }

        return false;
      }
    } catch (JSONException e) {
    }
    return false;
  }

  /**
   * Reads the byte as 0 to 255, so -1 gives 255.
   */
  public static int toUnsignedInt(byte value) {
    return value & 0xFF;
  }

  /**
   * Needs at least 20 bytes and returns byte 3 as an unsigned value; shorter or null input gives
   * -1.
   */
  public static int readTaskId(byte[] bytes) {
    if ((bytes == null) || (bytes.length < 20)) {
      return -1;
    }
    return toUnsignedInt(bytes[3]);
  }

  /**
   * Reads bytes 0 and 1 as a big-endian unsigned value, so 0x01 0x02 gives 258; fewer than 6 bytes
   * or null gives 0.
   */
  public static int readUnsignedShort(byte[] bytes) {
    int value = 0;
    if ((bytes == null) || (bytes.length < 6)) {
      return 0;
    }
    for (int i = 0; i < 2; i++) {
      value = (value << 8) + (bytes[i] & 0xFF);
    }
    return value;
  }

  /**
   * Limits delivery with this package as a category and a receiver permission formatted from
   * strings[12]. An empty package name is only logged and the broadcast still goes out; any
   * exception is swallowed.
   */
  public static void sendBroadcastWithPackage(Context context, String action, String notificationStatus)
  {
    try
    {
      Intent intent = new Intent(action);
      intent.putExtra(strings[13], notificationStatus);

      String packageName = context.getPackageName();
      if (StringUtils.isEmpty(packageName)) {
        DebugLog.error(strings[102], strings[110]);
      }
      intent.addCategory(packageName);

      context.sendBroadcast(intent, String.format(strings[12], packageName));
    } catch (Exception e) {
      e.getMessage();
      DebugLog.warning(); }
  }

  /**
   * Copies the message fields into extras, the attachment only when present, and sends with the
   * message's package as category and permission. After sending it reports result 1018 for the
   * message; an exception earlier skips that report.
   */
  public static void sendPushBroadcast(Context context, RichPushListener info)
  {
    try
    {
      Intent intent = new Intent(strings[11]);

      intent.putExtra(strings[10], info.message);
      intent.putExtra(strings[14], info.contentType);
      intent.putExtra(strings[17], info.title);
      intent.putExtra(strings[19], info.appId);
      intent.putExtra(strings[13], info.extra);
      intent.putExtra(strings[16], info.messageId);

      if (info.hasAttachment()) {
        intent.putExtra(strings[18], info.attachment);
      }

      intent.addCategory(info.packageName);
      context.sendBroadcast(intent, String.format(strings[12], info.packageName));
      new StringBuilder(strings[15]).append(String.format(strings[12], info.packageName)).toString();
      DebugLog.debug();

      ServiceInterface.reportActionResult(info.messageId, 1018, null, context);
    } catch (Exception e) {
      e.getMessage();
      DebugLog.warning(); }
  }

  /**
   * Hard failures end the labelled block at the first one, so later component and permission
   * checks are skipped. The app key and instrumentation checks run in every case, and the result
   * is true only when the app key is set and no hard check failed.
   */
  public static boolean checkPushEnvironment(Context context)
  {
    DebugLog.info(strings[102], strings[93]);
    boolean componentsValid = true;
    check: {
      if (!isServiceDeclared(context, PushService.class.getCanonicalName())) {
        DebugLog.error(strings[102], strings[90] + PushService.class.getCanonicalName());

        componentsValid = false;
        break check;
      }
      if (!hasServiceForAction(context, strings[105], false)) {
        DebugLog.error(strings[102], strings[100]);

        componentsValid = false;
        break check;
      }
      if (!hasServiceForAction(context, strings[103], false)) {
        DebugLog.error(strings[102], strings[96]);

        componentsValid = false;
        break check;
      }
      isServiceDeclared(context, DownloadService.class.getCanonicalName());

      boolean pushReceiverDeclared = isReceiverDeclared(context, PushReceiver.class.getCanonicalName());
      if (!pushReceiverDeclared) {
        DebugLog.error(strings[102], strings[94] + PushReceiver.class.getCanonicalName());

        // fall back to a receiver registered at runtime; the checks of its manifest entry are skipped
        registerPushReceiver(context);
      }
      if (isReceiverDeclaredForAction(context, PushReceiver.class.getCanonicalName(), strings[95]))
      {
        DebugLog.warn(strings[102], strings[106]);
      }
      // When the receiver is not in the manifest this check is skipped, because
      // registerPushReceiver has already covered that action at runtime.
      if (pushReceiverDeclared && !hasReceiverForAction(context, strings[98], true)) {
        DebugLog.error(strings[102], strings[97]);

        componentsValid = false;
        break check;
      }
      if (!isReceiverDeclared(context, AlarmReceiver.class.getCanonicalName())) {
        DebugLog.error(strings[102], strings[94] + AlarmReceiver.class.getCanonicalName());

        componentsValid = false;
        break check;
      }

      isActivityDeclared(context, PushActivity.class.getCanonicalName());
      Intent pushIntent = new Intent(strings[83]);
      pushIntent.addCategory(context.getPackageName());
      context.getPackageManager().queryIntentActivities(pushIntent, 0);

      String permissionCustom = context.getPackageName() + strings[107];
      if (!isPermissionDefined(context, permissionCustom)) {
        DebugLog.error(strings[102], strings[108] + permissionCustom);

        componentsValid = false;
        break check;
      }
      // The package-specific permission must be granted like the fixed required ones.
      requiredPermissions.add(permissionCustom);

      for (String permission : requiredPermissions) {
        if (!hasPermission(context.getApplicationContext(), permission)) {
          DebugLog.error(strings[102], strings[91] + permission);

          componentsValid = false;
          break check;
        }
      }
      // With a matching signing certificate, a missing strings[0] permission is also a hard
      // failure.
      if ((isSignatureMatch(context)) && 
        (!hasPermission(context.getApplicationContext(), strings[0])))
      {
        DebugLog.error(strings[102], strings[92]);

        componentsValid = false;
        break check;
      }

      for (String permission : recommendedPermissions) {
        if (!hasPermission(context.getApplicationContext(), permission)) {
          DebugLog.warn(strings[102], strings[99] + permission);
        }
      }

      for (String permission : optionalPermissions) {
        if (!hasPermission(context.getApplicationContext(), permission)) {
          DebugLog.warn(strings[102], strings[99] + permission + strings[104]);
        }
      }
    }

    boolean appKeyValid = true;
    if (StringUtils.isEmpty(GlobalConfig.appKey)) {
      DebugLog.warn(strings[102], strings[89]);
      appKeyValid = false;
    }
    // Only a warning; it does not affect the returned value.
    if ((!GlobalConfig.skipInstrumentationCheck) && (!isInstrumentedMain(context)))
      DebugLog.warn(strings[102], strings[101]);
    return (appKeyValid) && (componentsValid);
  }

  /**
   * Registers the same receiver instance under five filters; the first two are outside the try, so
   * their failure reaches the caller. The priority filter matches only this package's category.
   */
  private static void registerPushReceiver(Context context) {
    DebugLog.debug();
    if (pushReceiver == null) {
      pushReceiver = new PushReceiver();
    }
    context.registerReceiver(pushReceiver, new IntentFilter(strings[116]));
    context.registerReceiver(pushReceiver, new IntentFilter(strings[113]));
    try {
      IntentFilter schemeFilter = new IntentFilter(strings[117]);

      schemeFilter.addDataScheme(strings[115]);
      IntentFilter schemeFilter2 = new IntentFilter(strings[114]);
      schemeFilter2.addDataScheme(strings[115]);

      IntentFilter priorityFilter = new IntentFilter(strings[98]);
      priorityFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
      priorityFilter.addCategory(context.getPackageName());

      context.registerReceiver(pushReceiver, schemeFilter);
      context.registerReceiver(pushReceiver, schemeFilter2);
      context.registerReceiver(pushReceiver, priorityFilter);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Acts only when the receiver was registered at runtime, meaning the manifest still lacks it.
   * One unregister call removes every filter of that instance; the field keeps the instance for
   * reuse.
   */
  public static void unregisterPushReceiver(Context context) {
    if ((pushReceiver != null) && (!isReceiverDeclared(context, PushReceiver.class.getCanonicalName()))) {
      try
      {
        context.unregisterReceiver(pushReceiver);

        return;
      }
      catch (Exception e) {
        e.getMessage();
        DebugLog.warning();
      }
    }
  }

  /**
   * For each line of file strings[111] that contains strings[112], appends the trimmed text after
   * the found position, unless that position is the last char. Values from several lines are
   * joined with nothing between them, and a missing or unreadable file gives an empty string.
   */
  public static String readConfigFile()
  {
    StringBuffer buf = new StringBuffer();

    File file = new File(strings[111]);
    if (!file.exists()) return buf.toString();

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(new File(strings[111])));

      String line = null;
      while ((line = reader.readLine()) != null)
      {
        int pos = -1;
        if ((line.contains(strings[112])) && ((pos = line.indexOf("")) >= 0) && (pos < line.length() - 1))
        {
          buf.append(line.substring(pos + 1).trim());
        }
      }
    } catch (IOException e) {
    } finally {
      try {
        if (reader != null) reader.close();
      } catch (IOException e) {
      }
    }
    return buf.toString();
  }

  public static long getServiceStartTime(Context context) {
    return PushService.getStartTime(context);
  }

  public static String getServiceTag(Context context) {
    return PushService.getTag(context);
  }

  /**
   * Empty string when no value is stored under strings[43].
   */
  public static String getSavedRegistrationId(Context context) {
    return PrefUtils.getString(context, strings[43], "");
  }

  /**
   * Uses GlobalConfig.appKey when set, otherwise the manifest meta-data strings[124]; the result
   * can be null when neither exists.
   */
  public static String getAppKeyFromManifest(Context context) {
    String appKey = GlobalConfig.appKey;
    if (StringUtils.isEmpty(appKey)) {
      PackageManager pm = context.getPackageManager();
      try {
        ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        if ((appInfo != null) && (appInfo.metaData != null)) {
          appKey = appInfo.metaData.getString(strings[124]);
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
      }
    }
    return appKey;
  }

  /**
   * Shown only when the signing certificate matches. The ongoing, non-clearable notification
   * broadcasts to PushReceiver when tapped, and its id is the title's hash, so a second call with
   * the same title replaces it.
   */
  public static void showNotification(Context context, String title, String msg)
  {
    if (!isSignatureMatch(context)) {
      return;
    }
    DebugLog.trace();

    Intent aIntent = new Intent(context, PushReceiver.class);
    aIntent.setAction(strings[36]);
    aIntent.putExtra(strings[33], true);
    aIntent.putExtra(strings[32], msg);
    // Request code 0 with FLAG_UPDATE_CURRENT means this and showNotificationWithExtra share one
    // PendingIntent, and the extras of the latest call replace the older ones.
    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, aIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationManager nm = (NotificationManager)context.getSystemService(strings[35]);

    int icon = -1;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS);
      icon = packageInfo.applicationInfo.icon; } catch (PackageManager.NameNotFoundException e) {
    }
    // A fixed resource id stands in when the app icon could not be read.
    if (icon < 0) {
      icon = 17301586;
    }
    String notificationTitle = strings[34];
    String notificationText = strings[37];
    Notification notification = new Notification(icon, title, System.currentTimeMillis());

    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    notification.setLatestEventInfo(context, notificationTitle, notificationText, contentIntent);

    nm.notify(title.hashCode(), notification);
  }

  /**
   * Runs without the signature check and adds the message and the given id as extras; the
   * notification id is still the title's hash, not notificationId.
   */
  public static void showNotificationWithExtra(Context context, String title, String msg, int notificationId)
  {
    Intent aIntent = new Intent(context, PushReceiver.class);
    aIntent.setAction(strings[36]);
    aIntent.putExtra(strings[33], true);
    aIntent.putExtra(strings[82], msg);
    aIntent.putExtra(strings[80], notificationId);
    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, aIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationManager nm = (NotificationManager)context.getSystemService(strings[35]);

    int icon = -1;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS);
      icon = packageInfo.applicationInfo.icon; } catch (PackageManager.NameNotFoundException e) {
    }
    if (icon < 0) {
      icon = 17301586;
    }
    String notificationTitle = strings[79];
    String notificationText = strings[81];
    Notification notification = new Notification(icon, title, System.currentTimeMillis());

    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    notification.setLatestEventInfo(context, notificationTitle, notificationText, contentIntent);

    nm.notify(title.hashCode(), notification);
  }
  /**
   * strings[41] with no network, strings[3] for Wi-Fi, and three mobile classes chosen by subtype.
   * Any other network type or mobile subtype gives an empty string.
   */
  public static String getNetworkTypeString(Context context) { ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(strings[7]);

    NetworkInfo activeInfo = connectManager.getActiveNetworkInfo();
    String type = "";
    if (activeInfo == null)
      type = strings[41];
    else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
      type = strings[3];
    else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
      int subType = activeInfo.getSubtype();
      if ((subType == TelephonyManager.NETWORK_TYPE_CDMA) || (subType == TelephonyManager.NETWORK_TYPE_GPRS) || (subType == TelephonyManager.NETWORK_TYPE_EDGE))
      {
        type = strings[42];
      } else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS) || (subType == TelephonyManager.NETWORK_TYPE_HSDPA) || (subType == TelephonyManager.NETWORK_TYPE_EVDO_A) || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0) || (subType == TelephonyManager.NETWORK_TYPE_EVDO_B))
      {
        type = strings[40];
      } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
        type = strings[39];
      }
    }
    return type; }

  /**
   * Returns the first non-loopback IPv4 address in the order the interfaces and addresses are
   * listed; an empty string when there is none or the listing throws.
   */
  public static String getLocalIpAddress()
  {
    try {
      String ipv4 = null;
      Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
      while (en.hasMoreElements()) {
        NetworkInterface nif = en.nextElement();
        Enumeration<InetAddress> inet = nif.getInetAddresses();
        while (inet.hasMoreElements()) {
          InetAddress ip = inet.nextElement();
          if ((!ip.isLoopbackAddress()) && ((ip instanceof Inet4Address))) {
            ipv4 = ip.getHostAddress().toString();
            return ipv4;
          }
        }
      }
    } catch (Exception ex) {
      DebugLog.severe();
      ex.printStackTrace();
    }
    return "";
  }

  // First step of unscrambling a string constant: single-character input gets its only char xor-ed.
  private static char[] toChars(String encoded) {
    char[] chars = encoded.toCharArray();
    int length;
    // The loop body runs once: any length other than one, an empty array included, comes back
    // unchanged.
    do {
      length = chars.length;
      if (length != 1) {
        return chars;
      }
    } while (length == 0);
    chars[0] ^= 0x61;
    return chars;
  }

  // Second step: xor every char with a repeating five-value key.
  private static String decode(char[] chars) {
    int index = 0;
    while (index < chars.length) {
      int key;
      // The key depends on the position modulo 5, so index 7 uses key 23; XOR is its own inverse,
      // so a second pass with the same keys restores the input.
      switch (index % 5) {
        case 0:
          key = 41;
          break;
        case 1:
          key = 64;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 14;
          break;
        default:
          key = 97;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    // Interning makes equal constants share one String instance.
    return new String(chars).intern();
  }

  static {
    // Every index from 0 to 129 is filled before the table is published, and the methods above
    // read these indices directly.
    String[] arrayOfString = new String[130];

    arrayOfString[0] = decode(toChars(""));
    arrayOfString[1] = decode(toChars(""));
    arrayOfString[2] = decode(toChars(""));
    arrayOfString[3] = decode(toChars(""));
    arrayOfString[4] = decode(toChars(""));
    arrayOfString[5] = decode(toChars(""));
    arrayOfString[6] = decode(toChars(""));
    arrayOfString[7] = decode(toChars(""));
    arrayOfString[8] = decode(toChars(""));
    arrayOfString[9] = decode(toChars(""));
    arrayOfString[10] = decode(toChars(""));
    arrayOfString[11] = decode(toChars(""));
    arrayOfString[12] = decode(toChars(""));
    arrayOfString[13] = decode(toChars(""));
    arrayOfString[14] = decode(toChars(""));
    arrayOfString[15] = decode(toChars(""));
    arrayOfString[16] = decode(toChars(""));
    arrayOfString[17] = decode(toChars(""));
    arrayOfString[18] = decode(toChars(""));
    arrayOfString[19] = decode(toChars(""));
    arrayOfString[20] = decode(toChars(""));
    arrayOfString[21] = decode(toChars(""));
    arrayOfString[22] = decode(toChars(""));
    arrayOfString[23] = decode(toChars(""));
    arrayOfString[24] = decode(toChars(""));
    arrayOfString[25] = decode(toChars(""));
    arrayOfString[26] = decode(toChars(""));
    arrayOfString[27] = decode(toChars(""));
    arrayOfString[28] = decode(toChars(""));
    arrayOfString[29] = decode(toChars(""));
    arrayOfString[30] = decode(toChars(""));
    arrayOfString[31] = decode(toChars(""));
    arrayOfString[32] = decode(toChars(""));
    arrayOfString[33] = decode(toChars(""));
    arrayOfString[34] = decode(toChars(""));
    arrayOfString[35] = decode(toChars(""));
    arrayOfString[36] = decode(toChars(""));
    arrayOfString[37] = decode(toChars(""));
    arrayOfString[38] = decode(toChars(""));
    arrayOfString[39] = decode(toChars(""));
    arrayOfString[40] = decode(toChars(""));
    arrayOfString[41] = decode(toChars(""));
    arrayOfString[42] = decode(toChars(""));
    arrayOfString[43] = decode(toChars(""));
    arrayOfString[44] = decode(toChars(""));
    arrayOfString[45] = decode(toChars(""));
    arrayOfString[46] = decode(toChars(""));
    arrayOfString[47] = decode(toChars(""));
    arrayOfString[48] = decode(toChars(""));
    arrayOfString[49] = decode(toChars(""));
    arrayOfString[50] = decode(toChars(""));
    arrayOfString[51] = decode(toChars(""));
    arrayOfString[52] = decode(toChars(""));
    arrayOfString[53] = decode(toChars(""));
    arrayOfString[54] = decode(toChars(""));
    arrayOfString[55] = decode(toChars(""));
    arrayOfString[56] = decode(toChars(""));
    arrayOfString[57] = decode(toChars(""));
    arrayOfString[58] = decode(toChars(""));
    arrayOfString[59] = decode(toChars(""));
    arrayOfString[60] = decode(toChars(""));
    arrayOfString[61] = decode(toChars(""));
    arrayOfString[62] = decode(toChars(""));
    arrayOfString[63] = decode(toChars(""));
    arrayOfString[64] = decode(toChars(""));
    arrayOfString[65] = decode(toChars(""));
    arrayOfString[66] = decode(toChars(""));
    arrayOfString[67] = decode(toChars(""));
    arrayOfString[68] = decode(toChars(""));
    arrayOfString[69] = decode(toChars(""));
    arrayOfString[70] = decode(toChars(""));
    arrayOfString[71] = decode(toChars(""));
    arrayOfString[72] = decode(toChars(""));
    arrayOfString[73] = decode(toChars(""));
    arrayOfString[74] = decode(toChars(""));
    arrayOfString[75] = decode(toChars(""));
    arrayOfString[76] = decode(toChars(""));
    arrayOfString[77] = decode(toChars(""));
    arrayOfString[78] = decode(toChars(""));
    arrayOfString[79] = decode(toChars(""));
    arrayOfString[80] = decode(toChars(""));
    arrayOfString[81] = decode(toChars(""));
    arrayOfString[82] = decode(toChars(""));
    arrayOfString[83] = decode(toChars(""));
    arrayOfString[84] = decode(toChars(""));
    arrayOfString[85] = decode(toChars(""));
    arrayOfString[86] = decode(toChars(""));
    arrayOfString[87] = decode(toChars(""));
    arrayOfString[88] = decode(toChars(""));
    arrayOfString[89] = decode(toChars(""));
    arrayOfString[90] = decode(toChars(""));
    arrayOfString[91] = decode(toChars(""));
    arrayOfString[92] = decode(toChars(""));
    arrayOfString[93] = decode(toChars(""));
    arrayOfString[94] = decode(toChars(""));
    arrayOfString[95] = decode(toChars(""));
    arrayOfString[96] = decode(toChars(""));
    arrayOfString[97] = decode(toChars(""));
    arrayOfString[98] = decode(toChars(""));
    arrayOfString[99] = decode(toChars(""));
    arrayOfString[100] = decode(toChars(""));
    arrayOfString[101] = decode(toChars(""));
    arrayOfString[102] = decode(toChars(""));
    arrayOfString[103] = decode(toChars(""));
    arrayOfString[104] = decode(toChars(""));
    arrayOfString[105] = decode(toChars(""));
    arrayOfString[106] = decode(toChars(""));
    arrayOfString[107] = decode(toChars(""));
    arrayOfString[108] = decode(toChars(""));
    arrayOfString[109] = decode(toChars(""));
    arrayOfString[110] = decode(toChars(""));
    arrayOfString[111] = decode(toChars(""));
    arrayOfString[112] = decode(toChars(""));
    arrayOfString[113] = decode(toChars(""));
    arrayOfString[114] = decode(toChars(""));
    arrayOfString[115] = decode(toChars(""));
    arrayOfString[116] = decode(toChars(""));
    arrayOfString[117] = decode(toChars(""));
    arrayOfString[118] = decode(toChars(""));
    arrayOfString[119] = decode(toChars(""));
    arrayOfString[120] = decode(toChars(""));
    arrayOfString[121] = decode(toChars(""));
    arrayOfString[122] = decode(toChars(""));
    arrayOfString[123] = decode(toChars(""));
    arrayOfString[124] = decode(toChars(""));
    arrayOfString[125] = decode(toChars(""));
    arrayOfString[126] = decode(toChars(""));
    arrayOfString[127] = decode(toChars(""));
    arrayOfString[128] = decode(toChars(""));
    arrayOfString[129] = decode(toChars(""));

    strings = arrayOfString;

    blacklist = new ArrayList<String>();
    blacklist.add(decode(toChars("")));
    blacklist.add(decode(toChars("")));
    blacklist.add(decode(toChars("")));
    blacklist.add(decode(toChars("")));

    // Built from the last table entry, so the table must be set before this line.
    signerPrincipal = new X500Principal(strings[129]);

    // All three paths are fixed at class load from the external storage root as it was then.
    storageDir = Environment.getExternalStorageDirectory().getPath() + decode(toChars(""));
    uuidFilePath = Environment.getExternalStorageDirectory().getPath() + decode(toChars(""));
    idFilePath = Environment.getExternalStorageDirectory().getPath() + decode(toChars(""));
    idSource = 1;

    requiredPermissions = new ArrayList<String>();
    recommendedPermissions = new ArrayList<String>();

    // Four required, two recommended and four optional permissions; strings[21] guards the
    // external id file and strings[4] guards the MAC reads.
    requiredPermissions.add(decode(toChars("")));
    requiredPermissions.add(decode(toChars("")));
    requiredPermissions.add(strings[21]);
    requiredPermissions.add(decode(toChars("")));
    recommendedPermissions.add(decode(toChars("")));
    recommendedPermissions.add(decode(toChars("")));

    optionalPermissions = new ArrayList<String>();
    optionalPermissions.add(decode(toChars("")));
    optionalPermissions.add(decode(toChars("")));
    optionalPermissions.add(decode(toChars("")));
    optionalPermissions.add(strings[4]);
  }
}
