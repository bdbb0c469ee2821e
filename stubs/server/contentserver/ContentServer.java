/*
 * Stand-in for the app's content server, which can't be had here. It answers each request that
 * com.veldelin.image.net.Links makes, in the XML that the model parsers read (records in
 * "display" elements), computed from the plain data file content.txt beside it. Posted comments
 * are kept in memory. Pictures and icons are plain solid placeholders.
 *
 * Run: java stubs/server/contentserver/ContentServer.java [port] [data file]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContentServer implements HttpHandler {
	public static final String DATA_FILE = "stubs/server/contentserver/content.txt";
	/** Items on one page of a list; comments on one page. */
	static final int PAGE_SIZE = 20;
	static final int COMMENT_PAGE_SIZE = 10;
	static final int HOT_SIZE = 10;

	/** One picture or joke. Its id is the category id times 1000 plus its number n. */
	static class Item {
		Category category;
		int n;
		int id;
		String author;
		String text;
		List<String[]> comments = new ArrayList<String[]>(); // user, text, date

		String title() {
			return category.name + " No." + n;
		}

		String date() {
			return String.format("2011-12-%02d", (n - 1) % 25 + 1);
		}
	}

	static class Category {
		String kind;
		int id;
		String name;
		String introduction;
		List<Item> items = new ArrayList<Item>(); // oldest first

		int totalPage() {
			return Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		}
	}

	private final HttpServer mServer;
	private String[] mClient;
	private final List<String[]> mApps = new ArrayList<String[]>();
	private final Map<String, Category> mCategories = new LinkedHashMap<String, Category>();
	private final Map<Integer, Item> mItems = new HashMap<Integer, Item>();

	/** Serves the data of these lines (as content.txt holds them) on 127.0.0.1:port; 0 picks a free port. */
	public static ContentServer start(int port, List<String> lines) throws IOException {
		ContentServer server = new ContentServer(port, lines);
		server.mServer.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : DATA_FILE;
		ContentServer server = start(port, Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
		System.out.println("Content server at " + server.url());
	}

	private ContentServer(int port, List<String> lines) throws IOException {
		List<String> authors = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		List<String[]> types = new ArrayList<String[]>();
		List<String[]> seeds = new ArrayList<String[]>();
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			switch (f[0]) {
			case "client": mClient = f; break;
			case "app": mApps.add(f); break;
			case "type": types.add(f); break;
			case "author": authors.add(f[1]); break;
			case "text": texts.add(f[1]); break;
			case "comments": seeds.add(f); break;
			default: throw new IOException("Unknown data line: " + line);
			}
		}
		for (String[] f : types) {
			Category c = new Category();
			c.kind = f[1];
			c.id = Integer.parseInt(f[2]);
			c.name = f[3];
			c.introduction = f[4];
			for (int n = 1; n <= Integer.parseInt(f[5]); n++) {
				Item item = new Item();
				item.category = c;
				item.n = n;
				item.id = c.id * 1000 + n;
				item.author = authors.get(n % authors.size());
				item.text = texts.get(n % texts.size());
				c.items.add(item);
				mItems.put(item.id, item);
			}
			mCategories.put(c.kind + c.id, c);
		}
		for (String[] f : seeds) {
			Item item = mItems.get(Integer.parseInt(f[1]));
			for (int k = 1; k <= Integer.parseInt(f[2]); k++) {
				item.comments.add(new String[] { "网友" + k, "第" + k + "条评论", item.date() });
			}
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				InputStream in = exchange.getRequestBody();
				q.putAll(parseQuery(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (path.endsWith(".png")) {
				String[] p = path.substring(0, path.length() - 4).split("/");
				int size = p[0].equals("image") ? 240 : p[0].equals("thumb") ? 80 : 48;
				send(exchange, 200, "image/png", png(Integer.parseInt(p[1]), size));
				return;
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
			synchronized (this) {
				switch (path) {
				case "type.asp": types(xml, q.get("kind")); break;
				case "list.asp": list(xml, q.get("kind"), Integer.parseInt(q.get("typeid")), Integer.parseInt(q.get("page"))); break;
				case "detail.asp": detail(xml, mItems.get(Integer.parseInt(q.get("id")))); break;
				case "client.asp": record(xml, "banben", mClient[1], "xiazaidizhi", url() + mClient[2], "guanggao", mClient[3]); break;
				case "apps.asp": apps(xml); break;
				case "comment.asp": comments(xml, mItems.get(Integer.parseInt(q.get("id"))), Integer.parseInt(q.get("page"))); break;
				case "addcomment.asp": addComment(xml, q); break;
				default: send(exchange, 404, "text/plain", new byte[0]); return;
				}
			}
			xml.append("</root>\n");
			send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void types(StringBuilder xml, String kind) {
		for (Category c : mCategories.values()) {
			if (c.kind.equals(kind)) {
				record(xml, "leibie", c.name, "leibieid", "" + c.id, "jieshao", c.introduction, "zongyeshu", "" + c.totalPage());
			}
		}
	}

	/**
	 * A page of a category, oldest first; the newest page is the last, and joke page 0 gives it
	 * too. Other pages out of range are empty. Type -2 is the hot list: one page of the items with
	 * the most comments.
	 */
	private void list(StringBuilder xml, String kind, int typeId, int page) {
		List<Item> items;
		int totalPage = 1;
		if (typeId == -2) {
			items = new ArrayList<Item>();
			for (Category c : mCategories.values()) {
				if (c.kind.equals(kind)) {
					items.addAll(c.items);
				}
			}
			items.sort((a, b) -> a.comments.size() != b.comments.size() ? b.comments.size() - a.comments.size() : b.id - a.id);
			// oldest first like the other lists: the hottest is the last record
			items = new ArrayList<Item>(items.subList(0, Math.min(HOT_SIZE, items.size())));
			java.util.Collections.reverse(items);
			page = 1;
		} else {
			Category c = mCategories.get(kind + typeId);
			totalPage = c.totalPage();
			if (page == 0 && kind.equals("joke")) {
				page = totalPage;
			}
			items = page < 1 || page > totalPage ? new ArrayList<Item>()
					: c.items.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, c.items.size()));
		}
		for (Item i : items) {
			if (kind.equals("picture")) {
				record(xml, "id", "" + i.id, "biaoti", i.title(), "zuozhe", i.author, "riqi", i.date(), "leibie", i.category.name,
						"leibieid", "" + i.category.id, "tupiandizhi1", url() + "image/" + i.id + ".png",
						"tupiandizhi2", url() + "thumb/" + i.id + ".png", "pinglun", "" + i.comments.size());
			} else {
				record(xml, "id", "" + i.id, "biaoti", i.title(), "zuozhe", i.author, "riqi", i.date(), "leibie", i.category.name,
						"leibieid", "" + i.category.id, "jianjie", summary(i), "dangqianye", "" + page,
						"zongyeshu", "" + totalPage, "dianjishu", "" + i.comments.size());
			}
		}
	}

	private static String summary(Item joke) {
		return joke.text.substring(0, 12) + "……";
	}

	private void detail(StringBuilder xml, Item joke) {
		record(xml, "biaoti", joke.title(), "zuozhe", joke.author, "riqi", joke.date(), "leibie", joke.category.name,
				"leibieid", "" + joke.category.id, "neirong", joke.text, "jianjie", summary(joke));
	}

	private void apps(StringBuilder xml) {
		for (int i = 0; i < mApps.size(); i++) {
			String[] a = mApps.get(i);
			record(xml, "title", a[1], "url", url() + a[2], "img", url() + "icon/" + (i + 1) + ".png", "content", a[3], "priority", a[4]);
		}
	}

	/** The comments of an item, newest first; floor 1 is the oldest. */
	private void comments(StringBuilder xml, Item item, int page) {
		int total = item.comments.size();
		int pages = (total + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE;
		for (int floor = total - (page - 1) * COMMENT_PAGE_SIZE; floor > Math.max(0, total - page * COMMENT_PAGE_SIZE); floor--) {
			String[] c = item.comments.get(floor - 1);
			record(xml, "id", "" + item.id, "biaoti", item.title(), "zongshu", "" + total, "zongyeshu", "" + pages,
					"yonghu", c[0], "pinglun", c[1], "riqi", c[2], "louceng", "" + floor);
		}
	}

	private void addComment(StringBuilder xml, Map<String, String> q) {
		Item item = mItems.get(Integer.parseInt(q.get("id")));
		String user = q.getOrDefault("user", "").trim();
		String text = q.getOrDefault("comment", "").trim();
		String answer = "提交失败：评论和名字都不能为空";
		if (item == null) {
			answer = "提交失败：没有这张图片";
		} else if (!user.isEmpty() && !text.isEmpty()) {
			item.comments.add(new String[] { user, text, java.time.LocalDate.now().toString() });
			answer = "提交成功，谢谢你的评论";
		}
		record(xml, "id", q.get("id"), "fankui", answer);
	}

	/** Appends one display record of tag and value pairs. */
	private static void record(StringBuilder xml, String... tagsAndValues) {
		xml.append("<display>");
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			String value = tagsAndValues[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			xml.append('<').append(tagsAndValues[i]).append('>').append(value).append("</").append(tagsAndValues[i]).append('>');
		}
		xml.append("</display>\n");
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = Arrays.copyOf(pair.split("=", 2), 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv[1] == null ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** A solid square whose colour follows the number. */
	private static byte[] png(int number, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((number * 0.137f) % 1f, 0.6f, 0.8f);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
