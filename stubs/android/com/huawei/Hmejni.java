// Stand-in for the Huawei HME media engine's JNI entry (com.huawei.Hmejni), part of the device video
// engine of the class-camera screen; no jar on Maven Central. Keeps the surface it is given; no
// video is ever drawn on it.
package com.huawei;

import android.view.SurfaceView;

public class Hmejni {

	private SurfaceView remoteSurface;

	public void setRmtSurface(SurfaceView surface) {
		remoteSurface = surface;
	}
}
