/*
 * Seats four clients on TCP port 22135 and then talks to them in single bytes. acceptClients reads
 * each client's name line and logo line, shuffles the seats, sends each its seat with the time
 * limit and sets its read timeout. requestMove then prompts one seat and reads two square bytes.
 * Any failure marks the seat inactive and returns null, which GameLoop rejects as invalid.
 */
package lenz.htw.kimpl.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Random;

import lenz.htw.kimpl.PlayerMove;

public final class ConnectionHub
{
    /**
     * Indexed by seat after the shuffle; fully set once acceptClients returns.
     */
    public ClientConnection[] clients = new ClientConnection[4];
	private final int timeLimit;

	public ConnectionHub(final int timeLimit)
    {
		this.timeLimit = timeLimit;
    }

    public final void acceptClients()
    {
	    // Only the listening socket closes after setup; the accepted client sockets stay open.
	    try(final ServerSocket socket = new ServerSocket(22135))
	    {
		    System.out.println("Server listening on " + getLocalAddress() + ":22135");

		    for(int i = 0; i < 4; i++)
		    {
			    System.out.println("Server waiting for " + (4 - i) + " connections...");

			    clients[i] = new ClientConnection(socket.accept());
			    System.out.println("Incoming connection from " + clients[i].socket.getInetAddress().getHostAddress());

			    final BufferedReader reader = new BufferedReader(new InputStreamReader(clients[i].input));
			    final String name = reader.readLine();

			    if(name == null) // Verbindung vor dem Namen geschlossen => Platz neu vergeben
			    {
				    clients[i].socket.close();
				    // Retries the same seat with the next connection.
				    i--;
				    continue;
			    }

			    clients[i].teamName = sanitizeName(name);
			    System.out.println("Welcome " + clients[i].teamName);
			    clients[i].encodedImage = reader.readLine();

			    System.out.println(clients[i].teamName + " successfully connected");
		    }

		    // mische Spieler-Reihenfolge
		    final Random random = new Random();
		    ClientConnection temp;

		    for(int i = 0; i < 4; i++)
		    {
			    // Fisher–Yates shuffle: seat i swaps with a random seat in i..3, so every order of
			    // the four clients is equally likely.
			    final int swapIndex = i + random.nextInt(4 - i);
			    temp = clients[i];
			    clients[i] = clients[swapIndex];
			    clients[swapIndex] = temp;
		    }

		    // Informiere die Clients, welche Spielernummer sie haben und sende dazu das Time Limit mit
		    for(int i = 0; i < 4; i++)
		    {
			    // One byte carries timeLimit*4+seat, so 5 s for seat 2 is 22. Only the low 8 bits
			    // are written, so limits of 0..63 decode correctly.
			    clients[i].output.write((timeLimit << 2) + i);
			    // Applies to each read separately, so each move byte gets its own limit; 0
			    // disables the timeout.
			    clients[i].socket.setSoTimeout(timeLimit * 1000);
		    }
	    }
	    catch(final IOException e)
	    {
		    throw new RuntimeException("A client failed to connect", e);
	    }
    }

	private static String sanitizeName(String name)
	{
		// Kuerze auf 15 Zeichen und ersetze nicht darstellbare Zeichen durch Leerzeichen
		if(name.length() > 15)
			name = name.substring(0, 15);

		name = name.toUpperCase();

		for(int i = 0; i < name.length(); i++)
		{
			// Keeps only characters from space to backslash; upper-casing first keeps letters, so
			// "team_a" becomes "TEAM A".
			if(name.charAt(i) < ' ' || name.charAt(i) > '\\')
				name = name.substring(0, i) + " " + name.substring(i + 1, name.length());
		}

		return name;
	}

	private static String getLocalAddress() throws SocketException
	{
		// Returns the first non-loopback site-local address, else the first non-loopback address,
		// else loopback.
		InetAddress firstInetAddress = null;

		for(final Enumeration<NetworkInterface> ifaceEnum = NetworkInterface.getNetworkInterfaces(); ifaceEnum.hasMoreElements();)
		{
			for(final Enumeration<InetAddress> addrEnum = ifaceEnum.nextElement().getInetAddresses(); addrEnum.hasMoreElements();)
			{
				final InetAddress addr = addrEnum.nextElement();

				if(!addr.isLoopbackAddress())
				{
					if(addr.isSiteLocalAddress())
						return addr.getHostAddress();

					if(firstInetAddress == null)
						firstInetAddress = addr;
				}
			}
		}

		return (firstInetAddress == null ? InetAddress.getLoopbackAddress() : firstInetAddress).getHostAddress();
	}
	
	public final PlayerMove requestMove(final int player)
	{
		final PlayerMove move;

		try
		{
			System.out.println(clients[player].teamName + "'s turn...");
			clients[player].output.write('X');

			final int fromField = clients[player].input.read();
			final int toField = clients[player].input.read();
			// End of stream reads -1, giving fromX = -1 and fromY = 0, which GameLoop's range
			// check rejects.
			move = new PlayerMove(
					player,
					fromField % 8,
					fromField / 8,
					toField % 8,
					toField / 8
			);

			System.out.println("Received move from " + clients[player].teamName + ": " + move);
		}
		catch(final SocketTimeoutException e)
		{
			// Must precede the IOException catch, since SocketTimeoutException is a subclass of
			// it.
			System.err.println("Client " + clients[player].teamName + " failed to deliver move within time limit");
			clients[player].active = false;
			return null;
		}
		catch(final IOException e)
		{
			System.err.println("Client " + clients[player].teamName + " failed to deliver move");
			e.printStackTrace(System.err);
			clients[player].active = false;
			return null;
		}

		return move;
	}
}
