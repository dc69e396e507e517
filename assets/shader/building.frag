#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// 2 = draw in grey
uniform int earse;
void main() {
	vec4 c = v_color * texture2D(u_texture, v_texCoords);
	float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));
	if (earse == 2) gl_FragColor = vec4(l, l, l, c.a);
	else gl_FragColor = c;
}
