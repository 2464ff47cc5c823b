/*
 * Stand-in for the passport server's picture codes (UserIntf.getCaptcha, asked for by
 * login/plugin/task/GetVerifyTask): a 4-digit code drawn as a small PNG, kept under a session id that the
 * answer sets as cookie "sc"; logins and registers then send sc and the code read (uc).
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Picture codes: made by the endpoint, each checked once. */
final class Captcha {

	/** Segments a..g (bit 0..6) lit for each digit. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	/** x, y, width, height of segments a..g in a 15x28 cell. */
	private static final int[][] RECTS = { { 2, 0, 11, 3 }, { 12, 2, 3, 11 }, { 12, 15, 3, 11 }, { 2, 25, 11, 3 },
			{ 0, 15, 3, 11 }, { 0, 2, 3, 11 }, { 2, 12, 11, 3 } };

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, String> codes = new HashMap<String, String>();

	private Captcha() {
	}

	/** The PNG of a new code; its session id goes in cookie "sc". */
	static void getCaptcha(Call call) throws IOException {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		String sc = Accounts.random(12);
		synchronized (codes) {
			codes.put(sc, code);
		}
		call.setCookie("sc", sc);
		byte[] png = draw(code);
		call.exchange.getResponseHeaders().set("Content-Type", "image/png");
		call.exchange.sendResponseHeaders(200, png.length);
		try (OutputStream out = call.exchange.getResponseBody()) {
			out.write(png);
		}
	}

	/** @return whether uc is the code of session sc; the code is used up either way */
	static boolean check(String sc, String uc) {
		synchronized (codes) {
			String code = codes.remove(sc);
			return code != null && code.equals(uc.trim());
		}
	}

	private static byte[] draw(String code) throws IOException {
		BufferedImage image = new BufferedImage(92, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 92, 40);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
			g.drawLine(RANDOM.nextInt(92), RANDOM.nextInt(40), RANDOM.nextInt(92), RANDOM.nextInt(40));
		}
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(RANDOM.nextInt(0x808080)));
			int lit = SEGMENTS[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++)
				if ((lit & 1 << s) != 0)
					g.fillRect(8 + 20 * i + RECTS[s][0], 6 + RECTS[s][1], RECTS[s][2], RECTS[s][3]);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
