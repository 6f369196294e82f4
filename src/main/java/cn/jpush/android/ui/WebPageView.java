/*
 * Hosts a rich-push page: a 5 dp horizontal progress bar and a full-size WebView, plus an optional
 * 40 dp icon in the top-right corner. The constructor configures the WebView and wires its chrome
 * client, URL client, JavaScript bridge and touch listener. The touch listener and the handler are
 * both given this view. The static showLoadingView and hideLoadingView take the view as an
 * argument and toggle the icon through handler messages 0 and 4. release destroys the WebView and
 * nulls it, after which loadUrl does nothing.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;

public final class WebPageView extends RelativeLayout {
	ImageView loadingView;
	OnTouchListener touchListener;
	private final Context context;
	private WebView webView;
	LoadingViewHandler handler;

	public WebPageView(Context context, RichPushListener message) {
		super(context);

		// Created before anything else so they exist before the WebView is handed the touch
		// listener.
		this.touchListener = new WebViewTouchListener(this);
		this.handler = new LoadingViewHandler(this);
		this.context = context;

		ProgressBar progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// A maximum of 100 matches the 0 to 100 scale that WebChromeClient reports page progress
		// in.
		progressBar.setMax(100);
		progressBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				SystemUtils.dpToPx(context, 5.0F)));

		this.webView = new WebView(context);
		this.webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.webView.setScrollbarFadingEnabled(true);
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName(strings[1]);
		webSettings.setSupportZoom(true);
		// LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// before API 17 a page's scripts reach every public method of the interface, getClass() included
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Registered under the name strings[2], so pages see this callback only on API 17 and
			// newer. Older devices get no bridge at all.
			this.webView.addJavascriptInterface(new WebViewCallback(context,
					message), strings[2]);
		}
		this.webView.setWebChromeClient(new ProgressChromeClient(progressBar));
		this.webView.setWebViewClient(new WebUrlClient(message));
		this.webView.setOnTouchListener(this.touchListener);

		this.addView(progressBar, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SystemUtils.dpToPx(context, 5.0F)));
		this.addView(this.webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The icon is created here, starts INVISIBLE in a 40 dp top-right slot, and handler message 0
	 * is sent once it has been added.
	 */
	public final void addLoadingView(OnClickListener onClickListener) {
		DebugLog.debug();
		this.loadingView = new ImageView(context);

		// on a failed asset read the icon is skipped, the click listener is still attached
		addIcon: {
			InputStream is;

			try {
				is = context.getResources().getAssets().open(strings[0]);
			} catch (IOException ioException) {
				break addIcon;
			}

			// The BitmapDrawable stream constructor decodes at once, which is why the stream can
			// be closed right after. If close fails, the image is set but the icon is never added
			// and message 0 is not sent.
			BitmapDrawable bitmap = new BitmapDrawable(is);
			this.loadingView.setImageDrawable(bitmap);
			this.loadingView.setVisibility(View.INVISIBLE);

			try {
				is.close();
			} catch (IOException ioException) {
				break addIcon;
			}

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SystemUtils.dpToPx(context, 40.0F),
					SystemUtils.dpToPx(context, 40.0F));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			this.addView(this.loadingView, layoutParams);
			this.handler.sendEmptyMessage(0);
		}

		if (loadingView != null) {
			this.loadingView.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Does nothing once release has nulled webView. The string built on the next line is
	 * discarded.
	 */
	public final void loadUrl(String url) {
		if (this.webView != null) {
			new StringBuilder(strings[3]).append(url).toString();
			DebugLog.debug();

			this.webView.loadUrl(url);
		}
	}

	public final void release() {
		// Child views are detached first. The WebView is then destroyed and dropped, so later
		// loadUrl calls become no-ops.
		this.removeAllViews();

		if (this.webView != null) {
			this.webView.removeAllViews();
			this.webView.destroy();
			this.webView = null;
		}

		if (this.loadingView != null) {
			this.loadingView = null;
		}
	}

	// shows the icon and schedules message 4 to hide it again after two seconds
	static void showLoadingView(WebPageView pageView) {
		if (pageView.loadingView == null) {
			return;
		}

		// Clearing pending messages 4 and 0 restarts the two-second window. For example, with
		// calls 1.5 s apart, the icon hides 2 s after the second call, not the first.
		pageView.handler.removeMessages(4);
		pageView.handler.removeMessages(0);
		pageView.loadingView.setVisibility(View.GONE);
		pageView.loadingView.setVisibility(View.VISIBLE);
		pageView.handler.sendEmptyMessageDelayed(4, 2000L);
	}

	static void hideLoadingView(WebPageView pageView) {
		if (pageView.loadingView == null) {
			return;
		}

		// INVISIBLE rather than GONE keeps the icon's 40 dp slot in the layout.
		pageView.loadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Four entries: 0 is the icon asset, 1 the default text encoding, 2 the JavaScript interface
	 * name, and 3 a log prefix.
	 */
	private static final String[] strings;

	// strings are stored XOR-obfuscated with a five-value cycle
	private static String decode(String encoded) {
		// Same position-modulo-5 XOR as elsewhere, with keys 51, 91, 43, 21, 102. For example,
		// index 4 gives key 102.
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int key;

			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 43;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 102;
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	static {
		// Runs once at class load, before any constructor can read the table.
		String[] arrayOfString;

		(arrayOfString = new String[4])[0] = decode("");
		arrayOfString[1] = decode("");
		arrayOfString[2] = decode("");
		arrayOfString[3] = decode("");
		strings = arrayOfString;
	}

}
