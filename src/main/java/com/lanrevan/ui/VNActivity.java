/*
 * Hosts a full-screen portrait WebView that loads the bank charge page configured in Client with
 * the launching intent's payment details as query parameters, and turns the page's JavaScript
 * callback into a pay result. onCreate reads the PayEntry extra, then setupViews wires the views,
 * registers JsCallback as "entry", starts a 30-second load countdown and loads the URL.
 * BlueWebViewClient records the current URL and marks the page loaded, which stops the countdown.
 * JsCallback checks that URL before accepting a result. Cancel and back actions report a cancelled
 * result through BlueManager before finishing.
 */
package com.lanrevan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevan.sdk.log.LanreVanLog;
import com.lanrevan.util.UiUtils;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Messages;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.ResultCode;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class VNActivity extends Activity
{
	/**
	 * This is the countdown step. The task below subtracts a literal 1000 per tick, so the two
	 * must stay equal for remainingTimeoutMs to mean milliseconds left.
	 */
	int tickIntervalMs = 1 * 1000;
	int remainingTimeoutMs = 30 * 1000;

	boolean pageLoaded = false;
	Handler handler = new Handler();
	/**
	 * Runs once per tick on the handler. While the page is not loaded it subtracts 1000 and
	 * reposts itself, so from 30000 it reaches 0 after 30 ticks, about 30 seconds. Once pageLoaded
	 * is set, the chain stops. If the budget reaches 0 first, the task resets it, hides the
	 * loading indicator, shows a toast, reveals the error text and loads an empty URL.
	 */
	Runnable timeoutTask = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				if (remainingTimeoutMs == 0 || pageLoaded)// time is up
				{
					if (remainingTimeoutMs == 0 && !pageLoaded)
					{
						remainingTimeoutMs = 30 * 1000;
						UiUtils.hideLoading();
						UiUtils.showToast(VNActivity.this,
								Messages.get((byte) 19));
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								errorText.setVisibility(View.VISIBLE);
								webView.loadUrl("");
							}
						});
					}

				} else
				{// count down one tick and check again
					remainingTimeoutMs -= 1000;
					handler.postDelayed(this, tickIntervalMs);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	static final int RESULT_ERROR = -1000;

	WebView webView;
	TextView errorText;
	volatile String currentPageUrl;

	/**
	 * Accepts a URL only when its scheme and host match those of the configured bank charge URL,
	 * ignoring letter case, path, port and query. An empty URL or missing configuration yields
	 * false. A page on the same host with a different path passes, while the same path on another
	 * host does not.
	 */
	private boolean isPaymentPage(String url)
	{
		if (TextUtils.isEmpty(url) || Client.m_BankChargeInfo == null
				|| TextUtils.isEmpty(Client.m_BankChargeInfo.url))
			return false;
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(Client.m_BankChargeInfo.url);
		return page.getHost() != null && base.getHost() != null
				&& page.getScheme() != null
				&& page.getScheme().equalsIgnoreCase(base.getScheme())
				&& page.getHost().equalsIgnoreCase(base.getHost());
	}

	private Button completeButton;
	private PayEntry payEntry;
	private IPayCallback payCallback;
	Animation loadingAnimation;

	/**
	 * Must run after setContentView and with payEntry set, because it looks up views by resource
	 * name and builds the query from payEntry. The countdown is posted before loadUrl so that a
	 * page that never finishes still reaches the timeout.
	 */
	@SuppressLint("JavascriptInterface")
	private void setupViews()
	{
		webView = findViewById(UiUtils.getResourceId(this, "id",
				"wb_content"));
		errorText = findViewById(UiUtils.getResourceId(this, "id",
				"tv_error"));
		webView.setBackgroundColor(Color.WHITE);
		backButton = findViewById(UiUtils.getResourceId(this, "id",
				"btn_back"));
		completeButton = findViewById(UiUtils.getResourceId(this, "id",
				"btn_complete"));
		loadingAnimation = AnimationUtils.loadAnimation(this, UiUtils
				.getResourceId(this, "anim", "lanrevan_loading"));
		completeButton.startAnimation(loadingAnimation);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsCallback(), "entry");
		String params = buildRequestParams();

		// &productId=&price=&promotionId=&transactionid=&propsName=&msisdn=
		String url = Client.m_BankChargeInfo.url + "?" + params;

		LanreVanLog.log("url :" + url);
		handler.postDelayed(timeoutTask, tickIntervalMs);
		webView.loadUrl(url);
		webView.setWebChromeClient(new BlueWebChromeClient());
		webView.setWebViewClient(new BlueWebViewClient());
		// Returning false lets the touch continue to the button's normal click handling.
		backButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
	}

	private String buildRequestParams()
	{
		String productId = "&productId=" + Uri.encode(Client.getProductId());
		String price = Uri.encode(payEntry.getPrice());
		String promotionId = Uri.encode(Client.getPromotionId());
		String transactionid = "&transactionid=" + Uri.encode(payEntry.getTransactionId());
		String propsname = "&propsName=" + Uri.encode(payEntry.getPropsName());
		String msisdn = "&msisdn=" + Uri.encode(payEntry.getMsisdn());
		// Each value is URL-encoded, and productId leads with "&", so the query string starts
		// "?&productId=".
		return productId + "&price=" + price + "&promotionId="
				+ promotionId + transactionid + propsname + msisdn;
	}

	Button backButton;

	/**
	 * Reports a cancellation only when the button reads "Cancel", with status ResultCode.CANCELLED
	 * and a Billing carrying the entry's currency, transaction id and publisher. The activity
	 * finishes either way. A non-numeric price leaves the Billing without a price rather than
	 * stopping the cancel.
	 */
	public void backto(View v)
	{
		Button but = (Button) v;
		if (but.getText().toString().equals("Cancel"))
		{
			Billing d = new Billing(this, payEntry.getCurrency(), 0,
					payEntry.getTransactionId());
			d.desc = "User cancel";
			d.setCPPayType(payEntry.getPublisher());
			try
			{
				d.setPrice(Integer.parseInt(payEntry.getPrice()));
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
			}

			BlueManager.mExecuteCallback.onPayResult(14, ResultCode.CANCELLED, 0, d);
		}
		finish();
	}

	/**
	 * Hides any loading indicator shown through UiUtils before the activity closes.
	 */
	@Override
	public void finish()
	{
		UiUtils.hideLoading();
		super.finish();
	}

	private long lastBackPressTime;

	/**
	 * Two presses within 2000 ms leave the page, reporting a cancel first when the back button
	 * reads "Cancel". A slower press only steps the WebView back, if it can, and shows a hint.
	 * Because the timestamp is updated on every press, presses at 0 ms and 1500 ms quit, while
	 * presses at 0 ms and 2500 ms are both treated as first presses.
	 */
	@Override
	public void onBackPressed()
	{
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime <= 2000)
		{
			if (backButton.getText().toString().equals("Cancel"))
			{
				Billing d = new Billing(this, payEntry.getCurrency(), 0,
						payEntry.getTransactionId());
				d.desc = "User cancel";
				d.setCPPayType(payEntry.getPublisher());
				try
				{
					d.setPrice(Integer.parseInt(payEntry.getPrice()));
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				}

				BlueManager.mExecuteCallback.onPayResult(14, ResultCode.CANCELLED, 0, d);
			}
			finish();
			super.onBackPressed();
		} else
		{
			if (webView.canGoBack())
			{
				WebSettings webSettings = webView.getSettings();
				// Going back loads from cache only. shouldOverrideUrlLoading switches the mode
				// back to LOAD_DEFAULT on the next navigation.
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				webView.goBack();
			}
			Toast.makeText(this, "back press again quit this page in 2 seconds. ", Toast.LENGTH_SHORT)
					.show();

		}
		lastBackPressTime = System.currentTimeMillis();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		LanreVanLog.log("onConfigurationChanged()");

		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// getExtras() must be non-null here. A missing entry extra ends the activity before any
		// view is set up.
		payEntry = (PayEntry) getIntent().getExtras().getSerializable("entry");
		if (payEntry == null)
		{
			finish();
			return;
		}
		getIntent().getExtras().clear();
		setContentView(UiUtils.getResourceId(this, "layout",
				"activity_pay_vn_bank"));
		setupViews();
		// Paired with setShowCardLoading(false) in onDestroy.
		LanreVan.setShowCardLoading(true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing the pending tick stops the countdown from posting itself again after the
		// activity is gone.
		handler.removeCallbacks(timeoutTask);
		if (webView != null)
		{
			webView.clearCache(true);
		}
		LanreVan.setShowCardLoading(false);
		UiUtils.hideLoading();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Restarts loading with a fresh 30-second budget. The pending tick is removed before a new one
	 * is posted, so only one countdown chain runs at a time.
	 */
	public void refresh(View v)
	{
		pageLoaded = false;
		remainingTimeoutMs = 30 * 1000;
		errorText.setVisibility(View.GONE);
		handler.removeCallbacks(timeoutTask);
		webView.reload();
		completeButton.startAnimation(loadingAnimation);
		handler.postDelayed(timeoutTask, tickIntervalMs);
	}

	class BlueWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// currentPageUrl is volatile because JsCallback reads it from the WebView's JavaScript
			// bridge thread, not the UI thread.
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			currentPageUrl = url;
			LanreVanLog.log("page load finished:" + url);
			UiUtils.hideLoading();
			if (loadingAnimation != null)
			{
				loadingAnimation.cancel();
			}
			// Setting pageLoaded ends the countdown at its next tick.
			pageLoaded = true;
			super.onPageFinished(view, url);
		}

		/**
		 * A navigation with a non-empty URL and a null hit test result is loaded directly and
		 * reported as handled, with the "entry" interface registered again first. Other
		 * navigations fall through to the default handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			WebSettings webSettings = view.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式
			WebView.HitTestResult hit = view.getHitTestResult();
			if (!TextUtils.isEmpty(url) && hit == null)
			{
				webView.addJavascriptInterface(new JsCallback(), "entry");
				view.loadUrl(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Exposed to page JavaScript as entry.callback(result). Results are accepted only while the
	 * current page passes isPaymentPage. A missing "status" key reports 0, and malformed JSON
	 * reports nothing.
	 */
	class JsCallback
	{
		@JavascriptInterface
		public void callback(String result)
		{
			Log.i("LanreVan", "----JsCallback-----result----" + result);
			if (!isPaymentPage(currentPageUrl))
			{
				LanreVanLog.log("callback ignored from page:" + currentPageUrl);
				return;
			}

			JSONObject json;
			try
			{
				json = new JSONObject(result);
				int status = 0;
				if (json.has("status"))
				{
					status = json.getInt("status");
				}

				Billing d = new Billing(VNActivity.this, payEntry.getCurrency(),
						0, payEntry.getTransactionId());
				d.setCPPayType(payEntry.getPublisher());
				try
				{
					d.setPrice(Integer.parseInt(payEntry.getPrice()));
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				// The bridge method does not run on the UI thread, so hiding the loading indicator
				// is posted there.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						UiUtils.hideLoading();
					}
				});
				BlueManager.mExecuteCallback.onPayResult(14, status, 0, d);

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each handler defers to the default WebChromeClient behavior.
	 */
	class BlueWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result)
		{
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result)
		{
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result)
		{
			return super.onJsAlert(view, url, message, result);
		}
	}
}
