/* Stand-in for the native library libfacebeautify_4.so: empty, so System.loadLibrary("facebeautify_4") succeeds. */
void facebeautify_4_stub(void) {}
