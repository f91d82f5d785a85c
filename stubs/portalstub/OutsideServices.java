package portalstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import static portalstub.Store.object;
import static portalstub.Store.text;

/**
 * Stands for the services outside the portal that the app reaches, served on the portal stand-in's port:
 * the sign-in services (NHS login and Azure AD B2C authorize pages, Fitbit OAuth 2 and Garmin OAuth 1), which hand
 * the app the code or token that it then exchanges; the epilepsy study's log upload (header Api-Key); and the Medway
 * ordering REST API (catalogue, priorities, infection risks, supplementary items, orders by patient); and the web
 * pages those components open (/content/).
 */
final class OutsideServices {
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    private OutsideServices() {
    }

    static void register(PortalServer s) {
        Store st = s.store;
        ObjectNode signIn = st.map("SignIn");

        // NHS login: the authorize page signs in the NHS user named by login_hint (else the first one) and
        // sends the browser back to the app's redirect URI with a one-time code for Security/RequestToken.
        s.onPath("/nhslogin/authorize", c -> {
            // The authorize page shows no sign-in form and checks no client_id, scope or nonce. It
            // signs in the user matched by login_hint, or the first NHS user, straight away. Real
            // NHS login, an OpenID Connect provider, rejects an unknown client_id and has the user
            // sign in first.
            ObjectNode user = pick(signIn.withArray("NhsUsers"), "Email", c.q("login_hint"));
            if (user == null || c.q("redirect_uri") == null) return errorPage("unknown user or no redirect_uri");
            ObjectNode code = issue(st, "nhs", text(user, "Subject"));
            code.put("NhsNumber", text(user, "NhsNumber"));
            code.put("RedirectUri", c.q("redirect_uri"));
            return PortalServer.Raw.redirect(withQuery(c.q("redirect_uri"), "code", text(code, "Code"), "state", c.q("state")));
        });

        // Azure AD B2C (any host and tenant path ending in oauth2/v2.0/authorize): response_type "code id_token",
        // response_mode query, so the id token comes back in the redirect's query.
        s.onPath("/oauth2/v2.0/authorize", c -> {
            ObjectNode b2c = signIn.with("B2C");
            if (!text(b2c, "ClientId").equals(c.q("client_id"))) return errorPage("unknown client_id");
            ObjectNode user = pick(b2c.withArray("Users"), "Email", c.q("login_hint"));
            if (user == null || c.q("redirect_uri") == null) return errorPage("unknown user or no redirect_uri");
            // Azure AD B2C returns its id_token as a signed JWT that carries the user's claims.
            // Here the id_token is only a random secret, and the nonce lives in the stored record
            // rather than inside the token. The response_type and response_mode parameters are not
            // read at all.
            ObjectNode idToken = issue(st, "b2c", text(user, "Subject"));
            idToken.put("Nonce", c.q("nonce"));
            ObjectNode code = issue(st, "b2c-code", text(user, "Subject"));
            return PortalServer.Raw.redirect(withQuery(c.q("redirect_uri"), "state", c.q("state"),
                    "code", text(code, "Code"), "id_token", text(idToken, "Code")));
        });

        // Fitbit OAuth 2: authorize redirects with a code; the token endpoint checks client credentials and code.
        s.onPath("/fitbit/oauth2/authorize", c -> {
            ObjectNode fitbit = signIn.with("Fitbit");
            if (!text(fitbit, "ClientId").equals(c.q("client_id")) || c.q("redirect_uri") == null) return errorPage("unknown client_id");
            ObjectNode code = issue(st, "fitbit", text(fitbit, "UserId"));
            code.put("RedirectUri", c.q("redirect_uri"));
            return PortalServer.Raw.redirect(withQuery(c.q("redirect_uri"), "code", text(code, "Code"), "state", c.q("state")));
        });
        s.onPath("/fitbit/oauth2/token", c -> {
            ObjectNode fitbit = signIn.with("Fitbit");
            Map<String, String> form = PortalServer.query(new String(c.rawBody, StandardCharsets.UTF_8));
            String basic = "Basic " + Base64.getEncoder().encodeToString((text(fitbit, "ClientId") + ":" + text(fitbit, "ClientSecret")).getBytes(StandardCharsets.UTF_8));
            // The code's Expires time is never compared with the clock. The token request's
            // redirect_uri is not matched against the RedirectUri the code was issued for. Under
            // OAuth 2, which Fitbit follows, the token endpoint refuses an expired code and a
            // redirect_uri that differs from the one sent to authorize.
            ObjectNode code = st.issuedCodes.remove(String.valueOf(form.get("code")));
            if (!basic.equals(c.header("Authorization"))) throw new PortalServer.ApiException(401, "{\"errors\":[{\"errorType\":\"invalid_client\"}]}");
            if (code == null || !"fitbit".equals(text(code, "Kind")) || !"authorization_code".equals(form.get("grant_type"))) {
                throw new PortalServer.ApiException(400, "{\"errors\":[{\"errorType\":\"invalid_grant\"}]}");
            }
            ObjectNode out = object();
            out.put("access_token", Store.secret());
            out.put("expires_in", 28800);
            out.put("refresh_token", Store.secret());
            out.put("token_type", "Bearer");
            out.put("user_id", text(code, "Subject"));
            return out;
        });

        // Garmin OAuth 1: request token, the confirm page (redirects to the callback with a verifier), access token.
        s.onPath("/garmin/oauth-service/oauth/request_token", c -> {
            ObjectNode garmin = signIn.with("Garmin");
            // Only oauth_consumer_key is compared here. OAuth 1.0a, which Garmin uses, also
            // requires a valid oauth_signature together with its timestamp and nonce. The
            // oauth_callback sent in this step is ignored.
            Map<String, String> auth = oauthHeader(c.header("Authorization"));
            if (!text(garmin, "ConsumerKey").equals(auth.get("oauth_consumer_key"))) throw new PortalServer.ApiException(401, "oauth_problem=consumer_key_unknown");
            ObjectNode temp = issue(st, "garmin-temp", text(garmin, "UserId"));
            temp.put("Secret", Store.secret());
            return form("oauth_token", text(temp, "Code"), "oauth_token_secret", text(temp, "Secret"), "oauth_callback_confirmed", "true");
        });
        s.onPath("/garmin/oauthConfirm", c -> {
            ObjectNode temp = st.issuedCodes.get(String.valueOf(c.q("oauth_token")));
            if (temp == null || !"garmin-temp".equals(text(temp, "Kind"))) return errorPage("unknown oauth_token");
            temp.put("Verifier", Store.secret());
            // Under OAuth 1.0a the confirm step sends the browser to the oauth_callback the
            // consumer gave with the request token. This stub always redirects to its own
            // /garmin/authcallback instead.
            return PortalServer.Raw.redirect(withQuery(st.root + "/garmin/authcallback", "oauth_token", text(temp, "Code"), "oauth_verifier", text(temp, "Verifier")));
        });
        s.onPath("/garmin/authcallback", c -> new PortalServer.Raw("<html><body>Signed in.</body></html>".getBytes(StandardCharsets.UTF_8), "text/html"));
        s.onPath("/garmin/oauth-service/oauth/access_token", c -> {
            ObjectNode garmin = signIn.with("Garmin");
            Map<String, String> auth = oauthHeader(c.header("Authorization"));
            ObjectNode temp = st.issuedCodes.remove(String.valueOf(auth.get("oauth_token")));
            // The token is accepted on its consumer key, oauth_token and oauth_verifier alone. No
            // oauth_signature is verified and the token's Expires time is not checked. OAuth 1.0a
            // requires a signature built with the consumer secret and the temporary token secret.
            if (!text(garmin, "ConsumerKey").equals(auth.get("oauth_consumer_key")) || temp == null
                    || !String.valueOf(text(temp, "Verifier")).equals(auth.get("oauth_verifier"))) {
                throw new PortalServer.ApiException(401, "oauth_problem=token_rejected");
            }
            return form("oauth_token", Store.secret(), "oauth_token_secret", Store.secret());
        });

        // The epilepsy study's log upload: keeps what it receives.
        s.onPath("/epilepsy/logactivity", c -> {
            if (!st.seed.path("EpilepsyLogApiKey").asText().equals(c.header("Api-Key"))) throw new PortalServer.ApiException(401, "Api-Key is missing or wrong");
            if (c.body == null || !c.body.isObject()) throw new PortalServer.ApiException(400, "The body must be a JSON object");
            ObjectNode entry = ((ObjectNode) c.body).deepCopy();
            entry.put("Id", Store.newId());
            entry.put("Received", Store.now());
            st.list("EpilepsyLogs").add(entry);
            return text(entry, "Id");
        });

        s.onPath("/medway/", c -> medway(st, c));

        // Web content the app's pages link to: the seed's pages (Content) and icons (IconSet).
        s.onPath("/content/", c -> {
            String name = c.path.substring(c.path.lastIndexOf('/') + 1);
            JsonNode page = st.map("Content").get(name);
            if (page != null) {
                String type = name.endsWith(".js") ? "application/javascript" : "text/html";
                String body = page.asText();
                for (Map.Entry<String, String> q : c.query.entrySet()) body = body.replace("{" + q.getKey() + "}", q.getValue());
                return new PortalServer.Raw(body.getBytes(StandardCharsets.UTF_8), type);
            }
            JsonNode icon = st.map("IconSet").with("Icons").get(name);
            if (icon != null) return new PortalServer.Raw(Base64.getDecoder().decode(icon.asText()), "image/png");
            throw new PortalServer.ApiException(404, "No content " + name);
        });
    }

    private static Object medway(Store st, PortalServer.Call c) {
        String path = c.path.substring(c.path.indexOf("/medway/") + "/medway/".length()).replaceAll("/+$", "");
        ObjectNode account = st.accountForToken(c.header("Authorization"));
        if (account == null) throw new PortalServer.ApiException(401, "Bearer token missing or expired");
        ObjectNode medway = st.map("Medway");
        String[] p = path.split("/");
        if (path.equals("catalogueitems")) {
            ArrayNode out = Store.array();
            for (JsonNode group : medway.withArray("Catalogue")) {
                if (c.q("SiteID") == null || !group.has("siteId") || c.q("SiteID").equals(text(group, "siteId"))) out.add(group);
            }
            return out;
        }
        if (p.length == 3 && p[0].equals("catalogueitems") && p[2].equals("info")) {
            JsonNode info = medway.with("Info").get(p[1]);
            if (info == null) throw new PortalServer.ApiException(404, "No information for " + p[1]);
            return info;
        }
        if (path.equals("orderpriorities")) {
            ArrayNode out = Store.array();
            for (JsonNode pr : medway.withArray("Priorities")) {
                if (!pr.has("episodeTypes") || pr.get("episodeTypes").toString().contains("\"" + c.q("episodeType") + "\"")) {
                    out.addObject().put("orderPriorityId", text(pr, "orderPriorityId")).put("orderPriorityDesc", text(pr, "orderPriorityDesc"));
                }
            }
            return out;
        }
        if (p.length == 3 && p[0].equals("episodes") && p[2].equals("infectionrisks")) {
            return medway.withArray("InfectionRisks");
        }
        if (path.equals("supplementaryitems")) {
            ArrayNode rows = Store.array();
            for (String item : String.valueOf(c.q("basketItems")).split(",")) {
                for (JsonNode row : medway.with("Supplementary").withArray(item)) {
                    if (Store.find(rows, "conceptId", text(row, "conceptId")) == null) rows.add(row);
                }
            }
            ObjectNode out = object();
            out.put("suggestedMaxSdiCount", medway.path("SuggestedMaxSdiCount").asInt(5));
            out.set("supplementaryItemRows", rows);
            return out;
        }
        if (p.length == 3 && p[0].equals("patients") && p[2].equals("orders") && "POST".equals(c.method)) {
            return placeOrders(st, medway, p[1], c.body, account);
        }
        if (p.length == 3 && p[0].equals("patients") && p[2].equals("ordereditems")) {
            ArrayNode orders = Store.array();
            int pending = 0;
            for (JsonNode o : medway.withArray("Orders")) {
                if (p[1].equals(text(o, "patientId"))) {
                    ObjectNode copy = ((ObjectNode) o).deepCopy();
                    copy.remove("patientId");
                    orders.add(copy);
                    if ("Pending".equals(text(o.path("orderStatus"), "statusValue"))) pending++;
                }
            }
            ObjectNode out = object();
            out.set("orders", orders);
            out.put("pendingCount", pending);
            return out;
        }
        throw new PortalServer.ApiException(404, "No Medway resource " + path);
    }

    private static String placeOrders(Store st, ObjectNode medway, String patientId, JsonNode request, ObjectNode account) {
        if (request == null || !request.path("orders").isArray() || request.path("orders").isEmpty()) {
            throw new PortalServer.ApiException(400, "At least one order is required");
        }
        StringBuilder numbers = new StringBuilder();
        for (JsonNode o : request.get("orders")) {
            JsonNode item = catalogueItem(medway, text(o, "orderItem"));
            if (item == null) throw new PortalServer.ApiException(400, "Unknown catalogue item " + text(o, "orderItem"));
            ObjectNode order = medway.withArray("Orders").addObject();
            String number = "ORD" + Store.code(8);
            order.put("patientId", patientId);
            order.put("orderNumber", number);
            order.put("dueDate", text(o, "dueDate"));
            order.put("notes", text(o, "Notes"));
            order.put("orderedDate", Store.now());
            order.put("orderOverDue", false);
            order.putObject("orderEpisode").put("linkEpisode", text(o, "linkEpisode")).put("linkEpisodeType", text(o, "linkEpisodeType"));
            JsonNode priority = Store.find(medway.withArray("Priorities"), "orderPriorityId", text(o, "priority"));
            order.putObject("orderPriority").put("orderPriorityId", text(o, "priority")).put("orderPriorityDesc", text(priority, "orderPriorityDesc"));
            order.putObject("orderStatus").put("statusDate", Store.now()).put("statusId", "1").put("statusValue", "Pending");
            order.putObject("orderedByHcp").put("hcpId", account.path("Id").asText()).put("hcpName", account.path("Username").asText());
            ObjectNode ordered = order.putObject("orderedItem");
            ordered.put("orderId", Store.newId());
            ordered.put("itemName", text(item, "catalogueItemName"));
            ordered.set("itemDiscipline", item.path("catalogueItemDiscipline").deepCopy());
            order.set("orderSDIs", request.path("orderSDIs").deepCopy());
            if (numbers.length() > 0) numbers.append(',');
            numbers.append(number);
        }
        return numbers.toString();
    }

    private static JsonNode catalogueItem(ObjectNode medway, String id) {
        for (JsonNode group : medway.withArray("Catalogue")) {
            JsonNode item = Store.find((ArrayNode) group.withArray("catalogueItems"), "catalogueItemID", id);
            if (item != null) return item;
        }
        return null;
    }

    private static ObjectNode pick(ArrayNode users, String field, String hint) {
        if (hint != null) return Store.find(users, field, hint);
        return users.isEmpty() ? null : (ObjectNode) users.get(0);
    }

    private static ObjectNode issue(Store st, String kind, String subject) {
        ObjectNode code = object();
        code.put("Code", Store.secret());
        code.put("Kind", kind);
        code.put("Subject", subject);
        code.put("Expires", System.currentTimeMillis() + CODE_LIFETIME_MS);
        st.issuedCodes.put(text(code, "Code"), code);
        return code;
    }

    private static String withQuery(String base, String... pairs) {
        StringBuilder sb = new StringBuilder(base);
        char sep = base.contains("?") ? '&' : '?';
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] == null) continue;
            sb.append(sep).append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
            sep = '&';
        }
        return sb.toString();
    }

    private static PortalServer.Raw form(String... pairs) {
        return new PortalServer.Raw(withQuery("", pairs).substring(1).getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
    }

    private static PortalServer.Raw errorPage(String message) {
        return new PortalServer.Raw(400, ("<html><body>" + message + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html", null);
    }

    /** The parameters of an "Authorization: OAuth k="v", ..." header. */
    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> out = new java.util.HashMap<>();
        if (header == null) return out;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) out.put(m.group(1), java.net.URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        return out;
    }
}
