// Part of the HRMS web service stand-in (see HrmsServer): the contacts directory — the employee
// search, the photos, the colour-level lists, holdings, companies and departments, and the B1 and
// CEO phone-book groups, from employees.json and contacts.json.
package stubs.hrms;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsApi {
    private final HrmsServer server;
    private final List<Map<String, Object>> holdings;
    private final List<Map<String, Object>> companies;
    private final List<Map<String, Object>> departments;
    private final Map<String, Object> extra;

    @SuppressWarnings("unchecked")
    ContactsApi(final HrmsServer server) {
        this.server = server;
        Map<String, Object> seed = Json.readObject("contacts.json");
        holdings = Json.rows(seed, "holdings");
        companies = Json.rows(seed, "companies");
        departments = Json.rows(seed, "departments");
        extra = (Map<String, Object>) seed.get("employees");

        // the directory search, by name, employee id, account or e-mail
        server.route("/ws/api/HRMSMobile/GetEmployeeInfoWithImage", r -> {
            List<Object> found = new ArrayList<Object>();
            if (r.get("parameter").isEmpty()) return found;
            for (Map<String, Object> e : server.employees.all) {
                if (!matches(e, r.get("parameter"))) continue;
                found.add(Json.map("EmpId", Json.str(e, "EmpId"), "FNameT", Json.str(e, "FNameT"),
                        "LNameT", Json.str(e, "LNameT"), "Position", Json.str(e, "Position"),
                        "Company", Json.str(e, "Company_NameT"), "Company_Code", Json.str(e, "Company_Code"),
                        "Department", Json.str(e, "Department"), "WORKPLACE", Json.str(e, "WORKPLACE"),
                        "Phone", Json.str(e, "Phone"), "PERSONAL_MOBILE", Json.str(e, "PERSONAL_MOBILE"),
                        "EMail", Json.str(e, "EMail"), "GMAIL", Json.str(e, "GMAIL"), "LINEID", Json.str(e, "LINEID"),
                        "PersonImageSS", server.employees.photo(e)));
            }
            return found;
        });

        for (final String level : new String[]{"Blue", "Yellow", "Green", "Black"}) {
            server.route("/ws/api/AcmeContact/GetEmployeeDataLevel" + level, r -> {
                List<Object> found = new ArrayList<Object>();
                for (Map<String, Object> e : server.employees.all) {
                    if (level.equalsIgnoreCase(Json.str(info(e), "Level"))) found.add(person(e));
                }
                return found;
            });
        }

        server.route("/ws/api/AcmeContact/ListOfHolding", r -> holdings);

        server.route("/ws/api/AcmeContact/ListOfCompanyByHolding", r -> {
            List<Object> found = new ArrayList<Object>();
            for (Map<String, Object> c : companies) {
                if (Json.str(c, "HoldingId").equals(r.get("HoldingId"))) {
                    found.add(Json.map("CompanyId", c.get("CompanyId"), "CompanyNameThai", c.get("CompanyNameThai"),
                            "CompanyNameEnglish", c.get("CompanyNameEnglish"), "CompanyCode", c.get("CompanyCode")));
                }
            }
            return found;
        });

        server.route("/ws/api/AcmeContact/ListOfDepartmentByCompany", r -> {
            List<Object> found = new ArrayList<Object>();
            for (Map<String, Object> d : departments) {
                if (Json.str(d, "CompanyId").equals(r.get("CompanyId"))) {
                    found.add(Json.map("DepartmentId", d.get("DepartmentId"), "DepartmentName", d.get("DepartmentName")));
                }
            }
            return found;
        });

        // "na" leaves a filter out
        server.route("/ws/api/AcmeContact/FullSearchContactExport", r -> {
            Map<String, Object> company = find(companies, "CompanyId", r.get("CompanyId"));
            Map<String, Object> department = find(departments, "DepartmentId", r.get("DepartmentId"));
            String text = r.get("SearchFilter");
            List<Object> found = new ArrayList<Object>();
            for (Map<String, Object> e : server.employees.all) {
                if (!"na".equals(r.get("CompanyId"))
                        && (company == null || !Json.str(company, "CompanyCode").equals(Json.str(e, "Company_Code")))) continue;
                if (!"na".equals(r.get("DepartmentId"))
                        && (department == null || !Json.str(department, "DepartmentName").equals(Json.str(e, "Department")))) continue;
                if (!"na".equals(text) && !matches(e, text)) continue;
                found.add(person(e));
            }
            return found;
        });

        server.route("/ws/api/DoubleAContact/ContactExportB1", r -> group("B1"));
        server.route("/ws/api/DoubleAContact/ContactExportCEO", r -> group("CEO"));
    }

    private Map<String, Object> info(Map<String, Object> e) {
        @SuppressWarnings("unchecked")
        Map<String, Object> i = (Map<String, Object>) extra.get(Json.str(e, "EmpId"));
        return i == null ? Json.map() : i;
    }

    /** A row of the person lists; the name is English, its parts joined by a dot. */
    private Map<String, Object> person(Map<String, Object> e) {
        boolean photo = !Json.str(e, "Photo").isEmpty() && Files.exists(Json.dataDir().resolve(Json.str(e, "Photo")));
        return Json.map("Id_Emp", Json.str(e, "EmpId"), "EmpName", Json.str(e, "FNameE") + "." + Json.str(e, "LNameE"),
                "Position", Json.str(e, "Position"), "CompCode", Json.str(e, "Company_Code"),
                "PersonImage", photo ? "1" : "0", "email", Json.str(e, "EMail"), "truemove", info(e).get("truemove"));
    }

    private List<Object> group(String name) {
        List<Object> found = new ArrayList<Object>();
        for (Map<String, Object> e : server.employees.all) {
            Object groups = info(e).get("Groups");
            if (groups instanceof List && ((List<?>) groups).contains(name)) {
                Map<String, Object> p = person(e);
                p.remove("PersonImage");
                found.add(p);
            }
        }
        return found;
    }

    private static boolean matches(Map<String, Object> e, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String k : new String[]{"EmpId", "Account", "FNameT", "LNameT", "FNameE", "LNameE", "EMail"}) {
            if (Json.str(e, k).toLowerCase(Locale.ROOT).contains(t)) return true;
        }
        return (Json.str(e, "FNameT") + " " + Json.str(e, "LNameT")).toLowerCase(Locale.ROOT).contains(t)
                || (Json.str(e, "FNameE") + " " + Json.str(e, "LNameE")).toLowerCase(Locale.ROOT).contains(t);
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> row : rows) if (Json.str(row, key).equals(value)) return row;
        return null;
    }
}
