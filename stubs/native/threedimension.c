/* Stand-in for the native library libthreedimension.so: empty, so System.loadLibrary("threedimension") succeeds. */
void threedimension_stub(void) {}
