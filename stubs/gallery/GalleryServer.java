// Replacement for the gallery server that the app calls at http://gallery.example/: it works out
// every page of albums and every picture from the request itself. Plain Java, no Android.
package gallery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class GalleryServer {
	public static final int ALBUMS_PER_PAGE = 10;
	static final String IMAGES_PATH = "/images/1/";

	private final HttpServer server;

	public GalleryServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/getItemsByPage", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answerPage(exchange);
			}
		});
		server.createContext(IMAGES_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answerPicture(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public GalleryServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** Number of photos of an album: one to four. */
	public static int photoCount(int idInWeb) {
		return 1 + idInWeb % 4;
	}

	/** The data of one page: ALBUMS_PER_PAGE albums with ids page*ALBUMS_PER_PAGE onwards. */
	public static String page(int page) {
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int i = 0; i < ALBUMS_PER_PAGE; i++) {
			int id = page * ALBUMS_PER_PAGE + i;
			StringBuilder images = new StringBuilder();
			for (int j = 0; j < photoCount(id); j++) {
				images.append(j == 0 ? "" : "|").append("photo").append(j).append(".jpg");
			}
			json.append(i == 0 ? "" : ",").append("{\"id_in_web\":\"").append(id)
					.append("\",\"title\":\"Album ").append(id)
					.append("\",\"image\":\"cover.jpg\",\"num_photo\":\"").append(photoCount(id))
					.append("\",\"images\":\"").append(images).append("\"}");
		}
		return json.append("]}").toString();
	}

	private static void answerPage(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Integer page = null;
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2 && keyValue[0].equals("page")) {
				try {
					page = Integer.valueOf(URLDecoder.decode(keyValue[1], "UTF-8"));
				} catch (NumberFormatException e) {
					page = null;
				}
			}
		}
		if (!"POST".equals(exchange.getRequestMethod()) || page == null || page < 0) {
			send(exchange, 400, "text/plain", "POST a page number".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/json", page(page).getBytes(StandardCharsets.UTF_8));
	}

	private static void answerPicture(HttpExchange exchange) throws IOException {
		// /images/1/<id_in_web>/<file>
		String[] parts = exchange.getRequestURI().getPath().substring(IMAGES_PATH.length()).split("/");
		if (parts.length != 2 || !parts[0].matches("\\d+") || !parts[1].endsWith(".jpg")) {
			send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		send(exchange, 200, "image/jpeg", picture(parts[0], parts[1]));
	}

	/** A JPEG of one solid colour and size that both follow from the album id and file name. */
	public static byte[] picture(String idInWeb, String file) throws IOException {
		int hash = (idInWeb + "/" + file).hashCode();
		int width = 240;
		int height = 240 + Math.floorMod(hash, 3) * 80;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(hash & 0xFFFFFF).getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new GalleryServer(port).start();
		System.out.println("Gallery server on http://127.0.0.1:" + port + "/");
	}
}
