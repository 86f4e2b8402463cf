/*
 * Runs four ExampleClients against a GameLoop with a 1-second limit and checks that they keep
 * making legal moves. Each client runs main on a pool thread and retries while the connection is
 * refused; ExampleClient catches RuntimeException itself, so only ConnectException reaches here.
 */
package lenz.htw.kimpl.example;

import static org.junit.Assert.*;

import java.net.ConnectException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import lenz.htw.kimpl.GameLoop;

public class ExampleClientTest
{
	@Test
	public void fourExampleClientsPlayValidMoves() throws Exception
	{
		final ExecutorService pool = Executors.newCachedThreadPool();
		final Future<GameLoop> gameFuture = pool.submit(() -> new GameLoop(1));

		for(int i = 0; i < 4; i++)
		{
			final String name = "example " + i;
			pool.submit(() -> {
				while(true)
				{
					try { ExampleClient.main(new String[] {"localhost", name, "example/logo.png"}); return null; }
					catch(final ConnectException e) { Thread.sleep(50); } // Server lauscht noch nicht
				}
			});
		}

		final GameLoop game = gameFuture.get(30, TimeUnit.SECONDS);
		final Thread thread = new Thread(game);
		// Daemon thread, so a game still running after the test does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();

		// drei Runden: jeder Client muss dafuer die Zuege der anderen auf seinem Brett nachfuehren
		int moves = 0;
		// Polls the summed scores every 100 ms for up to 30 s; 12 points is three rounds of four
		// moves at one point per valid move.
		for(long end = System.currentTimeMillis() + 30000; moves < 12 && System.currentTimeMillis() < end; Thread.sleep(100))
		{
			moves = 0;
			for(int p = 0; p < 4; p++)
				moves += game.getPlayerScore(p);
		}

		// All four still active means none was kicked for a wrong move.
		assertTrue(moves >= 12);
		for(int p = 0; p < 4; p++)
			assertTrue(game.isPlayerActive(p));
	}
}
