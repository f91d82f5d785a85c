package portalstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static portalstub.Store.array;
import static portalstub.Store.find;
import static portalstub.Store.object;
import static portalstub.Store.text;

/**
 * Stands for the portal server's record controllers: Patient (search, contexts, alerts, consent), Letter,
 * FileManagement (private files), CommunicationPreferences, Reminders, Search, PowerBI, Components (NHS widget),
 * Mig, APIDataFeeds and Worklist, and the server-configured count endpoints (CountEndpoints in the seed).
 * The searches asked for are kept (Searches).
 */
final class RecordApi {
    private RecordApi() {
    }

    static void register(PortalServer s) {
        Store st = s.store;

        s.on("Patient/FindPatients", c -> {
            ArrayNode out = array();
            for (JsonNode p : st.list("Patients")) {
                if (!st.canSee(c.account, text(p, "Id")) || !like(p, c.body, "Forename") || !like(p, c.body, "Surname")
                        || !like(p, c.body, "NationalId") || !like(p, c.body, "LocalId") || !like(p, c.body, "Gender")) continue;
                if (c.b("Postcode") != null && !text(p, "Postcode").replace(" ", "").equalsIgnoreCase(c.b("Postcode").replace(" ", ""))) continue;
                JsonNode dob = c.body.path("DateOfBirth");
                if (dob.path("Year").asInt() > 0 && !String.valueOf(text(p, "DateOfBirth")).startsWith(String.format("%04d-%02d-%02d", dob.path("Year").asInt(), dob.path("Month").asInt(), dob.path("Day").asInt()))) continue;
                out.add(st.patientResult((ObjectNode) p, c.account));
            }
            ObjectNode res = object();
            res.set("SearchResults", out);
            ObjectNode used = ((ObjectNode) c.body).deepCopy();
            used.put("TotalResults", out.size());
            res.set("CriteriaUsed", used);
            return res;
        });
        s.on("Patient/GeneratePatientContexts", c -> st.contexts(st.patientFor(c, c.body.path("PatientContexts").isObject() ? c.body.path("PatientContexts") : idOnly(c.b("Id"))), c.account));
        s.on("Patient/GetPatientContexts", c -> {
            ObjectNode patient = null;
            for (JsonNode p : st.list("Patients")) {
                boolean hit = "POST".equals(c.method)
                        ? eq(p, "NationalId", c.b("NhsNo")) || eq(p, "LocalId", c.b("HospitalNo")) || eq(p, "Id", text(c.body.path("PatientContexts"), "RapportId"))
                        : (eq(p, "ExternalId", c.q("externalId")) && eq(p, "ProviderName", c.q("providerName"))) || eq(p, "NationalId", c.q("nationalId")) || eq(p, "LocalId", c.q("localId"));
                if (hit) patient = (ObjectNode) p;
            }
            if (patient == null) throw new PortalServer.ApiException(404, "No patient matches");
            return st.contexts(st.patientFor(c, idOnly(text(patient, "Id"))), c.account);
        });
        s.on("Patient/GetPatientContextSummary", c -> {
            ObjectNode p = st.patientFor(c, null);
            ObjectNode out = object();
            out.put("PatientId", text(p, "Id"));
            out.put("Forename", text(p, "Forename"));
            out.put("Surname", text(p, "Surname"));
            out.put("Gender", text(p, "Gender"));
            out.put("NationalIdentifier", text(p, "NationalId"));
            out.put("LocalIdentifier", text(p, "LocalId"));
            out.set("DateOfBirth", rapportDate(text(p, "DateOfBirth")));
            return out;
        });
        s.on("Patient/GetPatient", c -> patientRecord(st.patientFor(c, c.body)));
        s.on("Patient/GetPatientByProviderName", c -> {
            for (JsonNode p : st.list("Patients")) {
                if (eq(p, "ExternalId", c.b("ExternalId")) && eq(p, "ProviderName", c.b("ExternalProviderName"))) return patientRecord(st.patientFor(c, idOnly(text(p, "Id"))));
            }
            throw new PortalServer.ApiException(404, "No patient with that external id");
        });
        s.on("Patient/GetLinkedPatients", c -> {
            ArrayNode out = array();
            for (JsonNode id : c.account.path("LinkedPatientIds")) {
                ObjectNode p = st.patient(id.asText());
                if (p != null) out.add(st.patientResult(p, c.account));
            }
            return out;
        });
        s.on("Patient/GetContextAlerts", c -> {
            ObjectNode p = st.patientFor(c, c.body);
            ObjectNode out = object();
            out.put("ContextId", text(p, "Id"));
            ArrayNode severities = out.putArray("AlertSeverities");
            int total = 0;
            int active = 0;
            for (JsonNode alert : st.map("Alerts").withArray(text(p, "Id"))) {
                int sev = alert.path("Severity").asInt();
                ObjectNode group = null;
                for (JsonNode g : severities) {
                    if (g.path("Severity").asInt() == sev) group = (ObjectNode) g;
                }
                if (group == null) group = severities.addObject().put("Severity", sev).put("ActiveAlertCount", 0);
                ObjectNode detail = ((ObjectNode) alert).deepCopy();
                detail.remove("Severity");
                group.withArray("Alerts").add(detail);
                total++;
                if (alert.path("Active").asBoolean()) {
                    active++;
                    group.put("ActiveAlertCount", group.path("ActiveAlertCount").asInt() + 1);
                }
            }
            out.put("TotalAlertCount", total);
            out.put("TotalActiveAlertCount", active);
            return out;
        });
        s.on("Patient/GetPatientConsentCriteria", c -> {
            c.consentExempt = true;
            ObjectNode p = st.patientFor(c, c.body);
            JsonNode decision = c.account.path("Consents").path(text(p, "Id"));
            ObjectNode consent = st.map("Consent");
            ObjectNode out = object();
            boolean required = p.path("ConsentRequired").asBoolean();
            out.put("ChallengeUser", required && decision.isMissingNode());
            out.put("PatientDeniedConsent", decision.isBoolean() && !decision.asBoolean());
            out.set("Prompts", consent.withArray("Prompts"));
            out.put("StartingPromptKey", text(consent, "StartingPromptKey"));
            out.put("ContextIdAuthToken", text(st.contexts(p, c.account), "ContextIdAuthToken"));
            return out;
        });
        s.on("Patient/SubmitPatientConsent", c -> {
            c.consentExempt = true;
            ObjectNode p = st.patientFor(c, c.body.path("PatientContexts"));
            boolean decision = !c.body.path("PromptResponses").isEmpty();
            ArrayNode responses = array();
            for (JsonNode r : c.body.path("PromptResponses")) {
                JsonNode prompt = find(st.map("Consent").withArray("Prompts"), "Key", text(r, "PromptKey"));
                if (prompt == null) throw new PortalServer.ApiException(400, "Unknown consent prompt " + text(r, "PromptKey"));
                JsonNode option = find((ArrayNode) prompt.path("Options"), "Value", text(r, "Value"));
                decision &= prompt.path("AllowsConsent").asBoolean(true) && (option == null || option.path("AllowsConsent").asBoolean(true));
                responses.add(r);
            }
            c.account.with("Consents").put(text(p, "Id"), decision);
            ObjectNode out = object();
            out.put("Decision", decision);
            out.put("ContextIdAuthToken", decision ? text(st.contexts(p, c.account), "ContextIdAuthToken") : null);
            out.set("ConsentResponses", responses);
            return out;
        });

        s.on("Letter/GetPatientLetters", c -> {
            ObjectNode p = st.patientFor(c, c.body.path("PatientContexts"));
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode l : st.list("Letters")) {
                if (!text(p, "Id").equals(text(l, "PatientId")) || l.path("Deleted").asBoolean()) continue;
                boolean read = l.path("Read").asBoolean();
                boolean flagged = l.path("Flagged").asBoolean();
                if ((c.body.path("ExcludeRead").asBoolean() && read) || (c.body.path("ExcludeUnRead").asBoolean() && !read)
                        || (c.body.path("ExcludeFlagged").asBoolean() && flagged) || (c.body.path("ExcludeUnFlagged").asBoolean() && !flagged)) continue;
                if (c.b("Title") != null && !text(l, "Title").toLowerCase().contains(c.b("Title").toLowerCase())) continue;
                if (c.b("Format") != null && !c.b("Format").equalsIgnoreCase(text(l, "Format"))) continue;
                found.add(l);
            }
            found.sort((a, b) -> String.valueOf(text(b, "DateAdded")).compareTo(String.valueOf(text(a, "DateAdded"))));
            ObjectNode criteria = ((ObjectNode) c.body).deepCopy();
            ArrayNode results = page(found, criteria);
            for (JsonNode r : results) ((ObjectNode) r).remove("Text");
            ObjectNode out = object();
            out.set("Results", results);
            out.set("Criteria", criteria);
            return out;
        });
        s.on("Letter/GetLetterContent", c -> {
            ObjectNode letter = find(st.list("Letters"), "LetterId", c.q("letterId"));
            if (letter == null) throw new PortalServer.ApiException(404, "Unknown letter " + c.q("letterId"));
            st.patientFor(c, idOnly(text(letter, "PatientId")));
            letter.put("Read", true);
            letter.put("LastViewed", Store.now());
            boolean pdf = "application/pdf".equalsIgnoreCase(text(letter, "Format"));
            byte[] content = letterContent(letter);
            ObjectNode out = object();
            out.put("Id", text(letter, "LetterId"));
            out.put("FileName", text(letter, "Title") + (pdf ? ".pdf" : ".html"));
            out.put("Format", text(letter, "Format"));
            out.put("Content", Base64.getEncoder().encodeToString(content));
            return out;
        });

        s.on("FileManagement/CreatePrivate", c -> {
            ObjectNode out = object();
            String content = c.b("Content");
            if (content == null || c.b("FileExtension") == null) {
                out.put("ErrorMessage", "Content and FileExtension are required.");
                return out;
            }
            Base64.getMimeDecoder().decode(content);
            ObjectNode file = st.list("Files").addObject();
            file.put("FileReference", Store.newId());
            file.put("Owner", c.account.path("Id").asText());
            file.put("FileExtension", c.b("FileExtension"));
            file.put("Content", content.replaceAll("\\s", ""));
            file.put("Created", Store.now());
            out.put("FileReference", text(file, "FileReference"));
            return out;
        });
        s.on("FileManagement/GetPrivate", c -> {
            ObjectNode file = ownFile(st, c);
            ObjectNode out = object();
            out.put("Content", text(file, "Content"));
            out.put("FileExtension", text(file, "FileExtension"));
            return out;
        });
        s.on("FileManagement/DeletePrivate", c -> {
            ObjectNode file = ownFile(st, c);
            Store.remove(st.list("Files"), "FileReference", text(file, "FileReference"));
            ObjectNode out = object();
            out.put("Success", true);
            return out;
        });

        s.on("CommunicationPreferences/GetCommunicationPreferencesSettings", c -> object().put("IsSettingEnabled", st.seed.path("CommunicationPreferencesEnabled").asBoolean(true)));
        s.on("CommunicationPreferences/GetPatientPreferences", c -> {
            ObjectNode p = st.patientFor(c, c.body.path("PatientContexts"));
            return preferences(st, p, true, "Preferences loaded.");
        });
        s.on("CommunicationPreferences/SavePatientPreferences", c -> {
            ObjectNode p = st.patientFor(c, c.body.path("PatientContexts"));
            JsonNode sent = c.body.path("PatientPreferences").path("Preferences");
            if (!sent.isArray()) return preferences(st, p, false, "No preferences were sent.");
            ObjectNode stored = preferenceRecord(st, p);
            stored.set("Preferences", sent.deepCopy());
            stored.with("Meta").put("UpdatedDate", Store.now());
            return preferences(st, p, true, "Preferences saved.");
        });

        s.on("Reminders/GetReminderInstances", c -> {
            ObjectNode p = st.patientFor(c, c.body.path("PatientContexts"));
            ArrayNode out = array();
            for (JsonNode r : st.list("ReminderInstances")) {
                if (!text(p, "Id").equals(text(r, "ContextId")) || r.path("Deleted").asBoolean()) continue;
                if (r.path("StatusType").asInt() == 1 && String.valueOf(text(r, "UntilDate")).compareTo(Store.now()) < 0) continue;
                ObjectNode copy = ((ObjectNode) r).deepCopy();
                copy.set("ReminderDefinition", find(st.list("ReminderDefinitions"), "Id", text(r, "ReminderDefinitionId")));
                out.add(copy);
            }
            ObjectNode model = object();
            model.set("ReminderInstanceSearchResults", out);
            return model;
        });

        s.on("Search/PerformSearch", c -> {
            JsonNode list = st.map("SearchLists").get(String.valueOf(c.b("SearchCode")));
            ObjectNode out = object();
            if (list == null) {
                out.put("Error", "Unknown search code " + c.b("SearchCode"));
                out.set("Results", array());
                return out;
            }
            String term = String.valueOf(c.b("SearchTerm")).toLowerCase();
            st.list("Searches").addObject().put("SearchCode", c.b("SearchCode")).put("SearchTerm", c.b("SearchTerm"));
            ArrayNode results = out.putArray("Results");
            for (JsonNode r : list) {
                if (text(r, "Value").toLowerCase().contains(term)) results.add(r);
            }
            out.putNull("Error");
            return out;
        });

        s.on("PowerBI/GetReportList", c -> {
            ObjectNode out = object();
            ObjectNode config = powerBiConfig(st, c.body.path("BIReportConfig"));
            if (config == null) return out.put("ErrorMessage", "The Power BI client or account is not known.");
            out.set("Reports", st.map("PowerBI").withArray("Reports"));
            return out;
        });
        s.on("PowerBI/GetReportDetails", c -> {
            ObjectNode p = st.patientFor(c, c.body.path("PatientContexts"));
            ObjectNode out = object();
            JsonNode cfg = c.body.path("BIReportConfig");
            if (powerBiConfig(st, cfg) == null) return out.put("ErrorMessage", "The Power BI client or account is not known.");
            JsonNode report = find(st.map("PowerBI").withArray("Reports"), "ReportGuid", text(cfg, "ReportId"));
            if (report == null) return out.put("ErrorMessage", "Unknown report " + text(cfg, "ReportId"));
            int minutes = 60;
            out.put("Id", text(report, "ReportGuid"));
            // The embed URL points at a page on this stub's own server (st.root) rather than at
            // the Power BI service, so the report it loads is not a real Power BI report.
            out.put("EmbedUrl", st.root + "/content/powerbi-report.html?reportId=" + text(report, "ReportGuid") + "&groupId=" + text(report, "WorkspaceGuid")
                    + (report.path("RowLevelSecurity").asBoolean() ? "&rls=" + text(p, "Id") : ""));
            out.put("EnableRLS", report.path("RowLevelSecurity").asBoolean());
            out.put("MinutesToExpiration", minutes);
            ObjectNode token = out.putObject("EmbedToken");
            // The embed token is a value made locally by Store.secret() with a new id and a
            // 60-minute expiry, not a token issued by Power BI, so the Power BI service would not
            // accept it.
            token.put("token", Store.secret());
            token.put("tokenId", Store.newId());
            token.put("expiration", Store.iso(new java.util.Date(System.currentTimeMillis() + minutes * 60_000L)));
            return out;
        });

        s.on("Components/GetNhsUkWidgetEmbedDetails", c -> {
            JsonNode widget = st.map("NhsWidgets").get(String.valueOf(c.body.path("WidgetType").asInt()));
            if (widget == null) throw new PortalServer.ApiException(404, "Unknown NHS widget type " + c.body.path("WidgetType").asInt());
            String html = widget.asText().replace("{TargetView}", String.valueOf(c.b("TargetView"))).replace("{Uid}", String.valueOf(c.b("Uid")));
            StringBuilder options = new StringBuilder();
            for (Iterator<Map.Entry<String, JsonNode>> it = c.body.path("AdditionalOptions").fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                options.append(" data-").append(e.getKey().toLowerCase()).append("=\"").append(e.getValue().asText()).append('"');
            }
            return object().put("HtmlSnippet", html.replace("{Options}", options.toString()));
        });

        s.on("Mig/GetAvailableRequestTypes", c -> {
            st.patientFor(c, c.body.path("PatientContext"));
            migConnection(st, c.body.path("MigConnection"));
            ArrayNode out = array();
            for (JsonNode t : c.body.path("ConfiguredTypes")) {
                if (st.map("Mig").with("Content").has(text(t, "Urn"))) out.add(t);
            }
            return object().set("AvailableTypes", out);
        });
        s.on("Mig/GetContent", c -> {
            ObjectNode p = st.patientFor(c, c.body.path("PatientContext"));
            migConnection(st, c.body.path("MigConnection"));
            JsonNode html = st.map("Mig").with("Content").get(String.valueOf(c.b("ContentTypeIdentifier")));
            if (html == null) throw new PortalServer.ApiException(404, "No MIG content " + c.b("ContentTypeIdentifier"));
            return object().put("HtmlContent", html.asText().replace("{PatientName}", text(p, "Forename") + " " + text(p, "Surname")).replace("{NhsNumber}", text(p, "NationalId")));
        });

        s.on("APIDataFeeds/ExecuteApiFeed", c -> {
            ObjectNode p = st.patientFor(c, c.body.path("PatientContexts"));
            JsonNode source = c.body.path("ApiSource");
            String name = c.b("ApiFeedName") != null ? c.b("ApiFeedName") : text(source, "Name");
            return apiFeed(st, p, source.isObject() ? (ObjectNode) source : object().put("Name", name), name, c.b("DocumentId"));
        });

        s.on("Worklist/GetWorklistSummaries", c -> object().set("Results", st.map("Worklists").withArray("Summaries")));
        s.on("Worklist/GetWorklistBehaviours", c -> {
            JsonNode b = st.map("Worklists").with("Behaviours").get(String.valueOf(c.q("worklistId")));
            if (b == null) throw new PortalServer.ApiException(404, "Unknown worklist " + c.q("worklistId"));
            return b;
        });
        s.on("Worklist/GetWorklistData", c -> {
            String id = c.b("WorklistId");
            List<JsonNode> rows = new ArrayList<>();
            for (JsonNode patientId : st.map("Worklists").with("Members").withArray(String.valueOf(id))) {
                ObjectNode p = st.patient(patientId.asText());
                if (p == null || !st.canSee(c.account, patientId.asText())) continue;
                ObjectNode row = object();
                row.set("DemographicData", st.patientResult(p, c.account));
                ArrayNode columns = row.putArray("ColumnData");
                boolean keep = true;
                for (JsonNode col : st.map("Worklists").with("Behaviours").path(String.valueOf(id)).path("ColumnDefinition")) {
                    String v = text(p, text(col, "ColumnId"));
                    columns.addObject().put("Key", text(col, "ColumnId")).put("Value", v);
                    for (JsonNode crit : c.body.path("DataRequestCriteria")) {
                        if (text(col, "ColumnId").equals(text(crit, "ColumnId")) && text(crit, "SelectedValue") != null) keep &= text(crit, "SelectedValue").equalsIgnoreCase(v);
                    }
                }
                if (keep) rows.add(row);
            }
            ObjectNode criteria = object().put("ResultsPerPage", c.body.path("ResultsPerPage").asInt(25)).put("CurrentPage", Math.max(1, c.body.path("Page").asInt(1)));
            ObjectNode out = object();
            out.put("WorklistId", id);
            out.set("PatientData", page(rows, criteria));
            return out;
        });
    }

    /**
     * APIDataSourceData of an API feed (ApiFeeds in the seed): a list of rows for the patient, the patient's letters
     * ("Source": "Letters", each row keyed by "$DocumentId"), or one letter's content ("Source": "LetterContent":
     * MimeType and base64 Content of the document asked for).
     */
    static ObjectNode apiFeed(Store st, ObjectNode p, ObjectNode source, String name, String documentId) throws Exception {
        JsonNode feed = st.map("ApiFeeds").get(String.valueOf(name));
        ObjectNode out = object();
        out.set("APIHubDataSource", source.deepCopy());
        out.set("LinkedViewReferences", array());
        out.set("ErrorMessages", array());
        ArrayNode values = out.putArray("Values");
        if (feed == null) {
            out.put("Completed", false);
            out.put("Error", "Unknown API feed " + name);
            out.withArray("ErrorMessages").add("Unknown API feed " + name);
            return out;
        }
        out.put("Completed", true);
        if ("LetterContent".equals(text(feed, "Source"))) {
            ObjectNode letter = find(st.list("Letters"), "LetterId", documentId);
            if (letter == null || !text(p, "Id").equals(text(letter, "PatientId"))) throw new PortalServer.ApiException(404, "Unknown letter " + documentId);
            letter.put("Read", true);
            letter.put("LastViewed", Store.now());
            values.addObject().put("Path", "MimeType").put("Value", text(letter, "Format"));
            values.addObject().put("Path", "Content").put("Value", Base64.getEncoder().encodeToString(letterContent(letter)));
            out.put("TotalResults", 1);
            return out;
        }
        List<JsonNode> rows = new ArrayList<>();
        if ("Letters".equals(text(feed, "Source"))) {
            for (JsonNode l : st.list("Letters")) {
                if (!text(p, "Id").equals(text(l, "PatientId")) || l.path("Deleted").asBoolean()) continue;
                rows.add(object().put("Title", text(l, "Title")).put("DateAdded", text(l, "DateAdded")).put("Format", text(l, "Format"))
                        .put("Read", l.path("Read").asBoolean()).put("$DocumentId", text(l, "LetterId")));
            }
        } else {
            for (JsonNode r : feed) {
                if (text(p, "Id").equals(text(r, "PatientId"))) rows.add(r);
            }
        }
        // the feed's filter and sort options as the app sends them: a Value keeps the rows whose Key holds it, SortType 0/1 sorts up/down
        java.util.Comparator<JsonNode> order = null;
        for (JsonNode o : source.path("FilterOptions")) {
            String key = text(o, "Key"), v = text(o, "Value");
            if (v != null && !v.isEmpty()) rows.removeIf(r -> !HubApi.matches(text(r, key), "contains", v, false));
            int sort = o.path("SortType").asInt(-1);
            if (o.path("SortType").isNull() || (sort != 0 && sort != 1)) continue;
            java.util.Comparator<JsonNode> one = (a, b) -> HubApi.compare(text(a, key), text(b, key));
            if (sort == 1) one = one.reversed();
            order = order == null ? one : order.thenComparing(one);
        }
        if (order != null) rows.sort(order);
        ObjectNode paging = source.path("PagingContext").isObject() ? ((ObjectNode) source.get("PagingContext")).deepCopy() : object();
        int per = paging.path("ResultsPerPage").asInt(0);
        if (per <= 0) per = Math.max(1, rows.size());
        int pageNo = Math.max(1, paging.path("CurrentPage").asInt(1));
        int from = Math.min(rows.size(), (pageNo - 1) * per);
        int to = Math.min(rows.size(), from + per);
        for (int i = from; i < to; i++) {
            JsonNode row = rows.get(i);
            // rows keep their index in the whole feed: the app merges each page it loads into the pages it holds
            String prefix = name + "[" + i + "].";
            JsonNode mappings = source.path("Mappings");
            if (mappings.isArray() && !mappings.isEmpty()) {
                for (JsonNode m : mappings) {
                    values.addObject().put("Path", prefix + text(m, "InternalPath")).put("Value", text(row, text(m, "ExternalPath"))).put("DataDictionaryId", text(m, "DataDictionaryId"));
                }
            } else {
                for (Iterator<Map.Entry<String, JsonNode>> it = row.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> e = it.next();
                    if (!e.getKey().equals("PatientId")) values.addObject().put("Path", prefix + e.getKey()).put("Value", e.getValue().asText());
                }
            }
        }
        paging.put("TotalResults", rows.size());
        paging.put("Pages", (rows.size() + per - 1) / per);
        paging.put("CurrentPage", pageNo);
        // a feed asked for without a paging context comes whole, without one (the app then holds it all)
        if (source.path("PagingContext").isObject()) ((ObjectNode) out.get("APIHubDataSource")).set("PagingContext", paging);
        out.put("TotalResults", rows.size());
        return out;
    }

    static byte[] letterContent(ObjectNode letter) {
        boolean pdf = "application/pdf".equalsIgnoreCase(text(letter, "Format"));
        return pdf ? pdf(text(letter, "Title"), text(letter, "Text"))
                : ("<html><body><h1>" + text(letter, "Title") + "</h1><p>" + text(letter, "Text").replace("\n", "</p><p>") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A count endpoint configured on the server (CountEndpoints: "Controller/Action" -> what it counts). */
    static PortalServer.Route countRoute(PortalServer s, String controller, String action) {
        JsonNode def = s.store.map("CountEndpoints").get(controller + "/" + action);
        if (def == null) return null;
        return c -> {
            Store st = s.store;
            String contextId = null;
            for (String v : c.query.values()) {
                if (st.patient(v) != null) contextId = v;
            }
            ObjectNode p = st.patientFor(c, idOnly(contextId));
            int count = 0;
            if ("UnreadLetters".equals(text(def, "Counts"))) {
                for (JsonNode l : st.list("Letters")) {
                    if (text(p, "Id").equals(text(l, "PatientId")) && !l.path("Read").asBoolean() && !l.path("Deleted").asBoolean()) count++;
                }
            } else {
                ObjectNode ds = object();
                ds.set("HubSchemas", def.path("HubSchemas"));
                ds.put("IncludeDraft", def.path("IncludeDraft").asBoolean());
                count = HubApi.dataSource(st, text(p, "Id"), ds, 1).path("TotalResults").asInt();
            }
            return object().put(def.path("Property").asText("Count"), count);
        };
    }

    private static ObjectNode idOnly(String rapportId) {
        ObjectNode n = object();
        if (rapportId != null) n.put("RapportId", rapportId);
        return n;
    }

    private static boolean eq(JsonNode p, String field, String value) {
        return value != null && value.equalsIgnoreCase(text(p, field));
    }

    private static boolean like(JsonNode p, JsonNode criteria, String field) {
        String want = text(criteria, field);
        return want == null || want.isEmpty() || String.valueOf(text(p, field)).toLowerCase().startsWith(want.toLowerCase());
    }

    private static ObjectNode rapportDate(String iso) {
        ObjectNode d = object();
        if (iso == null || iso.length() < 10) return d;
        int y = Integer.parseInt(iso.substring(0, 4));
        int m = Integer.parseInt(iso.substring(5, 7));
        int day = Integer.parseInt(iso.substring(8, 10));
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        d.put("Day", day).put("Month", m).put("Year", y).put("FormattedDate", String.format("%02d %s %04d", day, months[m - 1], y));
        return d;
    }

    /** Patient (the older record shape) from the stored patient. */
    private static ObjectNode patientRecord(ObjectNode p) {
        ObjectNode out = object();
        out.put("Id", text(p, "Id"));
        for (String f : new String[]{"Title", "Forename", "Surname", "Gender", "ContactNumber", "ProviderName", "SourceSiteCode", "RestrictionMessage"}) out.put(f, text(p, f));
        out.put("NationalIdentifier", text(p, "NationalId"));
        out.put("LocalIdentifier", text(p, "LocalId"));
        out.put("ExternalUID", text(p, "ExternalId"));
        out.set("DateOfBirth", rapportDate(text(p, "DateOfBirth")));
        if (text(p, "DateOfDeath") != null) out.set("DateOfDeath", rapportDate(text(p, "DateOfDeath")));
        out.put("RestrictedDemographics", p.path("RestrictedDemographics").asBoolean());
        out.put("RestrictedRecord", p.path("RestrictedRecord").asBoolean());
        out.set("RegisteredGp", p.path("RegisteredGp"));
        out.set("Address", p.path("AddressDetail").isObject() ? p.get("AddressDetail") : object().put("Postcode", text(p, "Postcode")));
        out.set("AdditionalInfo", array());
        return out;
    }

    /** One page of a list by the PagingContext fields of the criteria, which get the totals written back. */
    static ArrayNode page(List<JsonNode> rows, ObjectNode criteria) {
        int per = criteria.path("ResultsPerPage").asInt(0);
        if (per <= 0) per = Math.max(1, rows.size());
        int pageNo = Math.max(1, criteria.path("CurrentPage").asInt(1));
        int from = Math.min(rows.size(), (pageNo - 1) * per);
        int to = Math.min(rows.size(), from + per);
        ArrayNode out = array();
        for (JsonNode r : rows.subList(from, to)) out.add(r.deepCopy());
        criteria.put("TotalResults", rows.size());
        criteria.put("Pages", (rows.size() + per - 1) / per);
        criteria.put("CurrentPage", pageNo);
        criteria.put("ResultsPerPage", per);
        criteria.put("CurrentResultFrom", rows.isEmpty() ? 0 : from + 1);
        criteria.put("CurrentResultTo", to);
        return out;
    }

    private static ObjectNode ownFile(Store st, PortalServer.Call c) {
        ObjectNode file = find(st.list("Files"), "FileReference", c.b("FileReference"));
        if (file == null || !c.account.path("Id").asText().equals(text(file, "Owner"))) throw new PortalServer.ApiException(404, "Unknown file " + c.b("FileReference"));
        return file;
    }

    private static ObjectNode preferenceRecord(Store st, ObjectNode p) {
        ObjectNode all = st.map("CommunicationPreferences");
        if (!all.has(text(p, "Id"))) {
            ObjectNode rec = all.putObject(text(p, "Id"));
            rec.set("PreferenceType", st.seed.path("CommunicationPreferenceType"));
            rec.putObject("Meta").put("PatientNumber", text(p, "NationalId")).put("Network", st.seed.path("NetworkId").asText())
                    .put("TenancyId", st.tenant).put("DetailId", Store.newId()).put("CreatedDate", Store.now()).put("UpdatedDate", Store.now());
            rec.set("Preferences", st.seed.path("DefaultCommunicationPreferences").deepCopy());
        }
        return (ObjectNode) all.get(text(p, "Id"));
    }

    private static ObjectNode preferences(Store st, ObjectNode p, boolean ok, String message) {
        ObjectNode out = object();
        out.put("IsSuccessful", ok);
        out.put("Message", message);
        out.set("PatientPreferences", preferenceRecord(st, p));
        return out;
    }

    private static ObjectNode powerBiConfig(Store st, JsonNode cfg) {
        ObjectNode known = st.map("PowerBI").with("Client");
        // the portal signs in to Power BI with the client and the account the component's config names
        for (String f : new String[]{"ClientId", "Username", "Password"}) {
            if (!String.valueOf(text(known, f)).equals(text(cfg, f))) return null;
        }
        return known;
    }

    private static void migConnection(Store st, JsonNode connection) {
        if (!st.map("Mig").path("Username").asText().equals(text(connection, "MigUsername"))) {
            throw PortalServer.internalError("The MIG refused the connection for user " + text(connection, "MigUsername"));
        }
    }

    /** A zip of the seed's icons (name -> base64 PNG), in the set's folder as the app reads them ("set/name"). */
    static byte[] zip(String set, ObjectNode icons) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Iterator<Map.Entry<String, JsonNode>> it = icons.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                zip.putNextEntry(new ZipEntry(set + "/" + e.getKey()));
                zip.write(Base64.getDecoder().decode(e.getValue().asText()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A one-page PDF holding the letter's title and lines of text. */
    static byte[] pdf(String title, String text) {
        StringBuilder content = new StringBuilder("BT /F1 16 Tf 56 780 Td (" + escape(title) + ") Tj /F1 11 Tf 0 -28 Td 14 TL");
        for (String line : String.valueOf(text).split("\n")) content.append(" (").append(escape(line)).append(") '");
        content.append(" ET");
        String stream = content.toString();
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
