/*
 * Starts the referee. It reads the window size and the per-move time limit, builds the GameLoop
 * (which waits for four clients), and opens an LWJGL window. The render loop runs on the main
 * thread, while the game thread starts only when space is pressed. Each frame draws the background
 * in screen space, then the board and pieces through a gently swaying perspective camera, the
 * pendingMove piece interpolated between its squares, and finally each seat's name and score.
 */
package lenz.htw.kimpl;

import java.awt.Color;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import static org.lwjgl.opengl.GL11.*;

import unnamed.BitmapFont;
import unnamed.BoardQuad;
import unnamed.CylinderMesh;
import unnamed.Texture;

public class Server
{
    /**
     * Indexed by seat, matching board values minus one.
     */
    private static final Color[] playerColors = {
            new Color(255, 0, 0),
            new Color(20, 20, 255),
            new Color(255, 255, 0),
            new Color(0, 255, 0)
    };

    private static GameLoop game;

    /**
     * Set by GameLoop when a move is applied and cleared here when its animation ends.
     */
    public static volatile PlayerMove pendingMove = null;

    public static void main(final String[] args)
    {
        int width = 1000, height = 800;
        int timeLimit = 5;

        // Only exactly three arguments replace the defaults; a non-integer argument throws
        // NumberFormatException.
        if(args.length == 3)
        {
            width = Integer.valueOf(args[0]);
            height = Integer.valueOf(args[1]);
            timeLimit = Integer.valueOf(args[2]);
        }
        else
            System.out.println("Start with 3 integer parameters: <window width> <window height> <time limit to send move in seconds>\n\tdefaults: 1000 800 5");

        // Blocks until all four clients are seated, before any window exists.
        game = new GameLoop(timeLimit);
        final Thread thread = new Thread(game);
        // As a daemon, the game thread does not keep the JVM alive once the window loop returns.
        thread.setDaemon(true);

		/* Initialisiere OpenGL Fenster */

        try
        {
            Display.setDisplayMode(new DisplayMode(width, height));
            Display.create();
        }
        catch(final LWJGLException e)
        {
            throw new RuntimeException("Unable to intialize display", e);
        }

		/* Erzeuge Bitmap Textur und Font Objekte */
        final Texture background = new Texture("bg.jpg");
        final BitmapFont font = new BitmapFont("font");

	    /* Aktiviere Culling und Blending */
        glEnable(GL_CULL_FACE);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_BLEND);

        int frameCounter = 0;
        boolean waiting = true;

        System.out.println("Press <space> to start the game...");

		/* Hauptschleife */
        while(!Display.isCloseRequested())
        {
            // waiting ensures start runs once; starting a Thread twice throws
            // IllegalThreadStateException.
            if(waiting && Keyboard.isKeyDown(Keyboard.KEY_SPACE))
            {
                waiting = false;
                thread.start();
            }

            frameCounter++;

		    /* Male Hintergrundbild */

            // Enable 2D projection
            glMatrixMode(GL_PROJECTION);
            // With an identity projection, the background quad is given directly in -1..1 clip
            // coordinates and fills the window.
            glLoadIdentity();

            // Enable texturing and set texture to be used
            glEnable(GL_TEXTURE_2D);
            glBindTexture(GL_TEXTURE_2D, background.getTextureId());

            glColor3f(1, 1, 1);
            glBegin(GL_QUADS);
            {
                // Specify vertex coords and texture coords for all 4 corners of the rect.
                // Start in the bottom-left, then continue with bottom-right, top-right and top-left
                // coordinates in CCW winding order

                glTexCoord2f(0, 0); glVertex2i(-1, -1);
                glTexCoord2f(1, 0); glVertex2i(1, -1);
                glTexCoord2f(1, 1); glVertex2i(1, 1);
                glTexCoord2f(0, 1); glVertex2i(-1, 1);
            }
            glEnd();
            glDisable(GL_TEXTURE_2D);

            // Enable 3D projection
            glFrustum(-1, 1, -0.8f, 0.8f, 1, 100);
            // The modelview matrix is identity here, reset by glLoadIdentity at the end of the
            // previous frame or by default on the first, so the camera transforms start fresh.
            glMatrixMode(GL_MODELVIEW);

		    /* Male Spielbrett und Spielsteine */

            // Setze Kamera Position, sodass man von oben auf das Spielfeld blickt
            glRotated(-25 + Math.sin(frameCounter / 100f), 1, 0, 0);
            glRotated(-2 + Math.sin(frameCounter / 80f), 0, 0, 1);
            glTranslatef(0, 3.5f, -4.5f);

            // Male Spielbrett
            glPushMatrix(); // push -> 1. OpenGL-Matrix
            {
                glTranslatef(0, 0, -1);
                glScalef(4, 4, 1);
                BoardQuad.draw();
            }
            glPopMatrix(); // pop -> 1. OpenGL-Matrix

            // Male Spielsteine
            CylinderMesh.enableArrays();

            for(int y = 7; y >= 0; y--)
            {
                for(int x = 0; x < 8; x++)
                {
                    int player;

                    // The target of an animating move shows its previous occupant, so a captured
                    // piece stays visible until the mover arrives; an empty cell gives -1 and is
                    // skipped.
                    if(pendingMove != null && x == pendingMove.toX && y == pendingMove.toY)
                        player = pendingMove.piece - 1;
                    else
                        player = game.board[x][y] - 1;

                    if(player < 0)
                        continue;

                    glPushMatrix(); // push -> 2. OpenGL-Matrix
                    {
                        // Centres the grid on the origin: columns 0..7 map to -3.5..3.5.
                        glTranslatef(x - 3.5f, y - 3.5f, 0);
                        drawPiece(player);
                    }
                    glPopMatrix(); // pop -> 2. OpenGL-Matrix
                }
            }

            if(pendingMove != null)
            {
                // animationProgress runs from 0 towards π in steps of 0.1, and (1-cos)/2 eases it
                // from 0 to 1, slowly at both ends. 32 frames are drawn, about 1.07 s at 30 fps,
                // which fits inside GameLoop's 1200 ms spacing.
                float progress = (1 - (float)Math.cos(pendingMove.animationProgress)) / 2;

                // No push is needed because glLoadIdentity follows before anything else uses this
                // matrix.
                glTranslated(
                        pendingMove.fromX * (1 - progress) + pendingMove.toX * progress - 3.5f,
                        pendingMove.fromY * (1 - progress) + pendingMove.toY * progress - 3.5f,
                        0
                );

                drawPiece(pendingMove.playerIndex);

                pendingMove.animationProgress += 0.1f;

                if(pendingMove.animationProgress >= Math.PI)
                    pendingMove = null;
            }

            CylinderMesh.disableArrays();

	        /* Zeichne Text mit dem Namen der Spieler und ihren Scores */

            glLoadIdentity();
            glEnable(GL_TEXTURE_2D);

            for(int p = 0; p < 4; p++)
            {
                // draw player Name
                glColor3f(playerColors[p].getRed() / 255f, playerColors[p].getGreen() / 255f, playerColors[p].getBlue() / 255f);
                // Places seats 0..3 at x = -0.75, -0.25, 0.25 and 0.75.
                font.drawText(p * 0.5f - 0.75f, game.getPlayerName(p) + ": " + game.getPlayerScore(p));
            }

            glDisable(GL_TEXTURE_2D);

            // Swap the front and back display buffers and request the next frame
            Display.update();

	        /* Begrenze die Framerate */
            Display.sync(30);
        }
    }

    private static void drawPiece(final int player)
    {
        // Turns each seat's piece by the same 90° per seat that GameLoop applies to its forward
        // step.
        glRotatef(player * 90, 0, 0, 1);

        // Kicked seats divide by 510, halving brightness, so red 255 becomes 0.5.
        float k = 255 * (game.isPlayerActive(player) ? 1 : 2);

        glColor3f(
                playerColors[player].getRed() / k,
                playerColors[player].getGreen() / k,
                playerColors[player].getBlue() / k
        );

        glBindTexture(GL_TEXTURE_2D, game.getPlayerTexture(player).getTextureId());

        CylinderMesh.draw();
    }
}
