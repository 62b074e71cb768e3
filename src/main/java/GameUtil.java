import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameUtil {
	private static Random random = new Random();

	public static Image loadImage(String s) {
		Image image = null;
		try {
			image = Image.createImage((new StringBuffer()).append('/').append(s).append(".png").toString());
		} catch (IOException e) {
			System.out.println((new StringBuffer()).append("\u4E0D\u80FD\u88C5\u8F7D\u56FE\u7247\uFF1A").append(s).toString());
		}
		return image;
	}

	public static int nextRandom(int i) {
		return (random.nextInt() & 0x7fffffff) % i;
	}

	// Lines are always wrapped at 290 pixels; the width argument is not used.
	public static String[] wrapText(String s, Font font, int i) {
		Vector vector = new Vector();
		int j = 1;
		String s1 = s;
		while (!s1.equals("")) {
			int newline;
			if ((newline = s1.indexOf('\n')) > 0 && font.stringWidth(s1.substring(0, newline)) < 290) {
				vector.addElement(s1.substring(0, newline));
				s1 = s1.substring(newline + 1);
				j = newline + 1;
				continue;
			}
			if (j >= s1.length()) {
				j = s1.length();
			} else if (font.stringWidth(s1.substring(0, j)) > 290) {
				for (; j < s1.length() && font.stringWidth(s1.substring(0, j)) > 290; j--) ;
			} else {
				for (; j < s1.length() && font.stringWidth(s1.substring(0, j + 1)) <= 290; j++) ;
			}
			vector.addElement(s1.substring(0, j));
			s1 = s1.substring(j);
		}

		String as[] = new String[vector.size()];
		for (int k = 0; k < as.length; k++) {
			as[k] = vector.elementAt(k).toString().trim();
		}

		return as;
	}

	public static String substringBetween(String s, String s1, String s2, int i) {
		String s3 = "";
		int j = 0;
		int k = s.length();
		if (!s1.equals("")) {
			j = s.indexOf(s1);
		}
		if (!s2.equals("")) {
			k = s.indexOf(s2, j + s1.length());
		}
		if (j != -1 && k != -1) {
			s3 = s.substring(j + s1.length(), k);
		}
		return s3.trim();
	}
}
