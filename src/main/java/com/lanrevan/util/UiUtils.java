/*
 * Static helpers for a payment SDK. They identify the device and SIM, trying several vendor
 * telephony APIs through reflection to find the IMSI. They also normalize phone numbers and
 * classify them by carrier prefix lists, decrypt hex-encoded AES payloads, read price lists from
 * an XML asset, store and upload transaction records, and post dialogs and toasts onto an
 * Activity's UI thread. The class keeps shared mutable static state. The prefix lists are seeded
 * at class load and replaced by loadTelcoPrefixes. getSubscriberIdMultiSim writes defaultSimSlot
 * along with Client and Config fields, getPriceArray fills priceMap, and the dialog helpers share
 * loadingDialog. Call getPriceArray before getPriceMap, and call getImsi before isSingleSim,
 * because each reads state the other writes.
 */
package com.lanrevan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.widget.TextView;

import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.http.HttpClient;
import com.lanrevan.sdk.log.LanreVanLog;
import com.lanrevan.common.support.Prefs;
import com.lanrevan.core.pay.ApiResponse;
import com.lanrevan.core.pay.ApiResponse.PayResultFields;
import com.lanrevan.core.storage.TransRecordDao;
import com.lanrevan.data.AppConfig;
import com.lanrevan.data.BaseOrder;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Config;
import com.lanrevan.data.ResultCode;
import com.lanrevan.data.TransRecord;
import com.lanrevan.interfaceClass.MsisdnCallback;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UiUtils {
	
	/**
	 * Seven timeout values in milliseconds (5 s, 8 s, 8 s, 9 s, 9 s, 8 s, 5 s). The field is
	 * package-private and is not read in this class.
	 */
	static final int[] timeoutsMs = new int[] { 5 * 1000, 8 * 1000, 8 * 1000,
			9 * 1000, 9 * 1000, 8 * 1000, 5 * 1000 };

	/**
	 * Converts density-independent pixels to physical pixels for the current display.
	 */
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest instead of truncating: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int simSlotIndex = -1;
	/**
	 * Slot (0 or 1) that getSubscriberIdMultiSim treats as primary. Each strategy there writes it,
	 * and each failed strategy resets it to 0 before the next one is tried.
	 */
	public static int defaultSimSlot = 0;
	public static int simFlag = 0;

	/**
	 * Looks up the row of the telephony siminfo provider whose sim_id equals the slot index and
	 * returns that row's _id. getSubscriberIdMultiSim uses this value as a subscription id.
	 */
	public static int getSimId(Context ctx, int slotIndex) {
		final Uri SIMINFO_CONTENT_URI = Uri
				.parse("content://telephony/siminfo");
		ContentResolver contentResolver = ctx.getContentResolver();
		int nSimID = -1;
		Cursor cursor = null;
		try {
			// Only the first matching row is used. A missing provider, no matching row, or any
			// exception leaves the result at -1.
			cursor = contentResolver.query(SIMINFO_CONTENT_URI, new String[] {
					"_id", "sim_id" }, "sim_id=?",
					new String[] { String.valueOf(slotIndex) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				nSimID = cursor.getInt(cursor.getColumnIndex("_id"));
			}
		} catch (Exception e) {

		} finally {
			// The cursor is closed in finally so it is released even when the query or column
			// lookup throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return nSimID;
	}

	public static String appTag = "JMTT";

	/**
	 * Resolves a resource id by type and name at runtime within the app's own package.
	 * getIdentifier returns 0 for an unknown name, which is logged and still returned to the
	 * caller.
	 */
	public static int getResourceId(Context context, String resourceType,
			String resourceName) {
		int id = context.getResources().getIdentifier(resourceName,
				resourceType, context.getPackageName());
		if (id == 0) {
			Log.e("BLUE", "getIdByReflection error" + resourceName);
		}
		return id;
	}

	/**
	 * Object overload: null returns the default, and anything else is parsed through toString().
	 * For example, 42L gives 42, while "12a" is logged and gives the default. A String argument
	 * binds to the overload below instead.
	 */
	public static int toInt(Object str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			return Integer.valueOf(str.toString());
		} catch (Exception e) {
			Log.e("LanreVan", "toInt :" + str);
		}
		return defaultValue;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for null as well as for text like " 7" or
	 * "3.5". Both cases are logged and return the default.
	 */
	public static int toInt(String str, int defaultValue) {
		try {
			return Integer.valueOf(str);
		} catch (Exception e) {
			Log.e("LanreVan", "toInt :" + str);
		}
		return defaultValue;
	}

	/**
	 * 将任意一个Bitmap图片转化为圆角的
	 * 
	 * @param source
	 *            Bitmap对象
	 * @return 返回圆角Bitmap
	 */
	public static Bitmap toRoundBitmap(Bitmap source) {
		// The output has the source's size and an alpha channel so the clipped corners can be
		// transparent.
		Bitmap bm = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		// Draws the mask with a fixed 12-pixel corner radius, which does not scale with screen
		// density.
		canvas.drawRoundRect(rectF, 12, 12, paint);
		// SRC_IN keeps source pixels only where the mask was drawn. Only the mask's alpha matters,
		// so its grey colour never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return bm;
	}

	/**
	 * Drawable转换成Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable must report a positive intrinsic width and height, because the bitmap is
		// sized from them.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Opaque drawables get RGB_565, which has no alpha and uses half the memory. All others
		// get ARGB_8888 so transparency is kept.
		Bitmap bitmap = Bitmap
				.createBitmap(width, height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw() or the drawable paints into whatever bounds it already
		// had.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	@SuppressWarnings({ "unused", "deprecation" })
	public static String getScreenSize(Activity activity) {

		DisplayMetrics dm = new DisplayMetrics();
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();

		DisplayMetrics metric = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		int width2 = metric.widthPixels; // 屏幕宽度（像素）

		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）

		int height2 = metric.heightPixels; // 屏幕高度（像素）

		float xdpi = metric.density; // 屏幕密度

		DisplayMetrics dm2 = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm2);

		int screenWidth = dm2.widthPixels;

		int screenHeight = dm2.heightPixels;

		return screenWidth + "x" + screenHeight;
	}

	/**
	 * 通过网络接口取得网络类型
	 */
	public static String getNetworkType(Context context) {
		// Classifies the active connection. It returns "wifi" for Wi-Fi. For mobile it returns
		// "wap" when a default proxy host is set and otherwise "3G" or "2G" from isNetwork3G. No
		// connection, or any other type such as ethernet, leaves "unknow". uploadTransRecordInTime
		// compares against that exact spelling.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		String retVal = "unknow";
		if (info == null || !info.isConnected()) {
			return retVal;
		} else {
			String typeName = info.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				retVal = "wifi";
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				retVal = TextUtils.isEmpty(proxyHost) ? (isNetwork3G(context) ? "3G"
						: "2G")
						: "wap";
			}
		}
		return retVal;
	}

	/**
	 * Shared empty-string fallback returned by bytesToHex, getSavedMsisdn and getAppVersionName.
	 */
	private static String emptyText = "";

	/**
	 * Decrypts hex text in one of two formats and returns null for null input or any failure. If
	 * an underscore occurs at index 0 to 2, the first two characters are dropped and the rest is
	 * AES/CBC with the raw key bytes and the getIv value. Otherwise the whole string is AES/ECB
	 * with a key derived by generateAesKey.
	 */
	public static String decrypt(String content, String key) {
		if (content != null) {
			int number = 0;
			// For example, "a_3F9C" has its underscore at index 1, so substring(2) leaves "3F9C".
			// Exactly two characters are always dropped, wherever in the first three the
			// underscore sits.
			if ((number = content.indexOf("_")) != -1 && number < 3) {
				content = content.substring(2);
				try {
					// Line breaks are stripped first because hexToBytes reads fixed two-character
					// pairs and any stray character would shift them.
					byte[] encrypted = hexToBytes(content.replace("\r", "")
							.replace("\n", ""));
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					// In this branch the key string's bytes are used directly, so they must total
					// 16, 24 or 32 or init() throws and null is returned.
					SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(),
							"AES");
					IvParameterSpec iv = new IvParameterSpec(getIv().getBytes());
					cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
					byte[] original = cipher.doFinal(encrypted);
					// Only this branch trims the plaintext. The ECB branch returns the decrypted
					// bytes as they are.
					return new String(original).trim();

				} catch (Exception e) {
				}
			} else {
				byte[] content2;
				try {
					// generateAesKey turns the key string into a 128-bit key, so any key length
					// works in this branch.
					content2 = aesDecryptEcb(generateAesKey(key.getBytes()),
							hexToBytes(content));
					return new String(content2);
				} catch (Exception e) {
				}
			}
		}
		System.out.print("encrypted error!");
		return null;
	}

	/**
	 * 把字节数组转化成16进制数
	 * 
	 * @param bytes
	 *            字节数组
	 * @return 字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		// Uppercase hex, two characters per byte: {0x0A, -1} becomes "0AFF". Null input gives the
		// empty fallback rather than throwing.
		if (bytes == null) {
			return emptyText;
		}
		StringBuffer result = new StringBuffer(2 * bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			appendHexByte(result, bytes[i]);
		}
		return result.toString();
	}

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	/**
	 * The & 0x0f masks the sign extension of the shift. For b = -1, b >> 4 is still -1, and
	 * masking gives 15, the digit 'F'.
	 */
	private static void appendHexByte(StringBuffer buf, byte b) {
		buf.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(
				HEX_DIGITS.charAt(b & 0x0f));
	}

	/**
	 * 读取assets下的资源文件，并解析成I/O流，并将IO流封装成数据
	 * 
	 * @param mContext
	 *            上下文对象
	 * @param sourcePackageName
	 *            所引用项目的包名
	 * @param xmlFileName
	 *            assets目录下的xml文件名
	 * @param listProperties
	 *            读取信息
	 */
	public static HashMap parseAssetXml(Context mContext,
			String sourcePackageName, String xmlFileName,
			ArrayList listProperties) {

		HashMap mHashMap = new HashMap();
		try {
			// CONTEXT_IGNORE_SECURITY allows a context to be created for another installed package
			// so that package's assets can be opened. If the package is absent, the exception is
			// logged and the map is returned as created.
			Context mContext2 = mContext.createPackageContext(
					sourcePackageName, Context.CONTEXT_IGNORE_SECURITY);
			AssetManager mAssetManager = mContext2.getAssets();
			try {
				InputStream mInputStream = mAssetManager.open(xmlFileName);

				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(mInputStream, "utf-8");
					int type = parser.getEventType();
					// Walks the document event by event until END_DOCUMENT and prints each start
					// tag's name.
					while (type != XmlPullParser.END_DOCUMENT) {

						switch (type) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							System.out.println("key : " + parser.getName());
							break;
						case XmlPullParser.END_TAG:
							break;
						}

						type = parser.next();
					}

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} finally {
					// The stream is closed in finally so it is released even when parsing throws.
					mInputStream.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mHashMap;
	}

	/**
	 * Runs OrderQueryTask on a new thread and returns immediately. Results are delivered only
	 * through the task.
	 */
	public static void sendRequestAsync(Activity ctx,
			final IPayCallback callback, String transactionID,
			String productId, int price) {

		Thread thread = new Thread(new OrderQueryTask(callback, transactionID,
				ctx, productId, price));
		thread.start();
	}

	/**
	 * The shared loading dialog. hideLoading cancels it and clears this field, so repeated hide
	 * calls do nothing.
	 */
	static AlertDialog loadingDialog;

	static TextView statusText;

	/**
	 * Posts LoadingDialogTask to the Activity's UI thread, so this method may be called from any
	 * thread.
	 */
	public static void showMessage(Activity ctx, CharSequence title,
			CharSequence message) {

		ctx.runOnUiThread(new LoadingDialogTask(message, ctx, title));
	}

	public static void showButtonDialog(Activity ctx, CharSequence title,
			CharSequence message, int type,
			DialogInterface.OnClickListener listener) {
		ctx.runOnUiThread(new ButtonDialogRunnable(ctx, title, message,
				listener, type));
	}

	/**
	 * Builds a Billing record for the transaction and reports it through
	 * BlueManager.mExecuteCallback on the calling thread. If the price string cannot be parsed,
	 * the error is logged and the result is still reported with the order's price left as the
	 * constructor set it.
	 */
	public static void notifyPayResult(Activity ctx, String transactionid,
			String price, int resultCode, String payType, String transId) {

		Billing order = new Billing(ctx, "", 0, transactionid);
		order.desc = transId;
		order.setCPPayType(payType);
		try {
			order.setPrice(Integer.parseInt(price));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		BlueManager.mExecuteCallback.onPayResult(14, resultCode, 0, order);

	}

	public static void showConfirmDialog(Activity activity,
			final String title, final String message,
			final DialogInterface.OnClickListener positiveListener,
			final DialogInterface.OnClickListener negativeListener) {
		activity.runOnUiThread(new ConfirmDialogRunnable(activity, title,
				message, positiveListener, negativeListener));
	}

	/**
	 * Resolves the phone number in a fixed order. With no network it shows a toast and returns
	 * without invoking the callback. An empty IMSI gives onResult(-1, null). A number already
	 * known to Client is saved and returned synchronously with code 1. Otherwise MsisdnQueryTask
	 * looks it up on a background thread.
	 */
	public static void exploreMsisdn(Context ctx, final MsisdnCallback callback) {

		if (!NetworkUtil.isAnyConnected(ctx)) {
			// showToast casts the context to Activity, so ctx must be an Activity here.
			showToast(ctx, "network is invalid,please check your setting");
			return;
		}

		LanreVanLog.info("begin explore msisdn:" + Client.m_iIMSI);
		if (TextUtils.isEmpty(Client.m_iIMSI)) {
			callback.onResult(-1, null);
			return;
		}

		if (!TextUtils.isEmpty(Client.phoneNum())) {
			saveMsisdn(ctx, Client.phoneNum());
			callback.onResult(1, Client.phoneNum());
		} else {
			new Thread(new MsisdnQueryTask(ctx, callback)).start();
		}
	}

	/**
	 * The context must be an Activity, otherwise the cast throws ClassCastException. The input
	 * dialog then runs on its UI thread.
	 */
	public static void runOnUiWithCallback(final Context context,
			final CharSequence message, final MsisdnCallback iCallBack) {
		Activity activity = (Activity) context;
		activity.runOnUiThread(new MsisdnInputDialog(context, message, iCallBack));
	}

	/**
	 * The toast is posted to the UI thread, so this may be called from a worker thread, but only
	 * with an Activity context.
	 */
	public static void showToast(final Context context, final String message) {

		final Activity activity = (Activity) context;
		activity.runOnUiThread(new ShowToastRunnable(context, message));

	}

	/**
	 * Five per-carrier lists of four-digit number prefixes with a leading 0. hasPrefix matches
	 * normalized numbers against them.
	 */
	private static List indosatPrefixes;
	private static List hutchisonPrefixes;
	private static List xlPrefixes;
	private static List telkomselPrefixes;
	private static List smartfrenPrefixes;

	static {
		// Seeds every list with built-in prefixes at class load, so carrier checks work before
		// loadTelcoPrefixes has run.
		initIndosatPrefixes();
		initHutchisonPrefixes();
		initXlPrefixes();
		initTelkomselPrefixes();
		initSmartfrenPrefixes();
	}

	/**
	 * Replaces the built-in prefixes with the arrays found under fields.telcoPrefix.id. All five
	 * lists are cleared first, so a missing key stops the refill partway. For example, if the
	 * third array read is absent, the first two lists hold server values and the other three stay
	 * empty; the defaults are not restored.
	 */
	public static void loadTelcoPrefixes(PayResultFields fields) {
		if (indosatPrefixes == null) {
			indosatPrefixes = new ArrayList();
		}
		indosatPrefixes.clear();
		if (hutchisonPrefixes == null) {
			hutchisonPrefixes = new ArrayList();
		}
		hutchisonPrefixes.clear();
		if (smartfrenPrefixes == null) {
			smartfrenPrefixes = new ArrayList();
		}
		smartfrenPrefixes.clear();

		if (xlPrefixes == null) {
			xlPrefixes = new ArrayList();
		}
		xlPrefixes.clear();
		if (telkomselPrefixes == null) {
			telkomselPrefixes = new ArrayList();
		}
		telkomselPrefixes.clear();

		try {
			// The value must already be a JSONObject, because the cast is not covered by the catch
			// clauses below.
			JSONObject telePrefixObj = ((JSONObject) fields.get("telcoPrefix"))
					.getJSONObject("id");
			JSONArray indonsatArray = telePrefixObj.getJSONArray("indosat");

			int length = indonsatArray.length();
			for (int i = 0; i < length; i++) {
				String msisdnPrefix = indonsatArray.getString(i);
				indosatPrefixes.add(msisdnPrefix);
			}

			JSONArray xlArray = telePrefixObj.getJSONArray("xl");
			length = xlArray.length();
			for (int i = 0; i < length; i++) {
				String msisdnPrefix = xlArray.getString(i);
				xlPrefixes.add(msisdnPrefix);
			}

			JSONArray hutchisonArray = telePrefixObj
					.getJSONArray("hutchison");
			length = hutchisonArray.length();
			for (int i = 0; i < length; i++) {
				String msisdnPrefix = hutchisonArray.getString(i);
				hutchisonPrefixes.add(msisdnPrefix);
			}

			JSONArray smartfrenArray = telePrefixObj.getJSONArray("smartfren");
			length = smartfrenArray.length();
			for (int i = 0; i < length; i++) {
				String msisdnPrefix = smartfrenArray.getString(i);
				smartfrenPrefixes.add(msisdnPrefix);
			}

			JSONArray telkomselArray = telePrefixObj.getJSONArray("telkomsel");
			length = telkomselArray.length();
			for (int i = 0; i < length; i++) {
				String msisdnPrefix = telkomselArray.getString(i);
				telkomselPrefixes.add(msisdnPrefix);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (LanreVanException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the order, transaction id and variable arguments to StatusPollTask on a new thread and
	 * returns at once.
	 */
	public static void startPriceTask(BaseOrder order, String transactionid,
			int... args) {
		new Thread(new StatusPollTask(order, transactionid, args)).start();
	}

	private static int counter;

	/**
	 * Delivers the message through CallbackMessageRunnable on the Activity's UI thread.
	 */
	static void sendMessageOnUi(IPayCallback callback,
			Activity activity, BlueMessage msg) {
		activity.runOnUiThread(new CallbackMessageRunnable(callback, msg));
	}

	/**
	 * Logs every public method, inherited ones included, as getMethods returns them, followed by
	 * each parameter's type name.
	 */
	public static void logClassMethods(Class<?> clazz) {
		Log.i("LanreVan", "-------" + clazz.getSimpleName() + "-------");
		for (Method method : clazz.getMethods()) {
			Log.i("LanreVan", "方法名称:" + method.getName());
			Class<?>[] types = method.getParameterTypes();
			for (Class<?> type : types) {
				Log.i("LanreVan", "参数名称:" + type.getName());
			}
			Log.i("LanreVan", "*****************************");
		}
	}

	private static boolean initialized;

	/**
	 * getImsi sets the value 5 just before falling back to the plain TelephonyManager. The
	 * multi-SIM strategies set 6, 0, 1, 2 or 3 instead.
	 */
	public static boolean isSingleSim() {
		return Config.MOBILE_PHONE_TYPE == 5;
	}

	/**
	 * Returns true when the installed package's versionCode is at least supportedCode (installed
	 * 120 against 100 gives true). A package that is not installed gives false.
	 */
	public static boolean isVersionSupported(Context context, String specialPkg,
			int supportedCode) {
		int versionCode;
		PackageManager pm = context.getPackageManager();
		try {
			versionCode = pm.getPackageInfo(specialPkg, 0).versionCode;
			LanreVanLog.info("app version code:" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return supportedCode <= versionCode;
	}

	/**
	 * Stores the record locally, passing a fresh yyyyMMddHHmmss timestamp as the session token.
	 * uploadTransRecords later reads pending records and sends them.
	 */
	public static boolean submitRecord(Context context, String transactionId,
			String productId, String iMSI, int type) {
		TransRecordDao dao = new TransRecordDao(context);
		String sessionToken = getTimestamp();
		boolean ret = dao.insertRecord(transactionId, productId, iMSI,
				sessionToken, type);
		return ret;
	}

	/**
	 * Only space, tab, CR and LF count as blank. A string of form feeds or non-breaking spaces
	 * returns false.
	 */
	public static boolean isBlank(String txt) {
		if (txt == null) {
			return true;
		}
		if ("".equals(txt)) {
			return true;
		}
		for (int i = 0; i < txt.length(); i++) {
			char c = txt.charAt(i);
			if ((c != ' ') && (c != '\t') && (c != '\r') && (c != '\n')) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Linear scan that returns on the first prefix the number starts with. An empty list gives
	 * false, and msisdn must not be null.
	 */
	private static boolean hasPrefix(List prefixes, String msisdn) {
		Iterator it = prefixes.iterator();
		while (it.hasNext()) {
			String prefix = (String) it.next();
			if (msisdn.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] aesDecryptEcb(byte[] raw, byte[] encrypted)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// ZeroBytePadding is not a standard JCE padding name, so this depends on the installed
		// provider. If the provider lacks it, getInstance throws and decrypt returns null.
		Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Counts the entries under /sys/devices/system/cpu that CpuDirFilter accepts. listFiles
	 * returns null for an unreadable directory, the length access then throws, and 1 is returned.
	 */
	public static int getCpuCount() {
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuDirFilter());
			return files.length;
		} catch (Exception e) {
		}
		return 1;
	}

	/**
	 * Tries the multi-SIM lookup first. Only on an empty or null result does it mark the phone
	 * type as 5 and ask the default TelephonyManager. getSubscriberId may itself return null,
	 * which is passed on.
	 */
	public static String getImsi(Context ctx) {
		String imsi1 = getSubscriberIdMultiSim(ctx);
		if ("".equals(imsi1) || (imsi1 == null)) {

			try {
				Config.MOBILE_PHONE_TYPE = 5;
				TelephonyManager tm = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				imsi1 = tm.getSubscriberId();
			} catch (Exception e2) {
				LanreVanLog.error("this Phone Don't have SIM!");
				// Any exception, such as a SecurityException when the phone-state permission is
				// missing, returns a fixed string of ten zeros instead of propagating.
				return "0000000000";
			}
		}
		return imsi1;
	}

	/**
	 * Reads the erCode array as integers. The list is never null. On an error it holds the codes
	 * read before the failure.
	 */
	public static List getErrorCodes(PayResultFields p) {
		List erCodes = new ArrayList();
		try {
			JSONArray array = (JSONArray) p.get("erCode");
			for (int i = 0; i < array.length(); i++) {
				erCodes.add(array.getInt(i));
			}
		} catch (LanreVanException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return erCodes;
	}

	/**
	 * Posts ErrorMessageRunnable to the Activity's UI thread.
	 */
	public static void showMessageOnUi(Activity ctx, CharSequence title,
			CharSequence message) {
		ctx.runOnUiThread(new ErrorMessageRunnable(ctx, title, message));
	}

	/**
	 * Behaves the same as runOnUiWithCallback: the context must be an Activity and the input
	 * dialog runs on its UI thread.
	 */
	public static void runOnUiWithListener(final Context context,
			final CharSequence message, final MsisdnCallback iCallBack) {
		Activity activity = (Activity) context;
		activity.runOnUiThread(new MsisdnInputDialog(context, message, iCallBack));
	}

	/**
	 * An empty transaction id does nothing. With a connection the record is reported by
	 * ErrorReportTask on a new thread. When getNetworkType says "unknow" it is queued through
	 * submitRecord instead, so uploadTransRecords can send it later.
	 */
	public static void uploadTransRecordInTime(Context context,
			String transactionID, String productId, String iMSI, int type) {

		LanreVanLog.info("||---- LanreVan uploadTransRecordInTime ---- start ----||");

		if (TextUtils.isEmpty(transactionID)) {
			LanreVanLog
					.info("||---- LanreVan uploadTransRecordInTime ---- end -- getTransactionId -- null ---||");
			return;
		} else {
			String net = getNetworkType(context);
			if (!"unknow".equals(net)) {
				new Thread(new ErrorReportTask(transactionID, productId, type,
						iMSI, context)).start();
			} else {
				LanreVanLog
						.info("||---- LanreVan uploadTransRecordInTime ---- end --no network---||");
				submitRecord(context, transactionID, productId, iMSI, type);
			}

		}
	}

	public static boolean deleteTransRecord(Context context, String transactionid) {
		TransRecordDao dao = new TransRecordDao(context);
		return dao.deleteRecord(transactionid);
	}

	/**
	 * Normalizes the number to a local form with a leading 0, checks its length, and tests only
	 * the prefix list named by carrier. For example, with country code 62, "62812345678" drops two
	 * characters to "812345678", gains a 0 to give "0812345678" (10 characters), and is then
	 * prefix-checked.
	 */
	public static boolean isMsisdnOfCarrier(String msisdn, String carrier) {
		if (msisdn.startsWith(Client.CONTRY_CODE + "0")
				|| msisdn.startsWith(Client.CONTRY_CODE + "")) {
			// Exactly two characters are removed, the length of a two-digit country code.
			msisdn = msisdn.substring(2, msisdn.length());
		}
		if (!msisdn.startsWith("0")) {
			msisdn = "0" + msisdn;
		}
		int msisdnLen = msisdn.length();
		// Only lengths 10 to 15 are accepted after normalization.
		if (msisdnLen < 10) {
			return false;
		}
		if (msisdn.length() > 15) {
			return false;
		}

		// Country code 86 accepts any number of valid length without consulting the prefix lists.
		if (Client.CONTRY_CODE == 86) {
			return true;
		}

		boolean ret = false;
		// The carrier names are distinct, so at most one branch runs. An unrecognized carrier
		// returns false.
		if (carrier.equals("indosat")) {
			ret = hasPrefix(indosatPrefixes, msisdn);
		}
		if (carrier.equals(Config.TELCO_NAME_SMARTFREN)) {
			ret = hasPrefix(smartfrenPrefixes, msisdn);
		}
		if (carrier.equals("hutchison")) {
			ret = hasPrefix(hutchisonPrefixes, msisdn);
		}
		if (carrier.equals("xl")) {
			ret = hasPrefix(xlPrefixes, msisdn);
		}
		if (carrier.equals("telkomsel")) {
			ret = hasPrefix(telkomselPrefixes, msisdn);
		}
		return ret;
	}

	/**
	 * Reads two hex characters per byte and ignores a trailing odd character. "0AFF" gives {10,
	 * -1}, because byteValue wraps 255 to -1. A non-hex pair throws NumberFormatException, which
	 * decrypt catches.
	 */
	public static byte[] hexToBytes(String content) {

		int len = content.length() / 2;
		byte[] results = new byte[len];
		for (int i = 0; i < len; i++) {
			results[i] = Integer.valueOf(content.substring(i * 2, i * 2 + 2),
					16).byteValue();
		}
		return results;

	}

	/**
	 * Derives a 128-bit AES key from the key bytes. Seeding SHA1PRNG before first use makes its
	 * output depend only on the seed, so the same key string always reproduces the same AES key.
	 */
	private static byte[] generateAesKey(byte[] pKey) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// When no provider named "Crypto" is installed, this throws NoSuchProviderException and
		// decrypt returns null.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		random.setSeed(pKey);
		kgen.init(128, random);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return raw;
	}

	/**
	 * Supplies the CBC initialization vector for decrypt. Its bytes must total 16, the AES block
	 * size, or cipher.init throws.
	 */
	private static String getIv() {
		return "zxcvbnmk09876543";
	}

	/**
	 * Any exception here yields -1 instead of an API level.
	 */
	public static int getSdkVersion() {
		try {
			return Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * The dialog ignores outside touches and the back key, so it closes only when code dismisses
	 * it, for example hideLoading when it is stored in loadingDialog.
	 */
	static AlertDialog createDialog(Context ctx, CharSequence title,
			CharSequence message) {
		AlertDialog dialog = new AlertDialog.Builder(ctx,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	static AlertDialog createButtonDialog(Context ctx, CharSequence title,
			CharSequence message) {

		// Both buttons have null listeners, so pressing either just dismisses the dialog. No
		// message is set here; the caller supplies it.
		AlertDialog dialog = new AlertDialog.Builder(ctx,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setPositiveButton("OK", null)
				.setNegativeButton("Cancel", null).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setTitle(title);

		return dialog;
	}

	/**
	 * 获取多卡运营支付，subscriberId
	 */
	public static String getSubscriberIdMultiSim(Context context) {
		String iMSI = "";
		// siminfo _id values for slots 0 and 1, or -1 when absent. In the first strategy they
		// serve as subscription ids.
		int slot1 = getSimId(context, 0);
		int slot2 = getSimId(context, 1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				Class<?> teleClazz = mTelephonyManager.getClass();
				mTelephonyManager.getSimState();
				mTelephonyManager.getDataState();
				// If getDefaultSim does not exist, the exception skips the rest of this branch and
				// control falls through to the next strategy.
				defaultSimSlot = (Integer) teleClazz.getMethod("getDefaultSim")
						.invoke(mTelephonyManager);
				int slotIndex = getSimId(context, 0);
				Method m = null;
				// Above API 21 the hidden getSubscriberId takes an int. On API 21 exactly it takes
				// a long, and invoke widens the Integer argument.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					m = teleClazz.getMethod("getSubscriberId", int.class);
				} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
					m = teleClazz.getMethod("getSubscriberId", long.class);
				}
				Method getSimCount = teleClazz.getMethod("getSimCount");
				Method getSimState = teleClazz.getMethod("getSimState", int.class);
				int cardCount = (Integer) getSimCount.invoke(mTelephonyManager);
				// Two or more cards set phone type 6. Otherwise the value already in Config is
				// kept.
				if (cardCount >= 2) {
					Config.MOBILE_PHONE_TYPE = 6;
				}
				// The first slot whose state is READY becomes primary. If neither is ready,
				// slotIndex keeps slot 0's id and defaultSimSlot keeps the getDefaultSim value.
				if ((Integer) getSimState.invoke(mTelephonyManager, slot1) == TelephonyManager.SIM_STATE_READY) {
					defaultSimSlot = 0;
					slotIndex = slot1;
				} else if ((Integer) getSimState.invoke(mTelephonyManager, slot2) == TelephonyManager.SIM_STATE_READY) {
					defaultSimSlot = 1;
					slotIndex = slot2;

				}
				String imsi = (String) m.invoke(mTelephonyManager, slotIndex);

				String imsi2 = "";
				if (defaultSimSlot == 0) {
					// The secondary IMSI is read only when the other slot has a known id.
					if (slot2 != -1) {
						imsi2 = (String) m.invoke(mTelephonyManager, slot2);
						Client.m_iIMSI2 = imsi2;
					}
				} else {
					if (slot1 != -1) {
						imsi2 = (String) m.invoke(mTelephonyManager, slot1);
						Client.m_iIMSI2 = imsi2;
					}
				}
				// Kept in its own try so that a missing getMsisdn(int) does not abandon the IMSI
				// already found. It is called with the slot number, not the siminfo id.
				try {
					Method msisdnMethod = teleClazz.getMethod("getMsisdn",
							int.class);
					String number2 = (String) msisdnMethod.invoke(
							mTelephonyManager, defaultSimSlot);
					Client.setMsNum(number2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("LanreVan", "---5.0以上---defaultPhoneSoltSim-----"
						+ defaultSimSlot);
				Log.i("LanreVan", "---5.0以上---imsi1--" + imsi + "--imsi2--"
						+ Client.m_iIMSI2);
				return imsi;
			} catch (Exception e) {
				e.printStackTrace();
				defaultSimSlot = 0;
			}
		}

		// Second strategy: the sms-default slot from getSmsDefaultSim plus TelephonyManagerEx.
		// getDefault is invoked only so the call throws when the method is absent.
		try {
			Class<?> cs = Class
					.forName("android.telephony.TelephonyManager");
			Method md1 = cs.getMethod("getDefault", new Class[] {});
			md1.invoke(cs);
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> pdhClazz = mTelephonyManager.getClass();
			Method m1xx = pdhClazz.getMethod("getSmsDefaultSim");
			defaultSimSlot = ((Integer) m1xx
					.invoke(mTelephonyManager)).intValue();
			Class<?> pdhExClazz = Class
					.forName("com.mediatek.telephony.TelephonyManagerEx");
			Method md2 = pdhExClazz.getMethod("getDefault",
					new Class[] {});
			Object pdhEx = md2.invoke(pdhExClazz);
			Method state = pdhExClazz.getDeclaredMethod(
					"getSimState", new Class[] { Integer.TYPE });
			int cardState = ((Integer) state.invoke(pdhEx,
					new Object[] { Integer.valueOf(defaultSimSlot) }))
					.intValue();
			// If the default slot is not ready, 1 - slot switches to the other one (0 becomes 1, 1
			// becomes 0) before the IMSI is read.
			if (TelephonyManager.SIM_STATE_READY != cardState) {
				defaultSimSlot = 1 - defaultSimSlot;
			}
			Method m2xx = pdhExClazz.getMethod("getSubscriberId",
					new Class[] { Integer.TYPE });
			String imsi = (String) m2xx.invoke(pdhEx,
					new Object[] { Integer.valueOf(defaultSimSlot) });
			String imsi2 = (String) m2xx.invoke(
					pdhEx,
					new Object[] { Integer
							.valueOf(defaultSimSlot == 1 ? 0 : 1) });
			Client.m_iIMSI2 = imsi2;
			Config.MOBILE_PHONE_TYPE = 0;
			return imsi;
		} catch (Exception e) {
			e.printStackTrace();
			defaultSimSlot = 0;
		}

		if ("".equals(iMSI) || (iMSI == null)) {
			try {
				Class<?> cs2;
				// Third strategy: one MultiSimTelephonyManager per slot, from getDefault(0) and
				// getDefault(1). The default subscription is switched to the other slot when its
				// SIM is not READY.
				cs2 = Class.forName("android.telephony.MultiSimTelephonyManager");
				Method md1 = cs2.getMethod("getDefault");
				Object MultiTM = md1.invoke(cs2);
				defaultSimSlot = (Integer) cs2.getMethod("getDefaultSubscription").invoke(MultiTM);
				Method getDefaultMethod = cs2.getMethod("getDefault", int.class);
				Object multiTelephonyManager1 = getDefaultMethod.invoke(cs2, 0);
				Object multiTelephonyManager2 = getDefaultMethod.invoke(cs2, 1);
			    Method getSimStateMethod = cs2.getDeclaredMethod("getSimState", new Class[]{});
			    getSimStateMethod.setAccessible(true);
				if (defaultSimSlot == 0) {
					if (TelephonyManager.SIM_STATE_READY != (Integer) getSimStateMethod.invoke(multiTelephonyManager1)){
						defaultSimSlot = 1;
					}
				}
				else {
					if (TelephonyManager.SIM_STATE_READY != (Integer) getSimStateMethod.invoke(multiTelephonyManager2)){
						defaultSimSlot = 0;
					}
				}
				String imsi1 = "";
				String imsi2 = "";
				Method mPhoneInfo = cs2.getDeclaredMethod("getSubscriberInfo", new Class[] {});
				mPhoneInfo.setAccessible(true);
				Object phoneInfo1 = mPhoneInfo.invoke(multiTelephonyManager1);
				Object phoneInfo2 = mPhoneInfo.invoke(multiTelephonyManager2);
				Method getPhoneNumber = cs2.getMethod("getMsisdn");
				// imsi1 and the stored number come from the chosen slot's manager. imsi2 comes
				// from the other slot's subscriber info.
				if (defaultSimSlot == 0) {
					String msisdn = (String) getPhoneNumber.invoke(multiTelephonyManager1);
					Client.setMsNum(msisdn);
					Method getPhoneMethod = phoneInfo1.getClass().getDeclaredMethod("getSubscriberId", new Class[] {});
					imsi1 = (String) getPhoneMethod.invoke(phoneInfo1);
					imsi2 = (String) getPhoneMethod.invoke(phoneInfo2);
				}
				else {
					String msisdn = (String) getPhoneNumber.invoke(multiTelephonyManager2);
					Client.setMsNum(msisdn);
					Method getPhoneMethod = phoneInfo2.getClass().getDeclaredMethod("getSubscriberId", new Class[] {});
					imsi1 = (String) getPhoneMethod.invoke(phoneInfo2);
					imsi2 = (String) getPhoneMethod.invoke(phoneInfo1);
				}
				Client.m_iIMSI2 = imsi2;
				Config.MOBILE_PHONE_TYPE = 1;
				return imsi1;
			} catch (Exception e) {
				e.printStackTrace();
				defaultSimSlot = 0;
			}
		}

		if ("".equals(iMSI) || (iMSI == null)) {
			try {
				// Fourth strategy: the no-argument getSimState decides the slot, where READY means
				// slot 0 and anything else means slot 1. getSubscriberId is then called with the
				// slot index.
				Class<?> cs = Class.forName("android.telephony.TelephonyManager");
				Method md1 = cs.getMethod("getDefault");
				Object TM = md1.invoke(cs);
				Method getPhoneMethod = cs.getMethod("getMsisdn");
				String msisdn = (String) getPhoneMethod.invoke(TM);
				Client.setMsNum(msisdn);
				int number = (Integer) cs.getMethod("getSimState").invoke(TM);
				if (TelephonyManager.SIM_STATE_READY != number){
					defaultSimSlot = 1;
				}
				else {
					defaultSimSlot = 0;
				}
				try {
					Method method = cs.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
					String imsi = (String) method.invoke(TM, new Object[] { Integer.valueOf(defaultSimSlot) });
					Client.m_iIMSI2 = (String)method.invoke(TM, new Object[] { Integer.valueOf(defaultSimSlot == 1 ? 0 : 1) });
					Config.MOBILE_PHONE_TYPE = 2;
					return imsi;
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
		    	// Reached only when getSubscriberId(int) does not exist. Retries with the
		    	// long-parameter variant, which invoke widens the Integer into.
		    	Method method1 = cs.getMethod("getSubscriberId", new Class[] { Long.TYPE });
				String imsi = (String) method1.invoke(TM, new Object[] { Integer.valueOf(defaultSimSlot) });
		    	Client.m_iIMSI2 = (String) method1.invoke(TM, new Object[] { Integer.valueOf(defaultSimSlot == 1 ? 0 : 1) });
				Config.MOBILE_PHONE_TYPE = 2;
				return imsi;
			} catch (Exception e) {
				e.printStackTrace();
				defaultSimSlot = 0;
			}
		}

		if ("".equals(iMSI) || (iMSI == null)) {
			try {
				// Fifth strategy: the "phone_msim" system service. The default subscription is
				// switched to the other slot by 1 - slot when its SIM is not READY.
				Class<?> multimanager = Class.forName("android.telephony.MSimTelephonyManager");
				Object telephonyManager = null;
				telephonyManager = context
						.getSystemService("phone_msim");
				defaultSimSlot = (Integer) multimanager.getMethod("getDefaultSubscription").invoke(telephonyManager);
				Method getDefaultMethod = multimanager.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
				int number = (Integer) multimanager.getMethod("getSimState", new Class[]{Integer.TYPE}).invoke(telephonyManager, new Object[] {defaultSimSlot});
				if (TelephonyManager.SIM_STATE_READY != number){
					defaultSimSlot = 1 - defaultSimSlot;
				}
				String imsi = (String) getDefaultMethod.invoke(telephonyManager, new Object[] { Integer.valueOf(defaultSimSlot) });
				Client.m_iIMSI2 = (String) getDefaultMethod.invoke(telephonyManager, new Object[]{(defaultSimSlot==1?Integer.valueOf(0):Integer.valueOf(1))});
				Config.MOBILE_PHONE_TYPE = 3;
				return imsi;
			} catch (Exception e) {
				e.printStackTrace();
				defaultSimSlot = 0;
			}
		}
		// Reached only after all five strategies have thrown. getImsi then falls back to the plain
		// TelephonyManager.
		return iMSI;
	}



	/**
	 * Sends Client.m_iIMSI and the product id to the lookup URL and blocks for the HTTP round
	 * trip. Returns the msisdn field when status equals ResultCode.SUCCESS and null for any other
	 * status. Request and parse failures propagate as LanreVanException.
	 */
	public static String getMsisdn(String iMSI) throws LanreVanException {

		Map params = new HashMap();
		params.put("imsi", Client.m_iIMSI);
		params.put("productid", Client.getProductId());

		String url = AppConfig.getMsisdnQueryUrl();

		PayResultFields fields = ApiResponse.parse(HttpClient.request(url, params).getBody());
		int status = fields.getInt("status");
		LanreVanLog.info("status:" + status);
		if (status == ResultCode.SUCCESS) {
			return fields.getString("msisdn");
		}
		return null;

	}

	@SuppressLint("NewApi")
	public static boolean hasPermission(Context ctx, String permission) {
		try {
			int permissionState = PackageManager.PERMISSION_DENIED;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				permissionState = ctx.checkSelfPermission(permission);
			} else {
				PackageManager pm = ctx.getPackageManager();
				permissionState = pm.checkPermission(permission, ctx.getPackageName());
			}
			if (permissionState == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static float getScreenDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * Uses the same normalization and 10 to 15 length check as isMsisdnOfCarrier. Country code 86
	 * gives "china". Otherwise the lists are tried in the order below and the first match wins, so
	 * after loadTelcoPrefixes a prefix present in two lists maps to the earlier one. No match
	 * gives "".
	 */
	public static String getCarrier(String msisdn) {
		if (msisdn.startsWith(Client.CONTRY_CODE + "0")
				|| msisdn.startsWith(Client.CONTRY_CODE + "")) {
			msisdn = msisdn.substring(2, msisdn.length());
		}
		if (!msisdn.startsWith("0")) {
			msisdn = "0" + msisdn;
		}
		int length = msisdn.length();
		if (length < 10) {
			return "";
		}
		if (length > 15) {
			return "";
		}
		if (Client.CONTRY_CODE == 86) {
			return "china";
		}
		if (hasPrefix(indosatPrefixes, msisdn)) {
			return "indosat";
		}
		if (hasPrefix(smartfrenPrefixes, msisdn)) {
			return Config.TELCO_NAME_SMARTFREN;
		}
		if (hasPrefix(hutchisonPrefixes, msisdn)) {
			return "hutchison";
		}
		if (hasPrefix(xlPrefixes, msisdn)) {
			return "xl";
		}
		if (hasPrefix(telkomselPrefixes, msisdn)) {
			return "telkomsel";
		}

		return "";
	}

	public static boolean isChinaTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// Both the zone ID and its short standard-time display name must match. The display name
		// comes from the default locale's data.
		boolean isTimeZoneValid = (tz.getID().equals("Asia/Shanghai")
				|| tz.getID().equals("Asia/Chongqing")
				|| tz.getID().equals("Asia/Harbin")
				|| tz.getID().equals("Asia/Hong_Kong")
				|| tz.getID().equals("Asia/Shanghai") || tz.getID().equals(
				"Asia/Taipei"))
				&& tz.getDisplayName(false, TimeZone.SHORT).equals("GMT+08:00");
		return isTimeZoneValid;
	}

	/**
	 * Version name of the app's own package, or the empty fallback if its info cannot be found.
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return emptyText;
	}

	/**
	 * Same normalization and length bounds as isMsisdnOfCarrier, but only the last-declared prefix
	 * list is tested and country code 86 gets no special case.
	 */
	public static boolean isTelkomselNumber(String msisdn) {
		if (msisdn.startsWith(Client.CONTRY_CODE + "0")
				|| msisdn.startsWith(Client.CONTRY_CODE + "")) {
			msisdn = msisdn.substring(2, msisdn.length());
		}
		if (!msisdn.startsWith("0")) {
			msisdn = "0" + msisdn;
		}

		int msisdnLen = msisdn.length();
		if (msisdnLen < 10) {
			return false;
		}
		if (msisdn.length() > 15) {
			return false;
		}

		return hasPrefix(telkomselPrefixes, msisdn);
	}

	public static String getAppName(Context context) {
		PackageManager packManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return (String) packManager.getApplicationLabel(applicationInfo);
	}

	/**
	 * Records that TransRecordDao reports as pending, which submitRecord stored while offline.
	 */
	public static List getLocalRecords(Context context) {
		TransRecordDao dao = new TransRecordDao(context);
		List trs = dao.loadPendingRecords();
		return trs;
	}
	
	public static String getLanguageCode(Context context) {
		// getLanguage returns only the language part, and Java reports Indonesian with the legacy
		// code "in". That is why both "id" and "in" map to "id". Thai maps to "th", Vietnamese to
		// "vi-VN", and every other language to "en".
		String locale = context.getResources().getConfiguration().locale
				.getLanguage();
		LanreVanLog.info("locale:" + locale);
		if (locale.equalsIgnoreCase("id") || locale.equalsIgnoreCase("id-ID")
				|| locale.equalsIgnoreCase("in")
				|| locale.equalsIgnoreCase("in-ID")) {
			return "id";
		} else if (locale.equalsIgnoreCase("th") || locale.equals("th_TH")) {
			return "th";
		} else if (locale.equalsIgnoreCase("vi-VN")
				|| locale.equalsIgnoreCase("vi")) {
			return "vi-VN";
		}
		return Locale.ENGLISH.getLanguage();
	}
	
	/**
	 * Appends to the list rather than replacing it, so it relies on being called only once, from
	 * the static initializer. The same holds for the other four init methods.
	 */
	private static void initIndosatPrefixes() {
		if (indosatPrefixes == null) {
			indosatPrefixes = new ArrayList();
		}
		indosatPrefixes.add("0814");
		indosatPrefixes.add("0815");
		indosatPrefixes.add("0816");
		indosatPrefixes.add("0855");
		indosatPrefixes.add("0856");
		indosatPrefixes.add("0857");
		indosatPrefixes.add("0858");

	}
	
	public static String getLanguage(Context context) {
		String language = context.getResources().getConfiguration().locale
				.getLanguage();
		return language;
	}
	
	private static void initHutchisonPrefixes() {
		if (hutchisonPrefixes == null) {
			hutchisonPrefixes = new ArrayList();
		}

		hutchisonPrefixes.add("0895");
		hutchisonPrefixes.add("0896");
		hutchisonPrefixes.add("0897");
		hutchisonPrefixes.add("0898");
		hutchisonPrefixes.add("0899");

	}
	
	private static void initSmartfrenPrefixes() {
		if (smartfrenPrefixes == null) {
			smartfrenPrefixes = new ArrayList();
		}
		smartfrenPrefixes.add("0881");
		smartfrenPrefixes.add("0882");
		smartfrenPrefixes.add("0883");
		smartfrenPrefixes.add("0884");
		smartfrenPrefixes.add("0885");
		smartfrenPrefixes.add("0886");
		smartfrenPrefixes.add("0887");
		smartfrenPrefixes.add("0888");
		smartfrenPrefixes.add("0889");

	}

	/**
	 * Sends each locally stored record to the server on the calling thread, with a blocking
	 * request per record. A record answered with HTTP 200 is deleted so it is not resent. Any
	 * other status leaves it queued for the next call.
	 */
	public static void uploadTransRecords(Context context) {
		LanreVanLog.info("||---- LanreVan uploadTransRecord() ---- start ----||");
		List trs = getLocalRecords(context);
		if (trs == null || trs.size() < 0) {
			LanreVanLog.info("||---- LanreVan uploadTransRecord() ---- end ----||");
			return;
		}
		TransRecord tr;
		try {
			for (Iterator iterator = trs.iterator(); iterator.hasNext();) {
				tr = (TransRecord) iterator.next();
				// break stops the whole batch, so records after one with a null id are not sent in
				// this call.
				if (tr.transactionId == null) {
					break;
				}
				String transUrl = AppConfig.getTransRecordUrl();
				Map paramsTrans = new HashMap();
				paramsTrans.put("fwflag", "yes");
				paramsTrans.put("transactionid", tr.transactionId);
				paramsTrans.put("actiontype", tr.payType);
				paramsTrans.put("productid", tr.productId);
				paramsTrans.put("promotinId", tr.promotionId);
				paramsTrans.put("imsi", tr.imsi);
				paramsTrans.put("imei", tr.imei);
				paramsTrans.put("timestamp", tr.timestamp);
				paramsTrans.put("v", tr.sdkVersion);
				paramsTrans.put("rv", tr.romVersion);
				// The query string is built before "encrypt" is added, so the MD5 signature covers
				// every other parameter plus the Client secret but not itself.
				String pairs = PayCrypto.buildQueryString(paramsTrans)
						.toString();
				String encrypt = Md5Util.md5Hex(pairs + Client.getEncrypt());
				paramsTrans.put("encrypt", encrypt);

				if (HttpClient.post(context, transUrl, pairs, paramsTrans)
						.getStatusCode() == HttpURLConnection.HTTP_OK) {
					Log.i("LanreVan", "server record ok");
					deleteTransRecord(context,tr.transactionId);
				}
			}
		} catch (LanreVanException e) {
			e.printStackTrace();
			return;
		}
		LanreVanLog.info("||---- LanreVan uploadTransRecord() ---- end ----||");
	}

	/**
	 * Returns the labels of the price list for a code point and records a label to price mapping
	 * in priceMap. Three code points share the default node. For "100:A,500:B" the result is
	 * {"A","B"}, and priceMap gains A to "100" and B to "500".
	 */
	public static String[] getPriceArray(Context context, String codePoint) {
		String xmlCodePoint = codePoint;
		String[] p = null;
		try {
			if (codePoint.equals("SMS") || codePoint.equals("huawei")
					|| codePoint.equals("telenor")) {
				xmlCodePoint = "default";
			}
			String prices = readPriceList(context, xmlCodePoint);
			// An empty list splits into one empty entry with no colon. temp[1] then throws and
			// null is returned.
			String[] entries = prices.split(",");
			p = new String[entries.length];
			String[] temp;
			for (int i = 0; i < entries.length; i++) {
				temp = entries[i].split(":");
				p[i] = temp[1];
			}
			// priceMap is created lazily and never cleared, so entries from earlier code points
			// persist and a repeated label is overwritten.
			if (priceMap == null) {
				priceMap = new HashMap();
			}
			for (int i = 0; i < entries.length; i++) {
				temp = entries[i].split(":");
				priceMap.put(temp[1], temp[0]);
			}
			if (p.length == 0) {
				p = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return p;
	}

	/**
	 * Prefs must be initialized with the "LanreVan" file before reading. Returns the empty
	 * fallback when no number has been saved.
	 */
	public static String getSavedMsisdn(Context context) {
		Prefs.init(context, "LanreVan");
		String value = Prefs.getString("msisdn", emptyText);
		return value;
	}

	/**
	 * Removes spaces from the model name, so "Model X 2" becomes "ModelX2". A null model gives
	 * "unknown".
	 */
	public static String getDeviceModel(Context context) {
		String model = "unknown";
		if (Build.MODEL != null) {
			model = Build.MODEL.replace(" ", "");
		}
		return model;
	}

	/**
	 * Null until getPriceArray has run far enough to create it.
	 */
	private static Map priceMap;

	public static Map getPriceMap() {
		return priceMap;
	}

	/**
	 * Any exception, such as a SecurityException without the phone-state permission, yields ""
	 * instead of propagating.
	 */
	public static final String getImei(final Context activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the asset LanreVan.ref as XML and returns "price:label" pairs joined by commas for one
	 * node. "default" selects <prices>, and any other code point selects <prices-CODE>, with "atm"
	 * and "otc" both using <prices-offline>. For example, <prices-offline><price
	 * value="100">A</price><price value="500">B</price></prices-offline> gives "100:A,500:B".
	 */
	public static String readPriceList(Context context, String codePoint) {

		if (codePoint == null) {
			return "";
		}

		String price = "";
		String nodeName;
		if (codePoint.equals("default")) {
			nodeName = "prices";
		} else {
			nodeName = "prices-";
		}

		if (codePoint.equals("default")) {
			codePoint = "";
		}

		if (codePoint.equals("atm") || codePoint.equals("otc")) {
			codePoint = "offline";
		}

		boolean find = false;
		InputStream input = null;
		try {
			StringBuffer sb = new StringBuffer();
			AssetManager am = context.getResources().getAssets();
			input = am.open("LanreVan.ref");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "utf-8");
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals(nodeName + codePoint)) {
						find = true;
					}
					// After the node's start tag has been seen, every <price> tag whose first
					// attribute is named value contributes a pair. A first attribute with any
					// other name skips that tag, because the break leaves the switch.
					if (parser.getName().equals("price") && find) {
						String len = parser.getAttributeName(0);
						String p;
						if (len == null || len.equals("value")) {
							p = parser.getAttributeValue(0);
						} else {
							break;
						}
						int price2;
						try {
							price2 = Integer.parseInt(p);
						} catch (Exception e2) {
							// A non-numeric price attribute is passed to BaseOrder.getSafePrice
							// with "TRF" instead of failing the parse.
							price2 = BaseOrder.getSafePrice("TRF", p);
						}
						// nextText reads the element text and moves the parser to the price end
						// tag, so the following next() continues after it.
						sb.append(price2 + ":" + parser.nextText().trim()
								+ ",");
					}
					break;
				case XmlPullParser.END_TAG:
					// The node's end tag ends the scan: the trailing comma is removed, and an
					// empty buffer gives "". A node that is absent or never closed also returns
					// "".
					if (parser.getName().equals(nodeName + codePoint)) {
						price = sb.toString();
						if (!TextUtils.isEmpty(sb) && price.contains(",")) {
							price = price.substring(0, price.lastIndexOf(","));
						} else {
							price = "";
						}
						return price;
					}
				}

				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LanreVanLog.error("parse ref for  error");
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Converts a number to international form without "+". With country code 62, "081234" drops
	 * the 0 and gains the code to give "6281234", "62081234" has "620" replaced by "62" to give
	 * "6281234", and "6281234" is returned as it is.
	 */
	public static String normalizeMsisdn(String tillNumber) {
		if (tillNumber.startsWith("0")) {
			tillNumber = tillNumber.substring(1, tillNumber.length());
		}
		if (tillNumber.startsWith(String.valueOf(Client.CONTRY_CODE) + "0")) {
			return tillNumber.replace(String.valueOf(Client.CONTRY_CODE) + "0",
					String.valueOf(Client.CONTRY_CODE));
		}
		if (tillNumber.startsWith(String.valueOf(Client.CONTRY_CODE))) {
			return tillNumber;
		}
		return String.valueOf(Client.CONTRY_CODE) + tillNumber;
	}

	/**
	 * Cancels and dismisses the stored dialog, then clears the field so later calls return at
	 * once.
	 */
	public static void hideLoading() {
		LanreVanLog.info("hide loading:" + loadingDialog);
		if (loadingDialog == null) {
			return;
		}
		loadingDialog.cancel();
		loadingDialog.dismiss();
		loadingDialog = null;
		LanreVanLog.info("hide loading:" + loadingDialog);
	}

	public static String getTimestamp() {
		// Fourteen digits in the device's default time zone. A new formatter is built on each call
		// because SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date());
	}

	public static String getOsVersion(Context ctx) {
		return Build.VERSION.RELEASE;
	}

	public static boolean isNumeric(String str) {
		// An optional sign followed by zero or more digits. "", "+" and "-" therefore match, while
		// "12.5" and " 7" do not.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}

	/**
	 * commit() writes the number to the "LanreVan" preferences so getSavedMsisdn can read it
	 * later.
	 */
	public static void saveMsisdn(Context context, String savedMsisdn) {
		Prefs.init(context, "LanreVan");
		Prefs.putString("msisdn", savedMsisdn);
		Prefs.commit();
	}

	/**
	 * Drops a leading "+" and then the country code's digits: with 62, "+6281234" becomes "81234".
	 * No leading 0 is added, unlike the carrier checks.
	 */
	public static String stripCountryCode(String msisdn) {
		String CountryCodePrefix = "+";
		if (msisdn.startsWith(CountryCodePrefix))
			msisdn = msisdn.substring(1, msisdn.length());
		if (msisdn.startsWith(String.valueOf(Client.CONTRY_CODE))) {
			String lDrop = String.valueOf(Client.CONTRY_CODE);
			msisdn = msisdn.substring(lDrop.length());
		}
		return msisdn;
	}

	private static void initXlPrefixes() {
		if (xlPrefixes == null) {
			xlPrefixes = new ArrayList();
		}
		xlPrefixes.add("0817");
		xlPrefixes.add("0818");
		xlPrefixes.add("0819");
		xlPrefixes.add("0831");
		xlPrefixes.add("0832");
		xlPrefixes.add("0838");
		xlPrefixes.add("0859");
		xlPrefixes.add("0877");
		xlPrefixes.add("0878");
		xlPrefixes.add("0879");
	}

	private static void initTelkomselPrefixes() {
		if (telkomselPrefixes == null) {
			telkomselPrefixes = new ArrayList();
		}
		telkomselPrefixes.add("0811");
		telkomselPrefixes.add("0812");
		telkomselPrefixes.add("0813");
		telkomselPrefixes.add("0821");
		telkomselPrefixes.add("0822");
		telkomselPrefixes.add("0823");
		telkomselPrefixes.add("0852");
		telkomselPrefixes.add("0853");
	}

	/**
	 * Maps the mobile radio type to a yes/no flag. EVDO, HSPA variants, UMTS, EHRPD and LTE count
	 * as true, so getNetworkType labels an LTE connection "3G". GPRS, EDGE, CDMA, 1xRTT, iDEN and
	 * any unlisted or unknown type count as false.
	 */
	private static boolean isNetwork3G(Context context) {
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (tel.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:// 分别是 2.75G 2G
			return false;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		}
		return false;
	}
}
