/*
 * Stand-in server for the app's service bridge, written for tests and tries; not part of the app.
 * This class holds the seed data set and answers each call from it.
 */
package bridgeserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every answer is filtered and joined from the seed by the request's keys: the user (UserId, or
 * UserIdentify[0].UserId) sees the owners listed for them and those owners' vessels, crews and
 * reports; CompanyId, VslObjId, EmpId, Id and IncidentId pick one owner, vessel, crew member, port
 * or report, and an unknown one gives empty arrays. Reports sent with SubmitReport and
 * SendReportNotification are kept in memory for later calls. All values travel as strings.
 */
class BridgeCalls {

    private static final String[] HEADER_KEYS = {"ID", "VESSEL_OBJECT_ID", "INCIDENT_DATE", "INCIDENT_TYPE_ID",
            "LATITUDE", "LONGITUDE", "Lat_Deg", "Lat_Min", "Lat_Dir", "Long_Deg", "Long_Min", "Long_Dir",
            "INCIDENT_STATUS", "INC_CREATED_BY", "INC_CREATED_BY_ID"};

    private final JSONObject seed;
    /** Stored reports: the ReportHD keys plus "Answers" (ReportDT rows) and "Notifications" (ReportGroupMapping rows). */
    private final List<JSONObject> reports = new ArrayList<>();
    private int nextReportId = 1;
    private int nextAnswerId = 1;
    private int nextNotificationId = 1;

    /**
     * Loads the seed reports into the in-memory store in the same shape that submit() builds, so
     * seed reports and reports submitted later are served alike by every call.
     */
    BridgeCalls(JSONObject seed) throws JSONException {
        this.seed = seed;
        // This pass sets nextReportId one past the largest seed report ID, e.g. seed IDs 3 and 7
        // give 8. A seed ID that is not an integer makes Integer.parseInt throw, and the server
        // cannot be built.
        for (JSONObject row : rows("Reports")) {
            nextReportId = Math.max(nextReportId, Integer.parseInt(row.getString("ID")) + 1);
        }
        for (JSONObject row : rows("Reports")) {
            JSONObject report = new JSONObject();
            report.put("ID", row.getString("ID"));
            report.put("VESSEL_OBJECT_ID", row.getString("VESSEL_OBJECT_ID"));
            report.put("INCIDENT_DATE", row.getString("INCIDENT_DATE"));
            report.put("INCIDENT_TYPE_ID", row.getString("INCIDENT_TYPE_ID"));
            report.put("LATITUDE", row.getString("LATITUDE"));
            report.put("LONGITUDE", row.getString("LONGITUDE"));
            // The degree, minute and direction fields are derived from the decimal strings, e.g. a
            // LATITUDE of "-4.5" gives Lat_Deg 4, Lat_Min 30 and Lat_Dir S.
            putDegrees(report, "Lat_", Double.parseDouble(row.getString("LATITUDE")), "N", "S");
            putDegrees(report, "Long_", Double.parseDouble(row.getString("LONGITUDE")), "E", "W");
            report.put("INCIDENT_STATUS", row.getString("INCIDENT_STATUS"));
            // The seed row keeps only CreatedById, so the creator's name and ID are joined in from
            // the Users table.
            JSONObject creator = find("Users", "Id", row.getString("CreatedById"));
            report.put("INC_CREATED_BY", creator.getString("Name"));
            report.put("INC_CREATED_BY_ID", creator.getString("Id"));
            // Seed answers take their IDs from the same nextAnswerId counter that later
            // submissions use, in seed order.
            report.put("Answers", answers(report.getString("ID"), row.getJSONArray("Answers")));
            // The empty array must be in place before mergeNotifications, which reads it with
            // getJSONArray and appends to it.
            report.put("Notifications", new JSONArray());
            mergeNotifications(report, row.getJSONArray("Notifications"));
            reports.add(report);
        }
    }

    /** The answer to one call, or null for a call this server does not know. */
    synchronized JSONObject answer(String call, JSONObject body) throws JSONException {
        // The user stays null when no user ID is sent or the ID is unknown. The calls below then
        // answer with empty lists instead of failing, because sees() is false for null. The method
        // is synchronized because all calls share the reports list and the ID counters.
        JSONObject user = null;
        // UserIdentify[0].UserId takes precedence over a top-level UserId whenever the array is
        // present and non-empty. optString gives "" when neither is sent.
        JSONArray identify = body.optJSONArray("UserIdentify");
        String userId = identify != null && identify.length() > 0
                ? identify.getJSONObject(0).optString("UserId") : body.optString("UserId");
        if (!userId.isEmpty()) {
            user = find("Users", "Id", userId);
        }
        JSONObject a = new JSONObject();
        // CommonEntity reflects only whether the user was found, and it is set before the call
        // runs. login, submit and notify may overwrite it, and logout returns nothing else.
        a.put("CommonEntity", user != null ? common("Y", "Y", "") : common("N", "N", "Unknown user."));
        switch (call) {
            case "HomeBridge/LoginRequest": login(body, a); break;
            case "HomeBridge/HomeRequest": home(user, a); break;
            case "HomeBridge/LogoutVesselTracker": break;
            case "HomeBridge/GetCrewList": crewList(user, body, a); break;
            case "HomeBridge/FetchImage": vesselImage(user, body, a); break;
            case "VesselBridge/GetVesselPositions": positions(user, body, a); break;
            case "VesselBridge/FetchPorts": ports(user, a); break;
            case "VesselBridge/GetVesselTrack": track(user, body, a); break;
            case "VesselBridge/FetchPortVesselsList": portVessels(user, body, a); break;
            case "VesselBridge/VesselDetails": vesselDetails(user, body, a); break;
            case "CrewBridge/FetchCrewImage": crewImage(user, body, a); break;
            case "CrewBridge/CrewDetails": crewDetails(user, body, a); break;
            case "Incident/FetchContacts": contacts(user, a); break;
            case "Incident/FetchQuestionarie": questionnaire(user, a); break;
            case "Incident/FetchIncidentHistory": a.put("ReportHD", visibleReports(user)); break;
            case "Incident/FetchIncidentDetails": incidentDetails(user, body, a); break;
            case "Incident/SubmitReport": submit(user, body, a); break;
            case "Incident/SendReportNotification": notify(user, body, a); break;
            // An unknown call gets null rather than an answer carrying an entity, so the caller
            // decides what to send back.
            default: return null;
        }
        return a;
    }

    /**
     * Builds a bare failure answer outside any call. The checked JSONException is rethrown as
     * unchecked so callers need not declare it.
     */
    static JSONObject failure(String message) {
        try {
            JSONObject a = new JSONObject();
            a.put("CommonEntity", common("N", "N", message));
            return a;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Status and authentication are separate flags: submit and notify answer "N" with "Y" for a
     * known user whose vessel or report is not accepted.
     */
    private static JSONObject common(String status, String authenticated, String message) throws JSONException {
        JSONObject common = new JSONObject();
        common.put("TransactionStatus", status);
        common.put("IsAuthenticatedUser", authenticated);
        common.put("Message", message);
        return common;
    }

    // ---- calls

    private void login(JSONObject body, JSONObject a) throws JSONException {
        // Login ignores the user found by answer() and matches the body's UserName ignoring case
        // and its Password exactly. The loop does not stop at a match, so with duplicate names the
        // last matching row wins.
        JSONObject user = null;
        for (JSONObject row : rows("Users")) {
            if (row.getString("UserName").equalsIgnoreCase(body.optString("UserName"))
                    && row.getString("Password").equals(body.optString("Password"))) {
                user = row;
            }
        }
        // On failure the profile keys are still present, holding JSON null rather than being left
        // out.
        if (user == null) {
            a.put("CommonEntity", common("N", "N", "Invalid user name or password."));
            a.put("UserProfile", JSONObject.NULL);
            a.put("AdminStructure", JSONObject.NULL);
            return;
        }
        // Overwrites the entity that answer() set from the body's UserId, which a login body need
        // not carry.
        a.put("CommonEntity", common("Y", "Y", ""));
        JSONObject profile = new JSONObject();
        profile.put("Id", user.getString("Id"));
        profile.put("Name", user.getString("Name"));
        // The image name is resolved through the seed Images table, and an empty name gives "".
        profile.put("Image", image(user.getString("Image")));
        profile.put("SelectedOwnerID", user.getString("SelectedOwnerID"));
        a.put("UserProfile", profile);
        // AdminStructure is the whole seed array, the same for every user.
        a.put("AdminStructure", seed.getJSONArray("AdminStructure"));
    }

    /**
     * With a null user, sees() is false, so both lists are empty, the selected owner is "" and
     * ownerPositions returns an empty array.
     */
    private void home(JSONObject user, JSONObject a) throws JSONException {
        JSONArray owners = new JSONArray();
        JSONArray vessels = new JSONArray();
        // An owner is listed if its Id is in the user's Owners list, and a vessel if its OwnerId
        // is.
        for (JSONObject owner : rows("Owners")) {
            if (sees(user, owner.getString("Id"))) {
                owners.put(pick(owner, "Id", "Code", "Name"));
            }
        }
        for (JSONObject vessel : rows("Vessels")) {
            if (sees(user, vessel.getString("OwnerId"))) {
                vessels.put(pick(vessel, "ObjectId", "Name", "OwnerId"));
            }
        }
        String selectedOwner = user != null ? user.getString("SelectedOwnerID") : "";
        a.put("OwnersListEntity", owners);
        a.put("VesselsListEntity", vessels);
        a.put("MenuRightsEntity", menuRights(user));
        // Positions cover only the user's selected owner, not every owner the user sees.
        a.put("VesselPositionsEntity", ownerPositions(user, selectedOwner));
        a.put("SelectedOwnerID", selectedOwner);
    }

    /**
     * The owner comes from CompanyId, and an owner the user does not see gives an empty array.
     */
    private void positions(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        a.put("VesselPositionsEntity", ownerPositions(user, body.optString("CompanyId")));
        a.put("MenuRightsEntity", menuRights(user));
    }

    /**
     * ownerVessel needs VslObjId and CompanyId to agree, so a mismatch yields an empty crew list.
     */
    private void crewList(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        JSONObject vessel = ownerVessel(user, body);
        JSONArray crew = new JSONArray();
        for (JSONObject member : rows("Crew")) {
            if (vessel != null && member.getString("VesselId").equals(vessel.getString("ObjectId"))) {
                JSONObject row = pick(member, "Id", "Name", "Rank", "Nationality");
                // The name follows the same "crew_<Id>.png" pattern that crewImage uses, so the
                // two can be matched by file name.
                row.put("ImageName", "crew_" + member.getString("Id") + ".png");
                // The picture itself comes with CrewBridge/FetchCrewImage.
                row.put("ImageUrl", "");
                crew.put(row);
            }
        }
        a.put("CrewListEntity", crew);
    }

    private void vesselImage(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        JSONObject vessel = ownerVessel(user, body);
        JSONArray images = new JSONArray();
        // Only OperationType "VSL" returns anything, and a vessel with an empty Image name gives
        // an empty list.
        if (vessel != null && "VSL".equals(body.optString("OperationType")) && !vessel.getString("Image").isEmpty()) {
            images.put(imageRow("vessel_" + vessel.getString("ObjectId") + ".png", vessel.getString("Image")));
        }
        a.put("ImageListEntity", images);
    }

    /**
     * Countries and Ports are the full seed lists, not filtered by owner; only a known user is
     * required.
     */
    private void ports(JSONObject user, JSONObject a) throws JSONException {
        a.put("CountryList", user != null ? seed.getJSONArray("Countries") : new JSONArray());
        a.put("PortsList", user != null ? seed.getJSONArray("Ports") : new JSONArray());
    }

    private void track(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        JSONObject vessel = ownerVessel(user, body);
        JSONArray track = new JSONArray();
        JSONArray portVessels = new JSONArray();
        if (vessel != null) {
            // Each Track entry is a two-element array of strings, latitude then longitude.
            JSONArray points = vessel.getJSONArray("Track");
            for (int i = 0; i < points.length(); i++) {
                track.put(point(points.getJSONArray(i).getString(0), points.getJSONArray(i).getString(1)));
            }
            // The track ends at the vessel's present position.
            track.put(point(vessel.getString("Latitude"), vessel.getString("Longitude")));
            // Every next port becomes a row flagged "FUR" with its ETA and an empty ATS, in seed
            // order.
            JSONArray next = vessel.getJSONArray("NextPorts");
            for (int i = 0; i < next.length(); i++) {
                portVessels.put(portVessel(vessel, next.getJSONObject(i).getString("PortId"),
                        next.getJSONObject(i).getString("ETA"), "", "FUR"));
            }
        }
        a.put("VesselTrackListEntity", track);
        a.put("PortVessels", portVessels);
    }

    private void portVessels(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        // The port comes from Id. Operation must be "PORT_VSL" and the port must exist in the
        // seed, otherwise the list stays empty.
        String portId = body.optString("Id");
        JSONArray rows = new JSONArray();
        if ("PORT_VSL".equals(body.optString("Operation")) && find("Ports", "Id", portId) != null) {
            // One vessel can yield several rows for the same port: one "IN" row per matching
            // NextPorts entry, one "PORT" row if InPort matches, and one "OUT" row if PreviousPort
            // matches. InPort is optional, while PreviousPort must be present.
            for (JSONObject vessel : rows("Vessels")) {
                if (!sees(user, vessel.getString("OwnerId"))) {
                    continue;
                }
                JSONArray next = vessel.getJSONArray("NextPorts");
                for (int i = 0; i < next.length(); i++) {
                    if (next.getJSONObject(i).getString("PortId").equals(portId)) {
                        rows.put(portVessel(vessel, portId, next.getJSONObject(i).getString("ETA"), "", "IN"));
                    }
                }
                JSONObject inPort = vessel.optJSONObject("InPort");
                if (inPort != null && inPort.getString("PortId").equals(portId)) {
                    rows.put(portVessel(vessel, portId, "", inPort.getString("ATS"), "PORT"));
                }
                JSONObject previous = vessel.getJSONObject("PreviousPort");
                if (previous.getString("PortId").equals(portId)) {
                    rows.put(portVessel(vessel, portId, "", previous.getString("ATS"), "OUT"));
                }
            }
        }
        a.put("PortVessels", rows);
    }

    private void vesselDetails(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        JSONObject vessel = ownerVessel(user, body);
        JSONArray details = new JSONArray();
        JSONArray portVessels = new JSONArray();
        if (vessel != null) {
            // One row is made per DetailLabels entry, in seed order. A label whose Code is missing
            // from the vessel's Details gets Value "" through optString.
            for (JSONObject label : rows("DetailLabels")) {
                JSONObject row = pick(label, "Code", "Label");
                row.put("Value", vessel.getJSONObject("Details").optString(label.getString("Code")));
                details.put(row);
            }
            // Only the previous port (as "PRE" with its ATS) and the first next port (as "FUR")
            // are listed here, whereas track() lists every next port.
            JSONObject previous = vessel.getJSONObject("PreviousPort");
            portVessels.put(portVessel(vessel, previous.getString("PortId"), "", previous.getString("ATS"), "PRE"));
            JSONArray next = vessel.getJSONArray("NextPorts");
            if (next.length() > 0) {
                portVessels.put(portVessel(vessel, next.getJSONObject(0).getString("PortId"),
                        next.getJSONObject(0).getString("ETA"), "", "FUR"));
            }
        }
        a.put("VesselDetailsEntity", details);
        a.put("PortVessels", portVessels);
    }

    private void crewImage(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        // The member is picked by EmpId alone. Visibility is checked through the owner of the
        // member's vessel, and CompanyId plays no part.
        JSONObject member = find("Crew", "Id", body.optString("EmpId"));
        JSONArray images = new JSONArray();
        if (member != null && sees(user, find("Vessels", "ObjectId", member.getString("VesselId")).getString("OwnerId"))
                && !member.getString("Image").isEmpty()) {
            images.put(imageRow("crew_" + member.getString("Id") + ".png", member.getString("Image")));
        }
        a.put("ImageListEntity", images);
    }

    /**
     * Unlike crewImage, this needs CompanyId to be a known owner that the user sees and that owns
     * the member's vessel; otherwise all four arrays come back empty.
     */
    private void crewDetails(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        JSONObject member = find("Crew", "Id", body.optString("EmpId"));
        String ownerId = body.optString("CompanyId");
        JSONObject owner = find("Owners", "Id", ownerId);
        // LinkedHashMap keeps ranks and vessel types in the order first met in Service, so the
        // summary rows follow the seed order.
        Map<String, Integer> byRank = new LinkedHashMap<>();
        Map<String, Integer> byType = new LinkedHashMap<>();
        JSONArray company = new JSONArray();
        JSONArray otherCompanies = new JSONArray();
        if (member != null && owner != null && sees(user, ownerId)
                && find("Vessels", "ObjectId", member.getString("VesselId")).getString("OwnerId").equals(ownerId)) {
            JSONArray service = member.getJSONArray("Service");
            for (int i = 0; i < service.length(); i++) {
                JSONObject s = service.getJSONObject(i);
                // Months must be an integer string. Durations are summed per rank and per type,
                // e.g. two stints at one rank of 14 and 10 months give 24, shown as "2 Y 0 M".
                int months = Integer.parseInt(s.getString("Months"));
                add(byRank, s.getString("Rank"), months);
                add(byType, s.getString("VesselType"), months);
                JSONObject row = new JSONObject();
                row.put("Company", s.getString("Company"));
                row.put("Rank_Name", s.getString("Rank"));
                row.put("Vessel_Name", s.getString("Vessel"));
                row.put("Vessel_Sub_Type", s.getString("VesselType"));
                row.put("Duration", duration(months));
                // Service with the owner asking is "with company", any other is "with other companies".
                (s.getString("Company").equals(owner.getString("Name")) ? company : otherCompanies).put(row);
            }
        }
        JSONArray rankWise = new JSONArray();
        for (Map.Entry<String, Integer> e : byRank.entrySet()) {
            JSONObject row = new JSONObject();
            row.put("Rank_Name", e.getKey());
            row.put("Duration", duration(e.getValue()));
            rankWise.put(row);
        }
        JSONArray vesselWise = new JSONArray();
        for (Map.Entry<String, Integer> e : byType.entrySet()) {
            JSONObject row = new JSONObject();
            row.put("Vessel_Type", e.getKey());
            row.put("Duration", duration(e.getValue()));
            vesselWise.put(row);
        }
        a.put("RankWiseEntity", rankWise);
        a.put("VesselWiseEntity", vesselWise);
        a.put("SeaServiceCompanyEntity", company);
        a.put("SeaServiceOtherCompanyEntity", otherCompanies);
    }

    /**
     * All five contact arrays are built only from mappings visible to the user; a null user gets
     * empty arrays.
     */
    private void contacts(JSONObject user, JSONObject a) throws JSONException {
        JSONArray mappings = new JSONArray();
        // groupContacts holds the distinct contacts per group, used for COUNT. contactIds holds
        // the distinct contacts across all groups, used to filter the Contacts table.
        Map<String, List<String>> groupContacts = new LinkedHashMap<>();
        List<String> contactIds = new ArrayList<>();
        for (JSONObject map : rows("ContactMappings")) {
            String vesselId = map.getString("VesselId");
            JSONObject vessel = find("Vessels", "ObjectId", vesselId);
            // A mapping without vessel holds for all vessels; a vessel's own mapping only for users who see it.
            if (user == null || (!vesselId.isEmpty() && !sees(user, vessel.getString("OwnerId")))) {
                continue;
            }
            JSONObject group = find("ContactGroups", "ID", map.getString("GroupId"));
            // A PARENT_ID of "-1" marks a top group. Otherwise the parent is looked up once and
            // treated as the top, so only two levels reach the structure text.
            JSONObject top = group.getString("PARENT_ID").equals("-1") ? group : find("ContactGroups", "ID", group.getString("PARENT_ID"));
            JSONObject contact = find("Contacts", "ID", map.getString("ContactId"));
            // Example: top "Ops", group "Safety" and vessel "Alpha" give "Ops / Safety / Alpha",
            // while a top group mapped with no vessel gives just "Ops".
            String structure = top.getString("NAME") + (top == group ? "" : " / " + group.getString("NAME"))
                    + (vessel == null ? "" : " / " + vessel.getString("Name"));
            JSONObject row = new JSONObject();
            row.put("ID", map.getString("ID"));
            row.put("VESSEL_OBJECT_ID", vesselId);
            row.put("REF_ROW_ID", contact.getString("ID"));
            row.put("PARENT_GROUP_ID", top.getString("ID"));
            row.put("CONTACT_GROUP_ID", group.getString("ID"));
            row.put("CONTACT_TYPE_CODE", contact.getString("TYPE_CODE"));
            row.put("STRUCTURE", structure);
            mappings.put(row);
            // A contact is counted once per group, even when it is mapped to that group for
            // several vessels.
            if (!groupContacts.containsKey(group.getString("ID"))) {
                groupContacts.put(group.getString("ID"), new ArrayList<String>());
            }
            if (!groupContacts.get(group.getString("ID")).contains(contact.getString("ID"))) {
                groupContacts.get(group.getString("ID")).add(contact.getString("ID"));
            }
            if (!contactIds.contains(contact.getString("ID"))) {
                contactIds.add(contact.getString("ID"));
            }
        }
        JSONArray groups = new JSONArray();
        // Every group is listed for a known user, including groups with no visible mapping, which
        // get COUNT "0".
        for (JSONObject group : rows("ContactGroups")) {
            if (user != null) {
                JSONObject row = pick(group, "ID", "CODE", "NAME");
                List<String> members = groupContacts.get(group.getString("ID"));
                row.put("COUNT", String.valueOf(members == null ? 0 : members.size()));
                row.put("PARENT_ID", group.getString("PARENT_ID"));
                groups.put(row);
            }
        }
        JSONArray contacts = new JSONArray();
        JSONArray details = new JSONArray();
        // Contacts come out in Contacts-table order, not mapping order, and only those reached by
        // a visible mapping. Each of a contact's Details entries becomes a row tagged with the
        // contact's ID and type.
        for (JSONObject contact : rows("Contacts")) {
            if (!contactIds.contains(contact.getString("ID"))) {
                continue;
            }
            contacts.put(pick(contact, "ID", "NAME", "TYPE_CODE", "SUB_TITLE"));
            JSONArray values = contact.getJSONArray("Details");
            for (int i = 0; i < values.length(); i++) {
                JSONObject row = new JSONObject();
                row.put("CONTACT_ID", contact.getString("ID"));
                row.put("TYPE_CODE", contact.getString("TYPE_CODE"));
                row.put("FIELD_ID", values.getJSONObject(i).getString("FIELD_ID"));
                row.put("VALUE", values.getJSONObject(i).getString("VALUE"));
                row.put("IS_DEFAULT", values.getJSONObject(i).getString("IS_DEFAULT"));
                details.put(row);
            }
        }
        a.put("ContactsGroup", groups);
        a.put("ContactsList", contacts);
        // Fields is the whole seed list for a known user.
        a.put("FieldsList", user != null ? seed.getJSONArray("Fields") : new JSONArray());
        a.put("ContactDetails", details);
        a.put("ContactsGroupMapping", mappings);
    }

    private void questionnaire(JSONObject user, JSONObject a) throws JSONException {
        JSONArray chapters = new JSONArray();
        JSONArray questions = new JSONArray();
        // A null user gets no chapters, so both lists stay empty.
        List<JSONObject> seedChapters = user != null ? rows("Chapters") : new ArrayList<JSONObject>();
        for (int c = 0; c < seedChapters.size(); c++) {
            JSONObject chapter = seedChapters.get(c);
            JSONObject row = pick(chapter, "CHAPTER_ID", "QUESTION_SET_ID", "CODE", "DESCRIPTION");
            // SORT_ORDER and SERIAL_NUMBER come from positions in the seed, counting from 1, e.g.
            // a chapter's third question gets "3" in both.
            row.put("SORT_ORDER", String.valueOf(c + 1));
            chapters.put(row);
            JSONArray list = chapter.getJSONArray("Questions");
            for (int q = 0; q < list.length(); q++) {
                JSONObject question = new JSONObject();
                question.put("QUESTION_ID", list.getJSONObject(q).getString("QUESTION_ID"));
                // Each question carries its chapter's set and ID, so the flat list can be
                // regrouped by chapter.
                question.put("QUESTION_SET_ID", chapter.getString("QUESTION_SET_ID"));
                question.put("QUESTION_CHAPTER_ID", chapter.getString("CHAPTER_ID"));
                question.put("SERIAL_NUMBER", String.valueOf(q + 1));
                question.put("QUESTION_STATEMENT", list.getJSONObject(q).getString("QUESTION_STATEMENT"));
                question.put("QUESTION_ANSWER_TYPE_ID", list.getJSONObject(q).getString("QUESTION_ANSWER_TYPE_ID"));
                question.put("SORT_ORDER", String.valueOf(q + 1));
                questions.put(question);
            }
        }
        a.put("ChaptersList", chapters);
        a.put("QuestionsList", questions);
        a.put("AnswerTypeMapping", user != null ? seed.getJSONArray("AnswerTypeMapping") : new JSONArray());
        // The visible report headers come along here as well, the same list that
        // FetchIncidentHistory returns.
        a.put("ReportHD", visibleReports(user));
    }

    private void incidentDetails(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        // The report must be one the user sees, otherwise both arrays are empty. The stored arrays
        // are put into the answer as they are.
        JSONObject report = visibleReport(user, body.optString("IncidentId"));
        a.put("ReportDT", report != null ? report.getJSONArray("Answers") : new JSONArray());
        a.put("ReportGroupMapping", report != null ? report.getJSONArray("Notifications") : new JSONArray());
    }

    /** Stores the report under a new ID, status submitted ("S"), the sender as its creator. */
    private void submit(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        // ReportHD starts empty so that every reply carries it, and only a stored report is added
        // at the end.
        a.put("ReportHD", new JSONArray());
        JSONArray sent = body.optJSONArray("ReportHD");
        // For an unknown user the "Unknown user." entity set by answer() stays.
        if (user == null) {
            return;
        }
        // Only the first ReportHD row is read, and a missing or empty array gives an empty header.
        JSONObject header = sent != null && sent.length() > 0 ? sent.getJSONObject(0) : new JSONObject();
        JSONObject vessel = find("Vessels", "ObjectId", header.optString("VESSEL_OBJECT_ID"));
        // The vessel's owner needs only to be seen by the user; unlike ownerVessel, no CompanyId
        // is checked.
        if (vessel == null || !sees(user, vessel.getString("OwnerId"))) {
            a.put("CommonEntity", common("N", "Y", "Unknown vessel."));
            return;
        }
        JSONObject report = new JSONObject();
        // The report takes the counter's current value and the counter moves on, e.g. with seed
        // IDs up to 7 the first submission gets "8".
        report.put("ID", String.valueOf(nextReportId++));
        report.put("VESSEL_OBJECT_ID", vessel.getString("ObjectId"));
        report.put("INCIDENT_DATE", header.optString("INCIDENT_DATE"));
        report.put("INCIDENT_TYPE_ID", header.optString("INCIDENT_TYPE_ID"));
        // LATITUDE and LONGITUDE are recomputed from the sent degrees, minutes and direction, e.g.
        // 4, 30 and S give "-4.5000". Any direction other than S or W counts as positive.
        report.put("LATITUDE", decimal(header.optString("Lat_Deg"), header.optString("Lat_Min"), "S".equals(header.optString("Lat_Dir"))));
        report.put("LONGITUDE", decimal(header.optString("Long_Deg"), header.optString("Long_Min"), "W".equals(header.optString("Long_Dir"))));
        // The degree fields are stored as sent, not derived again from the decimal value, so
        // history echoes the form's own text.
        for (String key : new String[]{"Lat_Deg", "Lat_Min", "Lat_Dir", "Long_Deg", "Long_Min", "Long_Dir"}) {
            report.put(key, header.optString(key));
        }
        // The status is set to "S" whatever was sent, so openIncident picks this report up for the
        // vessel's positions. The creator is the sender.
        report.put("INCIDENT_STATUS", "S");
        report.put("INC_CREATED_BY", user.getString("Name"));
        report.put("INC_CREATED_BY_ID", user.getString("Id"));
        JSONArray sentAnswers = body.optJSONArray("ReportDT");
        report.put("Answers", answers(report.getString("ID"), sentAnswers != null ? sentAnswers : new JSONArray()));
        report.put("Notifications", new JSONArray());
        JSONArray sentNotifications = body.optJSONArray("ReportGroupMapping");
        // Notifications sent with the report are merged the same way as later
        // SendReportNotification calls.
        mergeNotifications(report, sentNotifications != null ? sentNotifications : new JSONArray());
        reports.add(report);
        a.put("CommonEntity", common("Y", "Y", "Report submitted."));
        // The reply carries only the new report's header, which gives the client its ID.
        a.getJSONArray("ReportHD").put(header(report));
    }

    /** Adds the notifications sent for a report already submitted; a flag once "Y" stays "Y". */
    private void notify(JSONObject user, JSONObject body, JSONObject a) throws JSONException {
        a.put("ReportHD", new JSONArray());
        JSONArray sent = body.optJSONArray("ReportHD");
        if (user == null) {
            return;
        }
        // The report ID comes from the first ReportHD row. A missing row gives "", which matches
        // no stored ID, since every ID is either a seed ID that parsed as an integer or a counter
        // value.
        JSONObject report = visibleReport(user, sent != null && sent.length() > 0 ? sent.getJSONObject(0).optString("ID") : "");
        if (report == null) {
            a.put("CommonEntity", common("N", "Y", "Unknown report."));
            return;
        }
        JSONArray sentNotifications = body.optJSONArray("ReportGroupMapping");
        // Sending a mapping that is already stored only adds "Y" flags; it never clears a flag or
        // adds a second row.
        mergeNotifications(report, sentNotifications != null ? sentNotifications : new JSONArray());
        a.put("CommonEntity", common("Y", "Y", "Notifications sent."));
        a.getJSONArray("ReportHD").put(header(report));
    }

    // ---- joins

    private List<JSONObject> rows(String key) throws JSONException {
        // A fresh list is built from the seed on every call, in seed order.
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = seed.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /**
     * Performs a linear scan and returns the first row whose field equals id as a string, so "07"
     * and "7" differ; null when none matches.
     */
    private JSONObject find(String key, String idKey, String id) throws JSONException {
        for (JSONObject row : rows(key)) {
            if (row.getString(idKey).equals(id)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Copies only the named keys as strings. A key missing from the row makes getString throw.
     */
    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            copy.put(key, row.getString(key));
        }
        return copy;
    }

    /**
     * A null user sees no owner. Owner IDs are matched as exact strings against the user's Owners
     * list.
     */
    private boolean sees(JSONObject user, String ownerId) throws JSONException {
        if (user == null) {
            return false;
        }
        JSONArray owners = user.getJSONArray("Owners");
        for (int i = 0; i < owners.length(); i++) {
            if (owners.getString(i).equals(ownerId)) {
                return true;
            }
        }
        return false;
    }

    /** The vessel VslObjId if it belongs to owner CompanyId and the user sees that owner. */
    private JSONObject ownerVessel(JSONObject user, JSONObject body) throws JSONException {
        // Example: a vessel owned by "2", asked for with CompanyId "1", gives null even if the
        // user sees both owners.
        JSONObject vessel = find("Vessels", "ObjectId", body.optString("VslObjId"));
        if (vessel == null || !vessel.getString("OwnerId").equals(body.optString("CompanyId"))
                || !sees(user, vessel.getString("OwnerId"))) {
            return null;
        }
        return vessel;
    }

    /**
     * The user's MenuRights array is returned as stored in the seed.
     */
    private JSONArray menuRights(JSONObject user) throws JSONException {
        return user != null ? user.getJSONArray("MenuRights") : new JSONArray();
    }

    private JSONArray ownerPositions(JSONObject user, String ownerId) throws JSONException {
        JSONArray positions = new JSONArray();
        if (!sees(user, ownerId)) {
            return positions;
        }
        // Rows follow the seed order of Vessels, keeping only the requested owner's vessels.
        for (JSONObject vessel : rows("Vessels")) {
            if (!vessel.getString("OwnerId").equals(ownerId)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("VesselObjectId", vessel.getString("ObjectId"));
            row.put("Latitude", vessel.getString("Latitude"));
            row.put("Longitude", vessel.getString("Longitude"));
            putDegrees(row, "Lat_", Double.parseDouble(vessel.getString("Latitude")), "N", "S");
            putDegrees(row, "Long_", Double.parseDouble(vessel.getString("Longitude")), "E", "W");
            row.put("PositionDateTime", vessel.getString("PositionDateTime"));
            row.put("Speed", vessel.getString("Speed"));
            row.put("AverageSpeed", vessel.getString("AverageSpeed"));
            JSONArray next = vessel.getJSONArray("NextPorts");
            // The next port's name and ETA come from the first NextPorts entry. Both are "" when
            // the list is empty or its port is missing from the seed.
            JSONObject nextPort = next.length() > 0 ? find("Ports", "Id", next.getJSONObject(0).getString("PortId")) : null;
            row.put("NextPort", nextPort != null ? nextPort.getString("Name") : "");
            row.put("ETA", nextPort != null ? next.getJSONObject(0).getString("ETA") : "");
            row.put("Heading", vessel.getString("Heading"));
            // This is the ID of a submitted report for the vessel, or "0" when none exists.
            row.put("IncidentId", openIncident(vessel.getString("ObjectId")));
            positions.put(row);
        }
        return positions;
    }

    /** The newest submitted ("S") report of the vessel, "0" when none. */
    private String openIncident(String vesselId) throws JSONException {
        // The scan goes through the store in order, seed reports first and then submissions. The
        // loop does not stop, so the last match in that order wins.
        String id = "0";
        for (JSONObject report : reports) {
            if (report.getString("VESSEL_OBJECT_ID").equals(vesselId) && report.getString("INCIDENT_STATUS").equals("S")) {
                id = report.getString("ID");
            }
        }
        return id;
    }

    private JSONObject portVessel(JSONObject vessel, String portId, String eta, String ats, String flag) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("PortId", portId);
        row.put("ObjectId", vessel.getString("ObjectId"));
        row.put("OwnerId", vessel.getString("OwnerId"));
        // The port must exist in the seed, because its CountryId is looked up for every row.
        row.put("CountryId", find("Ports", "Id", portId).getString("CountryId"));
        row.put("Next_Port_ETA", eta);
        row.put("ATS", ats);
        row.put("FLAG", flag);
        return row;
    }

    private static JSONObject point(String latitude, String longitude) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("Latitude", latitude);
        row.put("Longitude", longitude);
        return row;
    }

    /**
     * Images maps a name to the picture text sent as ImageUrl. A name absent from that table makes
     * getString throw.
     */
    private String image(String name) throws JSONException {
        return name.isEmpty() ? "" : seed.getJSONObject("Images").getString(name);
    }

    /**
     * The second argument is an image name, resolved through image(), not the picture itself.
     */
    private JSONObject imageRow(String fileName, String image) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("ImageName", fileName);
        row.put("ImageUrl", image(image));
        return row;
    }

    /**
     * Starts a key at 0 and adds months to its running total.
     */
    private static void add(Map<String, Integer> sums, String key, int months) {
        sums.put(key, (sums.containsKey(key) ? sums.get(key) : 0) + months);
    }

    /**
     * Integer division and remainder split the months, e.g. 27 gives "2 Y 3 M" and 0 gives "0 Y 0
     * M".
     */
    private static String duration(int months) {
        return months / 12 + " Y " + months % 12 + " M";
    }

    /** Degrees, whole minutes and direction of a signed decimal value, e.g. -4.5 gives 4, 30, W. */
    private static void putDegrees(JSONObject row, String prefix, double value, String positive, String negative) throws JSONException {
        // Works on the absolute value and takes the direction from the sign, so -4.5 and 4.5 share
        // their degrees and minutes.
        double abs = Math.abs(value);
        int degrees = (int) abs;
        // Rounding can reach 60, e.g. 10.9999 gives 59.994 minutes, which rounds to 60 and is
        // carried into 11 degrees and 0 minutes.
        long minutes = Math.round((abs - degrees) * 60);
        if (minutes == 60) {
            degrees++;
            minutes = 0;
        }
        row.put(prefix + "Deg", String.valueOf(degrees));
        row.put(prefix + "Min", String.valueOf(minutes));
        // Zero counts as positive, so 0.0 gets N or E.
        row.put(prefix + "Dir", value < 0 ? negative : positive);
    }

    /** The signed decimal value of degrees and minutes as the form sends them; "" without degrees. */
    private static String decimal(String degrees, String minutes, boolean negative) {
        // Blank degrees store an empty position. Blank minutes count as 0, and text that is not a
        // number makes parseDouble throw out of answer().
        if (degrees.trim().isEmpty()) {
            return "";
        }
        double value = Double.parseDouble(degrees.trim()) + (minutes.trim().isEmpty() ? 0 : Double.parseDouble(minutes.trim()) / 60);
        // Locale.US keeps a dot as the decimal separator and four decimals are kept, e.g. 4
        // degrees, 30 minutes, south gives "-4.5000".
        return String.format(Locale.US, "%.4f", negative ? -value : value);
    }

    // ---- reports

    private JSONArray visibleReports(JSONObject user) throws JSONException {
        // Headers follow store order, and each report is checked through visibleReport by its ID.
        JSONArray headers = new JSONArray();
        for (JSONObject report : reports) {
            if (visibleReport(user, report.getString("ID")) != null) {
                headers.put(header(report));
            }
        }
        return headers;
    }

    /** The report with this ID if its vessel's owner is one the user sees. */
    private JSONObject visibleReport(JSONObject user, String id) throws JSONException {
        for (JSONObject report : reports) {
            // The report's vessel is looked up in the seed, and the vessel's owner must be one the
            // user sees.
            if (report.getString("ID").equals(id)
                    && sees(user, find("Vessels", "ObjectId", report.getString("VESSEL_OBJECT_ID")).getString("OwnerId"))) {
                return report;
            }
        }
        return null;
    }

    private static JSONObject header(JSONObject report) throws JSONException {
        // Drops Answers and Notifications so that the header lists stay flat.
        return pick(report, HEADER_KEYS);
    }

    /**
     * One row is made per sent entry, with an ID from the shared counter; missing fields become
     * "".
     */
    private JSONArray answers(String reportId, JSONArray sent) throws JSONException {
        JSONArray answers = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject row = new JSONObject();
            row.put("ID", String.valueOf(nextAnswerId++));
            row.put("INCIDENT_REPORT_ID", reportId);
            row.put("QUESTION_ID", sent.getJSONObject(i).optString("QUESTION_ID"));
            row.put("QUESTION_ANSWER", sent.getJSONObject(i).optString("QUESTION_ANSWER"));
            answers.put(row);
        }
        return answers;
    }

    /**
     * Joins each sent row (GROUP_MAPPING_ID, IS_SMS, IS_EMAIL) with the contact mapping for its
     * REF_ROW_ID; a mapping already notified keeps the flags it had and gains the new "Y"s.
     */
    private void mergeNotifications(JSONObject report, JSONArray sent) throws JSONException {
        // stored is the report's own array, so each put changes the stored report in place.
        JSONArray stored = report.getJSONArray("Notifications");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject row = sent.getJSONObject(i);
            String mappingId = row.optString("GROUP_MAPPING_ID");
            JSONObject existing = null;
            // The loop does not break, so the last row with the mapping ID wins. Merging itself
            // never adds a second row for an ID.
            for (int j = 0; j < stored.length(); j++) {
                if (stored.getJSONObject(j).getString("GROUP_MAPPING_ID").equals(mappingId)) {
                    existing = stored.getJSONObject(j);
                }
            }
            if (existing == null) {
                // A new row takes REF_ROW_ID from the mapping's contact, or "" for an unknown
                // mapping. Its flags start as "N" and are raised only by the sent "Y"s below.
                JSONObject map = find("ContactMappings", "ID", mappingId);
                existing = new JSONObject();
                existing.put("ID", String.valueOf(nextNotificationId++));
                existing.put("INCIDENT_REPORT_ID", report.getString("ID"));
                existing.put("REF_ROW_ID", map != null ? map.getString("ContactId") : "");
                existing.put("GROUP_MAPPING_ID", mappingId);
                existing.put("IS_SMS", "N");
                existing.put("IS_EMAIL", "N");
                stored.put(existing);
            }
            // Anything other than "Y" leaves the flag as it was, e.g. a stored IS_SMS of "Y" stays
            // "Y" when "N" is sent.
            if ("Y".equals(row.optString("IS_SMS"))) {
                existing.put("IS_SMS", "Y");
            }
            if ("Y".equals(row.optString("IS_EMAIL"))) {
                existing.put("IS_EMAIL", "Y");
            }
        }
    }
}
