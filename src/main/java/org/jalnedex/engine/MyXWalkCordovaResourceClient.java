/*
 * Gives the Crosswalk engine the same URL rewriting as the system-WebView client. The string-URL
 * intercept rewrites URLs accepted by UrlInterceptParserUtil and opens them through the engine's
 * Cordova resource API; otherwise it falls back to XWalkCordovaResourceClient. The request-object
 * intercept only passes the request headers to HeaderUtile before delegating. getMimeTypeFromPath
 * maps a path's extension to a MIME type, and the other overrides delegate unchanged.
 */
package org.jalnedex.engine;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.plugins.cookie.CookieManager;
import com.rentedex.cmp.utiles.http.utile.HeaderUtile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CordovaResourceApi;
import org.xwalk.core.ClientCertRequest;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class MyXWalkCordovaResourceClient extends XWalkCordovaResourceClient {

    /**
     * Epoch milliseconds of the last rewritten resource served, written after each successful
     * open.
     */
    long uptime = 0;
    public MyXWalkCordovaResourceClient(XWalkWebViewEngine parentEngine) {
        super(parentEngine);
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        super.onReceivedLoadError(view, errorCode, description, failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String origin) {
        String uri = origin;
        long bt = System.currentTimeMillis();
        boolean isrepalced = false;
        if(UrlInterceptParserUtil.shouldRepalceLoadUrl(uri)) {
            long btime = System.currentTimeMillis();
            String resultUrl = null;
            try {
                resultUrl = UrlInterceptParserUtil.ReplaceLoadUrl(uri);
            } catch (Exception e) {
                e.printStackTrace();
                // If the rewrite throws, uri has not been reassigned yet, so the base class sees
                // the unchanged request.
                return super.shouldInterceptLoadRequest(view,origin);
            }
            isrepalced = true;
            uri = resultUrl;
            long ltime = System.currentTimeMillis();
        }
        if(isrepalced) {
            try {
                SessionInfo sessionInfo = CookieManager.getSession();
                // Any throw while opening is caught below, and the request then falls through to
                // the base handler with the rewritten URI rather than the original.
                CordovaResourceApi.OpenForReadResult ofrr = parentEngine.resourceApi.openForRead(Uri.parse(uri),true);
                long et = System.currentTimeMillis();
                uptime = System.currentTimeMillis();
                if(ofrr.inputStream != null) {
                    return new WebResourceResponse(ofrr.mimeType,"UTF-8",ofrr.inputStream);
                }
                // Serve an error text in place of the missing resource
                String info = "引用路径加载出错,请坚检查页面加载引用url是否合法";
                InputStream stream = new ByteArrayInputStream(info.getBytes("UTF-8"));
                // The error body reuses the MIME type reported by the open result, with the text
                // encoded as UTF-8 bytes.
                return new WebResourceResponse(ofrr.mimeType,"UTF-8",stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptLoadRequest(view,uri);
    }

    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        Map<String, String> requestHeaders = request.getRequestHeaders();
        // The return value of getHander is not used; only what that call does to the header map
        // can affect the request that is forwarded.
        HeaderUtile.getHander(requestHeaders);
        return super.shouldInterceptLoadRequest(view, request);
    }

    /**
     * Takes the text after the last dot, or the whole path when there is no dot, lower-cases it
     * and looks it up. For example "www/Main.JS" gives "js" and so "text/javascript", while
     * "a.b/c" gives "b/c", which MimeTypeMap does not know, so the result is null.
     */
    private String getMimeTypeFromPath(String path) {
        String extension = path;
        int lastDot = extension.lastIndexOf('.');
        if (lastDot != -1) {
            extension = extension.substring(lastDot + 1);
        }
        // Convert to lower case for case-insensitive lookup.
        extension = extension.toLowerCase(Locale.getDefault());
        String mimeType;
        // These two extensions are answered directly instead of through MimeTypeMap.
        if (extension.equals("3ga")) {
            mimeType = "audio/3gpp";
        } else if (extension.equals("js")) {
            mimeType = "text/javascript";
        } else {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        super.onReceivedSslError(view, callback, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        return super.createXWalkWebResourceResponse(mimeType, encoding, data);
    }
}
