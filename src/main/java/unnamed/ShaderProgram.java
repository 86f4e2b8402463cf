/*
 * Builds an OpenGL shader program from a vertex and a fragment shader read from the classpath. The
 * constructor compiles both through loadShader, then attaches and links them, and getProgram
 * returns the handle. A read, compile or link failure throws a RuntimeException that carries up to
 * 4096 characters of the GL info log.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ShaderProgram {
	private int program;
	
	/** Loads /res/shaders/name.vert and name.frag; needs a current GL context. */
	public ShaderProgram(String name) {
		program = glCreateProgram();
		glAttachShader(program, loadShader(name + ".vert", GL_VERTEX_SHADER));
		glAttachShader(program, loadShader(name + ".frag", GL_FRAGMENT_SHADER));
		glLinkProgram(program);
		if(glGetProgrami(program, GL_LINK_STATUS) == GL_FALSE)
			throw new RuntimeException("Unable to link shader program: " + name + "\n" + glGetProgramInfoLog(program, 4096));
	}
	
	private int loadShader(String file, int type) {
		String source;
		// A missing resource gives a null stream, so readAllBytes throws NullPointerException,
		// which the catch reports as the same read error as an IOException.
		try(InputStream stream = getClass().getResourceAsStream("/res/shaders/" + file)) {
			source = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		} catch(IOException | NullPointerException ex) {
			throw new RuntimeException("Unable to read shader: " + file, ex);
		}
		int shader = glCreateShader(type);
		glShaderSource(shader, source);
		glCompileShader(shader);
		if(glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE)
			throw new RuntimeException("Unable to compile shader: " + file + "\n" + glGetShaderInfoLog(shader, 4096));
		return shader;
	}
	public final int getProgram() { return program; }
}
