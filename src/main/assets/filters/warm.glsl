precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
void main() {
  vec4 c = texture2D(inputImageTexture, textureCoordinate);
  vec3 warm = clamp(c.rgb * vec3(1.12, 1.02, 0.85), 0.0, 1.0);
  gl_FragColor = vec4(mix(c.rgb, warm, strength), c.a);
}
