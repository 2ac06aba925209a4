/* Stand-in for the native library libgpubeauty.so: empty, so System.loadLibrary("gpubeauty") succeeds. */
void gpubeauty_stub(void) {}
