/*
 * Static helpers for the game. They load a PNG from the resource root, give a bounded non-negative
 * random number, split text into trimmed lines that fit a font, and cut out the text found between
 * two markers.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameUtil {
	private static Random random = new Random();

	public static Image loadImage(String name) {
		Image image = null;
		try {
			// The name becomes an absolute resource path, for example "logo" becomes "/logo.png".
			// On IOException a message is printed and null is returned.
			image = Image.createImage((new StringBuffer()).append('/').append(name).append(".png").toString());
		} catch (IOException e) {
			System.out.println((new StringBuffer()).append("\u4E0D\u80FD\u88C5\u8F7D\u56FE\u7247\uFF1A").append(name).toString());
		}
		return image;
	}

	public static int nextRandom(int bound) {
		// Masking off the sign bit keeps the value non-negative, so the result lies in 0..bound-1.
		// A bound of zero throws ArithmeticException.
		return (random.nextInt() & 0x7fffffff) % bound;
	}

	// Lines are always wrapped at 290 pixels; the width argument is not used.
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		int end = 1;
		String rest = text;
		while (!rest.equals("")) {
			int newline;
			if ((newline = rest.indexOf('\n')) > 0 && font.stringWidth(rest.substring(0, newline)) < 290) {
				lines.addElement(rest.substring(0, newline));
				rest = rest.substring(newline + 1);
				end = newline + 1;
				continue;
			}
			// end carries over from the previous line as a first guess. It then walks down while
			// the prefix is too wide, or up while one more character still fits.
			if (end >= rest.length()) {
				end = rest.length();
			} else if (font.stringWidth(rest.substring(0, end)) > 290) {
				for (; end < rest.length() && font.stringWidth(rest.substring(0, end)) > 290; end--) ;
			} else {
				for (; end < rest.length() && font.stringWidth(rest.substring(0, end + 1)) <= 290; end++) ;
			}
			lines.addElement(rest.substring(0, end));
			rest = rest.substring(end);
		}

		String result[] = new String[lines.size()];
		for (int k = 0; k < result.length; k++) {
			result[k] = lines.elementAt(k).toString().trim();
		}

		return result;
	}

	public static String substringBetween(String text, String begin, String end, int unused) {
		String result = "";
		int from = 0;
		int to = text.length();
		// An empty begin means the start of the text and an empty end means its end. end is
		// searched only after begin, and if either marker is missing the result is empty.
		if (!begin.equals("")) {
			from = text.indexOf(begin);
		}
		if (!end.equals("")) {
			to = text.indexOf(end, from + begin.length());
		}
		if (from != -1 && to != -1) {
			result = text.substring(from + begin.length(), to);
		}
		return result.trim();
	}
}
