/*
 * Opens a real 1000x800 LWJGL window, draws a texture, bitmap text, the board quad and the
 * cylinder mesh once, then expects the GL error flag to be clear.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;

import org.junit.After;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

public final class WindowTest {
	/**
	 * Runs after every test, pass or fail, so no window is left open.
	 */
	@After
	public void closeWindow() { Display.destroy(); }
	
	/** Needs a display, e.g. under xvfb-run. */
	@Test
	public void shippedResourcesAndShadersDrawWithoutGlError() throws Exception {
		// the window as Server opens it
		Display.setDisplayMode(new DisplayMode(1000, 800));
		Display.create();
		
		Texture background = new Texture("bg.jpg");
		BitmapFont font = new BitmapFont("font");
		glEnable(GL_TEXTURE_2D);
		glBindTexture(GL_TEXTURE_2D, background.getTextureId());
		font.drawText(-0.75f, "TEAM ONE X ABCD: 12");
		glDisable(GL_TEXTURE_2D);
		BoardQuad.draw();
		CylinderMesh.enableArrays();
		CylinderMesh.draw();
		CylinderMesh.disableArrays();
		Display.update();
		
		assertEquals(GL_NO_ERROR, glGetError());
	}
}
