precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
void main() {
  vec4 c = texture2D(inputImageTexture, textureCoordinate);
  vec3 tint = clamp(c.rgb * vec3(0.8,0.9,1.3), 0.0, 1.0);
  gl_FragColor = vec4(mix(c.rgb, tint, strength), c.a);
}
