#version 120

uniform sampler2D logo; // texture unit 0
varying vec2 texCoord;

void main() {
	gl_FragColor = texture2D(logo, texCoord) * gl_Color;
}
