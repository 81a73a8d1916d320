// Stand-in for the ad banner: the ad service is not rebuilt here, so the slot under an error
// message is an empty RelativeLayout.
package com.rallatra.newandrosql;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdFragmrnt {
    private final Context context;

    public AdFragmrnt(Context context) {
        this.context = context;
    }

    public RelativeLayout getView() {
        return new RelativeLayout(context);
    }
}
