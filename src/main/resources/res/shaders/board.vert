#version 120

varying vec2 position;

void main() {
	position = gl_Vertex.xy;
	gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
