/*
 * Defines the contract for a web view wrapper: loading pages by URL or from HTML, moving through
 * history, reloading and teardown, with page progress and errors reported through two listener
 * interfaces.
 */
package com.dorvolin.ltyx.components.richwebview;

import android.view.View;

public interface RichIWebView {

  interface OnPageListener {
    void onPageStart(String url);
    void onPageFinish(String title, boolean canGoBack, boolean canGoForward);
    void onReceivedTitle(String title);
    void onResetPageHeight(double height);
  }

  interface OnErrorListener {
    /**
     * The errorCallback is typed only as Object, so a receiver must know its concrete type before
     * it can use it.
     */
    void onError(String error, Object errorCallback);
  }

  void setOnErrorListener(OnErrorListener loopError);

  void setShowLoading(boolean showLoading);

  void setOnPageListener(OnPageListener onPageListener);

  void loadUrl(String url);

  void loadDataWithBaseURL(String url, String html, String mimeType, String charsetName, String historyUrl);
  View getView();

  void destroy();


  void reload();

  void goBack();

  void goForward();

}
