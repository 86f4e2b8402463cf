/*
 * Builds a short cylinder, with its axis along z from 0 to capHeight, once in the static
 * initializer, and draws it with separate shaders for the side and the top. Callers wrap any
 * number of draw calls between enableArrays and disableArrays. draw leaves the top shader bound,
 * and disableArrays releases it.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

public final class CylinderMesh {
	private static int segments = 64;
	/**
	 * capHeight works out to 0.4*0.4 = 0.16.
	 */
	private static float radius = 0.4f, capHeight = 0.4f*radius;
	private static int topVertexBuffer, sideVertexBuffer;
	private static ShaderProgram topProgram, sideProgram;
	
	static {
		FloatBuffer topVertices = BufferUtils.createFloatBuffer(segments*3);
		// Each rim point gives two vertices, plus a closing pair: (64+1)*3 floats, shifted left
		// once, is 390.
		FloatBuffer sideVertices = BufferUtils.createFloatBuffer((segments+1)*3<<1);
		for(int i = 0; i<segments; i++) { // loop around the entire circle
			double angle = 2.*Math.PI*i/segments;
			// vertices for the top face
			topVertices.put((float)Math.cos(angle)*radius);
			topVertices.put((float)Math.sin(angle)*radius);
			topVertices.put(capHeight);
			// vertices for a quad strip down the side of the cylinder
			sideVertices.put((float)Math.cos(angle)*radius);
			sideVertices.put((float)Math.sin(angle)*radius);
			sideVertices.put(capHeight);
			sideVertices.put((float)Math.cos(angle)*radius);
			sideVertices.put((float)Math.sin(angle)*radius);
			sideVertices.put(0);
		}
		// repeat first two vertices to make cylindrical quad strip
		sideVertices.put(radius).put(0).put(capHeight);
		sideVertices.put(radius).put(0).put(0);
		// prepare buffer for reading
		topVertices.flip();
		sideVertices.flip();
		
		// upload the top face vertices
		topVertexBuffer = glGenBuffers();
		glBindBuffer(GL_ARRAY_BUFFER, topVertexBuffer);
		glBufferData(GL_ARRAY_BUFFER, topVertices, GL_STATIC_DRAW);
		// same thing for the sides
		sideVertexBuffer = glGenBuffers();
		glBindBuffer(GL_ARRAY_BUFFER, sideVertexBuffer);
		glBufferData(GL_ARRAY_BUFFER, sideVertices, GL_STATIC_DRAW);
		
		topProgram = new ShaderProgram("top");
		sideProgram = new ShaderProgram("side");
	}
	
	public static void enableArrays() {
		glEnableClientState(GL_VERTEX_ARRAY);
	}
	public static void draw() {
		glUseProgram(sideProgram.getProgram());
		glBindBuffer(GL_ARRAY_BUFFER, sideVertexBuffer);
		glVertexPointer(3, GL_FLOAT, 0, 0);
		// 130 vertices make 64 side quads.
		glDrawArrays(GL_QUAD_STRIP, 0, (segments+1)<<1);
		glUseProgram(topProgram.getProgram());
		glBindBuffer(GL_ARRAY_BUFFER, topVertexBuffer);
		glVertexPointer(3, GL_FLOAT, 0, 0);
		// The top face is a fan over the 64 rim points at z=capHeight.
		glDrawArrays(GL_TRIANGLE_FAN, 0, segments);
	}
	public static void disableArrays() {
		glUseProgram(0);
		glDisableClientState(GL_VERTEX_ARRAY);
	}
}
