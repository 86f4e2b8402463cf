package lenz.htw.kimpl.example;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import lenz.htw.kimpl.Move;
import lenz.htw.kimpl.net.NetworkClient;

/**
 * Beispiel-Client: java -cp target/classes lenz.htw.kimpl.example.ExampleClient <host> <team name> <256x256 logo.png>
 */
public class ExampleClient
{
	public static void main(final String[] args) throws IOException
	{
		final NetworkClient client = new NetworkClient(args[0], args[1], ImageIO.read(new File(args[2])));
		final int player = client.getMyPlayerNumber();
		System.out.println("Seat " + player + ", time limit " + client.getTimeLimitInSeconds() + " s");

		// Startaufstellung wie im GameLoop
		final int[][] board = new int[8][8];
		for(int i = 0; i < 6; i++)
		{
			// A cell holds the seat number plus one, so 0 means empty; seat 0 starts on row y = 0.
			board[i + 1][0] = 1;
			board[7][i + 1] = 2;
			board[i + 1][7] = 3;
			board[0][i + 1] = 4;
		}

		// Vorwaertsrichtung des eigenen Sitzes, berechnet wie im GameLoop: 0 +y, 1 -x, 2 -y, 3 +x
		int forwardX = 0;
		int forwardY = 1;
		for(int i = 0; i < player; i++)
		{
			// Each pass turns (x, y) into (-y, x); from (0,1) seat 1 gets (-1,0), seat 2 (0,-1),
			// seat 3 (1,0).
			int t = forwardX - forwardY;
			forwardY += t;
			forwardX = t - forwardY;
		}

		try
		{
			while(true)
			{
				final Move move = client.receiveMove();

				if(move == null) // eigener Zug
					client.sendMove(findMove(board, player + 1, forwardX, forwardY));
				else
				{
					// The client's own moves come back here too, so every move is applied to the
					// board exactly once.
					board[move.toX][move.toY] = board[move.fromX][move.fromY];
					board[move.fromX][move.fromY] = 0;
				}
			}
		}
		catch(final RuntimeException e)
		{
			// A kick or a closed connection reaches this as a RuntimeException from receiveMove
			// and ends the client.
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Returns the first legal move, scanning x then y; for forward (0,1) the diagonal steps are
	 * (-1,1) and (1,1).
	 */
	private static Move findMove(final int[][] board, final int own, final int forwardX, final int forwardY)
	{
		// ein Schritt vorwaerts auf ein freies Feld, oder diagonal vorwaerts auf einen fremden Stein
		final int[][] steps = {
				{forwardX, forwardY},
				{forwardX - forwardY, forwardY + forwardX},
				{forwardX + forwardY, forwardY - forwardX}
		};

		for(int x = 0; x < 8; x++)
		{
			for(int y = 0; y < 8; y++)
			{
				if(board[x][y] != own)
					continue;

				for(int s = 0; s < 3; s++)
				{
					final int toX = x + steps[s][0];
					final int toY = y + steps[s][1];

					if(toX < 0 || toX > 7 || toY < 0 || toY > 7)
						continue;

					if(s == 0 ? board[toX][toY] == 0 : board[toX][toY] != 0 && board[toX][toY] != own)
						return new Move(x, y, toX, toY);
				}
			}
		}

		return new Move(0, 0, 0, 0); // kein gueltiger Zug mehr => wird gekickt
	}
}
