#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// sweeps -1..1 while shining, below -1 while resting
uniform float b;
void main() {
	vec4 c = v_color * texture2D(u_texture, v_texCoords);
	float g = max(0.0, 1.0 - abs(b) * 2.0) * 0.35;
	gl_FragColor = vec4(c.rgb + g * c.a, c.a);
}
