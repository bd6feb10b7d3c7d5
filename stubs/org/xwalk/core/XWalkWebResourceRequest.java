// Stand-in for the Crosswalk runtime (org.xwalk.core): a resource request seen by
// XWalkResourceClient.shouldInterceptLoadRequest.
package org.xwalk.core;

import android.net.Uri;

import java.util.Map;

public interface XWalkWebResourceRequest {
    Uri getUrl();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
