/* Stand-in for the native library libmakeupengine.so: empty, so System.loadLibrary("makeupengine") succeeds. */
void makeupengine_stub(void) {}
