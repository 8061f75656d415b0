/*
 * Answers each POST through the synchronized answer(byte[]), which parses the body with the JDK
 * DOM parser and builds one reply row per ip_row. The private answer looks up the right under
 * "customer/reference" in the shared map. An import stores a fresh LinkedHashMap that keeps an
 * earlier pavis_id, history and receipts, and an L instruction removes the entry. Other types read
 * the stored fields, and receipt appends to the stored history and receipts strings. Replies are
 * built by string concatenation with escape on text values, and lastPavisId numbers new rights
 * from 1001.
 */
package stubs.pavis;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the PAVIS renewal web service, which these machines can't reach: the one POST
 * endpoint PavisService.executeRequest calls (pavis.url), on a local port, with the JDK's HTTP
 * server. It takes an &lt;ip_request type="..."&gt;, read in the encoding that its XML declaration
 * names, with cust_id, password and ip_row(s) and keeps
 * the rights per customer in memory: an import row records the right under its reference and gives
 * it a pavis_id (type_of_instruction L deletes it); preview, budget, status, history and receipt
 * answer from what it holds. Each reply row has reference, pavis_id, result_code (0 done, 1 no
 * cust_id or password, 2 unknown reference, 3 unknown request type, 9 unreadable request) and
 * result_text.
 * Start: java -cp target/test-classes stubs.pavis.PavisStandIn [port], port 8089 by default.
 */
public class PavisStandIn {

    private final Map<String, Map<String, String>> rights = new ConcurrentHashMap<>();
    private final AtomicInteger lastPavisId = new AtomicInteger(1000);

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public static HttpServer start(int port) throws IOException {
        PavisStandIn pavis = new PavisStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] reply = pavis.answer(exchange.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    synchronized String answer(byte[] request) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request)).getDocumentElement();
        } catch (Exception e) {
            return reply("", row("", null, 9, "request can't be read: " + e.getMessage(), ""));
        }
        String type = root.getAttribute("type");
        String customer = text(root, "cust_id");
        NodeList ipRows = root.getElementsByTagName("ip_row");
        if (!root.getTagName().equals("ip_request") || ipRows.getLength() == 0) {
            return reply(type, row("", null, 9, "no ip_request with ip_row", ""));
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < ipRows.getLength(); i++) {
            Element ipRow = (Element) ipRows.item(i);
            String reference = text(ipRow, "reference");
            rows.append(customer.isEmpty() || text(root, "password").isEmpty()
                    ? row(reference, null, 1, "cust_id or password missing", "")
                    : answer(type, customer + "/" + reference, ipRow, reference));
        }
        return reply(type, rows.toString());
    }

    private String answer(String type, String key, Element ipRow, String reference) {
        Map<String, String> right = rights.get(key);
        String today = LocalDate.now().toString().replace("-", "");
        if (type.equals("import") && !text(ipRow, "type_of_instruction").equals("L")) {
            Map<String, String> imported = new LinkedHashMap<>();
            imported.put("pavis_id", right != null ? right.get("pavis_id") : String.valueOf(lastPavisId.incrementAndGet()));
            for (Node field = ipRow.getFirstChild(); field != null; field = field.getNextSibling()) {
                if (field instanceof Element element) {
                    imported.put(element.getTagName(), element.getTextContent());
                }
            }
            imported.put("number_of_countries", String.valueOf(ipRow.getElementsByTagName("countries_row").getLength()));
            imported.put("history", (right != null ? right.get("history") : "") + event("import " + text(ipRow, "type_of_order"), today));
            imported.put("receipts", right != null ? right.get("receipts") : "");
            rights.put(key, imported);
            return row(reference, imported.get("pavis_id"), 0, right != null ? "updated" : "imported", "");
        }
        if (right == null) {
            return row(reference, null, 2, "unknown reference", "");
        }
        switch (type) {
            case "import":
                rights.remove(key);
                return row(reference, right.get("pavis_id"), 0, "deleted", "");
            case "preview":
                return row(reference, right.get("pavis_id"), 0, "preview", fields(right, "country_id", "ip_type", "renewal_date"));
            case "budget":
                return row(reference, right.get("pavis_id"), 0, "budget",
                        fields(right, "country_id", "ip_type", "renewal_date", "number_of_claims", "number_of_countries"));
            case "status":
                return row(reference, right.get("pavis_id"), 0, "status",
                        fields(right, "type_of_order", "stand_order_start", "granted", "renewal_date"));
            case "receipt":
                String receipt = "<receipt_row><annuity>" + escape(text(ipRow, "annuity")) + "</annuity><date>" + today + "</date></receipt_row>";
                right.merge("receipts", receipt, String::concat);
                right.merge("history", event("receipt " + text(ipRow, "annuity"), today), String::concat);
                return row(reference, right.get("pavis_id"), 0, "receipt", receipt);
            case "history":
                String receipts = text(ipRow, "include_receipt").equals("J") ? "<receipts>" + right.get("receipts") + "</receipts>" : "";
                return row(reference, right.get("pavis_id"), 0, "history", "<history>" + right.get("history") + "</history>" + receipts);
            default:
                return row(reference, right.get("pavis_id"), 3, "unknown request type " + type, "");
        }
    }

    private static String event(String what, String date) {
        return "<history_row><event>" + escape(what) + "</event><date>" + date + "</date></history_row>";
    }

    private static String fields(Map<String, String> right, String... names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            out.append('<').append(name).append('>').append(escape(right.getOrDefault(name, ""))).append("</").append(name).append('>');
        }
        return out.toString();
    }

    private static String row(String reference, String pavisId, int resultCode, String resultText, String more) {
        return "<ip_row><reference>" + escape(reference) + "</reference><pavis_id>" + (pavisId == null ? "" : pavisId)
                + "</pavis_id><result_code>" + resultCode + "</result_code><result_text>" + escape(resultText)
                + "</result_text>" + more + "</ip_row>";
    }

    private static String reply(String type, String rows) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ip_response type=\"" + escape(type) + "\"><ip_data>" + rows
                + "</ip_data></ip_response>";
    }

    private static String text(Element parent, String tag) {
        NodeList found = parent.getElementsByTagName(tag);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
