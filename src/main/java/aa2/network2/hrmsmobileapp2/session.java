/*
 * Holds app-wide state in public static fields shared by any code in the process. It covers the
 * logged-in employee, a selected contact, leave and time-attendance counts and selections, chart
 * data, GPS and address text, a leave request form being filled in, and notification choices.
 * Every member is static and nothing is synchronized. Values last while the process lives and
 * return to their initial values when it restarts. Text fields start as empty strings and Bitmap
 * fields start as null.
 */
package aa2.network2.hrmsmobileapp2;

import android.graphics.Bitmap;

public class session {

    //------------------- Login Session----------------------------------//
    public static String UserAccount = "";
    /**
     * Bitmap fields have no initializer, so they stay null until something assigns them; check
     * before drawing.
     */
    public static Bitmap EmpPhoto;
    public static String EmpId = "";
    public static String EmpName = "";
    public static String EmpPositon = "";
    public static String EmpCompany = "";
    public static String EmpDepartment = "";
    public static String EmpPhone = "";
    public static String EmpLastRegister = "";
    public static Bitmap Emp_Timeatt_Img;
    public static Bitmap TimeAttPhoto;
    public static String QrCode = "";
    public static Bitmap EditProfilePhoto;
    public static String lang = "";
    //--------------------------------------------------------------------//


    //------------------- G_Contact Session -----------------------------//
    public static String Contact_Id = "";
    public static String Contact_UserAccount = "";
    public static String Contact_Name = "";
    public static String Contact_Company = "";
    public static String Contact_Department = "";
    public static String Contact_WORKPLACE = "";
    public static String Contact_Email = "";
    public static String Contact_Phone = "";
    public static String Contact_Positon = "";
    public static String Contact_Gmail = "";
    public static Bitmap Contact_Photo;
    public static String Contact_GroupTitle = "";
    public static String Contact_LineId = "";
    public static String Contact_PersonalPhone = "";
    public static String Contact_Company_Code = "";
    //--------------------------------------------------------------------//

    //-- Manage Timestamps --//
    public static String TimeInterval = "";

    //--------------------------------------------------------------------//




    //------------------- Emp Leave Session -----------------------------//
    public static String Leave_Count = "";
    /**
     * Counts are held as text, not numbers, so callers must parse them before doing arithmetic.
     */
    public static String TimeNotStamp_Count = "";
    public static String AllReq_Count = "";

    //---Arry Color Chart----//
    public static int[] ChartColors = new int[8];
    public static String[] ChartCode = new String[8];
    public static float[] ChartValue = new float[8];
    /**
     * A boxed Integer starting at 0, so unboxing fails only if a caller stores null.
     */
    public static Integer ChartMonth = 0;
    public static Integer ChartYear = 0;

    //------------------- Select Leave Request -----------------------------//
    public static String Emp_Id_Leave_Req = "";
    public static String Emp_Name_Leave_Req = "";
    public static String Emp_Id_Leave_App = "";
    public static String Date_str = "";
    public static String In_str = "";
    public static String Out_str = "";
    public static String Month_str = "";
    /**
     * Starts at 1, not 0 like the other numeric selections.
     */
    public static Integer Month_int = 1;
    public static String Year_str = "";
    public static String InOutValue = "";

    //------------------- Select Time Attendance Request -----------------------------//
    public static String Emp_Id_Timeatt_Req = "";
    public static String Emp_Name_Timeatt_Req = "";
    public static String Emp_Id_Timeatt_App = "";
    public static Integer Year_Timeatt_Req = 0;
    public static String Emp_Timeatt_Date = "";
    public static String Emp_Timeatt_Clock = "";
    public static String Emp_Timeatt_Type = "";
    public static String Emp_Timeatt_Reason = "";
    public static String Emp_Timeatt_GPS = "";
    public static String Emp_Timeatt_Location = "";
    public static String Emp_Timeatt_InfoType = "";
    public static String Emp_Timeatt_IsSave = "";


    //------------------------------------------//

    //------------------- All Corporate ------------------------//
    public static String AddressText1 = "";
    public static String AddressText2 = "";
    public static String AddressText3 = "";
    /**
     * The 0.0f float literal widens to the double 0.0.
     */
    public static double gps_Latitude = 0.0f;
    public static double gps_Longitude = 0.0f;
    public static String gps_Date = "";
    public static String gps_Time = "";
    public static String gps_Time_Zone = "";

    //---- For Notification Set On Off----
    public static String GThaiVersion = "True";


    //-----Leave Req session------
    public static String CalendarReqFrom = "";
    public static String CalendarReqTo = "";
    public static String DdTime = "";
    public static String DdTime_text = "";
    public static String PeriodOfDay = "";
    public static String id_com = "";
    public static String dd_TypeLeave = "";
    public static String Time_Year = "";
    public static String LeaveDateStart = "";
    public static String vDdtime = "";
    public static String vPeriod = "";
    public static String vDdatimeText = "";
    public static String CalendarReqFrom_text = "";
    public static String CalendarReqTo_text = "";
    public static String Period_text = "";
    public static String dd_TypeLeave_text = "";
    public static String Reason_text = "";
    public static String TotalDate_text = "";
    public static String txtLeaveReq = "";
    /**
     * Five approver slots; each AppIdN pairs with AppIdN_Name by the same number.
     */
    public static String AppId1 = "";
    public static String AppId2 = "";
    public static String AppId3 = "";
    public static String AppId4 = "";
    public static String AppId5 = "";
    public static String AppId1_Name = "";
    public static String AppId2_Name = "";
    public static String AppId3_Name = "";
    public static String AppId4_Name = "";
    public static String AppId5_Name = "";
    /**
     * Starts false; it is a plain flag and gives no notice when it changes.
     */
    public static boolean IsDataUpdate = false;


    //--- NotificationType session-----
    public static String Live_History_type = "";
    /**
     * Both ids start at 0 until a notification sets them.
     */
    public static int IdNotTimeStamp = 0;
    public static int NotifiId = 0;

    public static String Mobile_Request_Id = "";
}
