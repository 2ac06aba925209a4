/* Stand-in for the native library libglbeauty.so: empty, so System.loadLibrary("glbeauty") succeeds. */
void glbeauty_stub(void) {}
