/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the pictures
 * that its replies point at, drawn on request as a solid colour with a word on it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Images {

	static {
		// Drawing needs no screen.
		System.setProperty("java.awt.headless", "true");
	}

	static final int WIDTH = 480;
	static final int HEIGHT = 320;

	/**
	 * GET /images/{group}/{name}.png: the name (dashes as spaces) on a colour taken from the
	 * group and name, so each picture looks the same every time and differs from the others.
	 */
	void register(HttpServer server) {
		Replies.routeUnder(server, "/images/", this::image);
	}

	private void image(HttpExchange exchange) throws IOException {
		String rest = Replies.rest(exchange);
		int slash = rest.indexOf('/');
		if (slash <= 0 || !rest.endsWith(".png") || rest.length() - slash <= ".png".length() + 1) {
			Replies.notFound(exchange);
			return;
		}
		String name = rest.substring(slash + 1, rest.length() - ".png".length()).replace('-', ' ');
		float hue = (rest.hashCode() & 0xffff) / 65536f;
		Replies.png(exchange, png(WIDTH, HEIGHT, Color.getHSBColor(hue, 0.45f, 0.85f), name));
	}

	/**
	 * A PNG of the given size in one colour with the text centred on it.
	 */
	static byte[] png(int width, int height, Color background, String text) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(background);
		g.fillRect(0, 0, width, height);

		int size = height / 4;
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, size);
		FontMetrics metrics = g.getFontMetrics(font);
		while (size > 8 && metrics.stringWidth(text) > width * 9 / 10) {
			size--;
			font = font.deriveFont((float) size);
			metrics = g.getFontMetrics(font);
		}
		g.setFont(font);
		float brightness = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null)[2];
		g.setColor(brightness > 0.6f ? Color.DARK_GRAY : Color.WHITE);
		g.drawString(text, (width - metrics.stringWidth(text)) / 2, (height - metrics.getHeight()) / 2 + metrics.getAscent());
		g.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
