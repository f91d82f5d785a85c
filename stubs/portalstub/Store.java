package portalstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stands for the portal server's database: the seed data (seed.json) held as JSON trees in the app's own shapes,
 * plus the sessions, devices and one-time codes that the server hands out. Callers hold the store's lock.
 */
final class Store {
    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long TOKEN_LIFETIME_MS = 8L * 60 * 60 * 1000;

    final String root;
    final String tenant;
    final ObjectNode seed;
    /** bearer token -> [account id, expiry millis] */
    private final Map<String, Object[]> tokens = new HashMap<>();
    /** one-time codes handed out by the sign-in stand-ins: code -> {Kind, Subject, ...} */
    final Map<String, ObjectNode> issuedCodes = new HashMap<>();
    /** hub schemas out of service (their requests fail) */
    final java.util.Set<String> unservedHubs = new java.util.HashSet<>();

    Store(String root) {
        this.root = root;
        seed = object();
        reset();
        tenant = seed.path("Tenant").asText("portal");
    }

    /** Back to the seed data, as a new deployment starts. */
    void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/portalstub/seed.json")) {
            if (in == null) throw new IllegalStateException("portalstub/seed.json is not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", root);
            seed.removeAll();
            seed.setAll((ObjectNode) MAPPER.readTree(text));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        localProperties(seed.path("Layouts"));
        localProperties(seed.path("Details"));
    }

    /**
     * As the portal's designer saves a view: each bound component's LocalProperty (its path under the grid row or
     * container that holds it, which the app joins to its parents' paths) is the Path the seed gives it.
     */
    private static void localProperties(JsonNode node) {
        if (node.isObject() && node.has("ControlId") && node.hasNonNull("Path") && !node.has("LocalProperty")) {
            ((ObjectNode) node).put("LocalProperty", node.get("Path").asText());
        }
        node.forEach(Store::localProperties);
    }

    // ---- JSON helpers

    static ObjectNode object() {
        return JsonNodeFactory.instance.objectNode();
    }

    static ArrayNode array() {
        return JsonNodeFactory.instance.arrayNode();
    }

    static JsonNode parse(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        try {
            return MAPPER.readTree(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    /** A top-level list of the seed, made on first use. */
    ArrayNode list(String name) {
        JsonNode n = seed.get(name);
        if (n == null || !n.isArray()) {
            n = seed.putArray(name);
        }
        return (ArrayNode) n;
    }

    /** A top-level map of the seed, made on first use. */
    ObjectNode map(String name) {
        JsonNode n = seed.get(name);
        if (n == null || !n.isObject()) {
            n = seed.putObject(name);
        }
        return (ObjectNode) n;
    }

    static ObjectNode find(ArrayNode list, String field, String value) {
        if (value == null) return null;
        for (JsonNode n : list) {
            if (value.equalsIgnoreCase(n.path(field).asText(null))) return (ObjectNode) n;
        }
        return null;
    }

    static boolean remove(ArrayNode list, String field, String value) {
        for (Iterator<JsonNode> it = list.iterator(); it.hasNext(); ) {
            if (value != null && value.equalsIgnoreCase(it.next().path(field).asText(null))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    static String text(JsonNode node, String field) {
        JsonNode n = node == null ? null : node.get(field);
        return n == null || n.isNull() ? null : n.asText();
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String secret() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** The date form the app writes (DateUtils's ISO format). */
    static String now() {
        return iso(new Date());
    }

    static String iso(Date date) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'xxx", Locale.UK)
                .format(date.toInstant().atOffset(java.time.ZoneOffset.UTC));
    }

    static String hash(String value) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sessions

    String issueToken(ObjectNode account) {
        String token = secret();
        tokens.put(token, new Object[]{account.path("Id").asText(), System.currentTimeMillis() + TOKEN_LIFETIME_MS});
        return token;
    }

    /** The account behind "Bearer token", or null for a missing, unknown or stale token. */
    ObjectNode accountForToken(String authorization) {
        if (authorization == null) return null;
        String token = authorization.replaceFirst("(?i)^bearer\\s+", "").trim();
        Object[] entry = tokens.get(token);
        if (entry == null) return null;
        if ((Long) entry[1] < System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        ObjectNode account = find(list("Accounts"), "Id", (String) entry[0]);
        if (account == null || account.path("Deleted").asBoolean()) return null;
        return account;
    }

    // ---- devices

    /**
     * Applies the seed's DevicePolicy to the calling device: "Open" lets every device in; "Verify" registers an
     * unknown device and asks for its verification code (VERIFYCODE); "Closed" refuses unknown devices (UNKNOWN).
     * A device marked Locked is refused (LOCKED).
     */
    void devicePolicy(String policy) {
        seed.put("DevicePolicy", policy);
        for (JsonNode d : list("Devices")) {
            // "Open" lets every device in; "Verify" asks each to verify (again)
            if ("Open".equalsIgnoreCase(policy)) ((ObjectNode) d).put("Verified", true);
            if ("Verify".equalsIgnoreCase(policy)) ((ObjectNode) d).put("Verified", false).put("VerificationCode", code(6));
        }
    }

    void checkDevice(String deviceId) {
        String policy = seed.path("DevicePolicy").asText("Open");
        if (deviceId == null || deviceId.isEmpty()) {
            if ("Open".equalsIgnoreCase(policy)) return;
            // the app reads the body as "reason:code" and needs both parts to know the reason
            throw new PortalServer.ApiException(403, PortalServer.REASON + ":none");
        }
        ObjectNode device = find(list("Devices"), "DeviceId", deviceId);
        if (device == null) {
            device = list("Devices").addObject();
            device.put("DeviceId", deviceId);
            device.put("Registered", now());
            device.put("Verified", "Open".equalsIgnoreCase(policy));
            device.put("VerificationCode", code(6));
            if ("Verify".equalsIgnoreCase(policy)) {
                // an administrator hands this code to the user; the stand-in logs it
                System.out.println("portalstub: verification code for device " + deviceId + " is " + device.get("VerificationCode").asText());
            }
        }
        if (device.path("Locked").asBoolean()) {
            throw new PortalServer.ApiException(403, PortalServer.LOCKED + ":" + deviceId);
        }
        if (!device.path("Verified").asBoolean()) {
            if ("Closed".equalsIgnoreCase(policy)) throw new PortalServer.ApiException(403, PortalServer.UNKNOWN + ":" + deviceId);
            throw new PortalServer.ApiException(403, PortalServer.VERIFYCODE + ":" + device.path("Serial").asText(deviceId));
        }
    }

    // ---- patients

    ObjectNode patient(String id) {
        return find(list("Patients"), "Id", id);
    }

    /** The patient a request names (PatientContexts.RapportId, else the ClaimedContextId header), checked against the account. */
    ObjectNode patientFor(PortalServer.Call call, JsonNode contexts) {
        String id = contexts == null ? null : text(contexts, "RapportId");
        if (id == null) id = call.header("ClaimedContextId");
        if (id == null) id = text(call.account, "PatientId");
        if (id == null) throw new PortalServer.ApiException(404, "No patient for this account");
        ObjectNode patient = patient(id);
        if (patient == null) throw new PortalServer.ApiException(404, "Unknown patient " + id);
        if (!canSee(call.account, id)) throw new PortalServer.ApiException(403, PortalServer.CONSENTFAIL + ":" + id);
        if (patient.path("ConsentRequired").asBoolean() && !call.consentExempt
                && !call.account.path("Consents").path(id).asBoolean()) {
            throw new PortalServer.ApiException(403, PortalServer.CONSENTFAIL + ":" + id);
        }
        return patient;
    }

    boolean canSee(ObjectNode account, String patientId) {
        if (account == null) return false;
        if (patientId.equalsIgnoreCase(text(account, "PatientId"))) return true;
        for (JsonNode linked : account.path("LinkedPatientIds")) {
            if (patientId.equalsIgnoreCase(linked.asText())) return true;
        }
        return false;
    }

    /** The patient's PatientContexts as the app holds them, signed for this account. */
    ObjectNode contexts(ObjectNode patient, ObjectNode account) {
        ObjectNode c = object();
        String id = patient.path("Id").asText();
        c.put("RapportId", id);
        c.put("IsPartialRecord", false);
        c.putNull("PatientLinksId");
        c.set("ExternalContexts", patient.path("ExternalContexts").isArray() ? patient.get("ExternalContexts").deepCopy() : array());
        c.put("ContextIdAuthToken", hash(id + "|" + account.path("Id").asText()));
        c.put("Signature", hash("sig|" + id));
        return c;
    }

    /** PatientSearchResult as the app reads it. */
    ObjectNode patientResult(ObjectNode patient, ObjectNode account) {
        ObjectNode p = patient.deepCopy();
        p.remove("ExternalContexts");
        p.remove("PairingCode");
        p.remove("Consent");
        p.set("PatientContexts", contexts(patient, account));
        return p;
    }
}
