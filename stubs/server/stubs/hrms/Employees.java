// Part of the HRMS web service stand-in (see HrmsServer): the employees of stubs/data/employees.json.
package stubs.hrms;

import java.util.List;
import java.util.Map;

public class Employees {
    public final List<Map<String, Object>> all;

    Employees(Map<String, Object> seed) {
        all = Json.rows(seed, "employees");
    }

    public Map<String, Object> byId(String empId) {
        for (Map<String, Object> e : all) if (Json.str(e, "EmpId").equals(empId)) return e;
        return null;
    }

    public Map<String, Object> byAccount(String account) {
        for (Map<String, Object> e : all) if (Json.str(e, "Account").equalsIgnoreCase(account)) return e;
        return null;
    }

    /** The employee's photo from stubs/data as base64, or "null" when there is none. */
    public String photo(Map<String, Object> e) {
        return Json.base64File(Json.str(e, "Photo"));
    }
}
