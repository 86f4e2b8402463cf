/*
 * Integration tests that start a GameLoop with a 1-second limit on localhost port 22135 and drive
 * it through four NetworkClients. join connects them concurrently, retrying until the server
 * listens, and files each client under the seat the server assigns. The tests then check name
 * sanitizing, broadcast of moves, scoring and kicking. play and kicked must be called in the order
 * the game gives turns, because each first waits for that seat's turn.
 */
package lenz.htw.kimpl;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import lenz.htw.kimpl.net.NetworkClient;

public class GameLoopTest
{
    private static final String[] NAMES = {"first", "second", "third", "team_one{x}abcdefgh"};

    private GameLoop game;
    private final NetworkClient[] clients = new NetworkClient[4]; // nach Sitz
    /**
     * Records which entry of NAMES got each seat, since join order does not decide the seat.
     */
    private final String[] names = new String[4];

    /** Startet einen GameLoop mit Zeitlimit 1 s und verbindet vier NetworkClients auf localhost. */
    private void join() throws Exception
    {
        final ExecutorService pool = Executors.newCachedThreadPool();
        final Future<GameLoop> gameFuture = pool.submit(() -> new GameLoop(1));
        final Future<?>[] joining = new Future<?>[4];

        // eine Verbindung, die vor ihrem Namen schliesst, gibt ihren Platz wieder frei
        while(true)
        {
            // Probe connection that closes at once, only to learn that the server listens; each
            // refused attempt sleeps 50 ms.
            try { new Socket("localhost", 22135).close(); break; }
            catch(final ConnectException e) { Thread.sleep(50); } // Server lauscht noch nicht
        }

        for(int i = 0; i < 4; i++)
        {
            final String name = NAMES[i];
            joining[i] = pool.submit(() -> {
                while(true)
                {
                    try { return new NetworkClient("localhost", name, new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)); }
                    catch(final ConnectException e) { Thread.sleep(50); } // Server lauscht noch nicht
                }
            });
        }

        for(int i = 0; i < 4; i++)
        {
            // Waits at most 30 s per client; the seat comes from the server, and the assertNull
            // below fails if two clients got the same one.
            final NetworkClient client = (NetworkClient) joining[i].get(30, TimeUnit.SECONDS);
            final int seat = client.getMyPlayerNumber();
            assertNull("seat " + seat + " given twice", clients[seat]);
            assertEquals(1, client.getTimeLimitInSeconds());
            clients[seat] = client;
            names[seat] = NAMES[i];
        }

        // Blocks without timeout until the GameLoop constructor returns.
        game = gameFuture.get();
    }

    @Test
    public void fourClientsGetTheirSeatsAndSanitizedNames() throws Exception
    {
        join();

        for(int seat = 0; seat < 4; seat++)
        {
            // Expects the fourth name in the fixed sanitized form given here and every other name
            // merely uppercased.
            final String expected = names[seat].equals(NAMES[3]) ? "TEAM ONE X ABCD" : names[seat].toUpperCase();
            assertEquals(expected, game.getPlayerName(seat));
        }
    }

    @Test
    public void gameFollowsTheRulesAndEndsWhenAllAreKicked() throws Exception
    {
        join();
        // run() plays on its own thread while this thread acts for all four clients.
        final Thread thread = new Thread(game);
        thread.start();

        // Sitz 0 schlaegt mit (1,0) diagonal den Stein von Sitz 3 auf (0,1)
        play(0, new Move(1, 0, 0, 1));
        assertEquals(1, game.board[0][1]);
        assertEquals(0, game.board[1][0]);
        // Expects 4, the value of the seat 3 piece that stood on (0,1).
        assertEquals(4, Server.pendingMove.piece);
        assertEquals(1, game.getPlayerScore(0));

        // Sitz 1 zieht einen Schritt vorwaerts (-x) auf ein freies Feld
        play(1, new Move(7, 3, 6, 3));
        assertEquals(2, game.board[6][3]);
        assertEquals(0, game.board[7][3]);
        assertEquals(1, game.getPlayerScore(1));

        // Seat 2 moves forward in -y, so (1,7) to (0,7) is a sideways step; after it the turns
        // pass to seats 3, 0 and 1, each kicked in turn.
        kicked(2, new Move(1, 7, 0, 7)); // seitwaerts
        // (0,1) now holds seat 0's piece after the capture above.
        kicked(3, new Move(0, 1, 1, 1)); // fremder Stein
        // Nothing is sent, so the 1 s limit set in join runs out.
        kicked(0, null);                 // keine Antwort im Zeitlimit
        kicked(1, new Move(7, 1, 7, 2)); // auf den eigenen Stein

        // With all four out run() must return, and the board keeps seat 1's earlier move.
        thread.join(5000);
        assertFalse("run() returns when all players are out", thread.isAlive());
        assertEquals(2, game.board[6][3]);
    }

    private void play(final int seat, final Move move)
    {
        // A null from receiveMove means it is this seat's turn to send.
        assertNull(clients[seat].receiveMove());
        clients[seat].sendMove(move);

        // Every seat still active, the mover included, must get the move echoed in the same (x,y)
        // -> (x,y) form.
        for(int p = 0; p < 4; p++)
        {
            if(game.isPlayerActive(p))
                assertEquals(move.toString(), clients[p].receiveMove().toString());
        }
    }

    private void kicked(final int seat, final Move move)
    {
        assertNull(clients[seat].receiveMove());
        if(move != null)
            clients[seat].sendMove(move);

        // The first read after an invalid or missing move must fail because the server drops the
        // player, and isPlayerActive must then be false.
        assertThrows(RuntimeException.class, clients[seat]::receiveMove);
        assertFalse(game.isPlayerActive(seat));
        assertThrows(RuntimeException.class, clients[seat]::receiveMove); // Verbindung ist geschlossen
    }

    @Test
    public void networkClientRefusesLogoThatIsNot256x256()
    {
        assertThrows(RuntimeException.class,
                () -> new NetworkClient("localhost", "x", new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB)));
    }

    @Test
    public void networkClientFailsWhenTheServerClosesBeforeTheSeat() throws Exception
    {
        // Takes port 22135 itself to act as a server that reads the name and logo lines and closes
        // without sending a seat, so the client must fail with an IOException.
        try(final ServerSocket server = new ServerSocket(22135))
        {
            new Thread(() -> {
                try(final Socket socket = server.accept())
                {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    reader.readLine(); // Name
                    reader.readLine(); // Logo
                }
                catch(final IOException ignore) {}
            }).start();

            assertThrows(IOException.class,
                    () -> new NetworkClient("localhost", "x", new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)));
        }
    }
}
