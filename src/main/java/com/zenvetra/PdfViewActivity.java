/*
 * Shows either a bundled asset page or a report in a WebView, choosing the URL once in onCreate
 * and then driving the page through javascript: URLs. setupWebView places the zoom, paging and
 * share controls and enables JavaScript. It also registers JavaScriptHandler so the page can push
 * the current page number back, then starts the load. Zoom buttons step through a fixed scale
 * table and call the page's scaleWebView function. Paging buttons call goPrevious or goNext and
 * then ask the page for its page number. Two delayed callbacks reload at 5 s and stop at 10 s
 * unless onPageFinished has set finishLoading.
 */
package com.zenvetra;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.zenvetra.view.ShareReportDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PdfViewActivity extends AbstractDropboxActivity {
	public static final String HTML_FILE_REPORT = "HtmlFileReport";
	public static final String HTML_FILE_INFO = "HtmlFileInfo";
	public static final String INDEX = "index.html";
	public static final String LANDSCAPE = "index-landscape.html";
	public static final String PORTRAIT = "index-portrait.html";
	public static final String REPORT_NAME = "REPORT_NAME";
	
	/**
	 * Scale steps indexed by currZoomLv; index 0 (1x) is where zooming starts, since currZoomLv
	 * defaults to 0.
	 */
	private static final float[] zoomLevels = new float[] {1, 1.25f, 1.5f, 2};
	
	private float currentScale;
	private int currZoomLv;
	private int htmlWidthDivide100;
	private String url;
	private String pdfDir;
	private String reportName;

	private TextView pageNum;
	private WebView webView;
	private ShareReportDialog shareDialog;
	private Button nextButton;
	private Button previousButton;
	/**
	 * Set by onPageFinished and read by the two delayed reload/stop callbacks.
	 */
	private boolean finishLoading;
	/**
	 * True when a plain HTML page is shown instead of the PDF viewer; it hides the paging controls
	 * and skips page-number queries.
	 */
	private boolean isLoadingHTML=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_view);
		getWindow().setBackgroundDrawable(null);

		finishLoading = false;
		
		// A report path extra selects report mode; without it, the info extra names a path inside
		// the app's assets.
		pdfDir = getIntent().getStringExtra(HTML_FILE_REPORT);
		if (pdfDir == null) {
			pdfDir = getIntent().getStringExtra(HTML_FILE_INFO);
        	url = "file:///android_asset/" + pdfDir;
			isLoadingHTML = true;
			// Info pages have no report to share, so the share button is collapsed to zero width.
			Button shareBtn = (Button) findViewById(R.id.share);
			shareBtn.getLayoutParams().width = 0;
		}
		else{
			// If the report's folder holds an index.html, that HTML is shown directly and the PDF
			// viewer is not used.
			File pdfFile = new File(pdfDir);
			String parentPath = pdfFile.getParent();
			String indexPath = parentPath + "/" + INDEX;
			File indexFile = new File(indexPath);
			
			reportName = getIntent().getStringExtra(REPORT_NAME);
			
			if (indexFile.exists()) {
				url = "file://" + indexPath;
				isLoadingHTML = true;
			} else {
				// The viewer page gets the report's file URL, wrapped in single quotes, as a query
				// value; URLEncoder turns spaces into "+", which the next step rewrites, e.g.
				// /sdcard/My Report.pdf becomes %27file%3A%2F%2F%2Fsdcard%2FMy%20Report.pdf%27.
				String parameter = "'file://" + pdfDir + "'";
				try {
					parameter = URLEncoder.encode(parameter, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				parameter = parameter.replace("+", "%20");
				
				// The screen width in pixels is passed to the viewer, e.g. a 1080 px wide display
				// adds "&width=1080px".
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				url = "file:///android_asset/pdfviewer/index.html?url=" + parameter + "&width=" + width + "px";
			}
		}


		MLog.a("PDF VIEW 1 - " + url);
		pageNum = (TextView) findViewById(R.id.page_num);
        webView = (WebView) findViewById(R.id.web_view);
        previousButton = (Button)findViewById(R.id.previous);
        nextButton = (Button)findViewById(R.id.next);
		// Must run after the views above are looked up, because setupWebView reads their layout
		// params and changes their visibility.
		setupWebView();

		MLog.a("PDF VIEW 2 - " + url);
	}

	@Override
	public Integer onRetainNonConfigurationInstance() {
		return htmlWidthDivide100;
	}
	
	private void setupWebView() {
		Button zoomIn = (Button) findViewById(R.id.zoom_in);
		Button zoomOut = (Button) findViewById(R.id.zoom_out);
		RelativeLayout pageNumLayout = (RelativeLayout) findViewById(R.id.page_num_layout);
		
		RelativeLayout.LayoutParams zoomInLp = (RelativeLayout.LayoutParams)zoomIn.getLayoutParams();
		RelativeLayout.LayoutParams zoomOutLp = (RelativeLayout.LayoutParams)zoomOut.getLayoutParams();
		RelativeLayout.LayoutParams pageNumLp = (RelativeLayout.LayoutParams)pageNumLayout.getLayoutParams();
		
		// Tablets and HTML pages put the zoom buttons in the top row left of share, with the page
		// number between next and zoom-in; phones showing a PDF put zoom at bottom-left and keep
		// the WebView above it.
		if (GeneralViewUtils.isTablet(this) || isLoadingHTML) {
			zoomOutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			zoomOutLp.addRule(RelativeLayout.LEFT_OF, R.id.share);
			zoomInLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			zoomInLp.addRule(RelativeLayout.LEFT_OF, R.id.zoom_out);
			pageNumLp.addRule(RelativeLayout.LEFT_OF, R.id.zoom_in);
			pageNumLp.addRule(RelativeLayout.RIGHT_OF, R.id.next);
		} else {
			zoomInLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			zoomInLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			zoomOutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			zoomOutLp.addRule(RelativeLayout.RIGHT_OF, R.id.zoom_in);
			RelativeLayout.LayoutParams webViewLp = (RelativeLayout.LayoutParams)webView.getLayoutParams();
			webViewLp.addRule(RelativeLayout.ABOVE, R.id.zoom_in);
		}
		
		if (isLoadingHTML){
			pageNum.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
		
		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets the local viewer page read the report file through file URLs, while universal
        // access stays off so file pages cannot read other origins.
        settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes JavaScriptHandler to page scripts as the global object cpjs.
        webView.addJavascriptInterface(new JavaScriptHandler(), "cpjs");
        webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// In PDF mode any console output from the viewer triggers a page-number refresh;
				// returning true marks the message as handled.
				if(!isLoadingHTML)
					updatePageNum();
				return true;
			}

		});
        webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				finishLoading = true;
				MLog.a("finish loading url: " + url);
			}
		});
		
        webView.loadUrl(url);
        Handler handler = new Handler();
        // If the page has not finished after 5 s, the load is restarted once with the same URL.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (! finishLoading) {
					MLog.a("try to stop loading");
					webView.stopLoading();
					webView.loadUrl(url);
				}
			}
		}, 5000);
        
        // If it still has not finished at 10 s, loading is stopped for good.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (! finishLoading) {
					MLog.a("try to stop loading");
					webView.stopLoading();
				}
			}
		}, 10000);
	}
	
	private void scaleWebView() {
		// Truncates the scale to whole percent, e.g. 1.25 gives 125 and back to 1.25; the string
		// sent to the page is then "125.0%".
		int scaleInt = (int) (currentScale * 100 / 10 * 10);		
		currentScale = (float) ((scaleInt) / 100.0);
		
		MLog.a("current scale: " + currentScale);
		
		float percentScale = currentScale * 100;
		String scaleString = percentScale + "%";
		webView.loadUrl("javascript:scaleWebView(\"" + scaleString + "\")");
	}
	
	public void shareClicked(View v) {
		MLog.a("share clicked: " + pdfDir);
		File reportHtml = new File(pdfDir);
		String folderPath = reportHtml.getParent();
		// The dialog is built on the first click from the report name and pdfDir's parent folder,
		// then reused.
		if (shareDialog == null)
			shareDialog = new ShareReportDialog(this, reportName, folderPath);
		shareDialog.show();
	}
	
	public void previousClicked(View v) {
		webView.loadUrl("javascript:goPrevious()");
		updatePageNum();
	}

	public void nextClicked(View v) {
		webView.loadUrl("javascript:goNext()");
		updatePageNum();
	}

	public void zoomInClicked(View v) {
		// Clicks at either end of zoomLevels do nothing.
		if (currZoomLv < zoomLevels.length - 1){
			currZoomLv++;
			currentScale = zoomLevels[currZoomLv];
			scaleWebView();
		}
	}

	public void zoomOutClicked(View v) {
		if (currZoomLv > 0){
			currZoomLv--;
			currentScale = zoomLevels[currZoomLv];
			scaleWebView();
		}
	}

	private void updatePageNum() {
		// The trailing void(0) keeps the javascript: URL from producing a value that would replace
		// the loaded document.
		webView.loadUrl("javascript:retreivePageNumber();void(0)");
	}

	final class JavaScriptHandler {
		public JavaScriptHandler() {
		}

		/**
		 * Receives the current page and page count as strings from the page and shows them as, for
		 * example, "3 / 12".
		 */
		@JavascriptInterface
	    public void retreivePageNumber(final String onPage, final String opfPages) {
	    	// The page calls in on the WebView's bridge thread; views change on the UI thread.
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			pageNum.setText(onPage + " / " + opfPages);
	    		}
	    	});
	    }
	}
}
