/*
 * Draws single-line text from a font atlas. The constructor reads glyph boundaries from a .font
 * resource and loads the matching .png as a mipmapped Texture. drawText uses those boundaries to
 * measure the string, and then emits one textured quad per character.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;

import java.io.DataInputStream;
import java.io.IOException;

public final class BitmapFont {
	private Texture texture;
	private int firstChar = 32, charsPerRow, rows;
	/**
	 * Row r holds charsPerRow+1 horizontal boundaries of atlas row r, scaled to 0..1; glyph c
	 * spans entries c to c+1, and entry 0 is fixed at the row's left edge.
	 */
	private float[][] glyphMetrics;
	
	public BitmapFont(String name) {
		loadMetrics(name);
		texture = new Texture("/res/fonts/" + name + ".png", (byte)0);
	}
	
	private void loadMetrics(String name) {
		try(DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/res/fonts/" + name + ".font"))) {
			charsPerRow = stream.readByte();
			rows = stream.readByte();
			glyphMetrics = new float[rows][charsPerRow+1];
			// read in per-glyph data and find largest terminator
			float largestTerminator = 0;
			for(int y = 0; y<rows; y++) {
				glyphMetrics[y][0] = 0;
				for(int x = 1; x<=charsPerRow; x++)
					glyphMetrics[y][x] = stream.readShort();
				// The last entry of each row is that row's right end; the widest row sets the
				// scale, so every boundary ends up in 0..1.
				largestTerminator = Math.max(largestTerminator, glyphMetrics[y][charsPerRow]);
			}
			// normalize coordinates
			for(int y = 0; y<rows; y++) for(int x = 1; x<=charsPerRow; x++)
				glyphMetrics[y][x] /= largestTerminator;
		} catch(IOException ex) {
			throw new RuntimeException("Unable to read font metrics: " + name, ex);
		}
	}
	/** Prints text centered horizontally at the given x value, near the bottom of the screen */
	public void drawText(float x, String str) {
		// measure size of text so we can center it
		float sizeOfText = 0;
		for(int i = 0; i<str.length(); i++) {
			// For example, with 16 glyphs per row, 'A' (65) gives index 33, which is row 2, column
			// 1.
			int index = str.charAt(i)-firstChar;
			float begin = glyphMetrics[index/charsPerRow][index%charsPerRow];
			float end = glyphMetrics[index/charsPerRow][index%charsPerRow+1];
			// A glyph filling 1/16 of a 16-wide row comes out 0.025 wide, half the 0.05 quad
			// height; the same formula sets each quad's width below.
			sizeOfText += (end-begin)*charsPerRow*0.05f/2f;
		}
		float xPos = x-sizeOfText/2f;
		
		glBindTexture(GL_TEXTURE_2D, texture.getTextureId());
		glBegin(GL_QUADS);
		for(int i = 0; i<str.length(); i++) {
			int index = str.charAt(i)-firstChar; // where the character is in our array
			float tx0 = glyphMetrics[index/charsPerRow][index%charsPerRow];
			float tx1 = glyphMetrics[index/charsPerRow][index%charsPerRow+1];
			// Row 0 samples at the top, t=1, because Texture stores the image bottom row first.
			float ty0 = 1-(float)(index/charsPerRow)/rows;
			float tx = xPos+(tx1-tx0)*charsPerRow*0.05f/2f;
			glTexCoord2f(tx0, ty0);
			glVertex3f(xPos, -0.77f+0.05f, -1);
			glTexCoord2f(tx0, ty0-1f/rows);
			glVertex3f(xPos, -0.77f, -1);
			glTexCoord2f(tx1, ty0-1f/rows);
			glVertex3f(tx,   -0.77f, -1);
			glTexCoord2f(tx1, ty0);
			glVertex3f(tx,   -0.77f+0.05f, -1);
			xPos = tx;
		}
		glEnd();
	}
}
