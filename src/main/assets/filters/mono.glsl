precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
void main() {
  vec4 c = texture2D(inputImageTexture, textureCoordinate);
  vec3 gray = vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)));
  gl_FragColor = vec4(mix(c.rgb, gray, strength), c.a);
}
