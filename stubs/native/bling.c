/* Stand-in for the native library libbling.so: empty, so System.loadLibrary("bling") succeeds. */
void bling_stub(void) {}
