/* Stand-in for the native library libFacialOutline.so: empty, so System.loadLibrary("FacialOutline") succeeds. */
void FacialOutline_stub(void) {}
