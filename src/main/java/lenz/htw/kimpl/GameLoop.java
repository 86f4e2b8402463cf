/*
 * Runs the referee for four players on an 8x8 board. The constructor blocks until ConnectionHub
 * has seated four clients, then places six pieces per player along the four edges. run, on its own
 * thread, cycles through the seats and asks each active one for a move. It checks the move against
 * the forward-step and diagonal-capture rules, then either kicks the sender or applies the move
 * and broadcasts it. Server's render thread reads the board directly and takes the animating move
 * from Server.pendingMove.
 */
package lenz.htw.kimpl;

import java.io.IOException;

import lenz.htw.kimpl.net.ConnectionHub;
import unnamed.Texture;

public final class GameLoop implements Runnable
{
    private ConnectionHub connections;
    
    /**
     * Indexed board[x][y]; 0 is empty and 1..4 is the owning seat plus one.
     */
    public volatile int[][] board = new int[8][8];

	public GameLoop(final int timeLimit)
	{
		connections = new ConnectionHub(timeLimit);
		connections.acceptClients();
		
		// initialisiere Spieler-Steine
		for(int i = 0; i < 6; i++)
		{
            // Seat 0 fills row y=0, seat 1 column x=7, seat 2 row y=7 and seat 3 column x=0, each
            // at positions 1..6, so the corners stay empty.
            board[i + 1][0] = 1;
            board[7][i + 1] = 2;
            board[i + 1][7] = 3;
            board[0][i + 1] = 4;
		}
	}

    @Override
    public final void run()
    {
        // Decremented only in the invalid-move branch, so the loop ends only after every seat has
        // been kicked.
        int remainingPlayers = 4;
        long lastMoveTime = 0;

        // kurze Pause vor Spielbeginn
        try { Thread.sleep(900); } catch(final InterruptedException ignore) {}

	    /* Spiel beginnt hier */
        for(int player = 0; remainingPlayers > 0; player = (player + 1) % 4)
        {
            if(!connections.clients[player].active)
                continue;

	        /* Fordere Spieler zu seinem Zug auf */
            final PlayerMove move = connections.requestMove(player);

			/*
             Pruefe move:
			 Es kann sein dass der Move null ist, weil er nicht rechtzeitig uebermittelt wurde
			 oder die Verbindung fehlgeschlagen ist.
			 */
            boolean moveValid = move != null && move.fromX >= 0 && move.fromX <= 7 && move.fromY >= 0 && move.fromY <= 7
                    && move.toX >= 0 && move.toX <= 7 && move.toY >= 0 && move.toY <= 7;

            if(moveValid)
            {
                // playerIndex is the seat passed to requestMove, so the source cell must hold that
                // seat plus one.
                if(board[move.fromX][move.fromY] == move.playerIndex + 1)
                {
                    // The forward step starts as (0,1) for seat 0, and each pass maps (x,y) to
                    // (-y,x), a quarter turn. Seat 1 gets (-1,0), seat 2 (0,-1) and seat 3 (1,0),
                    // each pointing from its starting edge into the board.
                    int validMoveX = 0;
                    int validMoveY = 1;

                    for(int i = 0; i < move.playerIndex; i++)
                    {
                        int t = validMoveX - validMoveY;
                        validMoveY += t;
                        validMoveX = t - validMoveY;
                    }

                    if(board[move.toX][move.toY] == 0) // Zielfeld ist frei?
                    {
                        // gueltiger Move ist nur vorwaerts mit der Felder-Distanz 1
                        moveValid = (move.toX - move.fromX == validMoveX && move.toY - move.fromY == validMoveY);
                    }
                    else
                    {
                        // Any other non-zero value is an opponent, which may only be captured on a
                        // forward diagonal; for seat 0 the allowed deltas are (-1,1) and (1,1).
                        if(board[move.toX][move.toY] == move.playerIndex + 1) // ist der eigene Spielstein auf dem Zielfeld?
                        {
                            moveValid = false;
                        }
                        else // Zug auf gegnerischen Stein => Schlag!
                        {
                            // diagonal nach vorne
                            moveValid = ((move.toX - move.fromX == validMoveX - validMoveY) && (move.toY - move.fromY == validMoveY + validMoveX))
                                    || ((move.toX - move.fromX == validMoveX + validMoveY) && (move.toY - move.fromY == validMoveY - validMoveX));
                        }
                    }
                }
                else
                    moveValid = false; // Ausgangsfeld enthaelt keinen Spielstein des Spielers
            }

	        /* Falscher Zug? => Spieler fliegt aus dem Turnier :( */
            if(!moveValid)
            {
                System.out.println(connections.clients[player].teamName + "'s turn was invalid! KICKED!");

                // A null move from a timed-out or failed requestMove also ends up here, and
                // inactive seats are skipped, so each seat is counted off once.
                connections.clients[player].active = false;
                // NetworkClient.receiveMove turns this 'c' byte into an exception.
                try { connections.clients[player].output.write('c'); } catch(final IOException ignore) {}
                remainingPlayers--;

                try { connections.clients[player].socket.close(); }catch (IOException ignore){}

                continue;
            }

	        /* Mindestabstand von 1,2 Sekunden zwischen zwei Zuegen */
            final long duration = System.currentTimeMillis() - lastMoveTime;

            // lastMoveTime starts at 0, so the first move never waits. Later moves are held until
            // 1200 ms after the previous one, so a move arriving after 300 ms sleeps 900 ms.
            if(duration < 1200)
            {
                try {
                    Thread.sleep(1200 - duration);
                }
                catch (final InterruptedException ignore){}
            }

	        /* Verarbeite Spielzug - am Server-Brett. */

            lastMoveTime = System.currentTimeMillis();

            // Spielstein bewegen
            move.piece = board[move.toX][move.toY];
	        // piece keeps the target's old value (0 or the captured seat plus one), and the move
	        // is published before the board changes, so the renderer keeps drawing the old
	        // occupant on the target cell while the mover slides in.
	        Server.pendingMove = move; // => Move-Animation starten.
            board[move.fromX][move.fromY] = 0;
            board[move.toX][move.toY] = move.playerIndex + 1;

            // Spieler-Punktzahl um 1 erhoehen
            connections.clients[player].score++;

            // Move an alle aktiven Spieler verteilen
            for(int p = 0; p < 4; p++)
            {
                try
                {
                    if(connections.clients[p].active)
                    {
                        // Each square is one byte y*8+x in 0..63, so (x=3, y=5) is 43. The mover
                        // gets its own move back like every other active seat.
                        connections.clients[p].output.write((move.fromY << 3) + move.fromX);
                        connections.clients[p].output.write((move.toY << 3) + move.toX);
                    }
                }
                catch(final IOException e)
                {
                    System.err.println("Client " + connections.clients[p].teamName + " failed to receive move");
                    e.printStackTrace(System.err);
                }
            }
        }

        System.out.println("\nFinal result:");
        for(int p = 0; p < 4; p++)
            System.out.println(getPlayerName(p) + ": " + getPlayerScore(p));
    }

    public final Texture getPlayerTexture(final int player)
    {
        return connections.clients[player].getImage();
    }
    public final boolean isPlayerActive(final int player)
    {
        return connections.clients[player].active;
    }

    public final String getPlayerName(final int player)
    {
        return connections.clients[player].teamName;
    }

    public final int getPlayerScore(final int player)
    {
        return connections.clients[player].score;
    }
}
