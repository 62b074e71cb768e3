import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Reads the game's resources: entries of the .bmi/.bml packs, through GameScreen.readPackEntry,
 * and whole text files.
 */
public final class ResourceReader {
	// the pack opened last by openPack; only one is open at a time
	private String packName;

	public final byte[] readEntry(String packFile, String entryName) {
		return GameScreen.readPackEntry(packFile, entryName);
	}

	public final DataInputStream openPack(String packFile) {
		packName = packFile;
		return new DataInputStream(getClass().getResourceAsStream(packFile));
	}

	public final byte[] readEntryFromStream(DataInputStream pack, String entryName) {
		return GameScreen.readPackEntry(packName, entryName);
	}

	public final void closePack(DataInputStream pack) {
		try {
			pack.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readText(String path) throws IOException {
		InputStream in = ResourceReader.class.getResourceAsStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
}
