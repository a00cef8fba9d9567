package com.telvelix.phone;

/*
Native hooks for drawing video onto an OpenGL ES surface.
*/

public class OpenGLESDisplay {

	/**
	 * Must come after init() with the same render mode on the thread that owns the GL context.
	 */
	public static native void render(int renderMode);

	public static native void init(int renderMode, int width, int height);
}
