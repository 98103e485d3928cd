// Stand-in for the backend's service routes: people (elders) and their NFC cards with balances and passwords,
// the product shop, bought service packages, service staff, work orders (list, place, reassign, rate) and card
// payment, over the seed files of data/orders/. Orders belong to the staff member whose record has the
// caller's uid (staff.json); a customer sees the orders whose user_id is theirs; an elder's own account (a home
// device) is the person whose uid it is (people.json).
package stubs.server;

import static stubs.server.Backend.empty;
import static stubs.server.Backend.lng;
import static stubs.server.Backend.num;
import static stubs.server.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

final class OrderRoutes {
    /** Order states: 1 not sent, 2 sent to a staff member, 3 done, 4 revoked. */
    static final int SENT = 2, DONE = 3;
    /** pay_status: 0 unpaid, 1 paid, 2 nothing to pay (a bought package, long-term care). */
    static final int PAID = 1, PREPAID = 2;
    /** Result codes: card password wrong, balance too low, order no longer in that state, card unknown, some lines failed. */
    static final int WRONG_PASSWORD = 12, NO_FUNDS = 16, STATE_CHANGED = 17, NO_CARD = 111, PARTIAL = 120, FAILED = 11;

    private final Map<Long, JsonObject> people = new LinkedHashMap<>();
    private final Map<Long, JsonObject> cards = new LinkedHashMap<>();
    private final Map<Long, JsonObject> staff = new LinkedHashMap<>();
    private final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private final Map<Long, JsonObject> packages = new LinkedHashMap<>();
    /** Newest first. */
    private final List<JsonObject> orders = new ArrayList<>();
    private final JsonArray longCareItems;
    private Backend b;

    private OrderRoutes(Path dir) {
        load(dir, "people.json", people);
        load(dir, "cards.json", cards);
        load(dir, "staff.json", staff);
        load(dir, "products.json", products);
        load(dir, "packages.json", packages);
        for (JsonElement e : read(dir, "orders.json")) orders.add(e.getAsJsonObject());
        longCareItems = read(dir, "longcareitems.json");
    }

    /** Registers the routes on the backend (they replace MedicationRoutes' empty answers). */
    static void register(Backend b) {
        OrderRoutes o = new OrderRoutes(StubServer.dataDir().resolve("orders"));
        o.b = b;
        b.user("/app/user/getselfpeopleinfo", o::selfInfo);
        b.user("/app/user/getorderlist", o::orderList);
        b.user("/app/user/getselforderlist", o::selfOrderList);
        b.user("/app/user/getProductList", o::productList);
        b.user("/app/user/getServicePackageOrderList", o::packageList);
        b.user("/app/user/addOrder", o::addOrder);
        b.user("/app/user/getPeopleCard", o::peopleCard);
        b.user("/app/user/nfccardinfoquery", o::cardInfo);
        b.user("/app/user/nfcpeoplecardquery", o::cardDetail);
        b.user("/app/user/nfccardbind", o::bindCard);
        b.user("/app/user/nfcpay", o::pay);
        b.user("/app/user/getavailablestafflist", o::staffList);
        b.user("/app/user/redispatchorder", o::redispatch);
        b.user("/app/user/evaluateOrder", o::evaluate);
        b.user("/app/user/getlongcareitemlist", c -> Reply.ok(o.longCareItems));
    }

    private static JsonArray read(Path dir, String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void load(Path dir, String name, Map<Long, JsonObject> into) {
        for (JsonElement e : read(dir, name)) into.put(lng(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The caller's staff record, or null. */
    private JsonObject me(Call c) {
        for (JsonObject s : staff.values()) {
            if (lng(s, "uid") == c.uid()) return s;
        }
        return null;
    }

    private JsonObject order(long id) {
        for (JsonObject o : orders) {
            if (lng(o, "id") == id) return o;
        }
        return null;
    }

    /** The caller's order with this id (null when none or not theirs). */
    private JsonObject myOrder(Call c, long id) {
        JsonObject s = me(c), o = order(id);
        return s != null && o != null && lng(o, "service_personnel_id") == lng(s, "id") ? o : null;
    }

    private JsonObject cardOf(long peopleId) {
        for (JsonObject k : cards.values()) {
            if (lng(k, "people_id") == peopleId) return k;
        }
        return null;
    }

    private JsonObject cardByInternalId(String internalId) {
        for (JsonObject k : cards.values()) {
            if (!empty(internalId) && internalId.equalsIgnoreCase(str(k, "nfc_internal_id"))) return k;
        }
        return null;
    }

    /** NFCCardInfo as the app reads it: no password, no balance. */
    private static JsonObject cardView(JsonObject k) {
        JsonObject v = new JsonObject();
        v.add("id", k.get("id"));
        v.add("people_id", k.get("people_id"));
        v.add("nfc_internal_id", k.get("nfc_internal_id"));
        v.add("nfc_card_number", k.get("nfc_card_number"));
        return v;
    }

    /** PeopleCard / NFCDetailBean: the person, their card and its balance. */
    private JsonObject personCard(JsonObject person, JsonObject card) {
        JsonObject v = new JsonObject();
        v.add("id", person.get("id"));
        v.add("ppl_name", person.get("ppl_name"));
        v.add("ppl_IDnumber", person.get("ppl_IDnumber"));
        if (card != null) {
            v.add("ppl_nfccard", cardView(card));
            v.add("ppl_trans_summary", Backend.with("balance", card.get("balance")));
        }
        return v;
    }

    // ---- people and staff ----

    /**
     * -> PeopleInfoApp: for staff {ppl_name, ppl_merchant_info {ppl_name}}; for the account of an elder (a home
     * device, people.json uid) that person's record; else {}.
     */
    private Reply selfInfo(Call c) {
        JsonObject s = me(c);
        if (s == null) {
            for (JsonObject p : people.values()) {
                if (lng(p, "uid") == c.uid()) return Reply.ok(p);
            }
            return Reply.ok(new JsonObject());
        }
        JsonObject v = new JsonObject();
        v.add("id", s.get("id"));
        v.add("ppl_name", s.get("ppl_name"));
        v.add("ppl_merchant_info", Backend.with("ppl_name", s.get("merchant")));
        return Reply.ok(v);
    }

    /** encodeInfo OldMenBean -> {staffList: [CareWorkerInfo]}: every staff member but the caller. */
    private Reply staffList(Call c) {
        JsonObject self = me(c);
        JsonArray list = new JsonArray();
        for (JsonObject s : staff.values()) {
            if (s == self) continue;
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "ppl_name", "ppl_photo", "staff_skill_level", "ppl_note"}) v.add(k, s.get(k));
            list.add(v);
        }
        return Reply.ok(Backend.with("staffList", list));
    }

    // ---- orders ----

    /**
     * orderInfo {order_status, pageNo, pageSize} -> the caller's orders in that state, newest first: page pageNo
     * (from 1) as {result, totalCount}, or with pageNo 0 all of them as a plain array.
     */
    private Reply orderList(Call c) {
        JsonObject q = c.obj("orderInfo");
        JsonObject s = me(c);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : orders) {
            if (s != null && lng(o, "service_personnel_id") == lng(s, "id") && num(o, "order_status") == num(q, "order_status")) found.add(o);
        }
        int pageNo = num(q, "pageNo"), pageSize = num(q, "pageSize");
        if (pageNo <= 0) return Reply.ok(array(found));
        if (pageSize <= 0) pageSize = 5;
        int from = Math.min(found.size(), (pageNo - 1) * pageSize);
        JsonObject page = Backend.with("result", array(found.subList(from, Math.min(found.size(), from + pageSize))));
        page.addProperty("totalCount", found.size());
        return Reply.ok(page);
    }

    /** -> [OrderBasicInfoWeb] the caller ordered as a customer. */
    private Reply selfOrderList(Call c) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : orders) {
            if (lng(o, "user_id") == c.uid()) found.add(o);
        }
        return Reply.ok(array(found));
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    /** A new order sent to staff member s, put first. */
    private JsonObject newOrder(JsonObject s, JsonObject person, int type, int payStatus) {
        long id = 9001;
        for (JsonObject o : orders) id = Math.max(id, lng(o, "id") + 1);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("order_no", "GD" + id);
        o.addProperty("order_status", SENT);
        o.addProperty("order_type", type);
        o.addProperty("pay_status", payStatus);
        o.add("ppl_id", person.get("id"));
        o.add("ppl_name", person.get("ppl_name"));
        o.add("contact_phone", person.get("ppl_tel"));
        o.add("distribution_address", person.get("ppl_address_l3_1"));
        o.addProperty("create_time_str", now());
        o.addProperty("service_plan_time_str", now());
        o.add("service_personnel_id", s.get("id"));
        o.add("service_personnel_name", s.get("ppl_name"));
        orders.add(0, o);
        return o;
    }

    /**
     * orderInfo {accpetList: [{id}] (bought package lines, one use each), orderList: [{product_id, ppl_id,
     * amount, product_num, ...}] (goods)} -> one new order per line, sent to the caller. Lines that cannot be
     * placed (unknown product or person, package used up) are skipped: 120 when others were placed, 11 when none.
     */
    private Reply addOrder(Call c) {
        JsonObject q = c.obj("orderInfo");
        JsonObject s = me(c);
        if (s == null) return Reply.code(FAILED);
        int placed = 0, failed = 0;
        for (JsonElement e : list(q, "accpetList")) {
            JsonObject p = packages.get(lng(e.getAsJsonObject(), "id"));
            JsonObject person = p == null ? null : people.get(lng(p, "ppl_id"));
            if (person == null || num(p, "times") <= 0) {
                failed++;
                continue;
            }
            p.addProperty("times", num(p, "times") - 1);
            JsonObject o = newOrder(s, person, 2, PREPAID);
            o.addProperty("amount", 0.0);
            o.addProperty("product_price", 0.0);
            o.addProperty("product_num", 1);
            o.add("product_name", p.get("product_name"));
            o.add("product_picture", p.get("picture"));
            placed++;
        }
        for (JsonElement e : list(q, "orderList")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = products.get(lng(line, "product_id"));
            JsonObject person = people.get(lng(line, "ppl_id"));
            if (product == null || person == null) {
                failed++;
                continue;
            }
            JsonObject o = newOrder(s, person, 1, 0);
            for (String k : new String[]{"amount", "product_id", "product_name", "product_price", "product_num",
                    "pay_way", "service_item_name", "service_type_name"}) {
                if (line.has(k)) o.add(k, line.get(k));
            }
            o.add("product_picture", product.get("picture"));
            placed++;
        }
        if (failed == 0) return Reply.ok();
        return Reply.code(placed > 0 ? PARTIAL : FAILED);
    }

    private static JsonArray list(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** encodeInfo OrderInfo {order_id, staffId} -> the caller's sent order goes to that staff member. */
    private Reply redispatch(Call c) {
        JsonObject q = c.obj("encodeInfo");
        JsonObject o = myOrder(c, lng(q, "order_id"));
        JsonObject to = staff.get(lng(q, "staffId"));
        if (o == null || to == null) return Reply.code(FAILED);
        if (num(o, "order_status") != SENT) return Reply.code(STATE_CHANGED);
        o.add("service_personnel_id", to.get("id"));
        o.add("service_personnel_name", to.get("ppl_name"));
        return Reply.ok();
    }

    /** orderInfo {order_id, service_evaluation} -> a done order is rated. */
    private Reply evaluate(Call c) {
        JsonObject q = c.obj("orderInfo");
        JsonObject o = order(lng(q, "order_id"));
        if (o == null) return Reply.code(FAILED);
        if (num(o, "order_status") != DONE) return Reply.code(STATE_CHANGED);
        o.addProperty("service_evaluation", num(q, "service_evaluation"));
        return Reply.ok();
    }

    /**
     * payInfo PayOrderInfo -> the caller's sent order is done. payWay 3 pays from the card nfcInternalID with
     * its password (the changed amount when isChanged is 1); otherwise only an order with nothing to pay is
     * done. The service record (text, photos, voice, long-term care items, plan and worker) is kept; the customer
     * (user_id) gets an order message.
     */
    private Reply pay(Call c) {
        JsonObject q = c.obj("payInfo");
        JsonObject o = myOrder(c, lng(q, "orderID"));
        if (o == null) return Reply.code(FAILED);
        if (num(o, "order_status") != SENT) return Reply.code(STATE_CHANGED);
        boolean changed = num(q, "isChanged") == 1 && q.has("changedAmount");
        if (num(q, "payWay") == 3) {
            JsonObject card = cardByInternalId(str(q, "nfcInternalID"));
            if (card == null || lng(card, "people_id") == 0) return Reply.code(NO_CARD);
            if (!str(card, "nfc_pass_word").equals(str(q, "password"))) return Reply.code(WRONG_PASSWORD);
            BigDecimal amount = changed ? q.get("changedAmount").getAsBigDecimal()
                    : o.has("amount") ? o.get("amount").getAsBigDecimal() : BigDecimal.ZERO;
            BigDecimal balance = new BigDecimal(str(card, "balance"));
            if (balance.compareTo(amount) < 0) return Reply.code(NO_FUNDS);
            card.addProperty("balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
            o.addProperty("pay_status", PAID);
            o.addProperty("pay_way", 3);
        } else if (num(o, "pay_status") != PREPAID) {
            return Reply.code(FAILED);
        }
        if (changed) {
            o.add("changed_amount", q.get("changedAmount"));
            o.add("change_amount_reason", q.get("changedNote"));
        }
        for (String k : new String[]{"order_text", "order_images_file", "order_audio_file", "itemList", "longCarePlan"}) {
            if (q.has(k)) o.add(k, q.get(k));
        }
        JsonObject worker = staff.get(lng(q, "staffId"));
        if (worker != null) o.add("care_worker_name", worker.get("ppl_name"));
        o.addProperty("order_status", DONE);
        o.addProperty("service_completion_time_str", now());
        // the customer who ordered it hears of it (an order message, msg_type 10)
        if (b.users.containsKey(lng(o, "user_id"))) {
            JsonObject notice = new JsonObject();
            notice.addProperty("order_status", DONE);
            notice.add("product_name", o.get("product_name"));
            b.messages.deliver(lng(o, "user_id"), 10, notice.toString());
        }
        return Reply.ok();
    }

    // ---- shop and packages ----

    /** productInfo {name} -> [Product] whose name holds it (all when empty). */
    private Reply productList(Call c) {
        String name = str(c.obj("productInfo"), "name");
        JsonArray list = new JsonArray();
        for (JsonObject p : products.values()) {
            if (empty(name) || str(p, "name").contains(name)) list.add(p);
        }
        return Reply.ok(list);
    }

    /** servicePackageInfo {ppl_id, product_name} -> [OrderServicePackageInfo] the person still has uses of. */
    private Reply packageList(Call c) {
        JsonObject q = c.obj("servicePackageInfo");
        String name = str(q, "product_name");
        JsonArray list = new JsonArray();
        for (JsonObject p : packages.values()) {
            if (lng(p, "ppl_id") == lng(q, "ppl_id") && num(p, "times") > 0 && (empty(name) || str(p, "product_name").contains(name))) {
                list.add(p);
            }
        }
        return Reply.ok(list);
    }

    // ---- cards ----

    /** cardInfo {nfc_internal_id} (a read card) or {people_id} -> PeopleCard (without ppl_nfccard when the person has none); 111 = unknown. */
    private Reply peopleCard(Call c) {
        JsonObject q = c.obj("cardInfo");
        if (!empty(str(q, "nfc_internal_id"))) {
            JsonObject card = cardByInternalId(str(q, "nfc_internal_id"));
            JsonObject person = card == null ? null : people.get(lng(card, "people_id"));
            return person == null ? Reply.code(NO_CARD) : Reply.ok(personCard(person, card));
        }
        JsonObject person = people.get(lng(q, "people_id"));
        return person == null ? Reply.code(NO_CARD) : Reply.ok(personCard(person, cardOf(lng(person, "id"))));
    }

    /** encodeInfo {nfc_internal_id} -> NFCCardInfo {id, nfc_card_number} of any known card (bound or not). */
    private Reply cardInfo(Call c) {
        JsonObject card = cardByInternalId(str(c.obj("encodeInfo"), "nfc_internal_id"));
        return card == null ? Reply.code(NO_CARD) : Reply.ok(cardView(card));
    }

    /** nfccardInfo {nfc_internal_id} -> NFCDetailBean of a bound card; 111 = unknown or not bound. */
    private Reply cardDetail(Call c) {
        JsonObject card = cardByInternalId(str(c.obj("nfccardInfo"), "nfc_internal_id"));
        JsonObject person = card == null ? null : people.get(lng(card, "people_id"));
        return person == null ? Reply.code(NO_CARD) : Reply.ok(personCard(person, card));
    }

    /**
     * encodeInfo {people_id, id, nfc_internal_id, nfc_pass_word} -> the card becomes the person's, with that
     * password; a card the person had before is unbound. 111 = unknown card, 2 = the card is someone else's.
     */
    private Reply bindCard(Call c) {
        JsonObject q = c.obj("encodeInfo");
        JsonObject card = cards.get(lng(q, "id"));
        if (card == null) card = cardByInternalId(str(q, "nfc_internal_id"));
        JsonObject person = people.get(lng(q, "people_id"));
        if (card == null) return Reply.code(NO_CARD);
        if (person == null || empty(str(q, "nfc_pass_word"))) return Reply.code(FAILED);
        long owner = lng(card, "people_id");
        if (owner != 0 && owner != lng(person, "id")) return Reply.code(2);
        JsonObject old = cardOf(lng(person, "id"));
        if (old != null && old != card) old.addProperty("people_id", 0);
        card.add("people_id", person.get("id"));
        card.add("nfc_pass_word", q.get("nfc_pass_word"));
        return Reply.ok();
    }
}
