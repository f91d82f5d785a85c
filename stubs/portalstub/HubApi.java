package portalstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static portalstub.Store.array;
import static portalstub.Store.find;
import static portalstub.Store.object;
import static portalstub.Store.text;

/**
 * Stands for the portal server's HubData, HubSchema, Document and Workflow controllers: hub layout containers,
 * hub collections built from schemas, layouts and the patient's documents, data sources with filtering, sorting and
 * paging, and documents with drafts, revisions, locks, redaction and conflicts. Document states follow DocumentState
 * (0 draft, 1 published, 2 finalised, 3 redacted); instance modes follow HubDetail (1 one draft, 2 one document).
 */
final class HubApi {
    private HubApi() {
    }

    static void register(PortalServer s) {
        Store st = s.store;

        s.on("HubData/GetHubLayoutContainer", c -> {
            // without a linked record the user gets the container for registering (Unregistered)
            boolean registered = text(c.account, "PatientId") != null;
            ObjectNode container = null;
            for (JsonNode n : st.list("HubLayoutContainers")) {
                String name = c.q("containerName");
                boolean pick = name != null ? name.equalsIgnoreCase(text(n, "ComponentName"))
                        : n.path("Default").asBoolean() && n.path("Unregistered").asBoolean() != registered;
                if (pick) container = (ObjectNode) n;
            }
            if (container == null) throw new PortalServer.ApiException(404, "No hub layout container " + c.q("containerName"));
            ObjectNode out = container.deepCopy();
            out.remove("Default");
            out.remove("Unregistered");
            // message hubs the user has acknowledged are not offered again
            ArrayNode messages = out.withArray("MessageHubItems");
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (acknowledged(st, c.account, text(messages.get(i), "HubId"))) messages.remove(i);
            }
            // the container's hub lists travel as JSON text in its PropertyString, which the app's
            // container models (and the tile container made from them) load through their String setters
            ObjectNode properties = Store.object();
            for (String list : new String[] {"HubDetails", "MessageHubItems", "NavigationItems", "NativeHubNavigationItems"}) {
                if (out.has(list)) properties.put(list, out.remove(list).toString());
            }
            out.put("PropertyString", properties.toString());
            return out;
        });
        s.on("HubData/AcknowledgeMessageHub", c -> {
            ObjectNode ack = st.list("Acknowledgements").addObject();
            ack.put("User", c.account.path("Id").asText());
            ack.put("HubSchemaId", c.b("HubSchemaId"));
            ack.put("HubContainerId", c.b("HubContainerId"));
            ack.put("Acknowledged", c.b("Acknowledged") == null ? Store.now() : c.b("Acknowledged"));
            return SecurityApi.saveInfo(true, null, null);
        });
        s.on("HubData/GetHubCollection", c -> collection(st, c, false));
        s.on("HubData/GetHubCollectionByDataId", c -> collection(st, c, false));
        s.on("HubData/GetLocalHubLayoutCollection", c -> collection(st, c, true));
        s.on("HubData/GetHubData", c -> ownDocument(st, c, c.q("id")));
        s.on("HubData/GetDataSourceData", c -> {
            ObjectNode patient = st.patientFor(c, c.body.path("PatientContexts"));
            return dataSource(st, text(patient, "Id"), (ObjectNode) c.body.path("DataSource"), Math.max(1, c.body.path("Page").asInt(1)));
        });
        s.on("HubData/GetDataSourceDiscriminatorCount", c -> {
            ObjectNode patient = st.patientFor(c, c.body.path("PatientContexts"));
            List<ObjectNode> docs = select(st, text(patient, "Id"), c.body.path("DataSource"));
            int count = 0;
            for (ObjectNode d : docs) {
                boolean all = true;
                for (JsonNode disc : c.body.path("LocalDiscriminators")) {
                    all &= matches(value(d, text(disc, "Target")), opName(disc.path("Operator").asInt()), text(disc, "Value"), false);
                }
                if (all) count++;
            }
            ObjectNode out = object();
            out.put("Count", count);
            out.put("LocalCollection", c.b("LocalCollection"));
            return out;
        });
        s.on("HubData/GetDataSourceBehaviours", c -> {
            ArrayNode out = array();
            for (JsonNode id : c.body == null ? array() : c.body) {
                ObjectNode b = out.addObject();
                b.put("DataDictionaryId", id.asText());
                b.put("MappedDataType", st.map("DataDictionary").path(id.asText()).asText("standard/text"));
                b.set("SupportedRestrictions", st.list("RestrictOperations"));
            }
            return out;
        });
        s.on("HubData/GetDraftDocuments", c -> searchResults(st, c, true));
        s.on("HubData/GetRedactedDocuments", c -> searchResults(st, c, false));
        s.on("HubData/RedactHubData", c -> {
            ObjectNode doc = ownDocument(st, c, c.b("HubDataId"));
            if (doc.path("IsRedacted").asBoolean()) return SecurityApi.saveInfo(false, "HubDataId", "The document is already redacted.");
            redact(st, c, doc, c.b("RedactionReason"));
            return SecurityApi.saveInfo(true, null, null);
        });
        s.on("HubData/UnRedactHubData", c -> {
            ObjectNode doc = ownDocument(st, c, c.q("hubDataId"));
            if (!doc.path("IsRedacted").asBoolean()) return SecurityApi.saveInfo(false, "HubDataId", "The document is not redacted.");
            unredact(st, c, doc);
            return SecurityApi.saveInfo(true, null, null);
        });
        s.on("HubData/GetDocumentsForConflictResolution", c -> {
            ObjectNode doc = ownDocument(st, c, c.q("documentId"));
            ObjectNode out = object();
            out.set("CurrentHubData", doc);
            int rev = c.q("revisionNumber") == null ? -1 : Integer.parseInt(c.q("revisionNumber"));
            for (JsonNode r : st.list("Revisions")) {
                if (text(doc, "Id").equals(text(r, "DocumentId")) && r.path("Data").path("RevisionNumber").asInt() == rev) out.set("PreviousHubData", r.get("Data"));
            }
            return out;
        });

        s.on("HubSchema/GetEditableHubSchemas", c -> {
            ArrayNode results = array();
            for (JsonNode schema : st.list("HubSchemas")) {
                if (schema.path("EditableDetailView").isMissingNode()) continue;
                boolean labelled = false;
                for (JsonNode l : c.body.path("Labels")) {
                    for (JsonNode sl : schema.path("Labels")) labelled |= sl.asText().equalsIgnoreCase(l.asText());
                }
                if (!labelled) continue;
                ObjectNode r = results.addObject();
                r.put("Id", text(schema, "Id"));
                r.put("Name", text(schema, "Name"));
                r.set("Labels", schema.path("Labels"));
                r.put("Revision", schema.path("Version").asInt(1));
                r.put("EditorVersion", 2);
                r.put("HasEditableViews", true);
                r.put("IsPublic", "true");
                r.put("Deleted", false);
                r.put("ExcludeFromSearch", false);
                r.put("IsModified", false);
                r.put("LastUpdated", text(schema, "LastUpdated"));
                r.put("Author", text(schema, "Author"));
                r.putArray("HubDataPermissions").addObject().put("CanCreate", true).put("DiscardAnyDraft", true).put("EditPublished", true)
                        .put("Finalise", true).put("RedactPublished", true).put("UnRedact", true).put("GroupName", "Patients");
            }
            ObjectNode out = object();
            out.set("SearchResults", results);
            return out;
        });
        s.on("HubSchema/GetDraftHubDetails", c -> {
            ObjectNode patient = st.patientFor(c, c.body.path("PatientContexts"));
            ArrayNode drafts = array();
            for (String id : String.valueOf(c.b("DraftHubIds")).split(",")) {
                ObjectNode schema = find(st.list("HubSchemas"), "Id", id.trim());
                if (schema == null) continue;
                ObjectNode item = drafts.addObject();
                item.put("DraftHubId", text(schema, "Id"));
                item.put("DraftHubName", text(schema, "Name"));
                ArrayNode layouts = item.putArray("Layouts");
                for (JsonNode l : schema.path("SummaryViews")) layouts.add(st.map("Layouts").path(l.asText()));
                item.putArray("DetailsViews").add(st.map("Details").path(text(schema, "DetailView")));
                ArrayNode sources = item.putArray("DataSources");
                for (JsonNode ds : schema.path("DataSources")) sources.add(dataSource(st, text(patient, "Id"), (ObjectNode) ds, 1));
            }
            ObjectNode out = object();
            out.set("DraftHubs", drafts);
            return out;
        });
        s.on("HubSchema/GetIconSet", c -> {
            ObjectNode set = st.map("IconSet");
            ObjectNode out = object();
            out.put("OriginalFileName", c.q("currentSetName"));
            out.put("UpdatedFileName", text(set, "Name"));
            if (text(set, "Name").equals(c.q("currentSetName"))) {
                out.put("ResponseStatus", 0);
                out.put("Message", "The icon set is up to date.");
            } else {
                out.put("ResponseStatus", 1);
                out.put("Message", "A new icon set is available.");
                ArrayNode bytes = out.putArray("FileData");
                for (byte b : RecordApi.zip(text(set, "Name"), set.with("Icons"))) bytes.add(b);
            }
            return out;
        });

        s.on("Document/Create", c -> {
            ObjectNode patient = st.patientFor(c, c.body.path("Demographics").path("PatientContexts"));
            ObjectNode schema = schema(st, c.b("hubSchemaId"));
            ObjectNode out = SecurityApi.saveInfo(true, null, null);
            ObjectNode detail = (ObjectNode) st.map("Details").path(text(schema, "EditableDetailView") == null ? text(schema, "DetailView") : text(schema, "EditableDetailView"));
            int mode = detail.path("HubDocumentInstanceMode").asInt();
            for (ObjectNode d : documents(st, text(patient, "Id"), text(schema, "Id"))) {
                if ((mode == 1 && d.path("IsDraft").asBoolean()) || (mode == 2 && !d.path("IsRedacted").asBoolean())) {
                    out.putObject("Challenge").put("ChallengeType", 1).put("DocumentId", text(d, "Id")).put("LockResult", 0);
                    out.put("Successful", false);
                    out.set("HubDetailView", detail);
                    return out;
                }
            }
            ObjectNode doc = object();
            doc.put("Id", Store.newId());
            doc.put("HubId", text(schema, "Id"));
            doc.put("HubSchemaVersion", schema.path("Version").asInt(1));
            doc.put("IsNewObject", true);
            doc.put("IsDraft", true);
            doc.put("DocumentState", 0);
            doc.put("RevisionNumber", 0);
            doc.put("DateCreated", Store.now());
            doc.put("CreatedBy", c.account.path("Id").asText());
            doc.set("PatientContexts", st.contexts(patient, c.account));
            doc.set("Values", schema.path("Defaults").isArray() ? schema.get("Defaults").deepCopy() : array());
            // the new document is kept as the patient's draft until it is saved or discarded
            st.list("HubData").add(doc);
            out.set("Data", doc);
            out.set("HubDetailView", detail);
            out.set("DataSourceData", sources(st, schema, text(patient, "Id")));
            return out;
        });
        s.on("Document/Edit", c -> {
            ObjectNode doc = ownDocument(st, c, c.b("HubDataId"));
            ObjectNode out = lockChallenge(doc, c);
            if (out != null) return out;
            if (c.body.path("MaintainLock").asBoolean()) lock(doc, c.account);
            ObjectNode schema = schema(st, text(doc, "HubId"));
            out = SecurityApi.saveInfo(true, null, null);
            out.set("Data", doc);
            out.set("HubDetailView", st.map("Details").path(text(schema, "EditableDetailView") == null ? text(schema, "DetailView") : text(schema, "EditableDetailView")));
            out.set("DataSourceData", sources(st, schema, text(doc.path("PatientContexts"), "RapportId")));
            return out;
        });
        s.on("Document/Save", c -> {
            ObjectNode data = (ObjectNode) c.body.path("Data");
            ObjectNode patient = st.patientFor(c, data.path("PatientContexts"));
            ObjectNode out = save(st, c, patient, data, c.body.path("TransitionTo").asInt(1), c.body.path("MaintainLock").asBoolean());
            ObjectNode schema = schema(st, text(data, "HubId"));
            String wf = text(schema, "OnSaveWorkflow");
            if (out.path("Successful").asBoolean() && wf != null) {
                out.set("WorkflowResult", runWorkflow(st, c, wf, (ObjectNode) out.get("Data"), patient));
            }
            return out;
        });
        s.on("Document/DiscardDraft", c -> {
            ObjectNode doc = ownDocument(st, c, c.b("HubDataId"));
            ObjectNode out = lockChallenge(doc, c);
            if (out != null) return out;
            if (!doc.path("IsDraft").asBoolean()) return SecurityApi.saveInfo(false, "HubDataId", "The document is not a draft.");
            ObjectNode previous = null;
            for (JsonNode r : st.list("Revisions")) {
                if (text(doc, "Id").equals(text(r, "DocumentId")) && !r.path("Data").path("IsDraft").asBoolean()) previous = (ObjectNode) r.get("Data");
            }
            Store.remove(st.list("HubData"), "Id", text(doc, "Id"));
            out = SecurityApi.saveInfo(true, null, null);
            if (previous != null) {
                ObjectNode restored = previous.deepCopy();
                restored.put("RevisionNumber", doc.path("RevisionNumber").asInt() + 1);
                restored.put("Etag", Store.newId());
                restored.put("LastUpdated", Store.now());
                st.list("HubData").add(restored);
                out.set("Data", restored);
            }
            return out;
        });
        s.on("Document/Redact", c -> {
            ObjectNode doc = ownDocument(st, c, c.b("HubDataId"));
            ObjectNode out = lockChallenge(doc, c);
            if (out != null) return out;
            if (c.b("RedactionReason") == null || c.b("RedactionReason").isBlank()) return SecurityApi.saveInfo(false, "RedactionReason", "A reason is required.");
            redact(st, c, doc, c.b("RedactionReason"));
            if (!c.body.path("MaintainLock").asBoolean()) doc.putNull("LockedBy");
            out = SecurityApi.saveInfo(true, null, null);
            out.set("Data", doc);
            return out;
        });
        s.on("Document/UnRedact", c -> {
            ObjectNode doc = ownDocument(st, c, c.b("HubDataId"));
            if (!doc.path("IsRedacted").asBoolean()) return SecurityApi.saveInfo(false, "HubDataId", "The document is not redacted.");
            unredact(st, c, doc);
            ObjectNode out = SecurityApi.saveInfo(true, null, null);
            out.set("Data", doc);
            return out;
        });
        s.on("Document/SetDocumentLock", c -> {
            ObjectNode doc = ownDocument(st, c, c.b("HubDataId"));
            ObjectNode out = lockChallenge(doc, c);
            if (out != null) return out;
            if (c.body.path("MaintainLock").asBoolean()) {
                lock(doc, c.account);
            } else {
                doc.putNull("LockedBy");
                doc.putNull("LockedByName");
            }
            out = SecurityApi.saveInfo(true, null, null);
            out.set("Data", doc);
            return out;
        });
        s.on("Document/GetRevisions", c -> {
            ObjectNode doc = ownDocument(st, c, c.b("DocumentId"));
            ArrayNode out = array();
            for (JsonNode r : st.list("Revisions")) {
                if (text(doc, "Id").equals(text(r, "DocumentId")) && after(r.path("Data"), c.b("RevisionsFrom"))) out.add(revision(r.get("Data"), text(r, "Id"), text(r, "UpdateReason")));
            }
            if (c.body.path("IncludeCurrentRevision").asBoolean(true)) out.add(revision(doc, text(doc, "Id"), text(doc, "EditReason")));
            return out;
        });
        s.on("Document/GetHubSchemaWithHubData", c -> {
            ObjectNode data = find(st.list("HubData"), "Id", c.b("HubDataId"));
            if (data == null) {
                ObjectNode r = find(st.list("Revisions"), "Id", c.b("HubDataId"));
                data = r == null ? null : (ObjectNode) r.get("Data");
            }
            if (data == null) throw new PortalServer.ApiException(404, "Unknown document " + c.b("HubDataId"));
            st.patientFor(c, data.path("PatientContexts"));
            ObjectNode schema = schema(st, c.b("HubSchemaId") == null ? text(data, "HubId") : c.b("HubSchemaId"));
            ObjectNode out = object();
            out.set("DetailView", st.map("Details").path(text(schema, "DetailView")));
            out.set("HubData", data);
            return out;
        });

        s.on("Workflow/ExecuteWorkflow", c -> {
            ObjectNode data = (ObjectNode) c.body.path("HubData");
            ObjectNode patient = st.patientFor(c, data.path("PatientContexts"));
            // the data names either its schema or, from HubDataFactory's save tasks, the workflow itself
            String workflowId = st.map("Workflows").has(String.valueOf(text(data, "HubId"))) ? text(data, "HubId") : null;
            return runWorkflow(st, c, workflowId, data, patient);
        });
        s.on("Workflow/ExecuteWorkflowById", c -> {
            ObjectNode data = (ObjectNode) c.body.path("ExecutionData").path("HubData");
            ObjectNode patient = st.patientFor(c, data.path("PatientContexts"));
            return runWorkflow(st, c, c.b("WorkflowId"), data, patient);
        });
        s.on("Workflow/ReExecuteWorkflow", c -> {
            ObjectNode audit = find(st.list("WorkflowAudits"), "Id", c.q("workflowAuditId"));
            if (audit == null) throw new PortalServer.ApiException(404, "Unknown workflow audit " + c.q("workflowAuditId"));
            ObjectNode data = (ObjectNode) audit.get("Data");
            return runWorkflow(st, c, text(audit, "WorkflowId"), data, st.patientFor(c, data.path("PatientContexts")));
        });
    }

    // ---- collections

    private static ObjectNode collection(Store st, PortalServer.Call c, boolean everyDocument) throws Exception {
        // hubs marked PatientFree (registration, messages) are shown before a record is linked
        boolean patientFree = true;
        for (JsonNode hub : c.body.path("Hubs")) patientFree &= schema(st, text(hub, "HubId")).path("PatientFree").asBoolean();
        ObjectNode patient = patientFree && text(c.body.path("PatientContexts"), "RapportId") == null && text(c.account, "PatientId") == null
                ? null : st.patientFor(c, c.body.path("PatientContexts"));
        String patientId = patient == null ? "" : text(patient, "Id");
        ObjectNode result = object();
        ArrayNode items = result.putArray("Items");
        ObjectNode summaries = result.putObject("SummaryViews");
        ObjectNode details = result.putObject("DetailViews");
        for (JsonNode hub : c.body.path("Hubs")) {
            ObjectNode schema = schema(st, text(hub, "HubId"));
            String layoutId = layoutFor(st, schema, hub);
            String detailId = text(schema, "DetailView");
            // the app files views under keys that start with their hub's id, and a view it holds comes back as null
            String layoutKey = layoutId == null ? null : text(hub, "HubId") + "_" + layoutId;
            String detailKey = detailId == null ? null : text(hub, "HubId") + "_" + detailId;
            if (hub.path("RequireLayoutView").asBoolean(true) && layoutId != null) {
                summaries.set(layoutKey, contains(hub.path("CachedSummaryViewKeys"), layoutKey) ? null : withData(st, (ObjectNode) st.map("Layouts").path(layoutId), patientId));
            }
            if (hub.path("RequireDetailView").asBoolean(true) && detailId != null) {
                details.set(detailKey, contains(hub.path("CachedDetailViewKeys"), detailKey) ? null : withData(st, (ObjectNode) st.map("Details").path(detailId), patientId));
            }
            List<ObjectNode> docs = new ArrayList<>();
            if (text(hub, "HubDataId") != null) {
                ObjectNode doc = find(st.list("HubData"), "Id", text(hub, "HubDataId"));
                if (doc == null || !patientId.equals(text(doc.path("PatientContexts"), "RapportId"))) throw new PortalServer.ApiException(404, "Unknown document " + text(hub, "HubDataId"));
                docs.add(doc);
            } else {
                for (ObjectNode d : documents(st, patientId, text(schema, "Id"))) {
                    if (!d.path("IsDraft").asBoolean() && !d.path("IsRedacted").asBoolean()) docs.add(d);
                }
                docs.sort(Comparator.comparing((ObjectNode d) -> String.valueOf(text(d, "DateCreated"))).reversed());
                if (!everyDocument && docs.size() > 1) docs = docs.subList(0, 1);
            }
            if (docs.isEmpty() && !everyDocument) docs.add(null);
            for (ObjectNode doc : docs) {
                ObjectNode item = items.addObject();
                item.put("HubSchemaId", text(schema, "Id"));
                item.put("Name", text(schema, "Name"));
                item.put("SummaryViewId", layoutId == null ? "#unavailable" : layoutKey);
                // a search for tiles (the gallery) names no detail view: the app opens a tile's detail by its data id
                if (!everyDocument) item.put("DetailViewId", detailId == null ? "#unavailable" : detailKey);
                // a hub without a document of its own carries no data (the app then looks its detail view up by hub)
                item.set("Data", doc);
                item.set("DataSourceData", sources(st, schema, patientId));
                ArrayNode feeds = item.putArray("APIDataSourceData");
                for (JsonNode feed : patient == null ? array() : schema.path("ApiDataSources")) feeds.add(RecordApi.apiFeed(st, patient, (ObjectNode) feed, text(feed, "Name"), null));
            }
        }
        if (everyDocument) sortItems(items, c.body.path("DocumentSortContext"));
        result.set("SharedDataSourceData", array());
        result.set("SharedAPIDataSourceData", array());
        ObjectNode out = object();
        out.set("Result", result);
        ObjectNode criteria = ((ObjectNode) c.body).deepCopy();
        if (everyDocument) {
            // a search (the gallery) is paged by its criteria
            List<JsonNode> all = new ArrayList<>();
            items.forEach(all::add);
            items.removeAll();
            items.addAll(RecordApi.page(all, criteria));
        } else {
            criteria.put("TotalResults", items.size());
            criteria.put("CurrentPage", 1);
            criteria.put("Pages", 1);
        }
        out.set("SearchCriteria", criteria);
        return out;
    }

    private static void sortItems(ArrayNode items, JsonNode sort) {
        String sortBy = text(sort, "SortBy");
        if (sortBy == null) return;
        String by = "Created".equalsIgnoreCase(sortBy) ? "DateCreated" : sortBy;
        List<JsonNode> list = new ArrayList<>();
        items.forEach(list::add);
        Comparator<JsonNode> cmp = Comparator.comparing(i -> {
            JsonNode data = i.path("Data");
            String v = data.has(by) ? text(data, by) : value(data, by);
            return v == null ? "" : v;
        });
        if ("DESC".equalsIgnoreCase(text(sort, "SortOrder")) || "Descending".equalsIgnoreCase(text(sort, "SortOrder"))) cmp = cmp.reversed();
        list.sort(cmp);
        items.removeAll();
        list.forEach(items::add);
    }

    /** The summary layout of the schema that fits the tile size asked for, else the first one. */
    private static String layoutFor(Store st, ObjectNode schema, JsonNode hub) {
        String first = null;
        for (JsonNode id : schema.path("SummaryViews")) {
            JsonNode layout = st.map("Layouts").path(id.asText());
            if (first == null) first = id.asText();
            if (layout.path("Width").asInt() == hub.path("Width").asInt(-1) && layout.path("Height").asInt() == hub.path("Height").asInt(-1)) return id.asText();
        }
        return first;
    }

    /** A view with each component's data source ("DataSource": {"DataSource": {...}}) filled for the patient. */
    private static ObjectNode withData(Store st, ObjectNode view, String patientId) {
        ObjectNode copy = view.deepCopy();
        fill(st, copy, patientId);
        return copy;
    }

    private static void fill(Store st, JsonNode node, String patientId) {
        if (node.isObject()) {
            JsonNode ds = node.path("DataSource");
            if (ds.isObject() && ds.path("DataSource").isObject()) {
                ((ObjectNode) node).set("DataSource", dataSource(st, patientId, (ObjectNode) ds.get("DataSource"), 1));
            }
            node.forEach(child -> fill(st, child, patientId));
        } else if (node.isArray()) {
            node.forEach(child -> fill(st, child, patientId));
        }
    }

    private static ArrayNode sources(Store st, ObjectNode schema, String patientId) {
        ArrayNode out = array();
        for (JsonNode ds : schema.path("DataSources")) out.add(dataSource(st, patientId, (ObjectNode) ds, 1));
        return out;
    }

    // ---- data sources

    /** HubDataSourceResult: one page of the documents the data source selects, as indexed data values. */
    static ObjectNode dataSource(Store st, String patientId, ObjectNode ds, int page) {
        List<ObjectNode> docs = select(st, patientId, ds);
        int size = ds.path("PageSize").asInt(0);
        int total = docs.size();
        int pages = size <= 0 ? (total == 0 ? 0 : 1) : (total + size - 1) / size;
        int from = size <= 0 ? 0 : Math.min(total, (page - 1) * size);
        int to = size <= 0 ? total : Math.min(total, from + size);
        String name = ds.path("Name").asText("DataSource");
        ArrayNode values = array();
        for (int i = from; i < to; i++) {
            ObjectNode doc = docs.get(i);
            String prefix = name + "[" + (i - from) + "].";
            JsonNode mappings = ds.path("Mappings");
            if (mappings.isArray() && !mappings.isEmpty()) {
                for (JsonNode m : mappings) {
                    ObjectNode dv = values.addObject();
                    dv.put("Path", prefix + text(m, "Path"));
                    dv.put("Value", value(doc, text(m, "Path")));
                    dv.put("DataDictionaryId", text(m, "DataDictionaryId"));
                }
            } else {
                for (JsonNode v : doc.path("Values")) {
                    ObjectNode dv = ((ObjectNode) v).deepCopy();
                    dv.put("Path", prefix + text(v, "Path"));
                    values.add(dv);
                }
            }
            if (ds.path("IncludeMetaData").asBoolean()) {
                for (String f : new String[]{"Id", "HubId", "DateCreated", "LastUpdated", "CreatedBy", "IsDraft"}) {
                    values.addObject().put("Path", prefix + f).put("Value", text(doc, f));
                }
                // a split container opens a listed document by these two (GetHubCollectionByDataId)
                values.addObject().put("Path", prefix + "$DocumentId").put("Value", text(doc, "Id"));
                values.addObject().put("Path", prefix + "$SchemaId").put("Value", text(doc, "HubId"));
            }
        }
        ObjectNode out = object();
        out.set("DataSource", ds);
        out.put("Page", page);
        out.put("TotalPages", pages);
        out.put("TotalResults", total);
        out.set("Values", values);
        return out;
    }

    /** The patient's documents a data source selects, filtered and sorted. */
    private static List<ObjectNode> select(Store st, String patientId, JsonNode ds) {
        List<String> schemas = new ArrayList<>();
        for (JsonNode k : ds.path("HubSchemas")) schemas.add(k.isObject() ? text(k, "Key") : k.asText());
        int redacted = ds.path("RedactedFilter").asInt(0);
        long ageLimit = ds.path("AgeLimit").asLong(0);
        String oldest = ageLimit > 0 ? Store.iso(new java.util.Date(System.currentTimeMillis() - ageLimit * 86_400_000L)) : null;
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : st.list("HubData")) {
            ObjectNode d = (ObjectNode) n;
            if (!patientId.equals(text(d.path("PatientContexts"), "RapportId")) || d.path("Deleted").asBoolean()) continue;
            if (!schemas.isEmpty() && !schemas.contains(text(d, "HubId"))) continue;
            boolean draft = d.path("IsDraft").asBoolean();
            if (ds.path("OnlyDraft").asBoolean() ? !draft : (draft && !ds.path("IncludeDraft").asBoolean())) continue;
            boolean isRedacted = d.path("IsRedacted").asBoolean();
            if ((redacted == 0 && isRedacted) || (redacted == 2 && !isRedacted)) continue;
            if (oldest != null && String.valueOf(text(d, "DateCreated")).compareTo(oldest) < 0) continue;
            boolean keep = true;
            for (JsonNode m : ds.path("Mappings")) {
                if (text(m, "RestrictOperation") != null && text(m, "RestrictValue") != null && !text(m, "RestrictValue").isEmpty()) {
                    keep &= matches(value(d, text(m, "Path")), text(m, "RestrictOperation"), text(m, "RestrictValue"), m.path("IsCaseSensitive").asBoolean());
                }
            }
            if (keep) out.add(d);
        }
        List<JsonNode> sorts = new ArrayList<>();
        for (JsonNode m : ds.path("Mappings")) {
            if (text(m, "SortOperation") != null && !text(m, "SortOperation").isEmpty()) sorts.add(m);
        }
        sorts.sort(Comparator.comparingInt(m -> m.path("SortOrder").asInt()));
        Comparator<ObjectNode> cmp = null;
        for (JsonNode m : sorts) {
            Comparator<ObjectNode> one = (a, b) -> compare(value(a, text(m, "Path")), value(b, text(m, "Path")));
            if ("DESC".equalsIgnoreCase(text(m, "SortOperation"))) one = one.reversed();
            cmp = cmp == null ? one : cmp.thenComparing(one);
        }
        if (cmp == null) {
            cmp = Comparator.comparing(d -> String.valueOf(text(d, "DateCreated")));
            if (!"ASC".equalsIgnoreCase(ds.path("DocumentAgeSortOperation").asText("DESC"))) cmp = cmp.reversed();
        }
        out.sort(cmp);
        return out;
    }

    /** The app's operator codes (ExpressionEvaluator): 1 =, 2 !=, 3 >, 4 >=, 5 <, 6 <=, 12 in, 13 not in. */
    private static String opName(int operator) {
        switch (operator) {
            case 2: return "ne";
            case 3: return "gt";
            case 4: return "ge";
            case 5: return "lt";
            case 6: return "le";
            case 12: return "in";
            case 13: return "notin";
            default: return "eq";
        }
    }

    /** The restriction op codes the server offers (RestrictOperations in the seed). */
    static boolean matches(String actual, String op, String expected, boolean caseSensitive) {
        if (actual == null) return "ne".equalsIgnoreCase(op) || "notin".equalsIgnoreCase(op);
        String a = caseSensitive ? actual : actual.toLowerCase();
        String e = caseSensitive ? expected : expected.toLowerCase();
        switch (op.toLowerCase()) {
            case "eq": return compare(actual, expected) == 0 || a.equals(e);
            case "ne": return compare(actual, expected) != 0 && !a.equals(e);
            case "gt": return compare(actual, expected) > 0;
            case "ge": return compare(actual, expected) >= 0;
            case "lt": return compare(actual, expected) < 0;
            case "le": return compare(actual, expected) <= 0;
            case "contains": return a.contains(e);
            case "startswith": return a.startsWith(e);
            case "in": return java.util.Arrays.asList(e.split(",")).contains(a);
            case "notin": return !java.util.Arrays.asList(e.split(",")).contains(a);
            default: throw new PortalServer.ApiException(400, "Unknown restriction " + op);
        }
    }

    /** Numbers as numbers, everything else (ISO dates included) as text. */
    static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    static String value(JsonNode doc, String path) {
        if (path == null) return null;
        for (JsonNode v : doc.path("Values")) {
            if (path.equalsIgnoreCase(text(v, "Path"))) return text(v, "Value");
        }
        return null;
    }

    // ---- documents

    private static ObjectNode schema(Store st, String id) {
        ObjectNode schema = find(st.list("HubSchemas"), "Id", id);
        if (schema == null) throw new PortalServer.ApiException(404, "Unknown hub schema " + id);
        if (st.unservedHubs.contains(id)) throw new PortalServer.ApiException(503, "Hub schema " + id + " is out of service");
        return schema;
    }

    private static List<ObjectNode> documents(Store st, String patientId, String schemaId) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode d : st.list("HubData")) {
            if (patientId.equals(text(d.path("PatientContexts"), "RapportId")) && schemaId.equals(text(d, "HubId")) && !d.path("Deleted").asBoolean()) out.add((ObjectNode) d);
        }
        return out;
    }

    /** A document of a patient the account may see, else 404 / 403. */
    private static ObjectNode ownDocument(Store st, PortalServer.Call c, String id) {
        ObjectNode doc = find(st.list("HubData"), "Id", id);
        if (doc == null || doc.path("Deleted").asBoolean()) throw new PortalServer.ApiException(404, "Unknown document " + id);
        st.patientFor(c, doc.path("PatientContexts"));
        return doc;
    }

    private static boolean contains(JsonNode list, String value) {
        for (JsonNode n : list) {
            if (value.equals(n.asText())) return true;
        }
        return false;
    }

    private static boolean acknowledged(Store st, ObjectNode account, String hubId) {
        for (JsonNode a : st.list("Acknowledgements")) {
            if (account.path("Id").asText().equals(text(a, "User")) && String.valueOf(hubId).equalsIgnoreCase(text(a, "HubSchemaId"))) return true;
        }
        return false;
    }

    private static boolean after(JsonNode data, String from) {
        return from == null || text(data, "LastUpdated") == null || !instant(text(data, "LastUpdated")).isBefore(instant(from));
    }

    /** A date as the seed (no offset: UTC), Store.now() or the app (DateUtils's ISO format) writes it. */
    private static java.time.Instant instant(String iso) {
        return java.time.OffsetDateTime.parse(iso, new java.time.format.DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd'T'HH:mm:ss[.SSSSSSS][XXX][XX]")
                .parseDefaulting(java.time.temporal.ChronoField.OFFSET_SECONDS, 0).toFormatter()).toInstant();
    }

    /** Challenge 3 when someone else holds the document's lock and the caller does not override it. */
    private static ObjectNode lockChallenge(ObjectNode doc, PortalServer.Call c) {
        String holder = text(doc, "LockedBy");
        if (holder == null || holder.equals(c.account.path("Id").asText()) || c.body.path("OverrideLock").asBoolean()) return null;
        ObjectNode out = SecurityApi.saveInfo(false, "HubDataId", "The document is locked by " + text(doc, "LockedByName"));
        out.putObject("Challenge").put("ChallengeType", 3).put("DocumentId", text(doc, "Id")).put("LockResult", 2);
        out.set("Data", doc);
        return out;
    }

    private static void lock(ObjectNode doc, ObjectNode account) {
        doc.put("LockedBy", account.path("Id").asText());
        doc.put("LockedByName", account.path("DisplayName").asText(account.path("Username").asText()));
    }

    /** Keeps the current state of a document as a revision before it changes. */
    private static void keepRevision(Store st, ObjectNode doc, String reason) {
        ObjectNode r = st.list("Revisions").addObject();
        r.put("Id", Store.newId());
        r.put("DocumentId", text(doc, "Id"));
        r.put("UpdateReason", reason);
        r.set("Data", doc.deepCopy());
    }

    private static void touch(ObjectNode doc, ObjectNode account) {
        doc.put("RevisionNumber", doc.path("RevisionNumber").asInt() + 1);
        doc.put("Etag", Store.newId());
        doc.put("LastUpdated", Store.now());
        doc.put("LastUpdatedBy", account.path("Id").asText());
        doc.put("LastUpdatedUserFriendlyName", account.path("DisplayName").asText(account.path("Username").asText()));
    }

    private static void redact(Store st, PortalServer.Call c, ObjectNode doc, String reason) {
        keepRevision(st, doc, reason);
        doc.put("IsRedacted", true);
        doc.put("RedactedReason", reason);
        doc.put("DocumentState", 3);
        touch(doc, c.account);
    }

    private static void unredact(Store st, PortalServer.Call c, ObjectNode doc) {
        keepRevision(st, doc, "Unredacted");
        doc.put("IsRedacted", false);
        doc.putNull("RedactedReason");
        doc.put("DocumentState", doc.path("IsCompleted").asBoolean() ? 2 : doc.path("IsDraft").asBoolean() ? 0 : 1);
        touch(doc, c.account);
    }

    private static ObjectNode revision(JsonNode data, String id, String reason) {
        ObjectNode r = object();
        r.put("Id", id);
        r.put("HubSchemaId", text(data, "HubId"));
        r.put("HubSchemaVersion", data.path("HubSchemaVersion").asInt(1));
        r.put("Status", data.path("DocumentState").asInt(data.path("IsDraft").asBoolean() ? 0 : 1));
        r.put("UpdateReason", reason);
        r.put("UpdatedBy", text(data, "LastUpdatedUserFriendlyName") == null ? text(data, "CreatedBy") : text(data, "LastUpdatedUserFriendlyName"));
        r.put("UpdatedDate", text(data, "LastUpdated") == null ? text(data, "DateCreated") : text(data, "LastUpdated"));
        r.put("Version", String.valueOf(data.path("RevisionNumber").asInt()));
        return r;
    }

    /**
     * Saves a document: a new one is added; an existing one must be saved from its current revision (else
     * REQUIRESMANUALMERGE), must not be locked by someone else, and must hold the schema's required values.
     */
    static ObjectNode save(Store st, PortalServer.Call c, ObjectNode patient, ObjectNode data, int transitionTo, boolean maintainLock) {
        ObjectNode schema = schema(st, text(data, "HubId"));
        ObjectNode stored = find(st.list("HubData"), "Id", text(data, "Id"));
        if (stored != null) {
            ObjectNode challenge = lockChallenge(stored, c);
            if (challenge != null) return challenge;
            // changed since it was read: the app's concurrency token is the Etag (a merge sends the current one);
            // data without one is checked by its revision
            String etag = text(data, "Etag");
            boolean byTag = etag != null && !etag.isEmpty() && text(stored, "Etag") != null;
            if (byTag ? !etag.equalsIgnoreCase(text(stored, "Etag")) : data.path("RevisionNumber").asInt(-1) != stored.path("RevisionNumber").asInt()) {
                ObjectNode out = SecurityApi.saveInfo(false, "RevisionNumber", "The document was changed by someone else since it was opened.");
                out.put("StatusCode", "REQUIRESMANUALMERGE");
                out.put("FailedDocumentId", text(stored, "Id"));
                out.set("Data", stored);
                return out;
            }
        }
        ObjectNode invalid = SecurityApi.saveInfo(false, null, null);
        ArrayNode errors = (ArrayNode) invalid.get("ValidationErrors");
        if (transitionTo > 0) {
            for (JsonNode req : schema.path("Required")) {
                String v = value(data, text(req, "Path"));
                if (v == null || v.isBlank()) errors.addObject().put("Property", text(req, "Path")).put("Message", text(req, "Message"));
            }
        }
        if (!errors.isEmpty()) {
            invalid.put("Status", "Validation failed");
            // the document comes back as it was sent, for the app to keep editing it
            invalid.set("Data", data);
            return invalid;
        }
        ObjectNode doc = data.deepCopy();
        if (stored != null) {
            keepRevision(st, stored, text(data, "EditReason"));
            Store.remove(st.list("HubData"), "Id", text(stored, "Id"));
            doc.put("DateCreated", text(stored, "DateCreated"));
            doc.put("CreatedBy", text(stored, "CreatedBy"));
            doc.put("RevisionNumber", stored.path("RevisionNumber").asInt());
        } else {
            if (text(doc, "Id") == null || text(doc, "Id").isEmpty()) doc.put("Id", Store.newId());
            doc.put("RevisionNumber", 0);
            doc.put("DateCreated", Store.now());
            doc.put("CreatedBy", c.account.path("Id").asText());
            doc.put("CreatedUserFriendlyName", c.account.path("DisplayName").asText(c.account.path("Username").asText()));
        }
        doc.set("PatientContexts", st.contexts(patient, c.account));
        doc.put("IsNewObject", false);
        doc.put("Deleted", false);
        doc.put("DocumentState", transitionTo);
        doc.put("IsDraft", transitionTo == 0);
        doc.put("IsPublished", transitionTo >= 1);
        doc.put("IsCompleted", transitionTo == 2);
        if (transitionTo >= 1 && text(doc, "DatePublished") == null) doc.put("DatePublished", Store.now());
        if (transitionTo == 2) doc.put("DateCompleted", Store.now());
        doc.put("HubSchemaVersion", schema.path("Version").asInt(1));
        touch(doc, c.account);
        if (maintainLock) {
            lock(doc, c.account);
        } else {
            doc.putNull("LockedBy");
            doc.putNull("LockedByName");
        }
        st.list("HubData").add(doc);
        ObjectNode out = SecurityApi.saveInfo(true, null, null);
        out.withArray("TrackedDocuments").addObject().put("Id", text(doc, "Id")).put("Etag", text(doc, "Etag"));
        out.set("Data", doc);
        return out;
    }

    /**
     * Runs a workflow (Workflows in the seed: the schema its document is saved as, the values it requires, the
     * state it leaves the document in) and records it, so that ReExecuteWorkflow can run it again.
     */
    private static ObjectNode runWorkflow(Store st, PortalServer.Call c, String workflowId, ObjectNode data, ObjectNode patient) {
        JsonNode wf = workflowId == null ? object() : st.map("Workflows").path(workflowId);
        if (wf.isMissingNode()) throw new PortalServer.ApiException(404, "Unknown workflow " + workflowId);
        ObjectNode audit = st.list("WorkflowAudits").addObject();
        audit.put("Id", Store.newId());
        audit.put("WorkflowId", workflowId);
        audit.put("Run", Store.now());
        audit.set("Data", data.deepCopy());
        ObjectNode out = SecurityApi.saveInfo(true, null, null);
        ArrayNode errors = (ArrayNode) out.get("ValidationErrors");
        for (JsonNode req : wf.path("Required")) {
            String v = value(data, text(req, "Path"));
            if (v == null || v.isBlank()) errors.addObject().put("Property", text(req, "Path")).put("Message", text(req, "Message"));
        }
        if (errors.isEmpty() && (wf.path("SaveDocument").asBoolean(true))) {
            ObjectNode doc = data.deepCopy();
            if (text(wf, "SaveAs") != null) doc.put("HubId", text(wf, "SaveAs"));
            ObjectNode stored = find(st.list("HubData"), "Id", text(doc, "Id"));
            // a run on a stored document of another hub (a hub's on-save workflow) saves a document of its own
            if (stored != null && (doc.path("IsNewObject").asBoolean() || !text(doc, "HubId").equalsIgnoreCase(text(stored, "HubId")))) doc.put("Id", Store.newId());
            if (stored != null && !doc.has("RevisionNumber")) doc.put("RevisionNumber", stored.path("RevisionNumber").asInt());
            try {
                ObjectNode saved = save(st, c, patient, doc, wf.path("TransitionTo").asInt(1), false);
                out = saved.deepCopy();
                out.remove("Data");
            } catch (PortalServer.ApiException e) {
                // a hub out of service fails the run, which can be run again (ReExecuteWorkflow) once it is back
                if (e.status != 503) throw e;
                out = SecurityApi.saveInfo(false, "HubId", e.body);
                out.put("StatusCode", "FAILEDTOSAVE");
            }
        } else if (!errors.isEmpty()) {
            out.put("Successful", false);
            out.put("StatusCode", "FAILEDVALIDATION");
            out.put("Status", "Workflow validation failed");
        }
        audit.put("Successful", out.path("Successful").asBoolean());
        out.put("WorkflowExecutionAuditId", text(audit, "Id"));
        return out;
    }

    /** HubDataSourceDataSearchResults of the patient's drafts or redacted documents. */
    private static ObjectNode searchResults(Store st, PortalServer.Call c, boolean drafts) {
        ObjectNode patient = st.patientFor(c, c.body.path("PatientContexts"));
        ArrayNode results = array();
        for (JsonNode d : st.list("HubData")) {
            if (!text(patient, "Id").equals(text(d.path("PatientContexts"), "RapportId")) || d.path("Deleted").asBoolean()) continue;
            if (drafts ? !d.path("IsDraft").asBoolean() : !d.path("IsRedacted").asBoolean()) continue;
            ObjectNode r = results.addObject();
            r.put("DataId", text(d, "Id"));
            r.put("SchemaId", text(d, "HubId"));
            r.put("Created", text(d, "DateCreated"));
            r.put("CreatedBy", text(d, "CreatedUserFriendlyName"));
            r.put("LastUpdated", text(d, "LastUpdated"));
            r.put("LastUpdatedBy", text(d, "LastUpdatedUserFriendlyName"));
            r.put("Completed", text(d, "DateCompleted"));
            r.put("IsDraft", d.path("IsDraft").asBoolean());
            r.put("IsRedacted", d.path("IsRedacted").asBoolean());
            r.put("RedactedReason", text(d, "RedactedReason"));
            r.put("Deleted", false);
        }
        ObjectNode out = object();
        out.set("Results", results);
        return out;
    }
}
