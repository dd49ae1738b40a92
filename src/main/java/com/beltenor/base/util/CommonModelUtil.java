package com.beltenor.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The Class CommonModelUtil.
 */
public final class CommonModelUtil
{

	/** 备用热点被允许的Djni状态. */
	public static final int WIFI_AP_STATE_ENABLING = 2;

	/** 备用热点已经被允许的Djni状态. */
	public static final int WIFI_AP_STATE_ENABLED = 3;

	/** 允许备用热点失败的Djni状态. */
	public static final int WIFI_AP_STATE_FAILED = 4;

	/** Whether debug output is enabled. */
	private static boolean DEBUG = IgrsTag.isDebug;

	/** 特殊字符过滤的 Map 集合. */
	private static Map<String, String> referencesMap = new HashMap<String, String>();
	static
	{
		// Each key is a single character, because escapeSql looks up one character at a time; a
		// key longer than one character would never match.
		CommonModelUtil.referencesMap.put("'", "\\'");
		CommonModelUtil.referencesMap.put("\"", "\\\"");
		CommonModelUtil.referencesMap.put("\\", "\\\\");
		CommonModelUtil.referencesMap.put("\n", "\\\n");
		CommonModelUtil.referencesMap.put("\0", "\\\0");
		CommonModelUtil.referencesMap.put("\b", "\\\b");
		CommonModelUtil.referencesMap.put("\r", "\\\r");
		CommonModelUtil.referencesMap.put("\t", "\\\t");
		CommonModelUtil.referencesMap.put("\f", "\\\f");
	}

	/**
	 * 默认构造函数.
	 */
	private CommonModelUtil()
	{
	}

	/**
	 * Checks whether the given <var>aObj1</var> and <var>aObj2</var> have equal
	 * values. Null values are treated as equivalents, so <b>areEqual(null,
	 * null)</b> is true.
	 * 
	 * @param aObj1
	 *            one of the objects to compare
	 * @param aObj2
	 *            the other object to compare
	 * @return true if the given objects have equal values
	 */
	public static final boolean areEqual(final Object aObj1,
			final Object aObj2)
	{
		// The identity check comes first, so two nulls, or the same instance, are equal without
		// calling equals.
		return ((aObj1 == aObj2) ? true
				: ((aObj1 == null) || (aObj2 == null)) ? false
						: aObj1.equals(aObj2));
	}

	/**
	 * Checks whether the given <var>aBool1</var> and <var>aBool2</var> have the
	 * same values. Anything other than Boolean.TRUE counts as false, so
	 * <b>areBooleansEqual(null, null)</b> is true.
	 * 
	 * @param aBool1
	 *            one of the objects to compare
	 * @param aBool2
	 *            the other object to compare
	 * @return true if the given objects have equal values
	 */
	public static final boolean areBooleansEqual(final Boolean aBool1,
			final Boolean aBool2)
	{
		// Comparison is by reference to Boolean.TRUE, so null and Boolean.FALSE are treated alike.
		return ((aBool1 == Boolean.TRUE) && (aBool2 == Boolean.TRUE))
				|| ((aBool1 != Boolean.TRUE) && (aBool2 != Boolean.TRUE));
	}

	/**
	 * A convenience method which is simply the logical negation of
	 * {@link #areEqual(java.lang.Object, java.lang.Object)}.
	 * 
	 * @param aObj1
	 *            one of the objects to compare
	 * @param aObj2
	 *            the other object to compare
	 * @return true if the given objects have different values
	 */
	public static final boolean areDifferent(final Object aObj1,
			final Object aObj2)
	{
		return !areEqual(aObj1, aObj2);
	}

	/**
	 * A convenience method which is simply the logical negation of
	 * {@link #areBooleansEqual(java.lang.Boolean, java.lang.Boolean)}.
	 * 
	 * @param aBool1
	 *            one of the objects to compare
	 * @param aBool2
	 *            the other object to compare
	 * @return true if the given objects have different values
	 */
	public static final boolean areBooleansDifferent(final Boolean aBool1,
			final Boolean aBool2)
	{
		return !areBooleansEqual(aBool1, aBool2);
	}

	/**
	 * An object array is said to have a non-null element if at least one of the
	 * objects in the array is non-null. Note that this, in particular, means
	 * that empty arrays have no non-null elements.
	 * 
	 * @param aObjArray
	 *            the array to query for a non-null element
	 * @return true if the given array has at least one non-null element
	 */
	public static final boolean hasNonNullElement(final Object[] aObjArray)
	{
		int tI;
		int tN;
		if (aObjArray != null)
		{
			tN = aObjArray.length;
			for (tI = 0; tI < tN; tI++)
			{
				if (aObjArray[tI] != null)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Concatenate the elements in the given array. White space is used as a
	 * separator when building the resulting string. This method is null-safe.
	 * 
	 * @param aObjArray
	 *            the array of Objects to concat together
	 * @return the resulting string
	 */
	public static final String concat(final String[] aObjArray)
	{
		return concat(aObjArray, " ");
	}

	/**
	 * Concatenate the elements in the given array using the given separator.
	 * This method is null-safe.
	 * 
	 * @param aObjArray
	 *            the array of Objects to concat together
	 * @param aSep
	 *            the string to use between elements
	 * @return the resulting string
	 */
	public static final String concat(final String[] aObjArray,
			final String aSep)
	{
		if (aObjArray != null)
		{
			final StringBuilder tBuf = new StringBuilder();
			final int tN = aObjArray.length;
			for (int tI = 0; tI < tN; tI++)
			{
				final String tObj = aObjArray[tI];
				// Null elements are skipped without adding a separator, so {"a", null, "b"} gives
				// "a b".
				if (tObj != null)
				{
					tBuf.append(tObj).append(aSep);
				}
			}
			final int tBufLen = tBuf.length();
			// The trailing separator is removed by dropping as many characters as it holds.
			if (tBufLen > 0)
			{
				tBuf.setLength(tBufLen - String.valueOf(aSep).length());
			}
			return tBuf.toString();
		}
		else
		{
			// A null array yields an empty string, not null.
			return "";
		}
	}

	/**
	 * A null safe method which tests whether the given String has a non-zero
	 * length.
	 * 
	 * @param aStr
	 *            the string to test for length, which may be null
	 * @return true if the given string's length is greater than 0
	 */
	public static final boolean hasLength(final String aStr)
	{
		return (aStr != null) && (aStr.length() > 0);
	}

	/**
	 * Checks the string to see if it has enough characters . Returns true if
	 * string is not null and the length of the string is at least
	 * leastLength.
	 * 
	 * @param str
	 *            the string to be checked.
	 * @param leastLength
	 *            the leastLength.
	 * @return true, if successful
	 */
	public static final boolean hasFixLength(final String str,
			final int leastLength)
	{
		// A negative or zero leastLength accepts any non-null string, including an empty one.
		if (str != null && str.length() >= leastLength)
		{
			return true;
		}
		return false;
	}

	/**
	 * A null safe method which returns the given string if it has non-zero
	 * length, otherwise it returns null.
	 * 
	 * @param aStr
	 *            an object to evaluate for length
	 * @return the given string if it has non-zero length, otherwise null.
	 */
	public static final String nullifyIfEmpty(final String aStr)
	{
		return (!hasLength(aStr)) ? null : aStr;
	}

	/**
	 * A null safe method which converts the given object into a string. Null is
	 * returned if the given object is null or if its string representation has
	 * length 0.
	 * 
	 * @param aObj
	 *            the object to convert to a string
	 * @return null if the given object returns null or an empty string from its
	 *         toString() method
	 */
	public static final String nullifyingToString(final Object aObj)
	{
		return aObj != null ? nullifyIfEmpty(aObj.toString()) : null;
	}

	/**
	 * Return the full DeviceName by <code>name</code> and
	 * <code>hostName</code>.
	 * 
	 * @param name
	 *            the name for register on the server, also used as resource.
	 * @param hostName
	 *            the host name.
	 * @return String like "name@hostName/name".
	 */
	public static String getFullDeviceName(final String name,
			final String hostName)
	{
		// The name appears twice, once as the local part and once as the resource, e.g.
		// "tv@host/tv".
		return name + "@" + hostName + "/" + name;
	}

	/**
	 * Same as getFullDeviceName without the resource part, e.g. "tv@host".
	 */
	public static String getBareJIDName(final String name,
			final String hostName)
	{
		return name + "@" + hostName;
	}

	/**
	 * 得到登录的帐号前缀匹配码集合，例如a,admin,b,user,c等，以 ，符号分开.
	 * 
	 * @param filter
	 *            备注的内容格式如a,admin,b,user,c
	 * @return 返回列表的集合格式. 例如 ["a","admin", "b", "user", "c"]
	 */
	public static final List<String> getAccessFilterBySuffix(final String filter)
	{
		final List<String> filterList = new ArrayList<String>();
		if (hasLength(filter))
		{
			// Empty items are kept in the middle, but split drops trailing empty strings, so
			// "a,,b," gives ["a", "", "b"].
			final String[] filters = filter.split(",");
			for (final String filterItem : filters)
			{
				filterList.add(filterItem);
			}
			return filterList;
		}
		else
		{
			// A null or empty filter gives an empty, modifiable list, never null.
			return filterList;
		}
	}

	/**
	 * Determine whether the values of two strings have changed. Either string
	 * can be null or empty.
	 * 
	 * @param stringA
	 *            the first string to test.
	 * @param stringB
	 *            the second string to test.
	 * @return true if the values of the strings have changed; false if they are
	 *         identical.
	 */
	public static boolean hasStringChanged(final String stringA,
			final String stringB)
	{
		// Null and equality check.
		if (stringA == null && stringB == null)
		{
			return false;
		}
		else if ((stringA == null && stringB != null)
				|| (stringA != null && stringB == null))
		{
			return true;
		}

		// Otherwise, equality check.
		return !stringA.equals(stringB);
	}

	/**
	 * 将毫秒数转换成 "x h, y min, z sec" 格式的时间字符串 (不足一天的部分).
	 * 
	 * @param diff
	 *            the diff
	 * @return the time from long
	 */
	public static String getTimeFromLong(final long diff)
	{
		// The modulo drops whole days first, so the result only covers the part below one day;
		// 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives "1 h, 1 min, 1 sec".
		final long days = diff % (24L * 60 * 60 * 1000);

		final long hours = days / (60L * 60 * 1000);

		final long rest1 = days % (60L * 60 * 1000);

		final long mins = rest1 / (60 * 1000);

		final long rest2 = rest1 % (60 * 1000);

		final long secs = rest2 / 1000;

		final long rest3 = rest2 % 1000;

		final StringBuilder buf = new StringBuilder();
		String result;
		// Zero hours and zero minutes are left out, but seconds are always printed, so 0 ms gives
		// "0 sec" and 3,600,000 ms gives "1 h, 0 sec".
		if (hours > 0)
		{
			buf.append(hours + " " + "h" + ", ");
		}
		if (mins > 0)
		{
			buf.append(mins + " " + "min" + ", ");
		}
		buf.append(secs + " " + "sec");
		result = buf.toString();
		return result;
	}

	/**
	 * 将一个迭代器的剩余元素收集到一个列表中.
	 * 
	 * @param iterator
	 *            the iterator
	 * @return the list
	 */
	public static List iteratorAsList(final Iterator iterator)
	{
		final ArrayList list = new ArrayList(10);
		// The iterator is drained, so it has no elements left afterwards.
		while (iterator.hasNext())
		{
			list.add(iterator.next());
		}
		return list;
	}

	/**
	 * 返回一个逆序遍历的列表迭代器.
	 * 
	 * @param i
	 *            the list iterator to walk backwards
	 * @return the reversed iterator
	 */
	public static Iterator reverseListIterator(final ListIterator i)
	{
		return new ReverseListIterator(i);
	}

	/**
	 * Checks if is wifi enable and connected.
	 * 
	 * @param context
	 *            the context
	 * @return true, if is wifi enable and connected
	 */
	public static boolean isWifiEnableAndConnected(final Context context)
	{
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean result = true;

		// The Wi-Fi network info is only the first check; when Wi-Fi is absent or not connected,
		// the active network decides instead, and any other network type falls through to the
		// hotspot state.
		if ((info == null) || !info.isConnected())
		{
			info = manager.getActiveNetworkInfo();
			// Ethernet, Bluetooth and WiMAX count as connected here just like Wi-Fi; with no
			// active network at all, the result is the hotspot check, so a device serving as an
			// access point still reports true.
			result = info != null
					&& (info.getType() == ConnectivityManager.TYPE_WIFI
							|| info.getType() == ConnectivityManager.TYPE_ETHERNET
							|| info.getType() == ConnectivityManager.TYPE_BLUETOOTH
							|| info.getType() == ConnectivityManager.TYPE_WIMAX)
									? info.isConnected()
									: isApEnabled(context);
		}
		return result;
	}

	/**
	 * Checks if is ap enabled.
	 * 
	 * @param context
	 *            the context
	 * @return true, if is ap enabled
	 */
	public static boolean isApEnabled(final Context context)
	{
		final int state = getWifiApState(context);
		// The enabling state counts as enabled, so callers treat a hotspot that is still starting
		// as usable. Newer platforms give the same states as 10 through 14.
		if (WIFI_AP_STATE_ENABLING == state % 10 || WIFI_AP_STATE_ENABLED == state % 10)
		{
			return true;
		}
		return false;
	}

	/**
	 * Gets the wifi ap state.
	 * 
	 * @param context
	 *            the context
	 * @return the wifi ap state
	 */
	private static int getWifiApState(final Context context)
	{
		final WifiManager wifi_service = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		int wifi_state;
		try
		{
			// hidden API, looked up by reflection
			final Method method = wifi_service.getClass()
					.getMethod("getWifiApState");
			wifi_state = (Integer) method.invoke(wifi_service);
		}
		catch (final Exception meNB)
		{
			wifi_state = WIFI_AP_STATE_FAILED;
		}
		return wifi_state;
	}

	/**
	 * Prints the exception when debugging is enabled.
	 * 
	 * @param ex
	 *            the exception
	 * @param tag
	 *            the log tag, or null to print the stack trace
	 */
	public static void printlnExceptionWithNeed(final Exception ex,
			final String tag)
	{
		// Nothing is logged when debug output is off; with it on, a null tag prints the stack
		// trace instead of using Log.
		if (DEBUG)
		{
			if (tag != null)
			{
				Log.e(tag, ex.getMessage(), ex);
			}
			else
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 判断外部存储是否可用.
	 * 
	 * @return true, if successful
	 */
	public static boolean SDCardCanUse()
	{
		final String state = Environment.getExternalStorageState();

		// Only the fully mounted state counts; read-only and other states return false.
		if ((state != null) && (state.equals(Environment.MEDIA_MOUNTED)))
		{
			return true;
		}
		else
		{

			return false;
		}
	}

	/**
	 * Encode path.
	 * 
	 * @param path
	 *            the path
	 * @return the string
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	public static String encodePath(final String path)
			throws UnsupportedEncodingException
	{
		if (path.contains("/"))
		{
			final String[] childs = path.split("/");
			// Each segment between slashes is URL-encoded on its own so the slashes stay literal;
			// "a b/c" becomes "a+b/c".
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < childs.length; i++)
			{
				sb.append(URLEncoder.encode(childs[i], "UTF-8")).append("/");
			}
			String encodedPath = sb.toString();
			// split drops trailing empty segments, so the slash appended after the last segment is
			// kept only when the input itself ended with one.
			if (!path.endsWith("/"))
			{
				encodedPath = encodedPath.substring(0, encodedPath.length() - 1);
			}
			return encodedPath;
		}
		// A path with no slash gives null rather than an encoded string.
		return null;
	}

	/**
	 * Checks if is contain ip address.
	 * 
	 * @param ipAddress
	 *            the ip address
	 * @return true, if is contain ip address
	 */
	public static boolean isContainIpAddress(final String ipAddress)
	{
		if (ipAddress == null)
		{
			return false;
		}
		boolean result = false;
		final String ip = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		final Pattern pattern = Pattern.compile(ip);
		final Matcher matcher = pattern.matcher(ipAddress);
		result = matcher.matches();

		return result;
	}

	/**
	 * Checks if is contain domain address.
	 * 
	 * @param ipAddress
	 *            the ip address
	 * @return true, if is contain domain address
	 */
	public static boolean isContainDomainAddress(final String ipAddress)
	{
		if (ipAddress == null)
		{
			return false;
		}
		boolean result = false;
		final String domainAddress = "[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?";
		final Pattern pattern = Pattern.compile(domainAddress);
		final Matcher matcher = pattern.matcher(ipAddress);
		result = matcher.matches();
		return result;
	}

	public static int getBeginRow(int currentPage, final int pageSize)
	{
		// Pages 0 and 1 both start at row 0; page 3 with size 10 starts at row 20.
		if (currentPage <= 1)
		{
			currentPage = 0;
		}
		if (currentPage > 1)
		{
			return (currentPage - 1) * pageSize;
		}
		return 0;
	}

	public static int getNextRow(final int currentPage, final int pageSize)
	{

		// Page sizes outside 1..30 are replaced by 10, and currentPage is not used.
		if (pageSize <= 0 || pageSize > 30)
		{
			// 如果分页太大或无效，返回10条
			return 10;
		}
		else
		{
			return pageSize;
		}
	}

	public static InetAddress getInetAddress(final Context context)
	{
		try
		{
			// In hotspot mode only interfaces whose name contains "wlan" are searched, so the
			// address returned belongs to the access point; otherwise the first non-loopback IPv4
			// address on any interface wins, in enumeration order.
			if (isApEnabled(context))
			{
				try
				{
					final Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces();
					while (en.hasMoreElements())
					{
						final NetworkInterface intf = en.nextElement();
						if (intf.getName().contains("wlan"))
						{
							final Enumeration<InetAddress> enumIpAddr = intf
									.getInetAddresses();
							while (enumIpAddr.hasMoreElements())
							{
								final InetAddress inetAddress = enumIpAddr
										.nextElement();
								if (!inetAddress.isLoopbackAddress()
										&& (inetAddress instanceof Inet4Address))
								{
									return inetAddress;
								}
							}
						}
					}
				}
				catch (final SocketException ex)
				{
				}
			}
			else
			{
				try
				{
					final Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces();
					while (en.hasMoreElements())
					{
						final NetworkInterface intf = en.nextElement();
						final Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses();
						while (enumIpAddr.hasMoreElements())
						{
							final InetAddress inetAddress = enumIpAddr
									.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& (inetAddress instanceof Inet4Address))
							{
								return inetAddress;
							}
						}
					}
				}
				catch (final SocketException ex)
				{
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		// Null means no matching IPv4 address was found or the interface list could not be read.
		return null;
	}

	public static String getServiceId(final ContentResolver resolver,
			final String index)
	{
		String serviceId = "-1";
		final String selectionChilder = new String("_index = ? ");
		final String[] selectionChilderArgs = new String[]
		{ index };
		final Cursor cur = resolver.query(
				Uri.parse("content://com.jiuzhou.tvprovider/serviceitem"), null, selectionChilder,
				selectionChilderArgs, null);
		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				serviceId = cur.getString(
						cur.getColumnIndexOrThrow("_serviceID"));
			}
			cur.close();
		}
		return serviceId;
	}

	public static String getFrequencyByServiceId(
			final ContentResolver resolver, final String serviceId)
	{
		// "000000" is returned when the query returns no cursor.
		String frequency = "000000";
		final String selection = new String("_serviceID = ? ");
		final String[] selectionArgs = new String[]
		{ serviceId };
		final Cursor cur = resolver.query(
				Uri.parse("content://com.jiuzhou.tvprovider/serviceitem"), null, selection,
				selectionArgs, null);
		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				// The transponder index from the service row is used as the key for a second lookup in
				// the tpitem table.
				final String tpIndex = cur.getString(
						cur.getColumnIndexOrThrow("_tpIndex"));
				cur.close();
				// The cursor is closed before the nested query, so only one cursor is held at a time.
				frequency = CommonModelUtil.getFrequency(resolver, tpIndex);
			}
			else
			{
				cur.close();
			}
		}
		else
		{
			frequency = "000000";
		}
		return frequency;
	}

	public static String getFrequency(final ContentResolver resolver,
			final String tpIndex)
	{
		String frequency = "000000";
		final String selection = new String("_index = ? ");
		final String[] selectionArgs = new String[]
		{ tpIndex };
		final Cursor cur = resolver.query(Uri.parse("content://com.jiuzhou.tvprovider/tpitem"),
				null, selection, selectionArgs, null);
		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				frequency = cur
						.getString(cur.getColumnIndexOrThrow("_frequency"));
			}
			cur.close();
		}
		return frequency;
	}

	public static String getServiceIndexByServiceID(
			final ContentResolver resolver, final String serviceID)
	{
		// Callers get an empty string, not null, when no row matches.
		String serviceIndex = "";
		final String[] cols =
		{ "_index",
				"_serviceID" };
		final String where = "_serviceID = ? ";
		final String values[] =
		{ serviceID };
		final Cursor cur = resolver.query(
				Uri.parse("content://com.jiuzhou.tvprovider/serviceitem"), cols, where, values, null);
		if (cur != null)
		{
			// An empty result leaves the empty-string default rather than throwing.
			if (cur.moveToFirst())
			{
				serviceIndex = cur.getString(
						cur.getColumnIndexOrThrow("_index"));
			}
			cur.close();
		}
		return serviceIndex;
	}

	public static String getFrequencyByServiceID(final ContentResolver resolver,
			final String serviceID)
	{
		String frequency = "000000";
		final String selection = new String("_serviceID = ? ");
		final String[] selectionArgs = new String[]
		{ serviceID };
		final Cursor cur = resolver.query(
				Uri.parse("content://com.jiuzhou.tvprovider/serviceitem"), null, selection,
				selectionArgs, null);
		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				// The value read here is the _tpIndex column, not a looked-up frequency.
				frequency = cur.getString(
						cur.getColumnIndexOrThrow("_tpIndex"));
			}
			cur.close();
		}
		else
		{
			frequency = "000000";
		}
		return frequency;
	}

	public static String getServicName(final ContentResolver resolver,
			final String index)
	{
		// Null is returned when no cursor or no row is found.
		String serviceName = null;
		final String[] cols =
		{ "_serviceName" };
		final String where = "_index = ?";
		final String values[] =
		{ index };
		final Cursor cur = resolver.query(
				Uri.parse("content://com.jiuzhou.tvprovider/serviceitem"), cols, where, values, null);
		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				serviceName = cur.getString(cur.getColumnIndexOrThrow(
						"_serviceName"));
			}
			cur.close();
		}
		return serviceName;
	}

	public static String[] getServicNameAndServiceID(
			final ContentResolver resolver, final String index)
	{
		// Both slots stay null when nothing matches.
		final String[] content = new String[2];
		final String[] cols =
		{ "_serviceName,_serviceID" };
		final String where = "_index = ?";
		final String values[] =
		{ index };
		final Cursor cur = resolver.query(
				Uri.parse("content://com.jiuzhou.tvprovider/serviceitem"), cols, where, values, null);
		if (cur != null)
		{
			if (cur.moveToFirst())
			{

				content[0] = cur.getString(
						cur.getColumnIndexOrThrow("_serviceName"));
				content[1] = cur.getString(
						cur.getColumnIndexOrThrow("_serviceID"));
			}
			cur.close();
		}
		return content;
	}

	public static String buildProclaimName()
	{
		// API level 5 and above puts the device model in the name with two random characters;
		// older levels use three random characters only.
		if (Build.VERSION.SDK_INT >= 5)
		{
			return "AP_" + Build.MODEL + "_" + StringUtils.randomString(2);
		}
		else
		{
			return "AP_" + StringUtils.randomString(3);
		}
	}

	/**
	 * Read file data.
	 * 
	 * @param fileName
	 *            the file name.
	 * @param key
	 *            the key.
	 * @return property String.
	 */
	public static String readFileData(final String fileName, final String key)
	{
		final Properties ps = new Properties();
		try
		{
			// Load failures are only printed, so a missing or unreadable file makes the result
			// null for every key.
			ps.load(new FileInputStream(fileName));
		}
		catch (final FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		return ps.getProperty(key);
	}

	/**
	 * Gets the device name, using a vendor specific setting where available
	 * and falling back to the build model.
	 * 
	 * @return the device name
	 */
	public static String getBuildName()
	{
		String name = Build.MODEL;
		// The vendor setting is tried first through the application's resolver and then with a
		// null resolver; any failure leaves the name to fall back below.
		if (ParserServerConfig.DeviceFactory.c2.name()
				.equalsIgnoreCase(IgrsTag.especialFacotry))
		{
			try
			{
				name = Settings.System.getString(
						ProviderRemoteService.getAroundApplicatinContext()
								.getContentResolver(),
						"ro.ubootenv.varible.prefix.devicename");
			}
			catch (final Exception e)
			{
			}
			if (name == null)
			{
				try
				{
					name = Settings.System.getString(null,
							"ro.ubootenv.varible.prefix.devicename");
				}
				catch (final Exception e)
				{
				}
			}
		}
		else if (ParserServerConfig.DeviceFactory.A5.name()
				.equalsIgnoreCase(IgrsTag.especialFacotry))
		{
			try
			{
				name = Settings.System.getString(
						ProviderRemoteService.getAroundApplicatinContext()
								.getContentResolver(),
						"dlna_dmr_name");
			}
			catch (final Exception e)
			{
			}
		}
		// Whatever branch ran, a null or empty name always ends up as the build model.
		if ((name == null) || (name.length() == 0))
		{
			name = Build.MODEL;
		}
		return name;
	}

	/**
	 * 添加 mysql 数据库 conditionSQl 中非法特殊字符的过滤.
	 * 
	 * @param aStr
	 *            the string to escape, may be null
	 * @return the string
	 */
	public static String escapeSql(final String aStr)
	{
		if (aStr != null)
		{
			final StringBuffer aStrBuffer = new StringBuffer(aStr.length());
			for (int i = 0; i < aStr.length(); i++)
			{
				// The input is scanned one char at a time and each char is replaced by its mapped
				// escape if present, e.g. it's becomes it\'s.
				final String c = aStr.substring(i, i + 1);
				final String escapedSQ = referencesMap.get(c);
				if (escapedSQ != null)
				{
					aStrBuffer.append(escapedSQ);
				}
				else
				{
					aStrBuffer.append(c);
				}
			}
			return aStrBuffer.toString();
		}
		// Null input yields an empty string, not null.
		return "";
	}
}
