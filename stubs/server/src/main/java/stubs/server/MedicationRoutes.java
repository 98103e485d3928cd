// Stand-in for the backend's medication reminders of medication.json; it also answers the order, NFC card and people
// routes with empty shapes, which OrderRoutes.register replaces.
package stubs.server;

import static stubs.server.Backend.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.Backend.Reply;

final class MedicationRoutes {
    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(StubServer.dataDir().resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void register(Backend b) {
        for (String p : new String[]{"/app/user/getselforderlist", "/app/user/getProductList",
                "/app/user/getServicePackageOrderList"}) {
            b.user(p, c -> Reply.ok(new JsonArray()));
        }
        // medication reminders per user (medication.json: uid -> [MedicationBean]); closing ends all the caller's
        JsonObject medication = JsonParser.parseString(read("medication.json")).getAsJsonObject();
        b.user("/app/user/getMedication", c -> Reply.ok(medication.has(c.uid() + "") ? medication.get(c.uid() + "") : new JsonArray()));
        b.user("/app/user/closeMedication", c -> {
            medication.remove(c.uid() + "");
            return Reply.ok();
        });
        for (String p : new String[]{"/app/user/getPeopleCard", "/app/user/nfccardinfoquery", "/app/user/nfcpeoplecardquery",
                "/app/user/getselfpeopleinfo"}) {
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
