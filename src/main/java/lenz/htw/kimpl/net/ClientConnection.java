/*
 * Holds one seat's socket streams, sanitized name, score and activity flag, plus its Base64 logo,
 * which becomes a Texture on first request.
 */
package lenz.htw.kimpl.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Base64;

import unnamed.Texture;

public final class ClientConnection
{
	public String teamName;
	public int score;
	public Socket socket;
	public InputStream input;
	public OutputStream output;
	/**
	 * Cleared by the game thread and read by the render thread every frame.
	 */
	public volatile boolean active = true;

    private Texture image;
	public String encodedImage; // is null if decoded

	public ClientConnection(final Socket socket) throws IOException
	{
		this.socket = socket;
		output = socket.getOutputStream();
		input = socket.getInputStream();
	}

    public final Texture getImage()
    {
        // Decodes once and then drops the string; if decoding throws, image stays null and the
        // next call retries.
        if(image == null)
        {
            image = decodeImage(encodedImage);
			encodedImage = null;
        }

        return image;
    }

    private Texture decodeImage(final String encImg)
    {
	    try(final ByteArrayInputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(encImg)))
	    {
		    return new Texture(in);
	    }
	    catch(final Exception e)
	    {
		    // Bad Base64 or bad image data both surface as this exception, naming the team.
		    throw new RuntimeException("Client " + teamName + " image not correctly decoded", e);
	    }
    }
}
