// Stand-in for Aliyun phone auth's click handler of a custom page view
// (com.mobile.auth.gatewayauth, not served here).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
