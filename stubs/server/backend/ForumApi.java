// Part of the backend stand-in (stubs/server): a small working replacement of the app's server, which can't be had here.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.Backend.Part;
import backend.Backend.Raw;
import backend.Backend.Req;
import backend.Store.Comment;
import backend.Store.ForumCat;
import backend.Store.Post;
import backend.Store.Reply;
import backend.Store.Sos;
import backend.Store.User;

/** The community (categories, posts with pictures, comments, replies, votes, the post page) and SOS messages. */
class ForumApi {
	static void register() {
		Backend.on("shequ_category.php", ForumApi::cats);
		Backend.on("shequ.php", ForumApi::shequ);
		Backend.on("shequ_detail.php", ForumApi::page);
		Backend.on("sos.php", ForumApi::sos);
	}

	static Object cats(Store s, Req r) {
		List<Object> l = new ArrayList<>();
		for (ForumCat c : s.forumCats) {
			l.add(m("id", c.id, "title", c.title));
		}
		return ok("", m("shequCategory", l));
	}

	static ForumCat cat(Store s, String id) {
		for (ForumCat c : s.forumCats) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	static Post post(Store s, String id) {
		for (Post p : s.posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	static Comment comment(Store s, String id) {
		for (Comment c : s.comments) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** key add / del / comment_add / comment_reply / vote; without key the posts of a category (cid) or of a user (uid). */
	static Object shequ(Store s, Req r) {
		String key = r.p("key");
		if (key.isEmpty()) {
			return list(s, r);
		}
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		switch (key) {
		case "add": {
			ForumCat c = cat(s, r.p("cid"));
			if (c == null || !c.kind.isEmpty()) {
				return fail("请选择分类");
			}
			if (r.p("title").length() < 4) {
				return fail("标题不能少于4个字");
			}
			if (r.p("contents").isEmpty()) {
				return fail("内容不允许空");
			}
			Post p = new Post();
			p.id = s.next();
			p.uid = u.uid;
			p.cid = c.id;
			p.title = r.p("title");
			p.content = r.p("contents");
			p.regdate = Store.now();
			for (Part f : r.files) {
				p.images.add(s.save(f, "shequ"));
			}
			s.posts.add(p);
			return ok("发布成功", null);
		}
		case "del": {
			Post p = post(s, r.p("id"));
			if (p == null || !p.uid.equals(u.uid)) {
				return fail("帖子不存在");
			}
			s.posts.remove(p);
			s.comments.removeIf(c -> c.pid.equals(p.id));
			return ok("删除成功", null);
		}
		case "comment_add":
		case "comment_reply": {
			if (r.p("contents").isEmpty()) {
				return fail("评论不允许空");
			}
			boolean reply = key.equals("comment_reply");
			Comment to = reply ? comment(s, r.p("pid")) : null;
			if (reply ? to == null : post(s, r.p("pid")) == null) {
				return fail(reply ? "评论不存在" : "帖子不存在");
			}
			if (reply) {
				Reply y = new Reply();
				y.id = s.next();
				y.uid = u.uid;
				y.contents = r.p("contents");
				y.regdate = Store.now();
				to.replies.add(y);
				return ok("回复成功", m("comment", m("id", y.id)));
			}
			Comment c = new Comment();
			c.id = s.next();
			c.pid = r.p("pid");
			c.uid = u.uid;
			c.contents = r.p("contents");
			c.city = r.p("city");
			c.regdate = Store.now();
			s.comments.add(c);
			return ok("评论成功", m("comment", m("id", c.id)));
		}
		case "vote": {
			Post p = post(s, r.p("id"));
			if (p == null) {
				return fail("帖子不存在");
			}
			if (!p.votes.add(u.uid)) {
				return fail("已经赞过了");
			}
			return ok("点赞成功", m("vote", m("nums", String.valueOf(p.votes.size()))));
		}
		default:
			return fail("参数错误");
		}
	}

	static Object list(Store s, Req r) {
		ForumCat c = cat(s, r.p("cid"));
		List<Post> l = new ArrayList<>();
		for (int i = s.posts.size() - 1; i >= 0; i--) {
			Post p = s.posts.get(i);
			if (!r.p("uid").isEmpty() && r.p("cid").isEmpty() ? p.uid.equals(r.p("uid"))
					: c == null || c.kind.equals("all") || c.kind.equals("best") && "1".equals(p.best) || c.id.equals(p.cid)) {
				l.add(p);
			}
		}
		String[] maxid = new String[1];
		List<Object> rows = new ArrayList<>();
		for (Post p : Store.page(l, r, p -> p.id, maxid)) {
			User u = s.user(p.uid);
			rows.add(m("id", p.id, "maxid", maxid[0], "cid", p.cid, "title", p.title, "content", p.content, "images", p.images,
					"regdate", p.regdate, "nikename", u == null ? "" : u.nikename, "uimg", u == null ? "" : u.img, "best", p.best));
		}
		return ok("", m("list", rows));
	}

	static String h(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static String face(User u) {
		return u == null || u.img.isEmpty() ? "images/nouser.png" : Backend.IMG + u.img;
	}

	/**
	 * shequ_detail.php (id, uid posted by the WebView): the post page. It talks to the screen by
	 * navigating to /reply_count=N, /reply_id=ID, /recommend_id=ID and /vote (logged out), and
	 * defines the functions the screen calls: get_comment_count_android(), jump_new_comment(),
	 * insert_first_comment(img, nikename, contents, city, id, uid) and
	 * insert_first_comment_reply(id, nikename, contents).
	 */
	static Object page(Store s, Req r) {
		Post p = post(s, r.p("id"));
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>帖子详情</title><style>"
				+ "body{font-family:sans-serif;margin:12px;color:#333}img.face{width:32px;height:32px;border-radius:16px;vertical-align:middle}"
				+ ".pic{width:100%;margin-top:6px}.meta{color:#999;font-size:12px}ul{list-style:none;padding:0}li{border-bottom:1px solid #eee;padding:6px 0}"
				+ ".replies li{border:0;padding:2px 0 2px 40px;font-size:14px}#vote{color:#3a3}</style></head><body>");
		if (p == null) {
			return new Raw("text/html; charset=utf-8", b.append("<p>帖子不存在</p></body></html>").toString().getBytes(StandardCharsets.UTF_8));
		}
		User a = s.user(p.uid);
		b.append("<h3 id=\"title\">").append(h(p.title)).append("</h3><div class=\"meta\"><img class=\"face\" src=\"").append(face(a))
				.append("\"> ").append(h(a == null ? "" : a.nikename)).append(" · ").append(h(p.regdate)).append("</div><div id=\"content\">")
				.append(h(p.content).replace("\n", "<br>")).append("</div>");
		for (String i : p.images) {
			b.append("<img class=\"pic\" src=\"").append(Backend.IMG).append(h(i)).append("\">");
		}
		b.append("<p><span id=\"vote\" onclick=\"vote()\">赞(<span id=\"vote_n\">").append(p.votes.size()).append("</span>)</span></p>");
		b.append("<h4 id=\"comments_head\">评论</h4><ul id=\"comments\">");
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			Comment c = s.comments.get(i);
			if (!c.pid.equals(p.id)) {
				continue;
			}
			User cu = s.user(c.uid);
			b.append("<li id=\"c_").append(c.id).append("\"><img class=\"face\" src=\"").append(face(cu)).append("\"> <b>")
					.append(h(cu == null ? "" : cu.nikename)).append("</b> <span class=\"meta\">").append(h(c.city)).append(" ")
					.append(h(c.regdate)).append("</span><p>").append(h(c.contents)).append("</p><a href=\"/reply_id=").append(c.id)
					.append("\">回复</a><ul class=\"replies\" id=\"r_").append(c.id).append("\">");
			for (int j = c.replies.size() - 1; j >= 0; j--) {
				Reply y = c.replies.get(j);
				User yu = s.user(y.uid);
				b.append("<li><b>").append(h(yu == null ? "" : yu.nikename)).append("</b>：").append(h(y.contents)).append("</li>");
			}
			b.append("</ul></li>");
		}
		b.append("</ul><h4>推荐帖子</h4><ul id=\"recommend\">");
		List<Post> rec = new ArrayList<>(s.posts);
		rec.remove(p);
		rec.sort(Comparator.comparing((Post x) -> !"1".equals(x.best)).thenComparing(x -> -Store.id(x.id)));
		for (Post x : rec.subList(0, Math.min(5, rec.size()))) {
			b.append("<li><a href=\"/recommend_id=").append(x.id).append("\">").append(h(x.title)).append("</a></li>");
		}
		b.append("</ul><script>var pid='").append(p.id).append("',uid='").append(h(s.user(r.p("uid")) == null ? "" : r.p("uid")))
				.append("',img='").append(Backend.IMG).append("';\n")
				.append("function esc(t){var d=document.createElement('div');d.textContent=t;return d.innerHTML;}\n")
				.append("function get_comment_count_android(){location.href='/reply_count='+document.querySelectorAll('#comments>li').length;}\n")
				.append("function jump_new_comment(){document.getElementById('comments_head').scrollIntoView();}\n")
				.append("function insert_first_comment(face,nikename,contents,city,id,u){var li=document.createElement('li');li.id='c_'+id;")
				.append("li.innerHTML='<img class=\"face\" src=\"'+esc(face.indexOf('images/')==0?face:img+face)+'\"> <b>'+esc(nikename)")
				.append("+'</b> <span class=\"meta\">'+esc(city)+' 刚刚</span><p>'+esc(contents)+'</p><a href=\"/reply_id='+id+'\">回复</a>")
				.append("<ul class=\"replies\" id=\"r_'+id+'\"></ul>';var ul=document.getElementById('comments');ul.insertBefore(li,ul.firstChild);")
				.append("get_comment_count_android();}\n")
				.append("function insert_first_comment_reply(id,nikename,contents){var ul=document.getElementById('r_'+id);if(!ul)return;")
				.append("var li=document.createElement('li');li.innerHTML='<b>'+esc(nikename)+'</b>：'+esc(contents);ul.insertBefore(li,ul.firstChild);}\n")
				.append("function vote(){if(!uid){location.href='/vote';return;}var x=new XMLHttpRequest();x.open('POST','shequ.php');")
				.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){var r=JSON.parse(x.responseText);")
				.append("if(r.result=='1')document.getElementById('vote_n').textContent=r.d.vote.nums;};x.send('key=vote&id='+pid+'&uid='+uid);}\n")
				.append("</script></body></html>");
		return new Raw("text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** key add: raise a call for help at zb_x/zb_y; key del: withdraw it; otherwise the calls for help, nearest (or newest) first. */
	static Object sos(Store s, Req r) {
		String key = r.p("key");
		if (key.equals("add") || key.equals("del")) {
			User u = s.user(r.p("uid"));
			if (u == null) {
				return fail("请先登录");
			}
			if (key.equals("del")) {
				return s.sos.removeIf(x -> x.uid.equals(u.uid) && x.id.equals(r.p("id"))) ? ok("已取消求助", null) : fail("求助不存在");
			}
			if (r.p("note").isEmpty()) {
				return fail("求助内容不允许空");
			}
			Sos x = new Sos();
			x.id = s.next();
			x.uid = u.uid;
			x.zb_x = r.p("zb_x");
			x.zb_y = r.p("zb_y");
			x.addr = r.p("addr");
			x.note = r.p("note");
			x.regdate = Store.now();
			s.sos.add(x);
			return ok("求助已发布", m("sosAdd", m("id", x.id)));
		}
		double lat = r.d("zb_x"), lng = r.d("zb_y");
		boolean at = !Double.isNaN(lat) && !Double.isNaN(lng);
		List<Sos> l = new ArrayList<>(s.sos);
		l.sort(Comparator.comparingLong((Sos x) -> Store.id(x.id)).reversed());
		if (at) {
			l.sort(Comparator.comparingDouble((Sos x) -> Store.km(lat, lng, Store.num(x.zb_x), Store.num(x.zb_y))));
		}
		List<Object> rows = new ArrayList<>();
		for (Sos x : Store.page(l, r.i("position"))) {
			User u = s.user(x.uid);
			rows.add(m("id", x.id, "uid", x.uid, "regdate", x.regdate, "nikename", u == null ? "" : u.nikename, "mobile",
					u == null ? "" : u.mobile, "addr", x.addr, "note", x.note, "juli",
					at ? Store.juli(Store.km(lat, lng, Store.num(x.zb_x), Store.num(x.zb_y))) : ""));
		}
		return ok("", m("sosList", rows));
	}
}
