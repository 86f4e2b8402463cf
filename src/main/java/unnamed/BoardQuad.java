/*
 * Uploads four corner vertices to a static buffer when the class is first used, which needs a
 * current GL context. draw renders them as one quad with the board shader, then unbinds the
 * program and disables the vertex array.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;

import java.nio.ShortBuffer;

import org.lwjgl.BufferUtils;

/**
 *  A quad that spans the entire screen, drawn with the board shader.
 */
public final class BoardQuad {
	private static int vertexBuffer = glGenBuffers();
	private static ShaderProgram boardProgram;
	static {
		glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
		final short[] quadVertices = {-1, 1, 1, -1, -1, 1, 1, -1, 1, 1, 1, 1};
		ShortBuffer buffer = BufferUtils.createShortBuffer(12);
		buffer.put(quadVertices).flip();
		glBufferData(GL_ARRAY_BUFFER, buffer, GL_STATIC_DRAW);
		
		boardProgram = new ShaderProgram("board");
	}
	public static void draw() {
		glEnableClientState(GL_VERTEX_ARRAY);
		glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
		// Twelve shorts read three at a time give the four corners.
		glVertexPointer(3, GL_SHORT, 0, 0);
		glUseProgram(boardProgram.getProgram());
		glDrawArrays(GL_QUADS, 0, 4);
		glUseProgram(0);
		glDisableClientState(GL_VERTEX_ARRAY);
	}
}
