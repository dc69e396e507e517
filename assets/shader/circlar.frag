#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
varying vec2 v_pos;
// centre x, centre y, inner radius, outer radius (batch vertex space)
uniform vec4 restriction;
void main() {
	vec4 c = v_color * texture2D(u_texture, v_texCoords);
	float a = 1.0 - smoothstep(restriction.z, restriction.w, distance(v_pos, restriction.xy));
	gl_FragColor = vec4(c.rgb, c.a * a);
}
