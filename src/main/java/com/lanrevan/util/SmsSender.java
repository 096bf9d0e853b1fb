/*
 * Sends SMS messages through the default SmsManager, or through a per-SIM manager on dual SIM
 * devices, and for payments also records each send and reports results. The payment path goes
 * sendPayment, then sendPaymentSms or the bank branch, then sendSmsWithPrefix. That method builds
 * broadcast PendingIntents, registers the shared static SmsResultReceiver with the current Billing
 * and calls sendSmsAndRecord. sendSmsAndRecord sends, uploads a transaction record and reports
 * status 2 through BlueManager.mExecuteCallback. The receiver later reports the sent result and
 * unregisters itself.
 */
package com.lanrevan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Config;
import com.lanrevan.pay.Client;
import com.lanrevan.sdk.log.LanreVanLog;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.data.Messages;
import com.lanrevan.data.ResultCode;

import java.lang.reflect.Method;

public class SmsSender {
	/**
	 * Each action string is used both as the intent action of a PendingIntent and in the
	 * receiver's filter, so the two sides must match.
	 */
	private static final String SENT_ACTION = "SENT_SMS_ACTION";
	private static String DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	/**
	 * One receiver instance is shared across sends. Each payment send overwrites its billing, so
	 * overlapping sends report against the most recent Billing.
	 */
	private static SmsResultReceiver sentReceiver;

	/**
	 * Sends through the SIM slot in UiUtils.defaultSimSlot, using the per-subscription SmsManager
	 * on Lollipop and later and a vendor-specific dual SIM API (chosen by simIdx) before that.
	 */
	public static void sendSmsWithSim(Context context, String destinationAddress, String text, int simIdx, PendingIntent sentIntent, PendingIntent deliveryIntent) throws Exception {
		// These are the parameter types of the five-argument sendTextMessage(dest, scAddress,
		// text, sentIntent, deliveryIntent), looked up by reflection.
		Class<?>[] types = new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class };
		LanreVanLog.debug("---sendMsgByDualSim---defaultPhoneSoltSim---" + UiUtils.defaultSimSlot + "---imsi---" + Client.m_iIMSI);
		// From Lollipop on, the slot becomes a subscription id through UiUtils.getSimId. API 21
		// exposes getSmsManagerForSubscriber with a long argument; later levels expose
		// getSmsManagerForSubscriptionId with an int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Class<?> clazz = Class.forName("android.telephony.SmsManager");
			Method m = null;
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
				m = clazz.getMethod("getSmsManagerForSubscriber", new Class[] { Long.TYPE });
			else {
				m = clazz.getMethod("getSmsManagerForSubscriptionId", new Class[] { Integer.TYPE });
			}
			// The static getter is invoked with clazz as the receiver object, which reflection
			// ignores for static methods.
			SmsManager smsManager = (SmsManager) m.invoke(clazz, UiUtils.getSimId(context, UiUtils.defaultSimSlot));
			Method m1 = clazz.getDeclaredMethod("sendTextMessage", types);
			m1.invoke(smsManager, new Object[] { destinationAddress, null, text, sentIntent, deliveryIntent });
			// Returning here means simIdx has no effect on Lollipop and later.
			return;
		}

		// Before Lollipop, most of the branches below call a sendTextMessage that takes a sixth
		// int argument, the SIM slot from UiUtils.defaultSimSlot.
		types = new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Integer.TYPE };
		Object smsManager;
		Method sendMethod;
		// Callers pass Config.MOBILE_PHONE_TYPE as simIdx. A value outside 0 to 3 matches no case,
		// so the method returns without sending and without throwing. Any reflection failure
		// propagates to the caller.
		switch (simIdx) {
		case 0:
			Class<?> clazz = Class.forName("com.mediatek.telephony.SmsManagerEx");
			Method defaultMethod = clazz.getMethod("getDefault", new Class[0]);
			defaultMethod.setAccessible(true);
			smsManager = defaultMethod.invoke(clazz, new Object[0]);
			sendMethod = clazz.getMethod("sendTextMessage", types);
			sendMethod.invoke(smsManager, new Object[] { destinationAddress, null, text, sentIntent, deliveryIntent, Integer.valueOf(UiUtils.defaultSimSlot) });
			break;
		// Case 1 looks for a six-argument sendTextMessage declared on the runtime class of the
		// default manager.
		case 1:
			SmsManager smsManager1 = SmsManager.getDefault();
			Method sendMethod1 = smsManager1.getClass().getDeclaredMethod("sendTextMessage", types);
			sendMethod1.invoke(smsManager1, new Object[] { destinationAddress, null, text, sentIntent, deliveryIntent, Integer.valueOf(UiUtils.defaultSimSlot) });
			break;
		// Case 2 passes the slot number as the subscriber argument, then calls the five-argument
		// send with no slot.
		case 2:
			Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
			Method getManagerMethod = smsManagerClass.getDeclaredMethod("getSmsManagerForSubscriber", new Class[] { Long.TYPE });
			getManagerMethod.setAccessible(true);
			smsManager = getManagerMethod.invoke(smsManagerClass, new Object[] { Integer.valueOf(UiUtils.defaultSimSlot) });
			sendMethod = smsManager.getClass().getDeclaredMethod("sendTextMessage", types);
			sendMethod.invoke(smsManager, new Object[] { destinationAddress, null, text, sentIntent, deliveryIntent });
			break;
		// Case 3 uses a separate multi-SIM manager class, with the slot as the last argument.
		case 3:
			Class<?> clazz1 = Class.forName("android.telephony.MSimSmsManager");
			Method defaultMethod1 = clazz1.getMethod("getDefault", new Class[0]);
			smsManager = defaultMethod1.invoke(clazz1, new Object[0]);
			sendMethod = clazz1.getDeclaredMethod("sendTextMessage", types);
			sendMethod.invoke(smsManager, new Object[] { destinationAddress, null, text, sentIntent, deliveryIntent, Integer.valueOf(UiUtils.defaultSimSlot) });
			break;
		}
	}

	/**
	 * Binds the shared receiver to this billing and registers it for both actions. The receiver is
	 * created only on the first call and reused after that.
	 */
	private static void registerSmsReceiver(Billing billing, Context context) {
		if (sentReceiver == null) {
			sentReceiver = new SmsResultReceiver();
		}

		sentReceiver.setBilling(billing);

		IntentFilter filter = new IntentFilter();
		filter.addAction(SENT_ACTION);
		filter.addAction(DELIVERED_ACTION);
		// The overload that takes a flag exists from API 33. RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(sentReceiver, filter);
		}
	}

	/**
	 * Sends one message and, when billing is non-null, also records and reports it; a null
	 * billing, as passed by sendSms, makes it a plain send. Returns true or throws
	 * LanreVanException.
	 */
	private static boolean sendSmsAndRecord(Context context, Billing billing, String dest, String content, PendingIntent sentIntent, PendingIntent deliveredIntent) throws LanreVanException {
		try {
			LanreVanLog.debug("content:" + content + " length:" + content.length());
			// On dual SIM devices the per-slot send is tried first. Any exception from it falls
			// back to the default SmsManager.
			if (!UiUtils.isSingleSim()) {
				try {
					sendSmsWithSim(context, dest, content, Config.MOBILE_PHONE_TYPE, sentIntent, deliveredIntent);
				} catch (Exception e) {
					LanreVanLog.debug("sigle sim send,dest:" + dest + " content:" + content);
					SmsManager manager = SmsManager.getDefault();
					manager.sendTextMessage(dest, null, content, sentIntent, deliveredIntent);
				}
			} else {
				LanreVanLog.debug("sigle sim send,dest:" + dest + " content:" + content);
				SmsManager manager = SmsManager.getDefault();
				manager.sendTextMessage(dest, null, content, sentIntent, deliveredIntent);
			}
			LanreVanLog.debug("send sms finish");
			// The record and the status-2 report happen as soon as the send call returns, before
			// any sent broadcast arrives. They therefore do not confirm that the message went out.
			if (billing != null) {
				String sendImsi = Client.m_iIMSI;
				String simInfo = null;
				if (!UiUtils.isSingleSim()) {
					simInfo = "double sim|imsi1:" + Client.m_iIMSI1 + "|imsi2:" + Client.m_iIMSI2 + "|send_imsi:" + Client.m_iIMSI;
				}else {
					simInfo = "single sim|imsi:" + Client.m_iIMSI;
				}
				// The upload carries the transaction id, carrier, full message text and
				// destination, plus the phone model and the SIM info built above, with 10 as the
				// last argument.
				UiUtils.uploadTransRecordInTime(billing.getActivity(),
						billing.getTransactionId() + "|" + Client.telcoName + "|" + content + "|" + dest,
						"Phone Model:" + Client.m_Model, simInfo, 10);
				// Status 2 goes through the global BlueManager callback, not through one supplied
				// by the caller.
				BlueManager.mExecuteCallback.onPayResult(2, 0, 0, billing);
			}
		} catch (SecurityException e1) {
			throw new LanreVanException(ResultCode.REQUEST_ERROR, "please granted send sms permission then try again.");
		} catch (Exception e) {
			throw new LanreVanException(ResultCode.REQUEST_ERROR, e.getMessage());
		}
		return true;
	}

	/**
	 * A plain send with no intents and no billing. Errors are logged and turned into a false
	 * return.
	 */
	public static boolean sendSms(Context context, String dest, String content) {
		try {
			sendSmsAndRecord(context, null, dest, content, null, null);
			return true;
		} catch (LanreVanException e) {
			LanreVanLog.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Uses the same SIM choice and fallback as sendSmsAndRecord, but with intents supplied by the
	 * caller and no record or report. Any receiver for those intents is the caller's to register.
	 */
	public static boolean sendSmsWithIntents(Context context, String dest, String content, PendingIntent sendIntent, PendingIntent deliveryIntent) throws LanreVanException {
		try {
			LanreVanLog.debug("content:" + content + " length:" + content.length());
			if (!UiUtils.isSingleSim()) {
				try {
					sendSmsWithSim(context, dest, content, Config.MOBILE_PHONE_TYPE, sendIntent, deliveryIntent);
				} catch (Exception e) {
					e.printStackTrace();
					SmsManager.getDefault().sendTextMessage(dest, null, content, sendIntent, deliveryIntent);
				}
			} else {
				LanreVanLog.debug("sigle sim send,dest:" + dest + " content:" + content);
				SmsManager.getDefault().sendTextMessage(dest, null, content, sendIntent, deliveryIntent);
			}
			LanreVanLog.debug("send sms finish");
		} catch (SecurityException e) {
			throw new LanreVanException(ResultCode.REQUEST_ERROR, "please granted send sms permission then try again.");
		} catch (Exception e) {
			throw new LanreVanException(ResultCode.REQUEST_ERROR, e.getMessage());
		}
		return true;
	}

	/**
	 * Entry point for a payment send. It stores preStr in billing.desc and then branches on the
	 * pay type.
	 */
	public static boolean sendPayment(Billing billing, String preStr) throws LanreVanException {
		billing.desc = preStr;
		LanreVanLog.debug("preStr:" + preStr);
		// Pay type 8 sends to Client.m_BankChargeInfo.shortCode instead of the billing's short
		// code. When Client.CONTRY_CODE is 86, the price and an underscore go before the content:
		// price 10, content ABC and an empty preStr give 10_ABC.
		if (billing.getPayType() == 8) {
			LanreVanLog.debug("PayByBank");
			String content = billing.getSmsContent();
			String smsPre = Client.CONTRY_CODE == 86 ? billing.getPrice() + "_" : "";
			return sendSmsWithPrefix(billing, Client.m_BankChargeInfo.shortCode, preStr, smsPre, content);
		}
		return sendPaymentSms(billing, preStr);
	}

	/**
	 * The message text is preStr, smsPre and content joined with no separators: preStr AB, smsPre
	 * 5_ and content XY send AB5_XY.
	 */
	@SuppressLint("NewApi")
	private static boolean sendSmsWithPrefix(Billing billing, String dest, String preStr, String smsPre, String content) throws LanreVanException {
		Activity activity = billing.getActivity();
		// No extras are attached to either intent, so the receiver links a broadcast to a payment
		// only through the billing it was last given.
		PendingIntent sendIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SENT_ACTION), 0);
		PendingIntent deliveryIntent = PendingIntent.getBroadcast(activity, 0, new Intent(DELIVERED_ACTION), 0);
		LanreVanLog.debug("preStr:" + preStr + "  smsPre:" + smsPre + "   content:" + content);
		// The receiver is registered before sending so the sent broadcast cannot arrive before it
		// is listening.
		registerSmsReceiver(billing, activity);
		sendSmsAndRecord(activity, billing, dest, preStr + smsPre + content, sendIntent, deliveryIntent);
		return true;
	}

	public static boolean sendPaymentSms(Billing billing, String preStr) throws LanreVanException {
		// An ordinary payment uses the billing's own short code, price prefix and content.
		return sendSmsWithPrefix(billing, billing.getShortCode(), preStr, billing.getPricePre(), billing.getSmsContent());
	}

	/**
	 * Handles the sent broadcast for the billing most recently set by registerSmsReceiver.
	 * Delivered broadcasts match the filter but are ignored here.
	 */
	static class SmsResultReceiver extends BroadcastReceiver {
		Billing billing;

		public void setBilling(Billing billing) {
			this.billing = billing;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SENT_ACTION)) {
				Log.i("LanreVan", "----Receive send broadcast---");
				// getResultCode returns the status the SMS stack set when firing the sent
				// PendingIntent; Activity.RESULT_OK means the message was sent.
				int status = getResultCode();
				if (status != Activity.RESULT_OK) {
					// A failure is reported only while BlueManager.isPaying() is true, whereas a
					// success is reported regardless.
					if (BlueManager.isPaying()) {
						billing.desc = Messages.get((byte) 14);
						BlueManager.mExecuteCallback.onPayResult(14, ResultCode.SMS_SEND_FAIL, 0, billing);
					}
				} else {
					billing.desc = "sms send success";
					BlueManager.mExecuteCallback.onPayResult(14, ResultCode.SUCCESS, 0, billing);
				}
				// Unregistering on the first sent broadcast means any further send needs a new
				// registerSmsReceiver call. Delivered broadcasts never reach this line.
				context.unregisterReceiver(sentReceiver);
			}
		}
	}
}
