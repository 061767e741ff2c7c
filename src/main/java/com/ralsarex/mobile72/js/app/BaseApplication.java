/*
 * Tinker entry point that hands control to TApplication, which TinkerLoader loads as the real
 * application.
 */
package com.ralsarex.mobile72.js.app;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * Tinker 入口，实际的 Application 为 TApplication
 */
public class BaseApplication extends TinkerApplication {
    public BaseApplication() {
        super(7, "com.ralsarex.mobile72.js.app.TApplication", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
