// Stand-in for the Crosswalk runtime (org.xwalk.core): a client certificate request, handing on
// to the system web view's ClientCertRequest.
package org.xwalk.core;

public class ClientCertRequest {
    private final android.webkit.ClientCertRequest request;

    public ClientCertRequest(android.webkit.ClientCertRequest request) {
        this.request = request;
    }

    public void cancel() {
        request.cancel();
    }

    public void ignore() {
        request.ignore();
    }
}
