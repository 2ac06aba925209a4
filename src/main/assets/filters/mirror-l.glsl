precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
void main() {
  vec2 p = textureCoordinate;
  vec2 m = vec2(p.x > 0.5 ? 1.0 - p.x : p.x, p.y);
  vec4 c = texture2D(inputImageTexture, p);
  gl_FragColor = mix(c, texture2D(inputImageTexture, m), strength);
}
