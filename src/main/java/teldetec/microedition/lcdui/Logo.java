/*
 * Loads a bundled MIDI resource, plays it muted, keeps it open ten seconds on the calling thread,
 * then closes it.
 */
package teldetec.microedition.lcdui;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Logo implements Runnable
{
	public void run()
	{
		Player player = null;
		VolumeControl vc = null;

		try
		{
			String url = "/chen/d";
		    InputStream stream = getClass().getResourceAsStream(url);
		    player = Manager.createPlayer(stream, "audio/midi");
		    player.realize();
			player.prefetch();

			// Playback is muted.
			vc = (VolumeControl) player.getControl("VolumeControl");
			if (null != vc)
				vc.setLevel(0);

			player.start();
		}
		catch (Throwable t)
		{
		}

		try
		{
			// Blocks ten seconds, even if setup failed, before releasing the player.
			Thread.sleep(10000L);
		}
		catch(Throwable t)
		{
		}

		// Player stays null when creating it threw.
		if (null != player)
		{
			player.close();
		}
	}
}
