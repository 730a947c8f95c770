// Part of the HRMS web service stand-in (see HrmsServer): the employee's profile and its edits, the
// profile photo, the QR code, the fun-fair check-points and the news feed. Seeded from
// employees.json and profile.json; what the app saves is kept in memory until the next reset.
package stubs.hrms;

import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileApi {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HrmsServer server;
    private final List<Map<String, Object>> positions;
    private final List<Map<String, Object>> levels;
    /** Each employee's editable profile, by EmpId: the seed, then what UpdateEmployeeData2 saved. */
    public final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
    /** The photos that EmployeeUpdatePersonalImage saved, by EmpId. */
    public final Map<String, byte[]> photos = new HashMap<String, byte[]>();

    ProfileApi(final HrmsServer server) {
        this.server = server;
        Map<String, Object> seed = Json.readObject("profile.json");
        positions = Json.rows(seed, "positions");
        levels = Json.rows(seed, "levels");
        for (Map<String, Object> extra : Json.rows(seed, "profiles")) {
            Map<String, Object> e = server.employees.byId(Json.str(extra, "EmpId"));
            Map<String, String> p = new LinkedHashMap<String, String>();
            p.put("CompanyPhone", Json.str(e, "Phone"));
            p.put("EditPhoneNumber", "");
            p.put("PersonalPhone", Json.str(e, "PERSONAL_MOBILE"));
            p.put("Gmail", Json.str(e, "GMAIL"));
            p.put("LineId", Json.str(e, "LINEID"));
            p.put("WorkPlace", Json.str(e, "WORKPLACE"));
            p.put("PositionId", "");
            for (Map<String, Object> pos : positions) {
                if (Json.str(pos, "PositionNameT").equals(Json.str(e, "Position"))) p.put("PositionId", Json.str(pos, "PositionID"));
            }
            p.put("LevelId", Json.str(extra, "LevelId"));
            p.put("DisplayName", Json.str(extra, "DisplayName"));
            p.put("LastUpdate", Json.str(extra, "LastUpdate"));
            p.put("QRCODE", Json.str(extra, "QRCODE"));
            profiles.put(Json.str(e, "EmpId"), p);
        }
        final Map<String, Map<String, Object>> funfair = new HashMap<String, Map<String, Object>>();
        for (Map<String, Object> f : Json.rows(seed, "funfair")) funfair.put(Json.str(f, "EmpId"), f);
        final List<Map<String, Object>> news = Json.rows(seed, "news");

        server.route("/ws/api/HRMSData/GetEmployeeDataForEdit", r -> {
            Map<String, Object> e = server.employees.byId(r.get("empid"));
            Map<String, String> p = profiles.get(r.get("empid"));
            if (e == null || p == null) return Collections.singletonList(Json.map("Result", "Employee not found"));
            Map<String, Object> row = Json.map("Result", "OK",
                    "EmployeeName", Json.str(e, "FNameT") + " " + Json.str(e, "LNameT"),
                    "CompanyName", Json.str(e, "Company_NameT"), "Department", Json.str(e, "Department"),
                    "PositionName", name(positions, "PositionID", p.get("PositionId"), "PositionNameT"),
                    "LevelName", name(levels, "LevelId", p.get("LevelId"), "LevelName"));
            row.putAll(p);
            row.remove("QRCODE");
            return Collections.singletonList(row);
        });

        server.route("/ws/api/HRMSData/GetEmployeeImage", r -> {
            String photo = photo(r.get("EmpId"));
            if (photo.equals("null")) return Collections.singletonList(Json.map("Result", "No image"));
            return Collections.singletonList(Json.map("Result", "OK", "PersonImage", photo));
        });

        // a new company phone waits for HR as EditPhoneNumber; the other fields are saved at once
        server.route("/ws/api/HRMSData/UpdateEmployeeData2", r -> {
            Map<String, String> p = profiles.get(r.get("empid"));
            if (p == null) return "\"Employee not found\"";
            if (name(positions, "PositionID", r.get("position"), "PositionNameT").isEmpty()) return "\"Unknown position\"";
            if (name(levels, "LevelId", r.get("level"), "LevelName").isEmpty()) return "\"Unknown level\"";
            String phone = r.get("companyphone");
            p.put("EditPhoneNumber", phone.isEmpty() || phone.equals(p.get("CompanyPhone")) ? "" : phone);
            p.put("PersonalPhone", r.get("personalphone"));
            p.put("Gmail", r.get("gmail"));
            p.put("LineId", r.get("line"));
            p.put("PositionId", r.get("position"));
            p.put("LevelId", r.get("level"));
            p.put("LastUpdate", LocalDateTime.now().format(STAMP));
            server.employees.byId(r.get("empid")).put("ProfileForceUpdate", "N");
            return "\"OK\"";
        });

        server.route("/ws/api/HRMSFunction/EmployeeUpdatePersonalImage", r -> {
            if (!profiles.containsKey(r.get("EmpId"))) return "\"Employee not found\"";
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(r.get("ImageData"));
            } catch (IllegalArgumentException e) {
                return "\"Invalid image data\"";
            }
            boolean jpeg = image.length > 2 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
            boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            if (!jpeg && !png) return "\"Invalid image data\"";
            photos.put(r.get("EmpId"), image);
            return "\"OK\"";
        });

        // the positions of the employee's own department
        server.route("/ws/api/HRMSData/GetPositionNameByEmpId", r -> {
            Map<String, Object> e = server.employees.byId(r.get("EmpId"));
            if (e == null) return Json.map("ResultTable", Collections.singletonList(Json.map("Result", "Employee not found")), "Table0", new ArrayList<Object>());
            List<Map<String, Object>> table = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> pos : positions) {
                if (Json.str(pos, "Department").equals(Json.str(e, "Department"))) {
                    table.add(Json.map("PositionNameT", Json.str(pos, "PositionNameT"), "PositionID", Json.str(pos, "PositionID")));
                }
            }
            return Json.map("ResultTable", Collections.singletonList(Json.map("Result", "OK")), "Table0", table);
        });

        // the stand-in keeps no time of the device's registration, so LastMobileRegister is empty
        server.route("/ws/api/HRMSMobile/GetEmployeeInfoWithImageByAccountName", r -> {
            Map<String, Object> e = server.employees.byAccount(r.get("parameter"));
            if (e == null) return new ArrayList<Object>();
            String id = Json.str(e, "EmpId");
            Map<String, String> p = profiles.get(id);
            return Collections.singletonList(Json.map("EmpId", id, "FNameT", Json.str(e, "FNameT"), "LNameT", Json.str(e, "LNameT"),
                    "Position", name(positions, "PositionID", p.get("PositionId"), "PositionNameT"),
                    "Department", Json.str(e, "Department"), "PersonImageSS", photo(id),
                    "Company_NameT", Json.str(e, "Company_NameT"), "Phone", p.get("CompanyPhone"),
                    "QRCODE", p.get("QRCODE"), "LastMobileRegister", ""));
        });

        server.route("/ws/api/HRMSMobile/GetQrCodeFromServer", r -> {
            Map<String, String> p = profiles.get(r.get("EmpId"));
            if (p == null) return new ArrayList<Object>();
            return Collections.singletonList(Json.map("QRCODE", p.get("QRCODE")));
        });

        // one row a check-point (a game played, or "Gift" when the gift was collected); a row of
        // nulls when there is none
        server.route("/ws/api/FunFair/CheckPoint", r -> {
            if (!profiles.containsKey(r.get("EmpId"))) return new ArrayList<Object>();
            Map<String, Object> f = funfair.get(r.get("EmpId"));
            String checkIn = f == null ? "" : Json.str(f, "CheckInTime");
            List<Map<String, Object>> points = f == null ? new ArrayList<Map<String, Object>>() : Json.rows(f, "CheckPoints");
            int games = 0;
            boolean gift = false;
            for (Map<String, Object> c : points) {
                if (Json.str(c, "GameName").equals("Gift")) gift = true;
                else games++;
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < Math.max(1, points.size()); i++) {
                Map<String, Object> c = i < points.size() ? points.get(i) : null;
                rows.add(Json.map("CheckInFlag", checkIn.isEmpty() ? "No" : "Yes", "CheckInTime", checkIn,
                        "GiftFlag", gift ? "Yes" : "No", "GamePlay", String.valueOf(games),
                        "GameName", c == null ? null : Json.str(c, "GameName"), "TimePlay", c == null ? null : Json.str(c, "TimePlay")));
            }
            return rows;
        });

        // newest first; avatars are the employees' current photos, served below
        server.route("/ws/api/HRMSMobile/GetViewFeedNewsData", r -> {
            List<Map<String, Object>> table = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> n : news) {
                Map<String, Object> e = server.employees.byId(Json.str(n, "EmpId"));
                long time = LocalDateTime.parse(Json.str(n, "Posted"), STAMP).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                table.add(Json.map("ID", Json.str(n, "ID"), "name", Json.str(e, "FNameT") + " " + Json.str(e, "LNameT"),
                        "image", n.get("image") == null ? null : r.base + "/" + Json.str(n, "image"),
                        "status", Json.str(n, "status"),
                        "profilePic", photo(Json.str(e, "EmpId")).equals("null") ? null : r.base + "/photos/" + Json.str(e, "EmpId"),
                        "timeStamp", String.valueOf(time), "url", Json.str(n, "url")));
            }
            table.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("timeStamp")), Long.parseLong((String) a.get("timeStamp"))));
            return Json.map("Table0", table);
        });

        server.routePrefix("/photos", r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            if (photos.containsKey(id)) return photos.get(id);
            Map<String, Object> e = server.employees.byId(id);
            return e == null ? null : Files.readAllBytes(Json.dataDir().resolve(Json.str(e, "Photo")));
        });
    }

    /** The employee's photo as base64: the one saved last, else the seed's; "null" when none. */
    private String photo(String empId) {
        if (photos.containsKey(empId)) return Base64.getEncoder().encodeToString(photos.get(empId));
        Map<String, Object> e = server.employees.byId(empId);
        return e == null ? "null" : server.employees.photo(e);
    }

    /** The name column of the row whose id column holds id, or "" when there is none. */
    private static String name(List<Map<String, Object>> rows, String idKey, String id, String nameKey) {
        for (Map<String, Object> row : rows) if (Json.str(row, idKey).equals(id)) return Json.str(row, nameKey);
        return "";
    }
}
