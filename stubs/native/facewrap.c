/* Stand-in for the native library libfacewrap.so: empty, so System.loadLibrary("facewrap") succeeds. */
void facewrap_stub(void) {}
