/*
 * Stand-in for the app's own server: the answer of each path, computed from State and the request.
 * Replies carry "status" (0 ok, 1 refused) and "error" (the reason, "" when ok) besides the fields that the
 * app reads. Lists follow page (from 1) and pagesize (default 20); "count" is the number of rows returned.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.MobileServer.Req;
import stubserver.State.Answer;
import stubserver.State.Comment;
import stubserver.State.Egg;
import stubserver.State.Goods;
import stubserver.State.Message;
import stubserver.State.Order;
import stubserver.State.Product;
import stubserver.State.Question;
import stubserver.State.Trial;
import stubserver.State.TrialOrder;
import stubserver.State.User;

final class Routes {
	private static final long DAY = 86400000L;
	private final State s;

	Routes(State state) {
		s = state;
	}

	/** @return a JSONObject/JSONArray, an HTML body (String), or null for an unknown path */
	Object route(String path, Req r) throws JSONException {
		if (path.equals("/2/users/show.json")) {
			return weiboUser(r);
		}
		if (path.startsWith("/page/")) {
			return page(path.substring(6));
		}
		if (path.equals("/mobile_member.php")) {
			return member(r);
		}
		if (!path.startsWith("/mobile/")) {
			return null;
		}
		String name = path.substring(8);
		switch (name) {// paths that need no sign-in
		case "login": return login(r);
		case "android_version": return ok("versionCode", Integer.getInteger("stub.version.code", s.version.optInt("versionCode")),
				"versionName", System.getProperty("stub.version.name", s.version.optString("versionName")), "url", s.version.optString("url"), "description",
				s.version.optString("description"));
		case "sharequestion": return shareQuestion(r);
		case "questions": return questions(r);
		case "question": return question(r, false);
		case "system_message": return question(r, true);
		case "categories": return categories();
		case "newegg": return newEgg();
		case "profile": return profile(r);
		case "brand_product": return brandProduct(r);
		case "brand_products": return brandProducts(r);
		case "trial_products": return trialProducts(r);
		case "trial_product": return trialProduct(r);
		case "wealth": return wealth(r);
		default:
		}
		User me = s.user(r.uid);
		if (me == null) {
			return fail("请先登录");
		}
		me.lastactivity = System.currentTimeMillis();
		switch (name) {
		case "account": return account(me);
		case "logout": return logout(r);
		case "update_profile": return updateProfile(r, me);
		case "txinvite": return daily(me, "friend", "txinvite");
		case "sharecoins": return daily(me, "other", "share");
		case "newcount": return newCount(r, me);
		case "ask": return ask(r, me);
		case "answer": return answer(r, me);
		case "vote": return vote(r, me);
		case "collect": return collect(r, me);
		case "report": return report(r, me);
		case "setbest": return setBest(r, me);
		case "questiondel": return questionDel(r, me);
		case "answerdel": return answerDel(r, me);
		case "hitegg": return hitEgg(r, me);
		case "hit_activity_egg": return hitActivityEgg(r, me);
		case "messages": return messages(r, me);
		case "messagedel": return messageDel(r, me);
		case "coindetail": return coinDetail(me);
		case "myquestions": return myQuestions(r, me, false);
		case "mycollects": return myQuestions(r, me, true);
		case "myanswers": return myAnswers(r, me);
		case "myvotes": return myVotes(r, me);
		case "myvoted": return myVoted(r, me);
		case "mycomments": return myComments(r, me);
		case "follow": return follow(r, me);
		case "relations": return relations(r, me);
		case "apply": return apply(r, me);
		case "applydetail": return applyDetail(r, me);
		case "get_address": return put(address(me.address), "status", 0, "error", "");
		case "address": return setAddress(r, me);
		case "trial_orders": return trialOrders(r, me);
		case "comment": return comment(r, me);
		case "comment_vote": return commentVote(r, me);
		case "commentdel": return commentDel(r, me);
		case "products": return products(r, me);
		case "exchange": return exchange(r, me);
		case "mall_orders": return orders(r, me, s.mallOrders);
		case "egg_orders": return orders(r, me, s.eggOrders);
		case "inviteegg": return inviteEgg(r, me);
		case "tweibofriends": return weiboFriends(r, me);
		case "weiboinvite": return weiboInvite(r, me);
		case "bind": return bind(r, me);
		case "unbind": return unbind(me);
		default: return null;
		}
	}

	// ================================================================== (1) account

	private JSONObject login(Req r) throws JSONException {
		User u = null;
		if ("weibo".equals(p(r, "type"))) {
			String sid = p(r, "sina_uid");
			if (sid.length() == 0) {
				return fail("登录失败：缺少微博用户").put("message", "登录失败：缺少微博用户");// ThirdWeb reads message
			}
			for (User x : s.users.values()) {
				u = sid.equals(x.sinaid) ? x : u;
			}
			if (u == null) {
				u = s.create(p(r, "username"), "weibo");
				u.sinaid = sid;
				u.sinaname = p(r, "username");
			}
			u.auth = p(r, "auth").length() > 0 ? p(r, "auth") : u.auth;
		} else {
			String openid = p(r, "openid");
			if (openid.length() == 0) {
				return fail("登录失败：缺少QQ用户").put("message", "登录失败：缺少QQ用户");// ThirdWeb reads message
			}
			for (User x : s.users.values()) {
				u = openid.equals(x.openid) ? x : u;
			}
			if (u == null) {
				u = s.create(p(r, "nickname"), "qq");
				u.openid = openid;
				u.qqname = p(r, "nickname");
			}
			u.qqtoken = p(r, "token").length() > 0 ? p(r, "token") : u.qqtoken;
			u.expired = p(r, "expired").length() > 0 ? p(r, "expired") : u.expired;
		}
		boolean fresh = u.fresh;
		u.fresh = false;
		u.lastactivity = System.currentTimeMillis();
		if (r.session != null) {
			s.sessions.remove(r.session);
		}
		r.setCookie = UUID.randomUUID().toString().replace("-", "");
		s.sessions.put(r.setCookie, u.uid);
		return put(userJson(u), "status", 0, "error", "", "new", fresh ? 1 : 0, "forbidden", 0, "forbiddentime", "");
	}

	/** ThirdWeb's Weibo calls: mod=logging signs in as /mobile/login does, mod=xwbbind binds as /mobile/bind does. */
	private JSONObject member(Req r) throws JSONException {
		String call = p(r, "mod") + "/" + p(r, "action");
		if (call.equals("logging/login")) {
			r.params.put("type", "weibo");
			return login(r);
		}
		if (!call.equals("xwbbind/add")) {
			return null;
		}
		User me = s.user(r.uid);
		if (me == null) {
			return put(fail("请先登录"), "status", 2);// to ThirdWeb, status 1 means bound to another account
		}
		r.params.put("username", weiboName(p(r, "sina_uid")));
		r.params.put("target", "weibo");
		r.params.put("auth", p(r, "token"));
		JSONObject reply = bind(r, me);
		return reply.getInt("status") == 0 ? reply.put("name", me.sinaname) : reply;
	}

	private JSONObject userJson(User u) throws JSONException {
		return o("uid", u.uid, "username", u.username, "newmessages", s.unread(u.uid, 0), "level", u.level,
				"lastactivity", State.time(u.lastactivity), "isavatar",
				u.avatar.equals(s.rules.optString("defaultAvatar")) ? 0 : 1, "avatar200", s.img(u.avatar), "avatar",
				s.img(u.avatar), "background", "", "extgroupids", "", "job", u.job, "zone", u.zone, "city", u.city,
				"province", u.province, "skin_age", u.age, "skin_type", u.skin, "answer_notice", 1, "system_notice", 1,
				"url", s.page("level"), "rurl", s.page("coinhelp"), "activity_new", s.rules.optString("activityNew"));
	}

	private JSONObject account(User u) throws JSONException {
		return ok("uid", u.uid, "username", u.username, "sinaname", u.sinaname, "sinaid", u.sinaid, "auth", u.auth,
				"qqname", u.qqname, "openid", u.openid, "token", u.qqtoken, "expired", u.expired, "type", u.type,
				"coins", s.coins(u.uid));
	}

	private JSONObject profile(Req r) throws JSONException {
		User u = s.user(p(r, "uid").length() > 0 ? p(r, "uid") : r.uid);
		if (u == null) {
			return fail("用户不存在");
		}
		int questions = 0, answers = 0, votes = 0, voted = 0, collects = 0, comments = 0, trials = 0, eggs = 0;
		for (Question q : s.questions.values()) {
			questions += s.visible(q) && q.kind < 3 && q.uid.equals(u.uid) ? 1 : 0;
			collects += s.visible(q) && q.collectors.contains(u.uid) ? 1 : 0;
		}
		for (Answer a : s.answers.values()) {
			if (!a.deleted) {
				answers += a.uid.equals(u.uid) ? 1 : 0;
				votes += a.votes.containsKey(u.uid) ? 1 : 0;
				voted += a.uid.equals(u.uid) ? a.votes.size() : 0;
			}
		}
		for (Comment c : s.comments.values()) {
			comments += !c.deleted && c.uid.equals(u.uid) ? 1 : 0;
		}
		for (TrialOrder t : s.trialOrders.values()) {
			trials += t.uid.equals(u.uid) ? 1 : 0;
		}
		for (Order o : s.eggOrders.values()) {
			eggs += o.uid.equals(u.uid) ? 1 : 0;
		}
		User viewer = s.user(r.uid);
		return ok("uid", u.uid, "username", u.username, "skin", u.skin, "age", u.age, "avatar200", s.img(u.avatar),
				"avatar", s.img(u.avatar), "avatar80", s.img(u.avatar), "question_count", questions, "answer_count",
				answers, "vote_count", votes, "voted_count", voted, "collection_count", collects, "comments", comments,
				"trials", trials, "egg_count", eggs, "coins", s.coins(u.uid), "wealth", s.rank(u.uid), "watch",
				viewer != null && viewer.following.containsKey(u.uid) ? 1 : 0, "watch_count", u.following.size(),
				"follow_count", s.fans(u.uid).size(), "level", u.level, "url", s.page("level"), "job", u.job, "city",
				u.city, "province", u.province, "zone", u.zone);
	}

	private JSONObject updateProfile(Req r, User u) throws JSONException {
		String name = p(r, "username").trim();
		if (name.length() > 0 && s.taken(name, u.uid)) {
			return fail("昵称已被使用");
		}
		u.username = name.length() > 0 ? name : u.username;
		u.age = r.params.containsKey("age") ? p(r, "age") : u.age;
		u.skin = r.params.containsKey("skin") ? p(r, "skin") : u.skin;
		u.job = r.params.containsKey("job") ? p(r, "job") : u.job;
		u.city = r.params.containsKey("city") ? p(r, "city") : u.city;
		u.province = r.params.containsKey("province") ? p(r, "province") : u.province;
		u.zone = r.params.containsKey("zone") ? p(r, "zone") : u.zone;
		String avatar = upload(r, "avatar");
		u.avatar = avatar != null ? avatar : u.avatar;
		return put(userJson(u), "status", 0, "error", "");
	}

	private JSONObject logout(Req r) throws JSONException {
		s.sessions.remove(r.session);
		r.setCookie = "";
		return ok();
	}

	/** A web page: an egg-winner list, a list of mall orders or a text of the seed. */
	private String page(String name) {
		StringBuilder b = new StringBuilder();
		if (name.equals("eggs")) {
			b.append("<h3>金蛋记录</h3>");
			for (int i = s.winners.size() - 1; i >= 0; i--) {
				JSONObject w = s.winners.get(i);
				b.append("<p>").append(esc(w.optString("username"))).append(' ').append(esc(w.optString("message")))
						.append("</p>");
			}
		} else if (name.equals("orders")) {
			b.append("<h3>兑换记录</h3>");
			for (Order o : newest(s.mallOrders.values())) {
				b.append("<p>").append(esc(s.users.get(o.uid).username)).append(" 成功兑换 ").append(esc(o.title))
						.append(' ').append(State.time(o.time)).append("</p>");
			}
		} else if (s.pages.has(name)) {
			b.append(s.pages.optString(name));
		} else {
			return null;
		}
		return b.toString();
	}

	private String shareQuestion(Req r) {
		Question q = s.questions.get(ip(r, "id", 0));
		if (!s.visible(q)) {
			return "<p>该帖子已被删除</p>";
		}
		StringBuilder b = new StringBuilder("<h3>").append(esc(s.users.get(q.uid).username)).append("</h3><p>")
				.append(esc(q.content)).append("</p>");
		if (q.pic.length() > 0) {
			b.append("<img src=\"").append(s.img(q.pic)).append("\"/>");
		}
		for (Answer a : sortedAnswers(q)) {
			b.append("<p><b>").append(esc(s.users.get(a.uid).username)).append("</b>：").append(esc(a.content))
					.append("</p>");
		}
		return b.toString();
	}

	/** Coins for an invitation sent (txinvite) or a share (share), up to a daily cap. */
	private JSONObject daily(User me, String cat, String src) throws JSONException {
		int today = s.sum(me.uid, cat, src, State.today());
		int n = Math.max(0, Math.min(s.rule(src + "Coins"), s.rule(src + "Daily") - today));
		s.credit(me.uid, n, cat, src);
		return ok("number", n);
	}

	// ================================================================== (2) questions

	private JSONObject questions(Req r) throws JSONException {
		String type = p(r, "type");
		User me = s.user(r.uid);
		final long now = System.currentTimeMillis();
		int category = ip(r, "category", 0);
		boolean essence = ip(r, "essence", 0) == 1;
		List<Question> l = new ArrayList<Question>();
		for (Question q : s.questions.values()) {
			boolean in;
			switch (type) {
			case "0": in = q.kind == 0; break;
			case "1": in = q.kind < 3 && me != null && me.following.containsKey(q.uid); break;
			case "2": in = q.kind < 3 && now - q.time <= DAY; break;
			case "4": in = q.kind < 3 && now - q.time <= 7 * DAY; break;
			case "5": in = q.kind < 3 && now - q.time <= 30 * DAY; break;
			case "3": in = q.kind == 0 && s.answersOf(q).isEmpty(); break;
			case "6": in = q.kind == 1; break;
			case "7": in = q.kind == 2; break;
			default: in = q.kind < 3;
			}
			if (in && s.visible(q) && (category == 0 || q.category == category) && (!essence || q.essence)) {
				l.add(q);
			}
		}
		final boolean hot = type.equals("2") || type.equals("4") || type.equals("5");
		final boolean pinned = type.equals("0") || type.equals("6") || type.equals("7");
		Collections.sort(l, new Comparator<Question>() {
			public int compare(Question a, Question b) {
				if (hot && heat(a) != heat(b)) {
					return heat(b) - heat(a);
				}
				if (pinned && a.top != b.top) {
					return a.top ? -1 : 1;
				}
				return b.id - a.id;
			}
		});
		int total = 0, maxid = ip(r, "maxid", 0);
		for (Question q : l) {
			total += s.answersOf(q).size();
		}
		if (ip(r, "page", 1) > 1 && maxid > 0) {
			final int max = maxid;
			l.removeIf(q -> q.id > max);
		} else {
			maxid = 0;
			for (Question q : l) {
				maxid = Math.max(maxid, q.id);
			}
		}
		JSONArray list = new JSONArray();
		for (Question q : page(l, r)) {
			list.put(feedJson(q, me));
		}
		JSONObject c = s.categories.get(category);
		JSONObject out = ok("count", list.length(), "maxid", String.valueOf(maxid), "total", total, "name",
				c != null ? c.optString("name") : "全部", "list", list);
		if (type.equals("6")) {
			out.put("tops", s.tops);
		}
		return out;
	}

	private int heat(Question q) {
		int h = s.answersOf(q).size() * 2;
		for (Answer a : s.answersOf(q)) {
			h += a.votes.size();
		}
		return h;
	}

	/** A question row of the feeds, as seen by me (followed asker, same skin, same age). */
	private JSONObject feedJson(Question q, User me) throws JSONException {
		User u = s.users.get(q.uid);
		List<Answer> as = s.answersOf(q);
		boolean sameAge = me != null && !me.uid.equals(u.uid) && u.age.length() > 0 && u.age.equals(me.age);
		JSONObject c = s.categories.get(q.category);
		return o("id", q.id, "uid", u.uid, "username", u.username, "avatar", s.img(u.avatar), "level",
				String.valueOf(u.level), "skin", u.skin, "age", sameAge ? u.age + "1" : u.age, "watch",
				me != null && me.following.containsKey(u.uid) ? "1" : "0", "skin1",
				me != null && !me.uid.equals(u.uid) && u.skin.length() > 0 && u.skin.equals(me.skin) ? "1" : "0",
				"time", State.time(q.time), "content", q.content, "pic", s.img(q.pic), "top", q.top ? "1" : "0", "hot",
				as.size() >= s.rule("hotAnswers") ? "1" : "0", "answers", as.size(), "curl",
				c == null ? "" : s.img(c.optString("pic")), "category", q.category, "atype",
				as.isEmpty() ? 0 : s.users.get(as.get(as.size() - 1).uid).atype, "reward", q.reward, "type", q.kind);
	}

	/** Question fields of the detail and of my lists. */
	private JSONObject questionJson(Question q, User me) throws JSONException {
		User u = s.users.get(q.uid);
		return o("id", q.id, "uid", u.uid, "username", u.username, "level", u.level, "content", q.content, "pic",
				s.img(q.pic), "big", s.img(q.pic), "top", q.top ? "1" : "0", "avatar80", s.img(u.avatar), "avatar",
				s.img(u.avatar), "answers", s.answersOf(q).size(), "time", State.time(q.time), "collect",
				me != null && q.collectors.contains(me.uid) ? "1" : "0", "age", u.age, "skin", u.skin, "clicks",
				String.valueOf(q.clicks), "reward", q.reward, "type", q.kind, "category", q.category);
	}

	private JSONObject answerJson(Answer a, User me) throws JSONException {
		User u = s.users.get(a.uid);
		Question q = s.questions.get(a.qid);
		JSONObject j = o("id", a.id, "qid", a.qid, "uid", u.uid, "username", u.username, "level", u.level, "content",
				a.content, "avatar80", s.img(u.avatar), "avatar", s.img(u.avatar), "time", State.time(a.time), "votes",
				String.valueOf(a.votes.size()), "voted", me != null && a.votes.containsKey(me.uid) ? "1" : "0", "age",
				u.age, "skin", u.skin, "report", me != null && a.reporters.contains(me.uid) ? 1 : 0, "best",
				q.bestAid == a.id ? 1 : 0);
		Answer to = a.replyTo > 0 ? s.answers.get(a.replyTo) : null;
		if (to != null) {
			User tu = s.users.get(to.uid);
			j.put("replied", o("id", to.id, "uid", tu.uid, "content", to.content, "username", tu.username, "level",
					tu.level, "avatar80", s.img(tu.avatar)));
		}
		return j;
	}

	/** The best answer first, then oldest first. */
	private List<Answer> sortedAnswers(final Question q) {
		List<Answer> l = s.answersOf(q);
		Collections.sort(l, new Comparator<Answer>() {
			public int compare(Answer a, Answer b) {
				if ((a.id == q.bestAid) != (b.id == q.bestAid)) {
					return a.id == q.bestAid ? -1 : 1;
				}
				return Long.compare(a.time, b.time);
			}
		});
		return l;
	}

	private JSONObject question(Req r, boolean system) throws JSONException {
		Question q = s.questions.get(ip(r, "id", 0));
		if (!s.visible(q)) {
			JSONObject f = fail("该帖子已被删除");
			return system ? put(f, "content", "该消息不存在或已被删除") : f;
		}
		User me = s.user(r.uid);
		if (ip(r, "page", 1) == 1) {
			q.clicks++;
		}
		JSONArray list = new JSONArray();
		for (Answer a : page(sortedAnswers(q), r)) {
			list.put(answerJson(a, me));
		}
		return put(questionJson(q, me), "status", 0, "error", "", "answerlist", list);
	}

	private JSONArray categories() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : s.categories.values()) {
			int total = 0, answers = 0;
			for (Question q : s.questions.values()) {
				if (s.visible(q) && q.kind < 3 && q.category == c.getInt("id")) {
					total++;
					answers += s.answersOf(q).size();
				}
			}
			out.put(o("id", c.getInt("id"), "name", c.getString("name"), "intro", c.optString("intro"), "total", total,
					"answers", answers, "big", s.img(c.optString("pic")), "pic", s.img(c.optString("pic"))));
		}
		return out;
	}

	private JSONObject newCount(Req r, User me) throws JSONException {
		int lastid = ip(r, "lastid", 0), count = 0;
		for (Question q : s.questions.values()) {
			count += s.visible(q) && q.kind == 0 && q.id > lastid && !q.uid.equals(me.uid) ? 1 : 0;
		}
		return ok("count", count, "newmessages", s.unread(me.uid, 0), "number", s.unread(me.uid, 4));
	}

	private JSONObject newEgg() throws JSONException {
		return ok("egg", s.winners.isEmpty() ? "" : s.winners.get(s.winners.size() - 1));
	}

	/** Posts a question (type 0), a 秀 post (1) or a 私房话 post (2), with an optional picture and reward. */
	private JSONObject ask(Req r, User me) throws JSONException {
		String content = p(r, "content").trim();
		if (content.length() == 0) {
			return fail("内容不能为空");
		}
		int reward = Math.max(0, ip(r, "reward", ip(r, "coins", 0)));
		if (reward > 0 && !s.spend(me.uid, reward, "other_consume", "reward")) {
			return fail("金币不足");
		}
		Question q = new Question();
		q.id = s.id("question", 0);
		q.uid = me.uid;
		q.kind = Math.min(2, Math.max(0, ip(r, "type", 0)));
		q.category = ip(r, "category", 0);
		q.content = content;
		q.reward = reward;
		q.time = System.currentTimeMillis();
		String pic = upload(r, "pic");
		q.pic = pic != null ? pic : "";
		s.questions.put(q.id, q);
		return ok("id", q.id, "reward", reward, "weiboerror", "1".equals(p(r, "weibosync")) && me.sinaid.length() == 0 ? 1 : 0);
	}

	// ================================================================== (3) answers, votes, eggs

	private JSONObject answer(Req r, User me) throws JSONException {
		Question q = s.questions.get(ip(r, "id", 0));
		if (!s.visible(q)) {
			return fail("该帖子已被删除");
		}
		String content = p(r, "content").trim();
		if (content.length() == 0) {
			return fail("内容不能为空");
		}
		int aid = ip(r, "aid", 0);
		Answer to = s.answers.get(aid);
		if (aid > 0 && (to == null || to.deleted || to.qid != q.id)) {
			return fail("该回答已被删除");
		}
		boolean first = s.answersOf(q).isEmpty(), again = false;
		int mine = 0;
		for (Answer a : s.answers.values()) {
			again |= !a.deleted && a.qid == q.id && a.uid.equals(me.uid);
			mine += a.uid.equals(me.uid) ? 1 : 0;
		}
		Answer a = new Answer();
		a.id = s.id("answer", 0);
		a.qid = q.id;
		a.uid = me.uid;
		a.content = content;
		a.replyTo = aid;
		a.time = System.currentTimeMillis();
		s.answers.put(a.id, a);
		s.answered(q, a);
		boolean own = q.uid.equals(me.uid);
		if (!own && !again) {
			s.credit(me.uid, s.rule("answerCoins"), "answer", "answer");
		}
		int reward = 0, prize = 0;
		if (!own && first && q.kind == 0) {// 抢答: the first answer holds an egg
			reward = s.egg(me.uid, s.rule("qiangdaEgg"), 0, "qiangda", "answer").reward;
		}
		State.Prize p = null;
		if (s.rule("goodsEggEvery") > 0 && (mine + 1) % s.rule("goodsEggEvery") == 0) {
			for (State.Prize x : s.prizes.values()) {
				p = p == null && x.number > 0 ? x : p;
			}
			if (p != null) {
				prize = s.egg(me.uid, 0, p.id, "other", "answer").prize;
			}
		}
		String pic = p == null ? "" : s.img(p.pic), title = p == null ? "" : p.title;
		return ok("id", a.id, "reward", reward, "goodsReward", prize, "goodsPic", pic, "goodsTitle", title, "pid", prize,
				"pic", pic, "title", title, "image", s.img(s.rules.optString("eggImage")), "zimage",
				s.img(s.rules.optString("eggOpenImage")), "tip", s.rules.optString("eggTip"));
	}

	private Answer liveAnswer(Req r) {
		Answer a = s.answers.get(ip(r, "id", 0));
		return a == null || a.deleted || !s.visible(s.questions.get(a.qid)) ? null : a;
	}

	private JSONObject vote(Req r, User me) throws JSONException {
		Answer a = liveAnswer(r);
		if (a == null) {
			return fail("该回答已被删除");
		}
		boolean on = !a.votes.containsKey(me.uid);
		int coins = a.uid.equals(me.uid) ? 0 : s.rule("voteCoins");
		if (on) {
			a.votes.put(me.uid, System.currentTimeMillis());
			s.credit(a.uid, coins, "voted", "vote");
			s.message(a.uid, 3, me.uid, a.qid, System.currentTimeMillis(), s.text(s.questions.get(a.qid), a, null));
		} else {
			a.votes.remove(me.uid);
			s.credit(a.uid, -coins, "voted", "vote");
		}
		return ok("vote", on ? 1 : 0, "votes", a.votes.size());
	}

	private JSONObject collect(Req r, User me) throws JSONException {
		Question q = s.questions.get(ip(r, "id", 0));
		if (!s.visible(q)) {
			return fail("该帖子已被删除");
		}
		boolean on = q.collectors.add(me.uid);
		if (!on) {
			q.collectors.remove(me.uid);
		}
		return ok("collect", on ? 1 : 0);
	}

	private JSONObject report(Req r, User me) throws JSONException {
		Answer a = liveAnswer(r);
		if (a == null) {
			return fail("该回答已被删除");
		}
		if (!a.reporters.add(me.uid)) {
			return fail("该回答已经被举报过了~");
		}
		return ok("type", ip(r, "type", 0));
	}

	/** Accepts an answer of a reward question (the reward goes to its author) or takes the acceptance back. */
	private JSONObject setBest(Req r, User me) throws JSONException {
		Answer a = liveAnswer(r);
		if (a == null) {
			return fail("该回答已被删除");
		}
		Question q = s.questions.get(a.qid);
		if (!q.uid.equals(me.uid) && !s.admin(me.uid)) {
			return fail("只有提问者可以采纳");
		}
		if (q.reward <= 0) {
			return fail("该问题没有悬赏");
		}
		if (a.uid.equals(q.uid)) {
			return fail("不能采纳自己的回答");
		}
		Answer before = s.answers.get(q.bestAid);
		if (before != null) {
			s.credit(before.uid, -q.reward, "voted", "best");
		}
		if (q.bestAid == a.id) {
			q.bestAid = 0;
			return ok("set", 0);
		}
		q.bestAid = a.id;
		s.credit(a.uid, q.reward, "voted", "best");
		s.message(a.uid, 8, me.uid, q.id, System.currentTimeMillis(), s.text(q, a, "你的回答被采纳为最佳答案，获得"
				+ q.reward + "金币"));
		return ok("set", 1);
	}

	private JSONObject questionDel(Req r, User me) throws JSONException {
		Question q = s.questions.get(ip(r, "id", 0));
		if (!s.visible(q)) {
			return fail("该帖子已被删除");
		}
		if (!q.uid.equals(me.uid) && !s.admin(me.uid)) {
			return fail("只能删除自己的帖子");
		}
		q.deleted = true;
		return ok();
	}

	private JSONObject answerDel(Req r, User me) throws JSONException {
		Answer a = liveAnswer(r);
		if (a == null) {
			return fail("该回答已被删除");
		}
		if (!a.uid.equals(me.uid) && !s.admin(me.uid)) {
			return fail("只能删除自己的回答");
		}
		a.deleted = true;
		Question q = s.questions.get(a.qid);
		if (q.bestAid == a.id) {
			s.credit(a.uid, -q.reward, "voted", "best");
			q.bestAid = 0;
		}
		return ok();
	}

	/** With id: opens that egg (bought in the store); without: opens all eggs won by answering. */
	private JSONObject hitEgg(Req r, User me) throws JSONException {
		List<Egg> l = new ArrayList<Egg>();
		int id = ip(r, "id", 0);
		for (Egg e : s.eggs.values()) {
			if (e.uid.equals(me.uid) && !e.claimed
					&& (id > 0 ? e.id == id : e.source.equals("answer") || e.source.equals("bonus"))) {
				l.add(e);
			}
		}
		int[] got = s.claim(l);
		return ok("reward", got[0], "id", got[1], "egg", "");
	}

	/** Opens the egg won by helping a friend: coins for both; the first time also a bonus egg ("egg"). */
	private JSONObject hitActivityEgg(Req r, User me) throws JSONException {
		String target = p(r, "target");
		List<Egg> l = new ArrayList<Egg>();
		boolean firstEver = true;
		for (Egg e : s.eggs.values()) {
			if (e.uid.equals(me.uid) && e.source.equals("activity")) {
				firstEver &= !e.claimed;
				if (!e.claimed && e.target.equals(target)) {
					l.add(e);
				}
			}
		}
		if (l.isEmpty()) {
			return ok("reward", 0, "id", 0, "egg", "");
		}
		int[] got = s.claim(l);
		User friend = s.user(target);
		if (friend != null) {
			s.credit(friend.uid, s.rule("activityEggFriend"), "friend", "activity");
			Message m = s.message(friend.uid, 10, me.uid, 0, System.currentTimeMillis(), o("content", me.username
					+ "帮你砸了金蛋，你获得了" + s.rule("activityEggFriend") + "金币，快去帮TA砸金蛋吧！", "username", me.username));
			if (m != null) {
				m.token = me.uid;
			}
		}
		String bonus = "";
		if (firstEver && s.rule("activityEggBonus") > 0) {
			Egg b = s.egg(me.uid, s.rule("activityEggBonus"), 0, "friend", "bonus");
			bonus = o("reward", b.reward, "image", s.img(s.rules.optString("eggImage")), "zimage",
					s.img(s.rules.optString("eggOpenImage")), "tip", s.rules.optString("eggTip"), "pic", "", "pid", "0",
					"title", "").toString();
		}
		return ok("reward", got[0], "id", 0, "egg", bonus);
	}

	/** Helping a friend (target: the friend's uid, given as the invite code): one egg per friend and device. */
	private JSONObject inviteEgg(Req r, User me) throws JSONException {
		String target = p(r, "target"), token = p(r, "token");
		JSONObject none = o("reward", 0, "pid", "0", "target", target);
		if (s.user(target) == null) {
			return put(fail("暗号不正确"), none);
		}
		if (target.equals(me.uid)) {
			return put(fail("不能给自己砸金蛋哦"), none);
		}
		if (!s.done.add("help:" + me.uid + ":" + target)
				|| token.length() > 0 && !s.done.add("helpdevice:" + token + ":" + target)) {
			return put(fail("你已经帮TA砸过金蛋了"), none);
		}
		Egg e = s.egg(me.uid, s.rule("activityEgg"), 0, "friend", "activity");
		e.target = target;
		return ok("reward", e.reward, "image", s.img(s.rules.optString("eggImage")), "zimage",
				s.img(s.rules.optString("eggOpenImage")), "tip", s.rules.optString("eggTip"), "pic", "", "pid", "0",
				"title", "", "target", target);
	}

	// ================================================================== (4) messages

	private JSONObject messages(Req r, User me) throws JSONException {
		List<Message> l = new ArrayList<Message>();
		for (Message m : s.messages) {
			if (m.to.equals(me.uid) && !m.deleted) {
				l.add(m);
			}
		}
		Collections.sort(l, new Comparator<Message>() {
			public int compare(Message a, Message b) {
				return b.time != a.time ? Long.compare(b.time, a.time) : b.id - a.id;
			}
		});
		JSONArray list = new JSONArray();
		for (Message m : page(l, r)) {
			User from = s.users.get(m.from);
			JSONObject c = new JSONObject(m.content.toString());
			c.put("uid", from.uid).put("username", from.username);
			list.put(o("id", m.id, "uid", from.uid, "avatar80", s.img(from.avatar), "type", m.type, "time",
					State.time(m.time), "old", m.old ? "1" : "0", "level", from.level, "qid", m.qid, "token", m.token,
					"content", c));
			m.old = true;
		}
		return ok("total", l.size(), "count", list.length(), "list", list);
	}

	private JSONObject messageDel(Req r, User me) throws JSONException {
		int n = 0;
		for (String id : p(r, "ids").split(",")) {
			for (Message m : s.messages) {
				if (String.valueOf(m.id).equals(id.trim()) && m.to.equals(me.uid) && !m.deleted) {
					m.deleted = true;
					n++;
				}
			}
		}
		return n == 0 ? fail("没有可删除的消息") : ok();
	}

	// ================================================================== (5) my lists, relations

	private JSONObject coinDetail(User me) throws JSONException {
		String u = me.uid;
		int today = 0;// earned today, less what was taken back today
		for (String cat : new String[] { "answer", "qiangda", "voted", "friend", "other" }) {
			today += s.sum(u, cat, null, State.today());
		}
		return ok("total", s.coins(u), "today", today, "answer", s.sum(u, "answer", null, 0), "qiangda",
				s.sum(u, "qiangda", null, 0), "voted", s.sum(u, "voted", null, 0), "friend", s.sum(u, "friend", null, 0),
				"other", s.sum(u, "other", null, 0), "exchange", -s.sum(u, "exchange", null, 0), "trial",
				-s.sum(u, "trial", null, 0), "other_consume", -s.sum(u, "other_consume", null, 0));
	}

	/** The user a "my" list is about: uid given, else me. */
	private User whose(Req r, User me) {
		User u = s.user(p(r, "uid"));
		return u != null ? u : me;
	}

	private JSONObject myQuestions(Req r, User me, boolean collected) throws JSONException {
		User u = whose(r, me);
		List<Question> l = new ArrayList<Question>();
		for (Question q : s.questions.values()) {
			if (s.visible(q) && q.kind < 3 && (collected ? q.collectors.contains(u.uid) : q.uid.equals(u.uid))) {
				l.add(0, q);
			}
		}
		JSONArray list = new JSONArray();
		for (Question q : page(l, r)) {
			list.put(questionJson(q, me));
		}
		return ok("count", list.length(), "list", list);
	}

	private JSONObject myAnswers(Req r, User me) throws JSONException {
		User u = whose(r, me);
		List<Answer> l = new ArrayList<Answer>();
		for (Answer a : s.answers.values()) {
			if (!a.deleted && a.uid.equals(u.uid) && s.visible(s.questions.get(a.qid))) {
				l.add(0, a);
			}
		}
		JSONArray list = new JSONArray();
		for (Answer a : page(l, r)) {
			Question q = s.questions.get(a.qid);
			User asker = s.users.get(q.uid);
			list.put(o("qid", q.id, "aid", a.id, "content", a.content, "acontent", a.content, "time", State.time(a.time),
					"uid", asker.uid, "username", asker.username, "avatar80", s.img(asker.avatar), "qcontent", q.content,
					"pic", s.img(q.pic), "answers", String.valueOf(s.answersOf(q).size()), "qtime", State.time(q.time)));
		}
		return ok("count", list.length(), "list", list);
	}

	/** Votes given (mine) or received on the answers of a user, newest first. */
	private List<Object[]> votes(User u, boolean given) {
		List<Object[]> l = new ArrayList<Object[]>();
		for (Answer a : s.answers.values()) {
			if (a.deleted || !s.visible(s.questions.get(a.qid))) {
				continue;
			}
			for (Map.Entry<String, Long> v : a.votes.entrySet()) {
				if (given ? v.getKey().equals(u.uid) : a.uid.equals(u.uid)) {
					l.add(new Object[] { a, v.getKey(), v.getValue() });
				}
			}
		}
		Collections.sort(l, new Comparator<Object[]>() {
			public int compare(Object[] x, Object[] y) {
				return Long.compare((Long) y[2], (Long) x[2]);
			}
		});
		return l;
	}

	private JSONObject myVotes(Req r, User me) throws JSONException {
		JSONArray list = new JSONArray();
		for (Object[] v : page(votes(whose(r, me), true), r)) {
			Answer a = (Answer) v[0];
			User author = s.users.get(a.uid);
			list.put(o("qid", a.qid, "qcontent", s.questions.get(a.qid).content, "time", State.time((Long) v[2]),
					"content", a.content, "uid", author.uid, "username", author.username, "avatar80",
					s.img(author.avatar), "level", author.level));
		}
		return ok("count", list.length(), "list", list);
	}

	private JSONObject myVoted(Req r, User me) throws JSONException {
		JSONArray list = new JSONArray();
		for (Object[] v : page(votes(whose(r, me), false), r)) {
			Answer a = (Answer) v[0];
			User voter = s.users.get((String) v[1]);
			list.put(o("qid", a.qid, "uid", voter.uid, "vote", "赞了你的回答", "time", State.time((Long) v[2]), "content",
					a.content, "username", voter.username, "avatar80", s.img(voter.avatar), "level", voter.level));
		}
		return ok("count", list.length(), "list", list);
	}

	private JSONObject myComments(Req r, User me) throws JSONException {
		User u = whose(r, me);
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : s.comments.values()) {
			if (!c.deleted && c.uid.equals(u.uid)) {
				l.add(0, c);
			}
		}
		JSONArray list = new JSONArray();
		for (Comment c : page(l, r)) {
			Product p = s.products.get(c.pid);
			list.put(o("id", c.id, "pid", p.id, "name", p.name, "pic", s.img(p.pic), "content", c.content, "score",
					c.score));
		}
		return ok("count", list.length(), "list", list);
	}

	private JSONObject follow(Req r, User me) throws JSONException {
		User t = s.user(p(r, "target"));
		if (t == null) {
			return fail("用户不存在");
		}
		if (t == me) {
			return fail("不能关注自己");
		}
		if (me.following.remove(t.uid) != null) {
			return ok("follow", 0);
		}
		me.following.put(t.uid, System.currentTimeMillis());
		s.message(t.uid, 6, me.uid, 0, System.currentTimeMillis(), o("content", "关注了你"));
		return ok("follow", 1);
	}

	/** type 0: the fans of a user (uid, else me), 1: whom the user follows. */
	private JSONObject relations(Req r, User me) throws JSONException {
		User u = whose(r, me);
		List<String> l = new ArrayList<String>(ip(r, "type", 0) == 1 ? u.following.keySet() : s.fans(u.uid));
		Collections.reverse(l);
		JSONArray list = new JSONArray();
		for (String uid : page(l, r)) {
			list.put(relationJson(s.users.get(uid), me));
		}
		return ok("count", list.length(), "list", list);
	}

	private JSONObject relationJson(User f, User me) throws JSONException {
		return o("uid", f.uid, "username", f.username, "avatar80", s.img(f.avatar), "avatar", s.img(f.avatar), "level",
				f.level, "watch", me.following.containsKey(f.uid) ? 1 : 0, "follow", f.following.containsKey(me.uid) ? 1 : 0);
	}

	// ================================================================== (6) trials, products, reviews

	private JSONObject trialJson(Trial t, User me) throws JSONException {
		long left = Math.max(0, t.raiseEnd - System.currentTimeMillis()) / 60000;
		TrialOrder mine = me == null ? null : s.trialOrder(me.uid, t.id);
		return o("id", t.id, "pid", t.pid, "title", t.title, "name", t.title, "pic", s.img(t.pic), "total",
				String.valueOf(t.total), "coins", t.coins, "level", t.level, "threshold", t.threshold, "number",
				String.valueOf(s.applicants(t.id)), "process", s.process(t), "status", s.process(t), "apply",
				mine == null ? 0 : 1, "spec", t.spec, "intro", t.intro, "remark", t.remark, "raise_start",
				State.time(t.raiseStart), "raise_end", State.time(t.raiseEnd), "submit_start", State.time(t.submitStart),
				"submit_end", State.time(t.submitEnd), "left_days", String.valueOf(left / 1440), "left_hours",
				String.valueOf(left / 60 % 24), "left_minutes", String.valueOf(left % 60), "left",
				left / 1440 + "天" + left / 60 % 24 + "小时");
	}

	private JSONObject trialProducts(Req r) throws JSONException {
		s.settleTrials();
		List<Trial> l = new ArrayList<Trial>(s.trials.values());
		Collections.sort(l, new Comparator<Trial>() {
			public int compare(Trial a, Trial b) {
				int pa = s.process(a) == 1 ? 0 : 1, pb = s.process(b) == 1 ? 0 : 1;
				return pa != pb ? pa - pb : Long.compare(b.raiseStart, a.raiseStart);
			}
		});
		JSONArray list = new JSONArray();
		for (Trial t : page(l, r)) {
			list.put(trialJson(t, s.user(r.uid)));
		}
		return ok("count", list.length(), "url", s.page("terms"), "list", list);
	}

	private JSONObject trialProduct(Req r) throws JSONException {
		s.settleTrials();
		Trial t = s.trials.get(ip(r, "id", 0));
		return t == null ? fail("试用不存在") : put(trialJson(t, s.user(r.uid)), "status", 0, "error", "");
	}

	private JSONObject apply(Req r, User me) throws JSONException {
		s.settleTrials();
		Trial t = s.trials.get(ip(r, "id", 0));
		if (t == null) {
			return fail("试用不存在");
		}
		if (s.process(t) != 1) {
			return fail("不在申请时间内");
		}
		if (s.trialOrder(me.uid, t.id) != null) {
			return fail("你已经申请过了");
		}
		if (me.level < t.level) {
			return fail("等级不够，" + t.level + "级以上才能申请");
		}
		if (s.coins(me.uid) < Math.max(t.threshold, t.coins) || !s.spend(me.uid, t.coins, "trial", "apply")) {
			return fail("金币不足");
		}
		TrialOrder o = new TrialOrder();
		o.id = s.id("trialOrder", 0);
		o.tid = t.id;
		o.uid = me.uid;
		o.time = System.currentTimeMillis();
		s.trialOrders.put(o.id, o);
		s.message(me.uid, 7, s.rules.optString("adminUid"), 0, o.time, o("content", "你已申请" + t.title
				+ "，名单将在申请结束后公布"));
		return ok("id", o.id);
	}

	private JSONObject applyDetail(Req r, User me) throws JSONException {
		s.settleTrials();
		TrialOrder o = s.trialOrder(me.uid, ip(r, "id", 0));
		if (o == null) {
			return put(fail("你还没有申请"), "apply", -2);
		}
		return put(address(o.address), "status", 0, "error", "", "apply", o.apply, "id", o.id);
	}

	private JSONObject address(JSONObject a) throws JSONException {
		return o("receiver", a == null ? "" : a.optString("receiver"), "mobile", a == null ? "" : a.optString("mobile"),
				"district", a == null ? "" : a.optString("district"), "address", a == null ? "" : a.optString("address"),
				"zipcode", a == null ? "" : a.optString("zipcode"));
	}

	/** Delivery address of an order: type 1 a mall order, 2 an egg order, 3 a trial order. */
	private JSONObject setAddress(Req r, User me) throws JSONException {
		JSONObject a = o("receiver", p(r, "receiver").trim(), "mobile", p(r, "mobile").trim(), "district",
				p(r, "district").trim(), "address", p(r, "address").trim(), "zipcode", p(r, "zipcode").trim());
		for (String k : new String[] { "receiver", "mobile", "district", "address", "zipcode" }) {
			if (a.getString(k).length() == 0) {
				return fail("请填写完整的收货信息");
			}
		}
		int type = ip(r, "type", 0), id = ip(r, "id", 0);
		if (type == 3) {
			TrialOrder o = s.trialOrders.get(id);
			if (o == null || !o.uid.equals(me.uid)) {
				return fail("订单不存在");
			}
			if (o.apply != 0 && o.apply != 1) {
				return fail("试用品已寄出，不能修改地址");
			}
			o.address = a;
		} else if (type == 1 || type == 2) {
			Order o = (type == 1 ? s.mallOrders : s.eggOrders).get(id);
			if (o == null || !o.uid.equals(me.uid)) {
				return fail("订单不存在");
			}
			if (o.status != 0) {
				return fail("已发货，不能修改地址");
			}
			o.address = a;
		} else {
			return fail("订单类型不正确");
		}
		me.address = a;
		return ok("id", id);
	}

	/** type 1: all my applications, 2: granted ones waiting for a report, 3: reported ones. */
	private JSONObject trialOrders(Req r, User me) throws JSONException {
		s.settleTrials();
		int type = ip(r, "type", 1);
		List<TrialOrder> l = new ArrayList<TrialOrder>();
		for (TrialOrder o : s.trialOrders.values()) {
			if (o.uid.equals(me.uid) && (type == 1 || type == 2 && o.apply >= 1 && o.apply <= 3 || type == 3 && o.apply == 4)) {
				l.add(0, o);
			}
		}
		JSONArray list = new JSONArray();
		for (TrialOrder o : page(l, r)) {
			Trial t = s.trials.get(o.tid);
			Comment c = s.comments.get(o.comment);
			list.put(put(address(o.address), "id", o.id, "tid", t.id, "pid", t.pid, "title", t.title, "pic",
					s.img(t.pic), "raise_start", State.time(t.raiseStart), "raise_end", State.time(t.raiseEnd),
					"submit_start", State.time(t.submitStart), "submit_end", State.time(t.submitEnd), "apply",
					String.valueOf(o.apply), "process", String.valueOf(s.process(t)), "content",
					c == null ? "" : c.content, "score", c == null ? 0 : c.score, "time", State.time(o.time)));
		}
		return ok("count", list.length(), "list", list);
	}

	/** A review (multipart, optional picture "pic"); with tid, the report of my trial of that product. */
	private JSONObject comment(Req r, User me) throws JSONException {
		Product p = s.products.get(ip(r, "pid", 0));
		if (p == null) {
			return fail("产品不存在");
		}
		String content = p(r, "content").trim();
		int score = ip(r, "score", 0);
		if (content.length() == 0) {
			return fail("内容不能为空");
		}
		if (score < 1 || score > 10) {
			return fail("请先评分");
		}
		int tid = ip(r, "tid", 0);
		TrialOrder order = tid > 0 ? s.trialOrder(me.uid, tid) : null;
		if (tid > 0 && (order == null || order.apply < 1 || order.apply > 3)) {
			return fail("没有待提交报告的试用");
		}
		boolean first = true;
		for (Comment c : s.comments.values()) {
			first &= !(c.uid.equals(me.uid) && c.pid == p.id);
		}
		Comment c = new Comment();
		c.id = s.id("comment", 0);
		c.pid = p.id;
		c.tid = tid;
		c.uid = me.uid;
		c.score = score;
		c.content = content;
		c.time = System.currentTimeMillis();
		String pic = upload(r, "pic");
		if (pic != null) {
			c.pics.add(pic);
		}
		s.comments.put(c.id, c);
		if (order != null) {
			order.apply = 4;
			order.comment = c.id;
		}
		int reward = first ? s.rule("commentCoins") : 0;
		s.credit(me.uid, reward, "other", "comment");
		boolean weiboError = "1".equals(p(r, "weibosync")) && me.sinaid.length() == 0;
		return ok("id", c.id, "reward", reward, "pid", 0, "pic", "", "title", "", "weiboerror", weiboError ? 1 : 0,
				"message", "");
	}

	private List<Comment> commentsOf(Product p) {
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : s.comments.values()) {
			if (!c.deleted && c.pid == p.id) {
				l.add(c);
			}
		}
		return l;
	}

	private double score(Product p) {
		List<Comment> l = commentsOf(p);
		double sum = 0;
		for (Comment c : l) {
			sum += c.score;
		}
		return l.isEmpty() ? 0 : sum / l.size();
	}

	private JSONObject brandProduct(Req r) throws JSONException {
		Product p = s.products.get(ip(r, "id", 0));
		if (p == null) {
			return fail("产品不存在");
		}
		User me = s.user(r.uid);
		List<Comment> l = commentsOf(p);
		Collections.sort(l, new Comparator<Comment>() {
			public int compare(Comment a, Comment b) {
				return a.highLight != b.highLight ? b.highLight - a.highLight : Long.compare(b.time, a.time);
			}
		});
		JSONArray list = new JSONArray();
		for (Comment c : page(l, r)) {
			User u = s.users.get(c.uid);
			JSONArray pics = new JSONArray();
			for (String pic : c.pics) {
				pics.put(s.img(pic));
			}
			list.put(o("id", c.id, "uid", u.uid, "username", u.username, "avatar80", s.img(u.avatar), "age", u.age,
					"skin", u.skin, "score", String.valueOf(c.score), "content", c.content, "pics", pics, "high_light",
					c.highLight, "votes", c.votes.size(), "voted", me != null && c.votes.contains(me.uid) ? 1 : 0, "time",
					State.time(c.time)));
		}
		return ok("id", p.id, "name", p.name, "brand", p.brand, "cat1", p.cat1, "cat2", p.cat2, "price", p.price,
				"effects", p.effects, "spec", p.spec, "intro", p.intro, "score", String.format("%.1f", score(p)), "pic",
				s.img(p.pic), "comment_count", String.valueOf(l.size()), "comments", list);
	}

	private static boolean any(String v) {
		return v.length() == 0 || v.equals("全部") || v.equals("全部分类") || v.equals("不限");
	}

	/** Products of a brand (or carrying the word in name or category), by cat1/cat2; order 1: by score, 2: by reviews. */
	private JSONObject brandProducts(Req r) throws JSONException {
		String brand = p(r, "brand").trim(), cat1 = p(r, "cat1").trim(), cat2 = p(r, "cat2").trim();
		Map<String, Set<String>> cats = new LinkedHashMap<String, Set<String>>();
		List<Product> l = new ArrayList<Product>();
		for (Product p : s.products.values()) {
			if (brand.length() > 0 && !p.brand.equals(brand) && !(p.name + p.cat1 + p.cat2).contains(brand)) {
				continue;
			}
			if (!cats.containsKey(p.cat1)) {
				cats.put(p.cat1, new LinkedHashSet<String>());
			}
			cats.get(p.cat1).add(p.cat2);
			if ((any(cat1) || p.cat1.equals(cat1)) && (any(cat2) || p.cat2.equals(cat2))) {
				l.add(p);
			}
		}
		final int order = ip(r, "order", 0);
		Collections.sort(l, new Comparator<Product>() {
			public int compare(Product a, Product b) {
				if (order == 1) {
					return Double.compare(score(b), score(a));
				}
				return order == 2 ? commentsOf(b).size() - commentsOf(a).size() : a.id - b.id;
			}
		});
		JSONArray categories = new JSONArray();
		int n = 0;
		for (Map.Entry<String, Set<String>> c : cats.entrySet()) {
			categories.put(o("id", ++n, "name", c.getKey(), "subs", new JSONArray(c.getValue())));
		}
		JSONArray list = new JSONArray();
		for (Product p : page(l, r)) {
			list.put(o("id", p.id, "name", p.name, "brand", p.brand, "pic", s.img(p.pic), "score",
					(int) Math.round(score(p)), "comments", commentsOf(p).size()));
		}
		return ok("count", list.length(), "categories", categories, "list", list);
	}

	private JSONObject commentVote(Req r, User me) throws JSONException {
		Comment c = s.comments.get(ip(r, "id", 0));
		if (c == null || c.deleted) {
			return fail("点评已被删除");
		}
		boolean on = c.votes.add(me.uid);
		if (!on) {
			c.votes.remove(me.uid);
		}
		return ok("vote", on ? 1 : 0, "votes", c.votes.size());
	}

	private JSONObject commentDel(Req r, User me) throws JSONException {
		Comment c = s.comments.get(ip(r, "id", 0));
		if (c == null || c.deleted) {
			return fail("点评已被删除");
		}
		if (!c.uid.equals(me.uid) && !s.admin(me.uid)) {
			return fail("只能删除自己的点评");
		}
		c.deleted = true;
		return ok();
	}

	// ================================================================== (7) store, orders, wealth

	private JSONObject products(Req r, User me) throws JSONException {
		JSONArray orders = new JSONArray();
		for (Order o : newest(s.mallOrders.values())) {
			if (orders.length() < 10) {
				orders.put(o("username", s.users.get(o.uid).username, "title", o.title));
			}
		}
		JSONArray list = new JSONArray();
		for (Goods g : page(new ArrayList<Goods>(s.goods.values()), r)) {
			list.put(o("id", g.id, "title", g.title, "number", String.valueOf(g.number), "big", s.img(g.big), "small",
					s.img(g.small), "coins", g.coins, "time", State.time(g.time), "type", g.type));
		}
		return ok("coins", s.coins(me.uid), "url", s.page("orders"), "orders", orders, "count", list.length(), "list",
				list);
	}

	/** Buys goods: type 0 makes a mall order (address next), else an egg holding the goods' prize coins. */
	private JSONObject exchange(Req r, User me) throws JSONException {
		Goods g = s.goods.get(ip(r, "id", 0));
		if (g == null) {
			return fail("商品不存在");
		}
		if (g.number <= 0) {
			return fail("商品已兑完");
		}
		if (!s.spend(me.uid, g.coins, "exchange", "goods")) {
			return fail("您的金币余额不足");
		}
		g.number--;
		if (g.type == 0) {
			Order o = s.order(s.mallOrders, "mallOrder", 0, me.uid, g.id, g.title, g.small, g.coins, null);
			return ok("id", String.valueOf(o.id), "type", 0);
		}
		Egg e = s.egg(me.uid, g.prize, 0, "other", "store");
		return ok("id", String.valueOf(e.id), "type", 1, "number", String.valueOf(g.prize), "image",
				s.img(s.rules.optString("eggImage")), "zimage", s.img(s.rules.optString("eggOpenImage")), "tip",
				g.title);
	}

	private JSONObject orders(Req r, User me, Map<Integer, Order> from) throws JSONException {
		List<Order> l = new ArrayList<Order>();
		for (Order o : newest(from.values())) {
			if (o.uid.equals(me.uid)) {
				l.add(o);
			}
		}
		JSONArray list = new JSONArray();
		for (Order o : page(l, r)) {
			list.put(put(address(o.address), "id", o.id, "pid", o.item, "title", o.title, "pic", s.img(o.pic), "coins",
					o.coins, "delivery", o.delivery, "deliveryid", o.deliveryid, "deadline",
					State.time(o.time + 7 * DAY), "time", State.time(o.time), "status", o.status));
		}
		return ok("count", list.length(), "list", list);
	}

	private List<Order> newest(java.util.Collection<Order> c) {
		List<Order> l = new ArrayList<Order>(c);
		Collections.sort(l, new Comparator<Order>() {
			public int compare(Order a, Order b) {
				return Long.compare(b.time, a.time);
			}
		});
		return l;
	}

	/** Ranking: type 0 by coins held, type 1 by coins earned in the last 7 days. */
	private JSONObject wealth(Req r) throws JSONException {
		final boolean week = ip(r, "type", 0) == 1;
		final Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (User u : s.users.values()) {
			int v = s.coins(u.uid);
			if (week) {
				v = 0;
				for (State.Entry e : s.ledger) {
					v += e.uid.equals(u.uid) && e.amount > 0 && e.time >= System.currentTimeMillis() - 7 * DAY
							&& !e.src.equals("seed") ? e.amount : 0;
				}
			}
			n.put(u.uid, v);
		}
		List<String> l = new ArrayList<String>(n.keySet());
		Collections.sort(l, new Comparator<String>() {
			public int compare(String a, String b) {
				return n.get(b) - n.get(a);
			}
		});
		JSONArray list = new JSONArray();
		for (int i = 0; i < l.size() && i < 50; i++) {
			User u = s.users.get(l.get(i));
			list.put(o("uid", u.uid, "username", u.username, "avatar80", s.img(u.avatar), "number",
					String.valueOf(n.get(u.uid)), "rank", String.valueOf(i + 1), "level", u.level));
		}
		User me = s.user(r.uid);
		return ok("wealth", me == null ? "" : String.valueOf(l.indexOf(me.uid) + 1), "coins",
				me == null ? "" : String.valueOf(n.get(me.uid)), "list", list);
	}

	// ================================================================== (8) friends, bindings

	/** Weibo friends not yet on the app ("list", paged) and app users with a bound Weibo to follow ("users"). */
	private JSONObject weiboFriends(Req r, User me) throws JSONException {
		if (me.sinaid.length() == 0) {
			return put(fail("请先绑定新浪微博"), "list", new JSONArray(), "users", new JSONArray(), "total", 0);
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < s.weiboFriends.length(); i++) {
			JSONObject f = s.weiboFriends.getJSONObject(i);
			boolean member = false;
			for (User u : s.users.values()) {
				member |= u.sinaid.equals(f.getString("id"));
			}
			if (!member) {
				l.add(o("id", f.getString("id"), "username", f.getString("username"), "avatar",
						s.img(f.optString("avatar"))));
			}
		}
		JSONArray users = new JSONArray();
		for (User u : s.users.values()) {
			if (u != me && u.sinaid.length() > 0 && !me.following.containsKey(u.uid)) {
				users.put(relationJson(u, me));
			}
		}
		return ok("total", l.size(), "list", new JSONArray(page(l, r)), "users", users);
	}

	private JSONObject weiboInvite(Req r, User me) throws JSONException {
		if (me.sinaid.length() == 0) {
			return fail("请先绑定新浪微博");
		}
		int n = 0;
		boolean any = false;
		for (String id : p(r, "sinaids").split(",")) {
			if (id.trim().length() > 0) {
				any = true;
				n += s.done.add("weibo:" + me.uid + ":" + id.trim()) ? s.rule("weiboInviteCoins") : 0;
			}
		}
		if (!any) {
			return fail("请选择要邀请的好友");
		}
		s.credit(me.uid, n, "friend", "weiboinvite");
		return ok("number", String.valueOf(n));
	}

	private JSONObject bind(Req r, User me) throws JSONException {
		if ("weibo".equals(p(r, "target"))) {
			String sid = p(r, "sina_uid");
			for (User u : s.users.values()) {
				if (u != me && sid.equals(u.sinaid)) {
					return fail("该微博已绑定其他账号");
				}
			}
			if (sid.length() == 0) {
				return fail("绑定失败");
			}
			me.sinaid = sid;
			me.sinaname = p(r, "username");
			me.auth = p(r, "auth");
		} else {
			String openid = p(r, "openid");
			for (User u : s.users.values()) {
				if (u != me && openid.equals(u.openid)) {
					return fail("该QQ已绑定其他账号");
				}
			}
			if (openid.length() == 0) {
				return fail("绑定失败");
			}
			me.openid = openid;
			me.qqname = p(r, "nickname");
			me.qqtoken = p(r, "token");
			me.expired = p(r, "expires_in").length() > 0 ? p(r, "expires_in") : p(r, "expired");
		}
		return ok();
	}

	/** Removes the binding that is not the login account (the app sends no target). */
	private JSONObject unbind(User me) throws JSONException {
		if (me.type.equals("qq") && me.sinaid.length() > 0) {
			me.sinaid = me.sinaname = me.auth = "";
		} else if (me.type.equals("weibo") && me.openid.length() > 0) {
			me.openid = me.qqname = me.qqtoken = me.expired = "";
		} else {
			return fail("没有可以解除的绑定");
		}
		return ok();
	}

	/** Sina's users/show: the profile of the uid asked (an app user's bound Weibo, a known friend, or a new one). */
	private JSONObject weiboUser(Req r) throws JSONException {
		// Answers only id, name and screen_name and reads no access_token; Sina's users/show,
		// which takes an access_token, also returns fields such as profile_image_url and
		// followers_count.
		String uid = p(r, "uid");
		String name = weiboName(uid);
		return o("id", uid, "name", name, "screen_name", name);
	}

	private String weiboName(String uid) throws JSONException {
		String name = null;
		for (User u : s.users.values()) {
			if (uid.length() > 0 && uid.equals(u.sinaid)) {
				name = u.sinaname.length() > 0 ? u.sinaname : u.username;
			}
		}
		for (int i = 0; name == null && i < s.weiboFriends.length(); i++) {
			JSONObject f = s.weiboFriends.getJSONObject(i);
			if (f.getString("id").equals(uid)) {
				name = f.getString("username");
			}
		}
		if (name == null) {
			name = System.getProperty("stub.weibo.nickname", "微博用户" + uid);
		}
		return name;
	}

	// ================================================================== helpers

	private String upload(Req r, String field) {
		byte[] data = r.files.get(field);
		if (data == null || data.length == 0) {
			return null;
		}
		String type = r.fileTypes.get(field);
		String name = "up/" + s.id("upload", 0) + (type != null && type.contains("png") ? ".png" : ".jpg");
		s.uploads.put(name, data);
		return name;
	}

	private static <T> List<T> page(List<T> all, Req r) {
		int size = Math.max(1, ip(r, "pagesize", 20));
		int from = (Math.max(1, ip(r, "page", 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static String p(Req r, String k) {
		String v = r.params.get(k);
		return v == null ? "" : v;
	}

	private static int ip(Req r, String k, int def) {
		try {
			return Integer.parseInt(p(r, k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static JSONObject o(Object... kv) throws JSONException {
		return put(new JSONObject(), kv);
	}

	static JSONObject put(JSONObject j, Object... kv) throws JSONException {
		if (kv.length == 1) {
			JSONObject more = (JSONObject) kv[0];
			for (java.util.Iterator<String> it = more.keys(); it.hasNext();) {
				String k = it.next();
				j.put(k, more.get(k));
			}
			return j;
		}
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return j;
	}

	static JSONObject ok(Object... kv) throws JSONException {
		return put(o("status", 0, "error", ""), kv);
	}

	static JSONObject fail(String error) throws JSONException {
		return o("status", 1, "error", error);
	}
}
