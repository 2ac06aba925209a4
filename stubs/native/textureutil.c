/* Stand-in for the native library libtextureutil.so (GPU texture cropping): it loads, and each
 * native method of com.cydelor.bzmedia.TextureUtil has a plain body. JNI types are spelled out so
 * that no jni.h is needed: jlong is long long, jint int, objects are pointers. */
#include <stdlib.h>

long long Java_com_cydelor_bzmedia_TextureUtil_initCropTexture(void *env, void *cls) {
    return (long long) (size_t) calloc(1, 16);
}

int Java_com_cydelor_bzmedia_TextureUtil_releaseCropTexture(void *env, void *cls, long long data) {
    free((void *) (size_t) data);
    return 0;
}

int Java_com_cydelor_bzmedia_TextureUtil_cropTexture(void *env, void *cls, long long data, int textureIn,
        int textureOut, int width, int height, int offX, int offY, int offZ) {
    return textureOut;
}

void Java_com_cydelor_bzmedia_TextureUtil_cropYUV(void *env, void *cls, void *src, void *dst, int dstWidth,
        int dstHeight, int srcWidth, int srcHeight, int offX, int offY) {
}

void Java_com_cydelor_bzmedia_TextureUtil_cropTextureOnPause(void *env, void *cls, long long data) {
}
