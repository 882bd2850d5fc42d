/*
 * Callbacks a queue uses to bind its observer and tell it that it is ready, has grown, or has
 * delivered a package.
 */
package com.tools.iap;

import android.content.Context;

public interface QueueListener {
    void attach(Context context, EventDispatcher eventDispatcher);
    void onReady();
    void onEnqueue(LogPackage p);
    void onSent(LogPackage logPackage);
}
