/*
 * Client side of the same byte protocol. The constructor connects, sends the team name and a PNG
 * logo as a Base64 text line, and reads back the seat and time limit. The caller then loops on
 * receiveMove: it yields other players' moves, including this client's own echoed move, and null
 * when sendMove must answer within the time limit.
 */
package lenz.htw.kimpl.net;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Base64;

import javax.imageio.ImageIO;

import lenz.htw.kimpl.Move;

public class NetworkClient
{
	private Socket socket;
	private InputStream input;
	private OutputStream output;

	private final int playerNumber;
	private final int timeLimit;

    public NetworkClient(final String hostname, final String teamName, final BufferedImage logo) throws IOException
    {
	    // Validated before any connection is opened.
	    if((logo == null) || (logo.getWidth() != 256) || (logo.getHeight() != 256))
		    throw new RuntimeException("You have to provide a 256x256 image as your team logo");

	    socket = new Socket(hostname, 22135);
	    output = socket.getOutputStream();
	    input = socket.getInputStream();

	    final PrintWriter writer = new PrintWriter(output);
		writer.println(teamName);
		writer.println(encodeImageBase64(logo));
	    writer.flush();

	    final int seatAndTimeLimit = input.read();
	    if(seatAndTimeLimit < 0)
		    throw new EOFException("The server closed the connection");

	    // Reverses the server's timeLimit*4+seat packing, so 22 gives seat 2 and 5 seconds.
	    playerNumber = seatAndTimeLimit & 3;
	    timeLimit = seatAndTimeLimit / 4;
    }

	/**
	 * @return null if it is the own turn, otherwise the move of another player
	 */
	public Move receiveMove()
	{
		try
		{
			int fromField = input.read();

			// Square bytes are 0..63, so neither marker can be mistaken for a square.
			if(fromField == 'X') // Server fordert den eigenen Zug an
				return null;
			else if(fromField == 'c')
				throw new RuntimeException("You got kicked because your move was invalid!");

			final int toField = input.read();

			if(fromField < 0 || toField < 0) // Server hat die Verbindung geschlossen
				throw new EOFException("The server closed the connection");

			return new Move(
					fromField % 8,
					fromField / 8,
					toField % 8,
					toField / 8
			);
		}
		catch(final IOException e)
		{
			throw new RuntimeException("Failed to receive move", e);
		}
	}

	public void sendMove(final Move move)
	{
		try
		{
			// Same y*8+x packing the server splits with %8 and /8; coordinates must be 0..7 to
			// land on the intended square.
			output.write((move.fromY << 3) + move.fromX);
			output.write((move.toY << 3) + move.toX);
		}
		catch(final IOException e)
		{
			throw new RuntimeException("Failed to send move", e);
		}
	}

	public int getMyPlayerNumber()
	{
		return playerNumber;
	}

	public int getTimeLimitInSeconds()
	{
		return timeLimit;
	}

	private String encodeImageBase64(final BufferedImage logo)
	{
		try(final ByteArrayOutputStream baos = new ByteArrayOutputStream())
		{
			ImageIO.write(logo, "PNG", baos);
			return Base64.getEncoder().encodeToString(baos.toByteArray());
		}
		catch(final IOException e)
		{
			throw new RuntimeException("Unable to transmit image", e);
		}
	}
}
