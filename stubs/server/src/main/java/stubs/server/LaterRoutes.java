// Stand-in for the backend's order, NFC card, people, medication and health-id routes, answering empty shapes
// (no orders, cards or medication yet); later issues replace these with their own route classes.
package stubs.server;

import static stubs.server.Backend.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.Backend.Reply;

final class LaterRoutes {
    static void register(Backend b) {
        for (String p : new String[]{"/app/user/getselforderlist", "/app/user/getProductList",
                "/app/user/getServicePackageOrderList", "/app/user/getMedication", "/app/user/closeMedication"}) {
            b.user(p, c -> Reply.ok(new JsonArray()));
        }
        for (String p : new String[]{"/app/user/getPeopleCard", "/app/user/nfccardinfoquery", "/app/user/nfcpeoplecardquery",
                "/app/user/getselfpeopleinfo", "/app/user/getuuid"}) {
            b.user(p, c -> Reply.ok(new JsonObject()));
        }
        for (String p : new String[]{"/app/user/addOrder", "/app/user/evaluateOrder", "/app/user/redispatchorder",
                "/app/user/nfccardbind", "/app/user/nfcpay"}) {
            b.user(p, c -> Reply.ok());
        }
        b.user("/app/user/getavailablestafflist", c -> Reply.ok(Backend.with("staffList", new JsonArray())));
        // service staff (user type 6) page through {totalCount, result}; others get the plain list
        b.user("/app/user/getorderlist", c -> {
            if (num(b.users.get(c.uid()), "user_type") != 6) return Reply.ok(new JsonArray());
            JsonObject page = Backend.with("result", new JsonArray());
            page.addProperty("totalCount", 0);
            return Reply.ok(page);
        });
    }
}
