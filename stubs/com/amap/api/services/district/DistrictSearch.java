// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). The search is a
// cloud service that is not reachable here: every search answers, on the main thread, with a network error.
package com.amap.api.services.district;

import android.content.Context;

import com.amap.api.services.core.SearchOffline;

import java.util.ArrayList;

public class DistrictSearch {
    private OnDistrictSearchListener listener;
    private DistrictSearchQuery query;

    public DistrictSearch(Context context) {
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    /** Answers asynchronously (after the caller has set its query) with the network error. */
    public void searchDistrictAnsy() {
        SearchOffline.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDistrictSearched(new DistrictResult(query, new ArrayList<DistrictItem>(), SearchOffline.error()));
                }
            }
        });
    }

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }
}
