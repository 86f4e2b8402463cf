/*
 * Loads an image through ImageIO from a classpath resource or a stream. It repacks the pixels into
 * a direct RGB or RGBA buffer and uploads them as an OpenGL 2D texture, optionally with generated
 * mipmaps. getTextureId exposes the handle for binding.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.*;
import static org.lwjgl.opengl.GL30.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public final class Texture {
	static { ImageIO.setUseCache(false); }
	
	private int textureId;
	
	/**
	 * Uses a single level: max level 0 and no mipmap generation.
	 */
	public Texture(String path) { this(path, 1, false); }
	public Texture(String path, byte mipmaps) { this(path, 6, true); }
	private Texture(String path, int mipmapLevels, boolean genMips) {
		String realPath = path;
		// Relative paths are looked up under /res/textures; paths starting with a slash are used
		// as given.
		if(!path.startsWith("/"))
			realPath = "/res/textures/" + path;
		uploadTexture(path, getClass().getResourceAsStream(realPath), mipmapLevels, genMips);
	}
	
	public Texture(InputStream stream) { this(stream, (byte)0); }
	private Texture(InputStream stream, byte mipmaps) { uploadTexture("input stream", stream, 5, true); }
	
	private void uploadTexture(String path, InputStream stream, int mipmapLevels, boolean genMips) {
		try(stream) {
			BufferedImage image = ImageIO.read(stream);
			
			int width = image.getWidth(), height = image.getHeight();
			ByteBuffer buffer;
			boolean alpha = image.getColorModel().hasAlpha();
			buffer = ByteBuffer.allocateDirect(width*height*(alpha ? 4 : 3));
			// Rows are copied bottom first, so t=0 samples the bottom of the image, matching
			// OpenGL's bottom-left origin.
			for(int y = height-1; y>=0; y--)
				for(int x = 0; x<width; x++) {
					int color = image.getRGB(x, y);
					// getRGB returns packed ARGB, and each cast keeps the low byte of its shift,
					// giving R, G, B, then A when the image has alpha.
					buffer.put((byte)(color>>16));
					buffer.put((byte)(color>>8));
					buffer.put((byte) color);
					if(alpha) buffer.put((byte)(color>>24));
				}
			buffer.flip();
			
			textureId = glGenTextures();
			glBindTexture(GL_TEXTURE_2D, textureId);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
			glTexImage2D(GL_TEXTURE_2D, 0, alpha ? GL_RGBA : GL_RGB, width, height, 0,
					alpha ? GL_RGBA : GL_RGB, GL_UNSIGNED_BYTE, buffer);
			// Six levels allow max level 5; one level pins it to 0, so the mipmap minification
			// filter still has a complete texture.
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, mipmapLevels-1);
			
			if(genMips) try {
				glEnable(GL_TEXTURE_2D);
				glGenerateMipmap(GL_TEXTURE_2D);
			} catch(IllegalStateException ex) {
				// fall back to a single level if mipmaps can't be generated
				glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, 0);
			}
		} catch(IOException | NullPointerException ex) {
			// ImageIO.read returns null when no reader matches the format, so the
			// NullPointerException from getWidth is reported the same way as an I/O failure.
			throw new RuntimeException("Unable to read texture from stream: " + path, ex);
		}
	}
	public final int getTextureId() { return textureId; }
}
