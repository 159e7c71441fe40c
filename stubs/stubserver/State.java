/*
 * Stand-in for the app's own server (the /mobile/* API): its data, kept in memory. Seeded at start from
 * stubserver/seed.json; every reply of Routes is computed from what is here. Coins are a ledger per user,
 * so the balance, today's earnings and every category of /mobile/coindetail follow from the same entries.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class State {

	static final class User {
		String uid, username, avatar, type, openid = "", qqname = "", qqtoken = "", expired = "", sinaid = "",
				sinaname = "", auth = "", skin = "", age = "", job = "", city = "", province = "", zone = "";
		int level, atype;
		long lastactivity;
		boolean fresh;// signed in never yet: the first login answers new=1
		JSONObject address;
		final Map<String, Long> following = new LinkedHashMap<String, Long>();// uid -> since
	}

	static final class Question {
		int id, kind, category, reward, clicks, bestAid;// kind: 0 question, 1 秀, 2 私房话, 3 system notice
		String uid, content, pic = "";
		boolean essence, top, deleted;
		long time;
		final Set<String> collectors = new HashSet<String>();
	}

	static final class Answer {
		int id, qid, replyTo;
		String uid, content;
		long time;
		boolean deleted;
		final Map<String, Long> votes = new LinkedHashMap<String, Long>();// uid -> when
		final Set<String> reporters = new HashSet<String>();
	}

	static final class Message {
		int id, type, qid;
		String to, from, token = "";
		long time;
		boolean old, deleted;
		JSONObject content;
	}

	static final class Product {
		int id;
		String name, brand, cat1, cat2, price, effects, spec, intro, pic;
	}

	static final class Comment {
		int id, pid, tid, score, highLight;
		String uid, content;
		List<String> pics = new ArrayList<String>();
		long time;
		boolean deleted;
		final Set<String> votes = new HashSet<String>();
	}

	static final class Trial {
		int id, pid, total, coins, level, threshold;
		String title, pic, spec, intro, remark;
		long raiseStart, raiseEnd, submitStart, submitEnd;
		boolean settled;
	}

	static final class TrialOrder {
		int id, tid, apply, comment;// apply: -1 refused, 0 waiting, 1 granted, 2 sent, 3 received, 4 reported
		String uid;
		long time;
		JSONObject address;
	}

	static final class Goods {
		int id, type, coins, number, prize;// type 0: sent by post, else an egg holding prize coins
		String title, small, big;
		long time;
	}

	static final class Prize {
		int id, number;
		String title, pic;
	}

	/** A mall order (goods) or an egg order (prize). status 0 not sent, 1 sent, 2 received. */
	static final class Order {
		int id, item, coins, status;
		String uid, title, pic, delivery = "", deliveryid = "";
		long time;
		JSONObject address;
	}

	/** An egg to smash: coins (credited under cat) and/or a prize. source: answer, bonus, store, activity. */
	static final class Egg {
		int id, reward, prize;
		String uid, cat, source, target = "";
		boolean claimed;
	}

	static final class Entry {
		String uid, cat, src;
		int amount;
		long time;
	}

	final String base;
	final JSONObject rules, pages, version;
	final JSONArray tops, weiboFriends;
	final int notice;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> sessions = new HashMap<String, String>();// cookie -> uid
	final Map<Integer, JSONObject> categories = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	final Map<Integer, Answer> answers = new LinkedHashMap<Integer, Answer>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final Map<Integer, Trial> trials = new LinkedHashMap<Integer, Trial>();
	final Map<Integer, TrialOrder> trialOrders = new LinkedHashMap<Integer, TrialOrder>();
	final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
	final Map<Integer, Prize> prizes = new LinkedHashMap<Integer, Prize>();
	final Map<Integer, Order> mallOrders = new LinkedHashMap<Integer, Order>();
	final Map<Integer, Order> eggOrders = new LinkedHashMap<Integer, Order>();
	final Map<Integer, Egg> eggs = new LinkedHashMap<Integer, Egg>();
	final List<Entry> ledger = new ArrayList<Entry>();
	final List<JSONObject> winners = new ArrayList<JSONObject>();// latest egg winners, newest last
	final Set<String> done = new HashSet<String>();// one-off actions: "weibo:uid:sinaid", "help:uid:target" ...
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();

	State(String base, JSONObject seed) throws JSONException {
		this.base = base;
		long now = System.currentTimeMillis();
		rules = seed.getJSONObject("rules");
		pages = seed.getJSONObject("pages");
		version = seed.getJSONObject("version");
		tops = seed.getJSONArray("tops");
		weiboFriends = seed.getJSONArray("weibo_friends");
		notice = seed.getInt("notice");
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			User u = new User();
			u.uid = j.getString("uid");
			u.username = j.getString("username");
			u.avatar = j.optString("avatar", rules.getString("defaultAvatar"));
			u.type = j.getString("type");
			u.openid = j.optString("openid");
			u.qqname = j.optString("qqname");
			u.sinaid = j.optString("sinaid");
			u.sinaname = j.optString("sinaname");
			u.skin = j.optString("skin");
			u.age = j.optString("age");
			u.job = j.optString("job");
			u.city = j.optString("city");
			u.province = j.optString("province");
			u.level = j.optInt("level");
			u.atype = j.optInt("atype");
			u.address = j.optJSONObject("address");
			u.lastactivity = now;
			users.put(u.uid, u);
			credit(u.uid, j.optInt("coins"), "other", "seed", now - 30L * 86400000);
		}
		a = seed.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			categories.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
		}
		a = seed.getJSONArray("questions");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Question q = new Question();
			q.id = id("question", j.getInt("id"));
			q.uid = j.getString("uid");
			q.kind = j.optInt("kind");
			q.category = j.optInt("category");
			q.essence = j.optInt("essence") == 1;
			q.top = j.optInt("top") == 1;
			q.content = j.getString("content");
			q.pic = j.optString("pic");
			q.reward = j.optInt("reward");
			q.clicks = j.optInt("clicks");
			q.time = ago(now, j);
			questions.put(q.id, q);
			JSONArray as = j.optJSONArray("answers");
			for (int k = 0; as != null && k < as.length(); k++) {
				JSONObject aj = as.getJSONObject(k);
				Answer an = new Answer();
				an.id = id("answer", aj.getInt("id"));
				an.qid = q.id;
				an.uid = aj.getString("uid");
				an.content = aj.getString("content");
				an.replyTo = aj.optInt("reply");
				an.time = ago(now, aj);
				answers.put(an.id, an);
				answered(q, an);
				if (aj.optInt("best") == 1) {
					q.bestAid = an.id;
					message(an.uid, 8, q.uid, q.id, an.time, text(q, an, "你的回答被采纳为最佳答案"));
				}
				JSONArray vs = aj.optJSONArray("votes");
				for (int v = 0; vs != null && v < vs.length(); v++) {
					String voter = vs.getJSONArray(v).getString(0);
					long when = now - vs.getJSONArray(v).getLong(1) * 60000;
					an.votes.put(voter, when);
					message(an.uid, 3, voter, q.id, when, text(q, an, null));
				}
			}
		}
		a = seed.getJSONArray("follows");
		for (int i = 0; i < a.length(); i++) {
			JSONArray f = a.getJSONArray(i);
			long when = now - f.getLong(2) * 60000;
			users.get(f.getString(0)).following.put(f.getString(1), when);
			message(f.getString(1), 6, f.getString(0), 0, when, new JSONObject().put("content", "关注了你"));
		}
		for (User u : users.values()) {
			noticeTo(u.uid, questions.get(notice).time);
		}
		a = seed.getJSONArray("products");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Product p = new Product();
			p.id = id("product", j.getInt("id"));
			p.name = j.getString("name");
			p.brand = j.getString("brand");
			p.cat1 = j.getString("cat1");
			p.cat2 = j.getString("cat2");
			p.price = j.getString("price");
			p.effects = j.getString("effects");
			p.spec = j.getString("spec");
			p.intro = j.getString("intro");
			p.pic = j.getString("pic");
			products.put(p.id, p);
		}
		a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Comment c = new Comment();
			c.id = id("comment", j.getInt("id"));
			c.pid = j.getInt("pid");
			c.tid = j.optInt("tid");
			c.uid = j.getString("uid");
			c.score = j.getInt("score");
			c.content = j.getString("content");
			c.highLight = j.optInt("high_light");
			c.time = ago(now, j);
			JSONArray ps = j.optJSONArray("pics");
			for (int k = 0; ps != null && k < ps.length(); k++) {
				c.pics.add(ps.getString(k));
			}
			JSONArray vs = j.optJSONArray("votes");
			for (int k = 0; vs != null && k < vs.length(); k++) {
				c.votes.add(vs.getString(k));
			}
			comments.put(c.id, c);
		}
		a = seed.getJSONArray("trials");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Trial t = new Trial();
			t.id = id("trial", j.getInt("id"));
			t.pid = j.getInt("pid");
			t.title = j.getString("title");
			t.total = j.getInt("total");
			t.coins = j.getInt("coins");
			t.level = j.optInt("level");
			t.threshold = j.optInt("threshold");
			t.pic = j.getString("pic");
			t.spec = j.optString("spec");
			t.intro = j.optString("intro");
			t.remark = j.optString("remark");
			t.raiseStart = now + j.getLong("raise_start") * 86400000;
			t.raiseEnd = now + j.getLong("raise_end") * 86400000;
			t.submitStart = now + j.getLong("submit_start") * 86400000;
			t.submitEnd = now + j.getLong("submit_end") * 86400000;
			t.settled = t.raiseEnd < now;
			trials.put(t.id, t);
		}
		a = seed.getJSONArray("trial_orders");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			TrialOrder o = new TrialOrder();
			o.id = id("trialOrder", j.getInt("id"));
			o.tid = j.getInt("tid");
			o.uid = j.getString("uid");
			o.apply = j.getInt("apply");
			o.comment = j.optInt("comment");
			o.time = ago(now, j);
			o.address = j.optJSONObject("address");
			trialOrders.put(o.id, o);
		}
		a = seed.getJSONArray("goods");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Goods g = new Goods();
			g.id = id("goods", j.getInt("id"));
			g.title = j.getString("title");
			g.type = j.getInt("type");
			g.coins = j.getInt("coins");
			g.number = j.getInt("number");
			g.prize = j.optInt("prize");
			g.small = j.getString("small");
			g.big = j.getString("big");
			g.time = ago(now, j);
			goods.put(g.id, g);
		}
		a = seed.getJSONArray("prizes");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Prize p = new Prize();
			p.id = id("prize", j.getInt("id"));
			p.title = j.getString("title");
			p.pic = j.getString("pic");
			p.number = j.getInt("number");
			prizes.put(p.id, p);
		}
		a = seed.getJSONArray("mall_orders");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Goods g = goods.get(j.getInt("goods"));
			Order o = order(mallOrders, "mallOrder", j.getInt("id"), j.getString("uid"), g.id, g.title, g.small, g.coins, j);
			o.time = ago(now, j);
		}
		a = seed.getJSONArray("egg_orders");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Prize p = prizes.get(j.getInt("prize"));
			Order o = order(eggOrders, "eggOrder", j.getInt("id"), j.getString("uid"), p.id, p.title, p.pic, 0, j);
			o.time = ago(now, j);
		}
	}

	private static long ago(long now, JSONObject j) {
		return now - j.optLong("ago") * 60000;
	}

	/** The next id of a kind; with a seed id, that id (later ids go above it). */
	int id(String kind, int seedId) {
		int next = counters.containsKey(kind) ? counters.get(kind) : 1;
		int id = seedId > 0 ? seedId : next;
		counters.put(kind, Math.max(next, id + 1));
		return id;
	}

	Order order(Map<Integer, Order> into, String kind, int seedId, String uid, int item, String title, String pic,
			int coins, JSONObject seed) {
		Order o = new Order();
		o.id = id(kind, seedId);
		o.uid = uid;
		o.item = item;
		o.title = title;
		o.pic = pic;
		o.coins = coins;
		o.time = System.currentTimeMillis();
		if (seed != null) {
			o.status = seed.optInt("status");
			o.delivery = seed.optString("delivery");
			o.deliveryid = seed.optString("deliveryid");
			o.address = seed.optJSONObject("address");
		}
		into.put(o.id, o);
		return o;
	}

	// ------------------------------------------------------------------ users, coins

	User user(String uid) {
		return uid == null ? null : users.get(uid);
	}

	boolean admin(String uid) {
		return rules.optString("adminUid").equals(uid);
	}

	String img(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		return name.startsWith("http") ? name : base + "/img/" + name;
	}

	String page(String name) {
		return base + "/page/" + name;
	}

	int rule(String name) {
		return rules.optInt(name);
	}

	void credit(String uid, int amount, String cat, String src, long time) {
		if (amount == 0) {
			return;
		}
		int before = amount > 0 && !src.equals("seed") && !src.equals("welcome") ? coins(uid) : -1;
		Entry e = new Entry();
		e.uid = uid;
		e.amount = amount;
		e.cat = cat;
		e.src = src;
		e.time = time;
		ledger.add(e);
		if (before >= 0) {
			overtaken(uid, before, before + amount, time);
		}
	}

	/** Tells the users whom coins earned have passed on the rich list (message type 5). */
	private void overtaken(String uid, int before, int after, long time) {
		for (User x : new ArrayList<User>(users.values())) {
			int c = coins(x.uid);
			if (before <= c && c < after) {
				try {
					message(x.uid, 5, uid, 0, time, new JSONObject().put("content", users.get(uid).username
							+ "在财富榜上超过了你"));
				} catch (JSONException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
	}

	void credit(String uid, int amount, String cat, String src) {
		credit(uid, amount, cat, src, System.currentTimeMillis());
	}

	/** Takes coins if the balance holds them. */
	boolean spend(String uid, int amount, String cat, String src) {
		if (coins(uid) < amount) {
			return false;
		}
		credit(uid, -amount, cat, src);
		return true;
	}

	int coins(String uid) {
		return sum(uid, null, null, 0);
	}

	/** Sum of the entries of a user, of one category and/or source (null: any), since a time. */
	int sum(String uid, String cat, String src, long since) {
		int s = 0;
		for (Entry e : ledger) {
			if (e.uid.equals(uid) && (cat == null || cat.equals(e.cat)) && (src == null || src.equals(e.src))
					&& e.time >= since) {
				s += e.amount;
			}
		}
		return s;
	}

	static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Place of a user in the ranking by coins (1 = richest). */
	int rank(String uid) {
		int mine = coins(uid), r = 1;
		for (User u : users.values()) {
			if (!u.uid.equals(uid) && coins(u.uid) > mine) {
				r++;
			}
		}
		return r;
	}

	List<String> fans(String uid) {
		List<String> l = new ArrayList<String>();
		for (User u : users.values()) {
			if (u.following.containsKey(uid)) {
				l.add(u.uid);
			}
		}
		return l;
	}

	User create(String name, String type) {
		User u = new User();
		u.uid = String.valueOf(id("user", 0) + 10000);
		u.username = freeName(name == null || name.trim().length() == 0 ? "美妆用户" + u.uid : name.trim(), null);
		u.avatar = rules.optString("defaultAvatar");
		u.type = type;
		u.fresh = true;
		u.lastactivity = System.currentTimeMillis();
		users.put(u.uid, u);
		credit(u.uid, rule("newUserCoins"), "other", "welcome");
		noticeTo(u.uid, System.currentTimeMillis());
		return u;
	}

	/** name, or name with a number when another user has it. */
	String freeName(String name, String self) {
		String n = name;
		for (int i = 2; taken(n, self); i++) {
			n = name + i;
		}
		return n;
	}

	boolean taken(String name, String self) {
		for (User u : users.values()) {
			if (u.username.equals(name) && !u.uid.equals(self)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ questions, messages

	boolean visible(Question q) {
		return q != null && !q.deleted;
	}

	List<Answer> answersOf(Question q) {
		List<Answer> l = new ArrayList<Answer>();
		for (Answer a : answers.values()) {
			if (a.qid == q.id && !a.deleted) {
				l.add(a);
			}
		}
		return l;
	}

	/** Writes the messages of a new answer: to the asker (1) and, for a reply, to the answerer replied to (2). */
	void answered(Question q, Answer a) throws JSONException {
		Answer to = a.replyTo > 0 ? answers.get(a.replyTo) : null;
		if (to != null) {
			message(to.uid, 2, a.uid, q.id, a.time, text(q, to, null).put("reply", a.content).put("aid", a.id));
		}
		if (to == null || !to.uid.equals(q.uid)) {
			message(q.uid, 1, a.uid, q.id, a.time, text(q, a, null));
		}
	}

	/** The content object of a message about an answer. */
	JSONObject text(Question q, Answer a, String content) {
		try {
			return new JSONObject().put("question", q.content).put("answer", a.content).put("vote", a.content)
					.put("qid", q.id).put("aid", a.id).put("content", content == null ? "" : content);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes a message to a user about something another user did (none to oneself). */
	Message message(String to, int type, String from, int qid, long time, JSONObject content) {
		if (to == null || to.equals(from) || !users.containsKey(to)) {
			return null;
		}
		Message m = new Message();
		m.id = id("message", 0);
		m.to = to;
		m.type = type;
		m.from = from;
		m.qid = qid;
		m.time = time;
		m.content = content;
		messages.add(m);
		return m;
	}

	void noticeTo(String uid, long time) {
		Question q = questions.get(notice);
		try {
			message(uid, 4, q.uid, q.id, time, new JSONObject().put("content", q.content).put("qid", q.id));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	int unread(String uid, int type) {
		int n = 0;
		for (Message m : messages) {
			if (m.to.equals(uid) && !m.old && !m.deleted && (type == 0 || m.type == type)) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ trials

	int process(Trial t) {
		long now = System.currentTimeMillis();
		return now < t.raiseStart ? 0 : now <= t.raiseEnd ? 1 : now <= t.submitEnd ? 2 : 3;
	}

	/** After a trial's application time: the first `total` applicants get it, the others not; each is told. */
	void settleTrials() {
		long now = System.currentTimeMillis();
		for (Trial t : trials.values()) {
			if (t.settled || now <= t.raiseEnd) {
				continue;
			}
			t.settled = true;
			int granted = 0;
			for (TrialOrder o : trialOrders.values()) {
				if (o.tid == t.id && o.apply == 0) {
					o.apply = granted++ < t.total ? 1 : -1;
					try {
						message(o.uid, 7, rules.optString("adminUid"), 0, now, new JSONObject().put("content",
								"你申请的" + t.title + (o.apply == 1 ? "已通过审核，试用品将尽快寄出" : "未通过审核")));
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	TrialOrder trialOrder(String uid, int tid) {
		for (TrialOrder o : trialOrders.values()) {
			if (o.uid.equals(uid) && o.tid == tid) {
				return o;
			}
		}
		return null;
	}

	int applicants(int tid) {
		int n = 0;
		for (TrialOrder o : trialOrders.values()) {
			if (o.tid == tid) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ eggs

	Egg egg(String uid, int reward, int prize, String cat, String source) {
		Egg e = new Egg();
		e.id = id("egg", 0);
		e.uid = uid;
		e.reward = reward;
		e.prize = prize;
		e.cat = cat;
		e.source = source;
		eggs.put(e.id, e);
		return e;
	}

	/** Opens eggs: credits their coins, turns a prize into an egg order. @return {coins, order id} */
	int[] claim(List<Egg> list) {
		int coins = 0, orderId = 0;
		User u = null;
		for (Egg e : list) {
			e.claimed = true;
			u = users.get(e.uid);
			credit(e.uid, e.reward, e.cat, "egg");
			coins += e.reward;
			Prize p = prizes.get(e.prize);
			if (p != null && p.number > 0) {
				p.number--;
				Order o = order(eggOrders, "eggOrder", 0, e.uid, p.id, p.title, p.pic, 0, null);
				orderId = o.id;
				try {
					message(e.uid, 9, rules.optString("adminUid"), 0, o.time,
							new JSONObject().put("content", "恭喜你砸中了" + p.title + "，请填写收货地址"));
				} catch (JSONException ex) {
					throw new IllegalStateException(ex);
				}
				win(u, "砸中了" + p.title);
			}
		}
		if (coins > 0) {
			win(u, "砸中了" + coins + "金币");
		}
		return new int[] { coins, orderId };
	}

	private void win(User u, String what) {
		try {
			winners.add(new JSONObject().put("username", u.username).put("avatar", img(u.avatar)).put("message", what)
					.put("url", page("eggs")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}
}
