// Stand-in for the news paths: the Find tab's ads and articles, article detail, comments and favourites.
// Articles are this class's own data: 12 each of type 2 (hot news), 3 (买卖技巧) and 4 (投资课堂), newest first, with
// pictures served by RestServer's GET (imageUrl). Comments are kept on the article; favourites are kept per customer
// in Customer.data "news.favorites" (List<String> of article ids, in the order added). listFav groups the articles by
// the interests the customer chose (LoginApi), all of them when none is chosen. RestServer's GET /article/N (a shared
// link, the cash guide) shows article N's page from here.
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsApi implements RestServer.Api {

	static final String FAVORITES = "news.favorites";
	private static final String[][] TYPES = { { "2", "热门资讯" }, { "3", "买卖技巧" }, { "4", "投资课堂" } };
	private static final String[] INTERESTS = { "美股", "科技", "价值投资", "港股" };

	static class Article {
		String id, type, title, digest, time, pic, thumb, author;
		List<String> interests = new ArrayList<String>();
		final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	}

	private final Map<String, Article> articles = new LinkedHashMap<String, Article>();

	@Override
	public void register(RestServer s) {
		int n = 0;
		for (String[] t : TYPES) {
			for (int i = 1; i <= 12; i++) {
				Article a = new Article();
				a.id = String.valueOf(++n);
				a.type = t[0];
				a.title = t[1] + "第" + i + "篇";
				a.digest = t[1] + "第" + i + "篇的摘要";
				a.time = String.format("2024-05-%02d 09:%02d:00", 28 - i, n % 60);
				a.pic = s.imageUrl("article" + a.id);
				a.thumb = s.imageUrl("thumb" + a.id);
				a.author = "编辑" + (i % 3 + 1);
				a.interests.add(INTERESTS[i % INTERESTS.length]);
				a.interests.add(INTERESTS[(i + 1) % INTERESTS.length]);
				articles.put(a.id, a);
			}
		}

		s.on("/rest/function/ad", req -> {
			List<Object> ads = new ArrayList<Object>();
			for (int i = 1; i <= 3; i++) {
				ads.add(RestServer.obj("update_date", "2024-05-20 10:00:00", "description", "广告" + i, "pic", s.imageUrl("ad" + i)));
			}
			return RestServer.ok(ads);
		});
		s.on("/rest/app/article", req -> {
			List<Object> top = new ArrayList<Object>();
			for (Article a : page(req, "2")) {
				top.add(RestServer.obj("id", a.id, "background_pic", a.pic, "title", a.title, "interest_name",
						String.join(",", a.interests), "publish_time", a.time));
			}
			return RestServer.ok(RestServer.obj("top", top));
		});
		s.on("/rest/app/article/listByType", req -> {
			List<Object> rows = new ArrayList<Object>();
			for (Article a : page(req, req.s("type"))) {
				rows.add(RestServer.obj("id", a.id, "background_pic", a.pic, "sltapp_pic", a.thumb, "title", a.title,
						"digest", a.digest, "publish_time", a.time));
			}
			return RestServer.ok(rows);
		});
		s.on("/rest/app/article/detail", req -> {
			Article a = articles.get(req.s("id"));
			if (a == null) return RestServer.fail("0001", "文章不存在");
			return RestServer.ok(RestServer.obj("title", a.title, "content", content(a),
					"background_pic", a.pic, "interestNameList", a.interests, "last_modify_time", a.time, "author", a.author));
		});
		// the article's own page (GET /article/N, which RestServer hands here with id N): null when there is no such article
		s.on("/article", req -> {
			Article a = articles.get(req.s("id"));
			return a == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h1>" + a.title
					+ "</h1>" + content(a) + "</body></html>";
		});
		s.on("/rest/app/article/getComment", req -> {
			Article a = articles.get(req.s("article_id"));
			if (a == null) return RestServer.fail("0001", "文章不存在");
			return RestServer.ok(new ArrayList<Object>(a.comments));
		});
		s.on("/rest/app/article/addComment", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			Article a = articles.get(req.s("article_id"));
			if (c == null) return RestServer.fail("0002", "请先登录");
			if (a == null) return RestServer.fail("0001", "文章不存在");
			if (req.s("content").trim().isEmpty()) return RestServer.fail("0003", "评论内容不能为空");
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			a.comments.add(0, RestServer.obj("image", c.image.isEmpty() ? s.imageUrl("head" + c.phone) : c.image,
					"user_name", c.userName, "create_date", now, "comment_content", req.s("content")));
			return RestServer.ok("评论成功", "");
		});
		s.on("/rest/app/article/isFavorite", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			boolean fav = c != null && favorites(c).contains(req.s("article_id"));
			return RestServer.ok(RestServer.obj("is_favorite", String.valueOf(fav)));
		});
		s.on("/rest/app/article/addFavorite", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return RestServer.fail("0002", "请先登录");
			if (!articles.containsKey(req.s("article_id"))) return RestServer.fail("0001", "文章不存在");
			if (!favorites(c).contains(req.s("article_id"))) favorites(c).add(req.s("article_id"));
			return RestServer.ok("收藏成功", "");
		});
		s.on("/rest/app/article/removeFavorite", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return RestServer.fail("0002", "请先登录");
			favorites(c).remove(req.s("article_id"));
			return RestServer.ok("已取消收藏", "");
		});
		s.on("/rest/app/article/listFavorite", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return RestServer.fail("0002", "请先登录");
			List<Object> rows = new ArrayList<Object>();
			for (String id : favorites(c)) {
				Article a = articles.get(id);
				rows.add(RestServer.obj("id", a.id, "short_title", a.title, "publish_time", a.time));
			}
			return RestServer.ok(rows);
		});
		s.on("/rest/app/article/listFav", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return RestServer.fail("0002", "请先登录");
			List<Object> groups = new ArrayList<Object>();
			for (int i = 0; i < LoginApi.INTERESTS.length; i++) {
				String id = String.valueOf(i + 1), name = LoginApi.INTERESTS[i];
				if (!c.interests.isEmpty() && !c.interests.contains(id)) continue;
				List<Article> all = new ArrayList<Article>();
				for (Article a : articles.values()) {
					if (a.interests.contains(name)) all.add(a);
				}
				int rows = Integer.parseInt(req.s("rows"));
				int from = Math.min(all.size(), (Integer.parseInt(req.s("page")) - 1) * rows);
				List<Object> list = new ArrayList<Object>();
				for (Article a : all.subList(from, Math.min(all.size(), from + rows))) {
					list.add(RestServer.obj("id", a.id, "author", a.author, "title", a.title, "centre_tip", a.digest, "sltapp_pic", a.thumb));
				}
				if (!list.isEmpty()) groups.add(RestServer.obj("interest_name", name, "interest_id", id, "article_list", list));
			}
			return RestServer.ok(groups);
		});
	}

	private static String content(Article a) {
		return "<p>" + a.digest + "。</p><p>" + a.title + "的正文。</p>";
	}

	/** The requested page (page from 1, rows per page) of the articles of one type. */
	private List<Article> page(RestServer.Req req, String type) {
		List<Article> all = new ArrayList<Article>();
		for (Article a : articles.values()) {
			if (a.type.equals(type)) all.add(a);
		}
		int rows = Integer.parseInt(req.s("rows"));
		int from = Math.min(all.size(), (Integer.parseInt(req.s("page")) - 1) * rows);
		return all.subList(from, Math.min(all.size(), from + rows));
	}

	@SuppressWarnings("unchecked")
	static List<String> favorites(RestServer.Customer c) {
		Object l = c.data.get(FAVORITES);
		if (l == null) {
			l = new java.util.concurrent.CopyOnWriteArrayList<String>();
			c.data.put(FAVORITES, l);
		}
		return (List<String>) l;
	}
}
