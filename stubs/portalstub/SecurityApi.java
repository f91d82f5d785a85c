package portalstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static portalstub.Store.find;
import static portalstub.Store.object;
import static portalstub.Store.text;

/**
 * Stands for the portal server's Security, Admin, PortalSecurity and Portal controllers: sign-in providers and
 * bearer tokens, devices, PINs, composite ids, registrations, pairing codes and service links.
 */
final class SecurityApi {
    private SecurityApi() {
    }

    static void register(PortalServer s) {
        Store st = s.store;

        s.onPublic("Security/GetAuthenticationProvidersForNetworkId", c -> {
            ArrayNode out = Store.array();
            for (JsonNode p : st.list("Providers")) {
                if (s.unservedProviderTypes.contains(text(p, "Type"))) continue;
                if (c.q("networkId") == null || c.q("networkId").equalsIgnoreCase(text(p, "NetworkId"))) out.add(p);
            }
            return out;
        });
        s.onPublic("Security/RequestToken", c -> requestToken(st, c));

        s.on("Admin/CheckPermissions", c -> {
            ArrayNode out = Store.array();
            JsonNode allowed = c.account.path("Permissions").isArray() ? c.account.get("Permissions") : st.seed.path("PatientPermissions");
            for (JsonNode api : c.body == null ? Store.array() : c.body) {
                for (JsonNode a : allowed) {
                    if (a.asText().equalsIgnoreCase(api.asText())) out.add(api.asText());
                }
            }
            return out;
        });
        s.on("Admin/AuditActivity", c -> {
            ObjectNode audit = c.body == null ? object() : ((ObjectNode) c.body).deepCopy();
            audit.put("User", c.account.path("Id").asText());
            audit.put("Received", Store.now());
            st.list("Audits").add(audit);
            return saveInfo(true, null, null);
        });
        s.onPublic("Admin/VerifyDevice", c -> {
            // "code:deviceId"
            String value = c.q("verificationCode");
            int colon = value == null ? -1 : value.lastIndexOf(':');
            ObjectNode device = colon < 0 ? null : find(st.list("Devices"), "DeviceId", value.substring(colon + 1));
            if (device == null || !value.substring(0, colon).equals(text(device, "VerificationCode"))) {
                return saveInfo(false, "VerificationCode", "The verification code is not valid for this device.");
            }
            device.put("Verified", true);
            return saveInfo(true, null, null);
        });
        s.on("Admin/GetUserContextInformation", c -> {
            ObjectNode out = object();
            out.put("DisplayName", c.account.path("DisplayName").asText(c.account.path("Username").asText()));
            out.set("SiteCodes", st.seed.path("SiteCodes"));
            out.put("DefaultSiteCode", st.seed.path("SiteCodes").path(0).asText(null));
            return out;
        });

        s.on("PortalSecurity/IsPinSet", c -> pinResult(c.account.hasNonNull("Pin"), c.account.hasNonNull("Pin") ? "PIN is set." : "No PIN is set."));
        s.on("PortalSecurity/SetPin", c -> {
            String pin = c.b("PIN");
            if (pin == null || !pin.matches("\\d{4,8}")) return pinResult(c.account.hasNonNull("Pin"), "The PIN must be 4 to 8 digits.");
            c.account.put("Pin", Store.hash(c.account.path("Id").asText() + "|" + pin));
            c.account.put("PinFailures", 0);
            return pinResult(true, "PIN set.");
        });
        s.on("PortalSecurity/ValidatePIN", c -> {
            ObjectNode out = object();
            int max = st.seed.path("MaxPinAttempts").asInt(5);
            int failures = c.account.path("PinFailures").asInt();
            String pin = c.b("PIN");
            boolean valid = c.account.hasNonNull("Pin") && failures < max && pin != null
                    && Store.hash(c.account.path("Id").asText() + "|" + pin).equals(text(c.account, "Pin"));
            if (valid) {
                c.account.put("PinFailures", 0);
                out.put("Message", "PIN accepted.");
            } else if (!c.account.hasNonNull("Pin")) {
                out.put("Message", "No PIN is set.");
            } else {
                c.account.put("PinFailures", ++failures);
                out.put("Message", failures >= max ? "Too many attempts: reset your PIN." : "Incorrect PIN, " + (max - failures) + " attempts left.");
            }
            out.put("IsValid", valid);
            return out;
        });
        s.on("PortalSecurity/ResetPin", c -> {
            c.account.putNull("Pin");
            c.account.put("PinFailures", 0);
            return pinResult(false, "PIN cleared.");
        });

        s.on("Portal/GetCompositeId", c -> {
            ObjectNode out = object();
            out.put("CompositeId", text(c.account, "CompositeId"));
            return out;
        });
        s.on("Portal/ValidateId", c -> {
            ObjectNode out = object();
            ArrayNode errors = out.putArray("Errors");
            ObjectNode patient = st.patient(text(c.account, "PatientId"));
            // the record the account is linked to has been removed or deleted: the id no longer opens it
            boolean gone = text(c.account, "PatientId") != null && (patient == null || patient.path("Deleted").asBoolean());
            if (gone) errors.addObject().put("Property", "PatientId").put("Message", "The record linked to this account is no longer available.");
            out.put("IsValid", !gone);
            if (patient != null && !gone) {
                out.set("Patient", st.patientResult(patient, c.account));
                out.set("PatientContexts", st.contexts(patient, c.account));
            }
            return out;
        });
        s.onPublic("Portal/GetRegistrationViewData", c -> st.seed.path("RegistrationViewData"));
        s.on("Portal/CreateRegistration", c -> createRegistration(st, c, c.body, false));
        s.on("Portal/CreateVerifiedRegistration", c -> {
            JsonNode req = c.body.path("PatientCodeRequest");
            return createRegistration(st, c, req, true);
        });
        s.on("Portal/GetRegistration", c -> {
            ObjectNode reg = registrationFor(st, c.account, text(c.body, "RapportId"));
            if (reg == null) return null;
            ObjectNode out = reg.deepCopy();
            out.remove("AccountId");
            out.remove("Paired");
            return out;
        });
        s.on("Portal/RegeneratePairingCode", c -> {
            ObjectNode reg = registrationFor(st, c.account, text(c.body, "RapportId"));
            ObjectNode out = object();
            out.put("IsSuccessful", reg != null);
            if (reg == null) {
                out.set("Errors", Store.array().add("No registration for this patient."));
            } else {
                reg.put("Code", pairingCode());
                reg.put("LastUpdated", Store.now());
            }
            return out;
        });
        s.on("Portal/VerifyPairingCode", c -> {
            String code = c.q("pairingCode");
            if (code == null && c.body != null) code = c.body.asText();
            ObjectNode reg = find(st.list("Registrations"), "Code", code);
            return reg != null && !reg.path("Paired").asBoolean();
        });
        s.on("Portal/Pair", c -> {
            ObjectNode reg = find(st.list("Registrations"), "Code", c.b("PairingCode"));
            if (reg == null || reg.path("Paired").asBoolean()) return saveInfo(false, "PairingCode", "The pairing code is not valid.");
            ObjectNode patient = st.patient(text(reg, "ContextId"));
            JsonNode dob = c.body.path("DateOfBirth");
            String given = String.format("%04d-%02d-%02d", dob.path("Year").asInt(), dob.path("Month").asInt(), dob.path("Day").asInt());
            String postcode = c.b("Postcode") == null ? "" : c.b("Postcode").replace(" ", "");
            if (patient == null || !String.valueOf(text(patient, "DateOfBirth")).startsWith(given)) {
                return saveInfo(false, "DateOfBirth", "The date of birth does not match.");
            }
            if (!String.valueOf(text(patient, "Postcode")).replace(" ", "").equalsIgnoreCase(postcode)) {
                return saveInfo(false, "Postcode", "The postcode does not match.");
            }
            reg.put("Paired", true);
            reg.put("IsAuthorised", true);
            reg.put("AuthorisedDateTime", Store.now());
            link(c.account, patient);
            return saveInfo(true, null, null);
        });
        s.on("Portal/VerifyRegistration", c -> {
            ObjectNode reg = registrationFor(st, c.account, c.b("PatientId"));
            if (reg == null) return saveInfo(false, "PatientId", "No registration to verify.");
            if (!String.valueOf(c.b("VerificationCode")).equals(text(reg, "VerificationCode"))) {
                return saveInfo(false, "VerificationCode", "The verification code is not correct.");
            }
            JsonNode proof = c.body.path("IdentityProof");
            if (proof.path("RequiresAdditionalInformation").asBoolean() && c.b("IdentityProofAdditionalInformation") == null) {
                return saveInfo(false, "IdentityProofAdditionalInformation", "This proof of identity needs more information.");
            }
            reg.put("IsVerified", true);
            reg.put("VerificationDateTime", Store.now());
            reg.put("IdentityProofDescription", text(proof, "Name"));
            reg.put("IdentityProofAdditionalInformation", c.b("IdentityProofAdditionalInformation"));
            ObjectNode patient = st.patient(text(reg, "ContextId"));
            if (patient != null) link(c.account, patient);
            return saveInfo(true, null, null);
        });
        s.on("Portal/SendCodeConfirmationEmail", c -> {
            ObjectNode reg = registrationFor(st, c.account, c.b("PatientId"));
            if (reg == null || text(reg, "EmailAddress") == null) return saveInfo(false, "PatientId", "No registration with an email address.");
            reg.put("VerificationCode", Store.code(6));
            ObjectNode mail = st.list("Outbox").addObject();
            mail.put("To", text(reg, "EmailAddress"));
            mail.put("Subject", "Your verification code");
            mail.put("Body", "Your verification code is " + text(reg, "VerificationCode"));
            mail.put("Sent", Store.now());
            return saveInfo(true, null, null);
        });
        s.on("Portal/RemoveRegistration", c -> {
            String id = text(c.body, "RapportId");
            if (id == null || !st.canSee(c.account, id)) return saveInfo(false, "RapportId", "No registration for this patient.");
            ObjectNode reg = registrationFor(st, c.account, id);
            if (reg != null) reg.put("Deleted", true);
            if (id.equalsIgnoreCase(text(c.account, "PatientId"))) c.account.putNull("PatientId");
            return saveInfo(true, null, null);
        });

        s.on("Portal/GetConfiguredHealthServices", c -> st.list("HealthServices"));
        s.on("Portal/GetServiceLinks", c -> c.account.path("ServiceLinks").isArray() ? c.account.get("ServiceLinks") : Store.array());
        s.on("Portal/CreateServiceLink", c -> {
            String id = c.b("Id");
            if (find(st.list("HealthServices"), "Id", id) == null) return saveInfo(false, "Id", "Unknown health service " + id);
            ArrayNode links = c.account.withArray("ServiceLinks");
            Store.remove(links, "Id", id);
            ObjectNode link = links.addObject();
            link.put("Id", id);
            link.set("Properties", c.body.path("Properties").deepCopy());
            link.put("Created", Store.now());
            return saveInfo(true, null, null);
        });
        s.on("Portal/RemoveServiceLink", c -> saveInfo(Store.remove(c.account.withArray("ServiceLinks"), "Id", c.b("Id")), "Id", "This service is not linked."));
        s.on("Portal/GetReportSchema", c -> {
            String id = text(st.map("ReportSchemas"), String.valueOf(c.q("reportType")));
            if (id == null) throw new PortalServer.ApiException(404, "No report schema for " + c.q("reportType"));
            return id;
        });
    }

    private static Object requestToken(Store st, PortalServer.Call c) {
        ObjectNode provider = find(st.list("Providers"), "Id", c.b("ProviderId"));
        String user = c.b("Username");
        String password = c.b("Password");
        if (provider == null || user == null || password == null) throw tokenError("unsupported provider or missing credentials");
        String type = text(provider, "Type");
        ArrayNode accounts = st.list("Accounts");
        ObjectNode account;
        if ("portal".equalsIgnoreCase(type)) {
            account = find(accounts, "CompositeId", user);
            if (!"PORTAL".equals(password)) account = null;
        } else if ("nhslogin".equalsIgnoreCase(type) || "aadb2c".equalsIgnoreCase(type)) {
            // the password is the code or id token that the sign-in stand-in handed to the app
            ObjectNode issued = st.issuedCodes.get(password);
            String kind = "nhslogin".equalsIgnoreCase(type) ? "nhs" : "b2c";
            if (issued == null || !kind.equals(text(issued, "Kind")) || issued.path("Expires").asLong() < System.currentTimeMillis()) {
                throw tokenError("the sign-in code is not valid");
            }
            if ("nhs".equals(kind)) {
                // the code is redeemed with the redirect URI it was issued for ("NHS|" + redirect URI)
                if (!user.equals("NHS|" + text(issued, "RedirectUri"))) throw tokenError("the redirect URI does not match the code");
                st.issuedCodes.remove(password);
            }
            account = null;
            for (JsonNode a : accounts) {
                if (type.equalsIgnoreCase(text(a, "Provider")) && text(issued, "Subject").equals(text(a, "Subject"))) account = (ObjectNode) a;
            }
            if (account == null) {
                account = accounts.addObject();
                account.put("Id", Store.newId());
                account.put("Provider", type);
                account.put("Subject", text(issued, "Subject"));
                account.put("Username", user);
                account.put("CompositeId", Store.newId());
                // NHS login proves the NHS number, so the record with that number is the user's
                ObjectNode patient = "nhs".equals(kind) ? find(st.list("Patients"), "NationalId", text(issued, "NhsNumber")) : null;
                if (patient != null) account.put("PatientId", text(patient, "Id"));
                account.put("DisplayName", patient != null ? text(patient, "Forename") + " " + text(patient, "Surname") : user);
            }
        } else {
            account = null;
            for (JsonNode a : accounts) {
                if (type.equalsIgnoreCase(text(a, "Provider")) && user.equalsIgnoreCase(text(a, "Username"))
                        && Store.hash(password).equals(text(a, "PasswordHash"))) account = (ObjectNode) a;
            }
        }
        if (account == null || account.path("Deleted").asBoolean()) throw tokenError("the user name or password is incorrect");
        ObjectNode out = object();
        out.put("access_token", st.issueToken(account));
        out.put("token_type", "bearer");
        out.put("expires_in", 8 * 60 * 60);
        out.put("userName", user);
        return out;
    }

    private static PortalServer.ApiException tokenError(String description) {
        return new PortalServer.ApiException(400, "{\"error\":\"invalid_grant\",\"error_description\":\"" + description + "\"}");
    }

    private static Object createRegistration(Store st, PortalServer.Call c, JsonNode req, boolean verified) {
        ObjectNode out = object();
        ArrayNode errors = Store.array();
        for (String field : new String[]{"Forename", "Surname"}) {
            if (text(req, field) == null || text(req, field).isBlank()) {
                errors.addObject().put("Property", field).put("Message", field + " is required.");
            }
        }
        String email = text(req, "EmailAddress");
        if (!verified && (email == null || !email.contains("@"))) errors.addObject().put("Property", "EmailAddress").put("Message", "A valid email address is required.");
        ObjectNode patient = st.patient(text(req.path("PatientContexts"), "RapportId"));
        if (patient == null && errors.isEmpty()) {
            for (JsonNode p : st.list("Patients")) {
                if (text(req, "Forename").equalsIgnoreCase(text(p, "Forename")) && text(req, "Surname").equalsIgnoreCase(text(p, "Surname"))) patient = (ObjectNode) p;
            }
            if (patient == null) errors.addObject().put("Property", "Surname").put("Message", "No patient record matches these details.");
        }
        out.set("ValidationErrors", errors);
        out.set("Errors", Store.array());
        out.set("Warnings", Store.array());
        out.put("IsSuccessful", errors.isEmpty());
        if (!errors.isEmpty()) return out;

        ObjectNode reg = st.list("Registrations").addObject();
        reg.put("Id", Store.newId());
        reg.put("AccountId", c.account.path("Id").asText());
        reg.put("AccountType", text(c.account, "Provider"));
        reg.put("ContextId", text(patient, "Id"));
        reg.put("ContextProvider", text(patient, "ProviderName"));
        for (String f : new String[]{"Title", "Forename", "Surname", "EmailAddress", "MobileNumber"}) reg.put(f, text(req, f));
        reg.put("PatientName", text(req, "Forename") + " " + text(req, "Surname"));
        reg.put("Code", pairingCode());
        reg.put("VerificationCode", Store.code(6));
        reg.put("RequestDateTime", Store.now());
        reg.put("LastUpdated", Store.now());
        reg.put("RevisionNumber", 1);
        reg.put("IsVerified", verified);
        reg.put("IsAuthorised", verified);
        reg.put("Deleted", false);
        if (verified) {
            reg.put("IdentityVerificationMethod", c.body.path("VerificationMethod").asInt());
            reg.set("IdentityVerifier", c.body.path("IdentityVerifier").deepCopy());
            reg.set("ContactPreferences", c.body.path("ContactPreferences").deepCopy());
            reg.put("IdentityProofDescription", text(c.body.path("IdentityProof"), "Name"));
            reg.put("IdentityProofAdditionalInformation", text(c.body, "IdentityProofAdditionalInformation"));
            reg.put("IdentityProofDocumentId", text(c.body, "IdentityProofDocumentId"));
            reg.put("VerificationDateTime", Store.now());
            reg.put("AuthorisedDateTime", Store.now());
        }
        return out;
    }

    /** The account's live registration, for the given patient when one is named. */
    private static ObjectNode registrationFor(Store st, ObjectNode account, String patientId) {
        ObjectNode found = null;
        for (JsonNode r : st.list("Registrations")) {
            if (r.path("Deleted").asBoolean()) continue;
            boolean mine = account.path("Id").asText().equals(text(r, "AccountId"));
            boolean forPatient = patientId != null && patientId.equalsIgnoreCase(text(r, "ContextId"));
            if ((mine && (patientId == null || forPatient)) || (forPatient && st.canSee(account, patientId))) found = (ObjectNode) r;
        }
        return found;
    }

    private static void link(ObjectNode account, ObjectNode patient) {
        String id = text(patient, "Id");
        if (text(account, "PatientId") == null) {
            account.put("PatientId", id);
        } else if (!id.equalsIgnoreCase(text(account, "PatientId"))) {
            ArrayNode linked = account.withArray("LinkedPatientIds");
            for (JsonNode l : linked) {
                if (l.asText().equalsIgnoreCase(id)) return;
            }
            linked.add(id);
        }
    }

    /** Five characters, one for each field of the app's pairing-code page (PairingCodeFragment). */
    private static String pairingCode() {
        return Store.code(5);
    }

    static ObjectNode pinResult(boolean set, String message) {
        ObjectNode out = object();
        out.put("IsPinSet", set);
        out.put("Message", message);
        return out;
    }

    /** SaveInfo as the app reads it. */
    static ObjectNode saveInfo(boolean ok, String property, String message) {
        ObjectNode out = object();
        out.put("Successful", ok);
        out.put("StatusCode", ok ? "SUCCESSFUL" : "FAILEDVALIDATION");
        out.put("Status", ok ? "Saved" : message);
        ArrayNode errors = out.putArray("ValidationErrors");
        if (!ok && message != null) errors.addObject().put("Message", message).put("Property", property);
        out.putArray("TrackedDocuments");
        return out;
    }
}
