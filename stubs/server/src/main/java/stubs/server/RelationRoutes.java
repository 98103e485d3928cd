// Stand-in for the backend's contact routes: each user's contact list (rows with alias and flag; low six bits
// 10 in the contact list (bound, or a request accepted), 20 asked as a friend, 30 a request waiting for this
// user), friend requests (notice 4), accepting (notice 5), refusing or removing (notice 7), user search, and the
// experience-device and operator lists of lists.json.
package stubs.server;

import static stubs.server.Backend.empty;
import static stubs.server.Backend.lng;
import static stubs.server.Backend.num;
import static stubs.server.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

final class RelationRoutes {
    static final int BOUND = 10, FRIEND = 20, REQUEST = 30;
    private final Backend b;

    private RelationRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        RelationRoutes r = new RelationRoutes(b);
        b.user("/app/relation/getfriend", r::getFriend);
        b.user("/app/relation/addfriend", r::addFriend);
        b.user("/app/relation/modifyfriend", r::modifyFriend);
        b.user("/app/relation/delfriend", r::delFriend);
        b.user("/app/user/search", r::search);
        b.user("/app/getexperiencexjb", c -> r.list("experience"));
        b.user("/app/user/getoperatorlist", c -> r.list("operators"));
    }

    /** -> FriendListResult {friendlst: [FriendInfo]}. */
    private Reply getFriend(Call c) {
        JsonArray list = new JsonArray();
        for (long f : b.rows(c.uid()).keySet()) list.add(b.friendInfo(c.uid(), f));
        return Reply.ok(Backend.with("friendlst", list));
    }

    /**
     * relationinfo {friend_id, friend_alias_name} -> the FriendInfo. Answering a request (own row 30) puts
     * each in the other's contact list (both rows 10, as the apps list contacts) and tells the other (5); else
     * the row is added as a friend (20) and, unless the other already has this user, the other gets a request
     * row 30 and notice 4. 11 = no such user.
     */
    private Reply addFriend(Call c) {
        JsonObject ri = c.obj("relationinfo");
        long me = c.uid(), f = lng(ri, "friend_id");
        if (f == me || !b.users.containsKey(f)) return Reply.code(11);
        String alias = !empty(str(ri, "friend_alias_name")) ? str(ri, "friend_alias_name") : str(b.users.get(f), "user_name");
        JsonObject mine = b.row(me, f);
        if (mine != null && (num(mine, "flag") & 0x3f) == REQUEST) {
            b.relate(me, f, alias, BOUND);
            if (b.row(f, me) == null) b.relate(f, me, str(b.users.get(me), "user_name"), BOUND);
            else b.row(f, me).addProperty("flag", BOUND);
            b.notice(f, 5, Backend.with("uid", me));
        } else if (mine == null) {
            b.relate(me, f, alias, FRIEND);
            if (b.row(f, me) == null) {
                b.relate(f, me, str(b.users.get(me), "user_name"), REQUEST);
                b.notice(f, 4, Backend.with("uid", me));
            } else {
                b.notice(f, 5, Backend.with("uid", me));
            }
        }
        return Reply.ok(b.friendInfo(me, f));
    }

    /** relationinfo {friend_id, friend_alias_name, flag}: the own row's alias and flag. 11 = no such row. */
    private Reply modifyFriend(Call c) {
        JsonObject ri = c.obj("relationinfo");
        JsonObject row = b.row(c.uid(), lng(ri, "friend_id"));
        if (row == null) return Reply.code(11);
        if (str(ri, "friend_alias_name") != null) row.addProperty("friend_alias_name", str(ri, "friend_alias_name"));
        if (ri.has("flag")) row.addProperty("flag", num(ri, "flag"));
        return Reply.ok();
    }

    /** relationinfo {friend_id}: refuses a request or removes a contact, both ways; the other gets notice 7. */
    private Reply delFriend(Call c) {
        long me = c.uid(), f = lng(c.obj("relationinfo"), "friend_id");
        if (b.row(me, f) == null && b.row(f, me) == null) return Reply.code(11);
        b.unrelate(me, f);
        b.unrelate(f, me);
        b.notice(f, 7, Backend.with("uid", me));
        return Reply.ok();
    }

    /**
     * condition {appType, keyword} -> UserListResult {user: [UserInfo]}: users whose id or number equals the
     * keyword or whose name holds it; appType "2" searches the substitute users (3, 4), else the others.
     */
    private Reply search(Call c) {
        JsonObject cond = c.obj("condition");
        String key = str(cond, "keyword");
        boolean substitute = "2".equals(str(cond, "appType"));
        JsonArray found = new JsonArray();
        if (!empty(key)) {
            for (JsonObject u : b.users.values()) {
                int t = num(u, "user_type");
                if ((t == 3 || t == 4) != substitute || lng(u, "id") == c.uid()) continue;
                String name = str(u, "user_name");
                if (key.equals(String.valueOf(lng(u, "id"))) || key.equals(str(u, "user_tel")) || (name != null && name.contains(key))) {
                    found.add(b.profile(lng(u, "id")));
                }
            }
        }
        return Reply.ok(Backend.with("user", found));
    }

    /** A list of lists.json (user ids) as FriendListResult. */
    private Reply list(String name) {
        JsonArray out = new JsonArray();
        for (JsonElement id : b.lists.getAsJsonArray(name)) {
            JsonObject p = b.profile(id.getAsLong());
            p.addProperty("friend_id", id.getAsLong());
            out.add(p);
        }
        return Reply.ok(Backend.with("friendlst", out));
    }
}
