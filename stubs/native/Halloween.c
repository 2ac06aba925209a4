/* Stand-in for the native library libHalloween.so: empty, so System.loadLibrary("Halloween") succeeds. */
void Halloween_stub(void) {}
