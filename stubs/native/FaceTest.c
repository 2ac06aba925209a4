/* Stand-in for the native library libFaceTest.so: empty, so System.loadLibrary("FaceTest") succeeds. */
void FaceTest_stub(void) {}
