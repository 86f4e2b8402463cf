#version 120

// object coordinates -1..1, split into 8x8 fields
varying vec2 position;

void main() {
	vec2 field = floor((position + 1.0) * 4.0);
	float light = mod(field.x + field.y, 2.0);
	gl_FragColor = mix(vec4(0.30, 0.20, 0.12, 1.0), vec4(0.85, 0.75, 0.60, 1.0), light);
}
