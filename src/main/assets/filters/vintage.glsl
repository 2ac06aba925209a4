precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
void main() {
  vec4 c = texture2D(inputImageTexture, textureCoordinate);
  vec3 sepia = clamp(vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),
      dot(c.rgb, vec3(0.349, 0.686, 0.168)), dot(c.rgb, vec3(0.272, 0.534, 0.131))), 0.0, 1.0);
  gl_FragColor = vec4(mix(c.rgb, sepia, strength), c.a);
}
