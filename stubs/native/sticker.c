/* Stand-in for the native library libsticker.so: empty, so System.loadLibrary("sticker") succeeds. */
void sticker_stub(void) {}
