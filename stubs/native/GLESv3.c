/* Stand-in for the native library libGLESv3.so: empty, so System.loadLibrary("GLESv3") succeeds. */
void GLESv3_stub(void) {}
