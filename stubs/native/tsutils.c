/* Stand-in for the native library libtsutils.so: empty, so System.loadLibrary("tsutils") succeeds. */
void tsutils_stub(void) {}
