// Stand-in for the Huawei video engine's renderer factory (com.huawei.videoengine.ViERenderer),
// part of the device video engine of the class-camera screen; no jar on Maven Central. Makes plain
// surfaces that stay empty.
package com.huawei.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}

	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}
}
