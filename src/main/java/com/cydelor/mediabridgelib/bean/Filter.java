package com.cydelor.mediabridgelib.bean;

import android.content.Context;

import com.cydelor.shop.extension.model.ShopResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * A colour filter: a fragment shader over the shared vertex shader. Its source is
 * assets/filters/NAME.glsl, or for a filter from the shop files/shop/4/NAME/filter.glsl. The
 * shader reads inputImageTexture at textureCoordinate and may use the uniforms strength, faceRect
 * (l, t, r, b in 0..1), particles[16], flip, rotation and displayRatio.
 */
public class Filter {
    public static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = (texMatrix * vec4(inputTextureCoordinate, 0.0, 1.0)).xy;\n"
            + "}\n";
    public static final String EMPTY_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    /** The filter's path without extension; a name ending in "mirror-l" marks a mirror filter. */
    public String mRoot;
    private final String name;
    private final int type;
    private final String fragmentShader;

    public Filter(Context context, String name) {
        this(name, 0, readShader(context, name));
    }

    public Filter(Context context, String name, int type) {
        this(name, type, readShader(context, name));
    }

    /** type 1 marks a filter that must be unlocked. */
    public Filter(String name, int type, String fragmentShader) {
        this.name = name;
        this.type = type;
        this.fragmentShader = fragmentShader;
        this.mRoot = "filters/" + name;
    }

    private static String readShader(Context context, String name) {
        try (InputStream in = open(context, name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A shop filter's shader is in its downloaded package; a built-in one is in the assets. */
    private static InputStream open(Context context, String name) throws IOException {
        File file = new File(ShopResourceUtil.getPackageDir(4, name), "filter.glsl");
        if (file.exists()) {
            return new FileInputStream(file);
        }
        return context.getAssets().open("filters/" + name + ".glsl");
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public String getVertextShader() {
        return fragmentShader == null ? null : VERTEX_SHADER;
    }

    public int getType() {
        return type;
    }

    public String getEnglishName() {
        return name;
    }
}
