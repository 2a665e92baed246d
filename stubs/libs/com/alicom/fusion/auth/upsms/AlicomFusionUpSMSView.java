// Stand-in for Aliyun fusion auth's upstream-SMS view (com.alicom.fusion.auth, not served here).
// The stand-in verifies by the SMS-verify view only, so none is created.
package com.alicom.fusion.auth.upsms;

import android.content.Context;
import android.widget.LinearLayout;

public class AlicomFusionUpSMSView extends LinearLayout {
    AlicomFusionUpSMSView(Context context) {
        super(context);
    }
}
