#version 120

varying vec2 texCoord;

void main() {
	// the cap's rim is a circle of radius 0.4 around the origin
	texCoord = gl_Vertex.xy / 0.8 + 0.5;
	gl_FrontColor = gl_Color;
	gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
