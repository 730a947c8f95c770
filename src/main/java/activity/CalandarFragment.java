/*
 * Shows one employee's time-attendance records for a month as a list, and lets the user change the
 * month, show only days without a stamp, and submit those days. Each request is a URL with query
 * parameters, handed to AAWebService through startService with a "code" extra. CallWebService
 * listens on LocalBroadcastManager for actions with the same names as those codes; it is
 * registered in onResume and unregistered in onPause. Responses are parsed into MyArrList, which
 * ImageAdapter reads to draw one row per day; tapping a row opens TimeAttendance2 or a detail
 * dialog. The chosen month and year sit in the field year and the shared session fields, which the
 * pickers write and the buttons read.
 */
package activity;

import aa2.network2.hrmsmobileapp2.R;
import aa2.network2.hrmsmobileapp2.TimeAttendance2;
import aa2.network2.hrmsmobileapp2.session;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rackspira.kristiawan.rackmonthpicker.RackMonthPicker;
import com.rackspira.kristiawan.rackmonthpicker.listener.DateMonthDialogListener;
import com.rackspira.kristiawan.rackmonthpicker.listener.OnCancelMonthDialogListener;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalandarFragment extends Fragment{   
	
	/**
	 * Static, so every instance of this fragment shares it. Nothing in this class assigns it after
	 * this point, so within this class each timer's check passes and the timer dismisses the
	 * progress dialog.
	 */
	static boolean active=true; 
	/**
	 * These are the actions the receiver is registered for in onResume. Each request puts one of
	 * these names in its "code" extra, and onReceive picks its branch by comparing the broadcast
	 * action against the same names.
	 */
	public static final String[] ALLOWED_ACTIONS = {"GetTimeAttendanceByMonth","GetTimeAttendanceByMonthOnlyNotStamp","SubmitNotTimeStampRecord","IpsLog" };
	private TextView tvPickAMonth;
	private ImageButton btnChangeMonth;
	
	/**
	 * Holds the most recently shown progress dialog. Each request replaces it, and both the
	 * 1-second timers and onReceive dismiss whatever dialog it holds when they run.
	 */
	ProgressDialog pd;
	
	/**
	 * Holds the latest 1-second timer. Starting a new request replaces the reference, but an
	 * earlier timer still fires, and it then dismisses the dialog that pd holds at that moment.
	 */
	CountDownTimer mCount1;
	/**
	 * Rows of the current response, one map per day, keyed by names such as SDATE, WRKTYPE,
	 * CLOCKIN, CLOCKOUT, CLOCKINSTATUS and CLOCKOUTSTATUS. onReceive replaces the whole list on
	 * each response. ImageAdapter and the row click listeners read it live, so they always see the
	 * latest response.
	 */
	ArrayList<HashMap<String, String>> MyArrList ;
	 /**
	  * The receiver for the web service broadcasts. onPause unregisters whichever instance this
	  * field holds at that moment.
	  */
	 CallWebService callWebServiceObj;
	Button ButtonAll;
	Button ButtonOnly;
	Button ButtonSubmit;
	
	
	String[] Cmd ={"View Full","Shared","Send MMS"};
	/**
	 * year is a four-digit calendar year, and month is 1-based (March is 3). Both are set from
	 * today in onCreate. year is then changed by the month pickers and by updateDate.
	 */
	int year = 0;
  int  month =0;
  /**
   * In onCreate this holds today's day of the month. The only-not-stamped button replaces it with
   * the last day of the shown month before building its request.
   */
  int  lastdays=1;
  
  	/**
  	 * These hold the date picker's state, with mMonth 0-based as Calendar uses it. onCreate and
  	 * onCreateView overwrite mYear and mMonth with today. mDay keeps its initial value until the
  	 * date set listener stores a picked day.
  	 */
  	private int mYear = 2013;
	private int mMonth = 5;
	private int mDay = 30;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
       // Seeds the picker state with today's year and 0-based month. customDatePicker opens the
       // picker on these values.
       Calendar c = Calendar.getInstance();
		 mYear = c.get(Calendar.YEAR);
		 mMonth = c.get(Calendar.MONTH);
		 
		 Intent service_intent ;
	     // AAWebService receives the request as two extras: "url", the full request address, and
	     // "code", the action name that onReceive later matches.
	     service_intent = new Intent(getActivity(), AAWebService.class);  
	    String hostWSName = getResources().getString(R.string.hostWSName);
		String service = getResources().getString(R.string.service);  
		 String vAgentid = getResources().getString(R.string.agentid); 
		   String vagentcode =getResources().getString(R.string.agentcode);  
		   // session.EmpId must be set before this fragment is created. If it is null, string
		   // concatenation writes the text null into the empid parameter.
		   String vEmployeeID =session.EmpId;
		   String vLang =getResources().getString(R.string.lang);  
		
		   
		// Chk Current Date Now
		   Calendar calendar = Calendar.getInstance();
		   // For example, on 15 March 2024 this gives year 2024, month 3, session.Month_int 3 and
		   // lastdays 15. session.Month_int keeps the same 1-based convention everywhere in this
		   // class.
		   year = calendar.get(Calendar.YEAR);
		   month = calendar.get(Calendar.MONTH) + 1;
		   session.Month_int=month;
		   lastdays = calendar.get(Calendar.DATE);
		   
		   final String MY_BROADCAST = "GetTimeAttendanceByMonth";
	       // The query parameters are appended one at a time, giving the form
	       // .../HRMSData/GetTimeAttendanceByMonth/?empid=E&Year=2024&Month=3&agentid=A&agentcode=C.
	       // The month is sent without padding here.
	       String URL_ALL= hostWSName+"/ws/api/HRMSData/"+MY_BROADCAST+"/";
	               URL_ALL= URL_ALL+"?empid="+vEmployeeID;
	               URL_ALL= URL_ALL+"&Year="+year;
	               URL_ALL= URL_ALL+"&Month="+month;
	               URL_ALL= URL_ALL+"&agentid="+vAgentid;
	               URL_ALL= URL_ALL+"&agentcode="+vagentcode;
	               		service_intent.putExtra("url", URL_ALL);
	               		// The reply comes back through the GetTimeAttendanceByMonth branch of
	               		// onReceive, which fills the list.
	               		service_intent.putExtra("code", MY_BROADCAST);
		     
		     
				     // The dialog is shown before the service starts. Because of this, the
				     // receiver's first pd.dismiss() has a dialog to close.
				     pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
				     
				     getActivity().startService(service_intent);  
				     
				     // The countdown lasts one second with one interval, so onTick does nothing
				     // and onFinish runs once. The dialog therefore stays up for about one second
				     // at most, unless the receiver dismisses it sooner.
				     mCount1 = new CountDownTimer(1000, 1000)  {
			             public void onTick(long millisUntilFinished) {}
			             public void onFinish() {
			                 if(active){
			               	
			             	  if(pd!=null){
			                 	  if(pd.isShowing()){
			                 		  pd.dismiss();
			                 	  }
			                    }
			                  
			                 }
			        }}.start();
		   
		   // Create class object
	        callWebServiceObj = new CallWebService(); 
		  

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// While the fragment is paused, broadcasts from the service are not delivered to this
		// receiver, so the list is left as it was.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callWebServiceObj);
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		
		
		String hostWSName = getResources().getString(R.string.hostWSName);	 	
		 String vAgentid = getResources().getString(R.string.agentid); 	
		 String vagentcode =getResources().getString(R.string.agentcode);  
		
		// Logs a visit to this page through the AppActivityLog endpoint. The reply uses the IpsLog
		// action; in onReceive that action runs only the opening pd.dismiss(), because none of the
		// branches compares against it.
		final String MY_BROADCAST3 = "IpsLog";
		String URL_ALL3= hostWSName+"/ws/api/HRMSMobile/AppActivityLog/";
		               URL_ALL3= URL_ALL3+"?PageName=CalandarFragment";
		               URL_ALL3= URL_ALL3+"&EmpId="+session.EmpId;
		               URL_ALL3= URL_ALL3+"&Account="+session.UserAccount;
		               URL_ALL3= URL_ALL3+"&agentid="+vAgentid;
		               URL_ALL3= URL_ALL3+"&agentcode="+vagentcode;
		               
	     Intent service_intent3 = new Intent(getActivity(), AAWebService.class);  
		     		service_intent3.putExtra("url", URL_ALL3);
		     		service_intent3.putExtra("code", MY_BROADCAST3);
			     
			     // This runs on every resume, so each return to this screen sends one more log
			     // request.
			     getActivity().startService(service_intent3);  
			     
			     
			     //bind intent
				    IntentFilter intentFilter = new IntentFilter();

				     // One filter covers all four request codes. Without an action in this filter,
				     // replies with that action would never reach onReceive.
				     for (String action : ALLOWED_ACTIONS) {
				           intentFilter.addAction(action);
				     }
				     
				     // A new receiver is registered on each resume and stored in
				     // callWebServiceObj, where the unregister call in onPause finds it.
				     callWebServiceObj = new CallWebService();	
					LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callWebServiceObj, intentFilter);  
	}
	
	
	  @Override  
	    public View onCreateView( final LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState) {  
	        // The layout must contain buttonOnlyNotStamp, buttonAll, tvMonth, imageButtonMonth and
	        // btSubmit. findViewById returns null for an id that is absent, and the listener calls
	        // below would then fail.
	        View rootView = inflater.inflate(R.layout.fragment_calandar, container, false);  
	        
	         Button ButtonOnly = (Button) rootView.findViewById(R.id.buttonOnlyNotStamp); 
	         ButtonOnly.setOnClickListener(new View.OnClickListener() { 	 
	        	 // Captured when the listener is created
	        	 String hostWSName = getResources().getString(R.string.hostWSName);
	        	 String vAgentid = getResources().getString(R.string.agentid); 
	        	 String vagentcode =getResources().getString(R.string.agentcode);  
	        	 String vEmployeeID =session.EmpId;

        	 public void onClick(View v) {  
					
				    // Month_int is 1-based, but GregorianCalendar takes a 0-based month, so
				    // passing Month_int points at the month after the shown one. Day 0 then rolls
				    // back to the shown month's last day. Example: year 2024 and Month_int 2 give
				    // month index 2, which is March, and day 0 becomes 29 February 2024.
				    Calendar c = new GregorianCalendar(year, session.Month_int,0);
					Date datelast = c.getTime();
					DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					String d = formatter.format(datelast);
					// The formatted date is yyyy-MM-dd, so characters 8 to 9 are the day.
					// Continuing the example, "2024-02-29" gives lastdays 29.
					lastdays = Integer.parseInt(d.substring(8, 10));
					

					final String MY_BROADCAST1 = "GetTimeAttendanceByMonthOnlyNotStamp";
					       // Unlike the full-month request, this one goes to the HRMSMOBILE path
					       // and also sends Day, which is the last day of the month computed
					       // above.
					       String URL_ALL1= hostWSName+"/ws/api/HRMSMOBILE/"+MY_BROADCAST1;
					              URL_ALL1= URL_ALL1+"?empid="+vEmployeeID;
					              URL_ALL1= URL_ALL1+"&Year="+year;
					              URL_ALL1= URL_ALL1+"&Month="+session.Month_int;
					              URL_ALL1= URL_ALL1+"&Day="+lastdays;
					              URL_ALL1= URL_ALL1+"&agentid="+vAgentid;
					              URL_ALL1= URL_ALL1+"&agentcode="+vagentcode;
					   Intent service_intent1 = new Intent(getActivity(), AAWebService.class);  
					               service_intent1.putExtra("url", URL_ALL1);
					            
					               service_intent1.putExtra("code", MY_BROADCAST1);
					      // This uses the same pattern as onCreate: show the progress dialog,
					      // start the service, and let a 1-second timer dismiss the dialog if the
					      // reply has not already done so.
					      pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
					      getActivity().startService(service_intent1); 
					  
							      mCount1 = new CountDownTimer(1000, 1000)  {
							             public void onTick(long millisUntilFinished) {}
							             public void onFinish() {
							                 if(active){
							               	
							             	  if(pd != null){
							                 	  if(pd.isShowing()){
							                 		  pd.dismiss();
							                 	  }
							                    }
							                  
							                 }
							        }}.start();
							      

					
					
				
			}});
	        
	         	Button ButtonAll = (Button) rootView.findViewById(R.id.buttonAll); 
	         	ButtonAll.setOnClickListener(new View.OnClickListener() { 	 
	         		// Captured when the listener is created
	         		String hostWSName = getResources().getString(R.string.hostWSName);
	         		String vAgentid = getResources().getString(R.string.agentid); 
	         		String vagentcode =getResources().getString(R.string.agentcode);  
	         		String vEmployeeID =session.EmpId;

	         	public void onClick(View v) {  
						
						// Requests the full month again, for the year field and session.Month_int,
						// so any month chosen in a picker is used. This URL has no trailing slash
						// before the query, unlike the onCreate one.
						final String MY_BROADCAST2 = "GetTimeAttendanceByMonth";
						       String URL_ALL2= hostWSName+"/ws/api/HRMSData/"+MY_BROADCAST2;
						              URL_ALL2= URL_ALL2+"?empid="+vEmployeeID;
						              URL_ALL2= URL_ALL2+"&Year="+year;
						              URL_ALL2= URL_ALL2+"&Month="+session.Month_int;
						              URL_ALL2= URL_ALL2+"&agentid="+vAgentid;
						              URL_ALL2= URL_ALL2+"&agentcode="+vagentcode;
						   Intent service_intent2 = new Intent(getActivity(), AAWebService.class);  
						               service_intent2.putExtra("url", URL_ALL2);
						               service_intent2.putExtra("code", MY_BROADCAST2);
						      // The reply goes to the GetTimeAttendanceByMonth branch and replaces
						      // the list, undoing the only-not-stamped view.
						      pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
						      getActivity().startService(service_intent2); 
						     
							      mCount1 = new CountDownTimer(1000, 1000)  {
							             public void onTick(long millisUntilFinished) {}
							             public void onFinish() {
							                 if(active){
							               	
							             	  if(pd != null){
							                 	  if(pd.isShowing()){
							                 		  pd.dismiss();
							                 	  }
							                    }
							                  
							                 }
							        }}.start();
							      
							      
					
					
				}});
					

	       	//show tvPickAMonth
				tvPickAMonth = (TextView) rootView.findViewById(R.id.tvMonth);
				// Tapping the month label opens a month and year picker. A confirmed choice
				// reloads the list for that month and updates session and the label.
				tvPickAMonth.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// RackMonthPicker calendar
						new RackMonthPicker(getActivity())
								.setLocale(new Locale("en"))
								.setPositiveButton(
										new DateMonthDialogListener() {
											@Override
											public void onDateMonth(int month,
													int startDate, int endDate,
													int year, String monthLabel) {
												// RackMonthPicker CallBack

												String mMonth = "";
												String mYear = "";
												
												String[] months = new String[] { "January", "Febuary", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
												// For example, month 3 selects "March". A month
												// outside 1 to 12 would throw
												// ArrayIndexOutOfBoundsException.
												String currentMonth = months[month - 1];
												 session.Year_str=String.valueOf(year);
												 // the buttons and Submit then ask for the picked year
												 CalandarFragment.this.year = year;
												 
												 // The "00" pattern pads to two digits, so month 3
												 // becomes "03". The padded text goes into the URL,
												 // while session.Month_int gets the parsed int.
												 DecimalFormat df2 = new DecimalFormat("00");
												 mMonth =  df2.format(month);
												 
											        mYear = String.valueOf(year);
											     
											       
											       Intent service_intentCP ;
											       service_intentCP = new Intent(getActivity(), AAWebService.class);  

												    
												    String hostWSName = getResources().getString(R.string.hostWSName);
													String service = getResources().getString(R.string.service);  
													 String vAgentid = getResources().getString(R.string.agentid); 
													   String vagentcode =getResources().getString(R.string.agentcode);  
													   String vEmployeeID =session.EmpId;
													   
													               final String MY_BROADCASTCP = "GetTimeAttendanceByMonth";
													             // This builds the same full-month URL as onCreate,
													             // but with the picked year and the padded month, for
													             // example Year=2024&Month=03.
													             final String URL_ALLCP= hostWSName+"/ws/api/HRMSData/"+MY_BROADCASTCP+"/";
													               String URL_ALLCP_mod= URL_ALLCP+"?empid="+vEmployeeID;
													               URL_ALLCP_mod= URL_ALLCP_mod+"&Year="+mYear;
													               URL_ALLCP_mod= URL_ALLCP_mod+"&Month="+mMonth;
													               URL_ALLCP_mod= URL_ALLCP_mod+"&agentid="+vAgentid;
													               URL_ALLCP_mod= URL_ALLCP_mod+"&agentcode="+vagentcode;
													               		service_intentCP.putExtra("url", URL_ALLCP_mod);
													               		service_intentCP.putExtra("code", MY_BROADCASTCP);
													               		
													               		// Integer.valueOf("03") is 3, so session.Month_int
													               		// stays 1-based. The All, Only-not-stamped and
													               		// Submit buttons read it later.
													               		session.Month_int=Integer.valueOf(mMonth);
													               		session.Month_str=currentMonth;
													               		session.Year_str=mYear;
													           		Log.d("test","2");
													           		// No progress dialog is shown for this request. The
													           		// reply still runs onReceive's pd.dismiss() on
													           		// whatever dialog pd last held.
													           		getActivity().startService(service_intentCP); 	  
									  
													    
											        // This shows the picked month name and year, for
											        // example "March 2024", built from the session
											        // fields set just above.
											        tvPickAMonth.setText(session.Month_str + " " + session.Year_str );
											       
												 
											}
										})
								.setNegativeButton(new OnCancelMonthDialogListener() {
									@Override
									public void onCancel(AlertDialog dialog) {
										// click button cancel date
										dialog.cancel();
									}
								}).show();
					}
				});
				
				
				
				btnChangeMonth = (ImageButton) rootView.findViewById(R.id.imageButtonMonth);
				// The calendar icon runs the same steps as the month label above: a picker, a
				// full-month request, session updates and a new label text.
				btnChangeMonth.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// RackMonthPicker calendar
						new RackMonthPicker(getActivity())
								.setLocale(new Locale("en"))
								.setPositiveButton(
										new DateMonthDialogListener() {
											@Override
											public void onDateMonth(int month,
													int startDate, int endDate,
													int year, String monthLabel) {
												// RackMonthPicker CallBack

												String mMonth = "";
												String mYear = "";
												
												String[] months = new String[] { "January", "Febuary", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
												String currentMonth = months[month - 1];
												 session.Year_str=String.valueOf(year);
												 // the buttons and Submit then ask for the picked year
												 CalandarFragment.this.year = year;
												 
												 DecimalFormat df2 = new DecimalFormat("00");
												 mMonth =  df2.format(month);
												 
											        mYear = String.valueOf(year);
											     
											       
											       Intent service_intentCP ;
											       service_intentCP = new Intent(getActivity(), AAWebService.class);  

												    
												    String hostWSName = getResources().getString(R.string.hostWSName);
													String service = getResources().getString(R.string.service);  
													 String vAgentid = getResources().getString(R.string.agentid); 
													   String vagentcode =getResources().getString(R.string.agentcode);  
													   String vEmployeeID =session.EmpId;
													   
													               final String MY_BROADCASTCP = "GetTimeAttendanceByMonth";
													             final String URL_ALLCP= hostWSName+"/ws/api/HRMSData/"+MY_BROADCASTCP+"/";
													               String URL_ALLCP_mod= URL_ALLCP+"?empid="+vEmployeeID;
													               URL_ALLCP_mod= URL_ALLCP_mod+"&Year="+mYear;
													               URL_ALLCP_mod= URL_ALLCP_mod+"&Month="+mMonth;
													               URL_ALLCP_mod= URL_ALLCP_mod+"&agentid="+vAgentid;
													               URL_ALLCP_mod= URL_ALLCP_mod+"&agentcode="+vagentcode;
													               		service_intentCP.putExtra("url", URL_ALLCP_mod);
													               		service_intentCP.putExtra("code", MY_BROADCASTCP);
													               		
													               		// These session writes match the label listener's,
													               		// so either control leaves the same state for the
													               		// buttons.
													               		session.Month_int=Integer.valueOf(mMonth);
													               		session.Month_str=currentMonth;
													               		session.Year_str=mYear;
													           		Log.d("test","2");
													           		getActivity().startService(service_intentCP); 	  
									  
													    
											        tvPickAMonth.setText(session.Month_str + " " + session.Year_str );
											       
												 
											}
										})
								.setNegativeButton(new OnCancelMonthDialogListener() {
									@Override
									public void onCancel(AlertDialog dialog) {
										// click button cancel date
										dialog.cancel();
									}
								}).show();
					}
				});
				
				
				// This sets the first label text from today. mMonth is 0-based, so it indexes
				// months directly: Calendar.MONTH 2 shows "March 2024".
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				
				//display date
	 			String[] months = new String[] { "January", "Febuary", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	 			String currentMonth = months[mMonth];
	 			tvPickAMonth.setText(currentMonth + " " + mYear );
				
				
				

	         // The root view must be focusable and hold focus, or its key listener would not
	         // receive the back key.
	         rootView.setFocusableInTouchMode(true);
	         rootView.requestFocus();
	         rootView.setOnKeyListener( new View.OnKeyListener()
	         {
	             @Override
	             public boolean onKey( View v, int keyCode, KeyEvent event )
	             {
	                  // Back, on its release, opens MainActivity instead of popping the fragment. The
	                  // root view consumes both back events and leaves other keys to the system.
	                  if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
	                  {
		                 	Intent intentMain = new Intent(getActivity(), MainActivity.class);
		     				startActivity(intentMain);
	                  }
	                 return keyCode == KeyEvent.KEYCODE_BACK;
	             }
	         } );
	    
	         
	         //btSubmit
	         ButtonSubmit = (Button) rootView.findViewById(R.id.btSubmit); 
	         // Submits the days without a stamp for the month on screen. The reply is handled in
	         // the SubmitNotTimeStampRecord branch of onReceive.
	         ButtonSubmit.setOnClickListener(new View.OnClickListener() { 	 
	        	 // Captured when the listener is created
	        	 String hostWSName = getResources().getString(R.string.hostWSName);
	        	 String vAgentid = getResources().getString(R.string.agentid); 
	        	 String vagentcode =getResources().getString(R.string.agentcode);  
	        	 String vEmployeeID =session.EmpId;

	        	 public void onClick(View v) {  
	        	 // MonthYear is built at each tap from year and session.Month_int, the month on
	        	 // screen. Example: year 2024 and Month_int 3 give "03" + "24" = "0324". The year
	        	 // must have at least four digits for substring(2, 4).
	        	 String YY =String.valueOf(year).substring(2, 4);
	        	 int MMM = session.Month_int ;
	        	 DecimalFormat df2 = new DecimalFormat("00");
	        	 String MM =   df2.format(MMM);
	        	 String  MMYY = MM+YY;
						final String MY_BROADCAST4 = "SubmitNotTimeStampRecord";
					    // The month is sent as a single MonthYear value, for example
					    // MonthYear=0324, with no separate Year parameter.
					    String URL_ALL4= hostWSName+"/ws/api/HRMSMobile/"+MY_BROADCAST4;
					         URL_ALL4= URL_ALL4+"?EmpId="+vEmployeeID;
					         URL_ALL4= URL_ALL4+"&MonthYear="+MMYY;
					         URL_ALL4= URL_ALL4+"&agentid="+vAgentid;
					         URL_ALL4= URL_ALL4+"&agentcode="+vagentcode;
					   Intent service_intent4 = new Intent(getActivity(), AAWebService.class);  
					               service_intent4.putExtra("url", URL_ALL4);
					               service_intent4.putExtra("code", MY_BROADCAST4);
					               // On an OK reply the receiver opens MainActivity and does not
					               // dismiss this dialog; the 1-second timer below closes it.
					               pd = ProgressDialog.show(getActivity(), "HRMS", "Connecting server....");
					               getActivity().startService(service_intent4); 
					     
							      mCount1 = new CountDownTimer(1000, 1000)  {
							             public void onTick(long millisUntilFinished) {}
							             public void onFinish() {
							                 if(active){
							               	
							             	  if(pd != null){
							                 	  if(pd.isShowing()){
							                 		  pd.dismiss();
							                 	  }
							                    }
							                  
							                 }
							        }}.start();
							      
					     
								 }});   


	        return rootView;  
	    }  
	    
	    /**
	     * Maps DATE_DIALOG_ID to the month and year picker. Any other id gives null.
	     */
	    protected Dialog onCreateDialog(int id) {
	        switch (id) {
	        case DATE_DIALOG_ID:
	            return customDatePicker();
	        }
	        return null;
	    }
	    
		/**
		 * Runs after a date is set in the picker. It updates the label, asks the activity to show
		 * its managed dialog, and requests that month's records.
		 */
		protected void updateDate() {
	    	final String[] months = new String[] { "January", "Febuary", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
			
			String mMonth = "";
			// this.mMonth is 0-based, so adding 1 gives the 1-based month that the months lookup
			// and the request use. Example: mMonth 2 gives month 3, "March".
			int month = this.mMonth + 1;
			if(month < 10){
				
				mMonth = "0" + month;
			}else{
				mMonth = Integer.toString(month);
			}
			
			String currentMonth = months[month-1];
			String mYear = Integer.toString(this.mYear);			
			
			// This label text ends with a trailing space, unlike the text the month pickers set.
			tvPickAMonth.setText(new StringBuilder().append(currentMonth).append(" ").append(mYear).append(" "));
			
			// Activity.showDialog looks the id up through the activity's own managed-dialog
			// callbacks.
			getActivity().showDialog(DATE_DIALOG_ID);
			
			 Intent service_intentCP ;
		       service_intentCP = new Intent(getActivity(), AAWebService.class);  

			    
			    String hostWSName = getResources().getString(R.string.hostWSName);
				String service = getResources().getString(R.string.service);  
				 String vAgentid = getResources().getString(R.string.agentid); 
				   String vagentcode =getResources().getString(R.string.agentcode);  
				   String vEmployeeID =session.EmpId;
				   String vLang =getResources().getString(R.string.lang);  
				   
				   // Chk Current Date Now
				   Calendar calendar = Calendar.getInstance();
				   // The fields year and this.month are reset to today here. The request below
				   // still uses the picked values, held in the locals mYear (text) and month.
				   year = calendar.get(Calendar.YEAR);
				   this.month = calendar.get(Calendar.MONTH) + 1;
				   
				               final String MY_BROADCASTCP = "GetTimeAttendanceByMonth";
				             final String URL_ALLCP= hostWSName+"/ws/api/HRMSData/"+MY_BROADCASTCP+"/";
				               String URL_ALLCP_mod= URL_ALLCP+"?empid="+vEmployeeID;
				               URL_ALLCP_mod= URL_ALLCP_mod+"&Year="+mYear;
				               URL_ALLCP_mod= URL_ALLCP_mod+"&Month="+month;
				               URL_ALLCP_mod= URL_ALLCP_mod+"&agentid="+vAgentid;
				               URL_ALLCP_mod= URL_ALLCP_mod+"&agentcode="+vagentcode;
				               		service_intentCP.putExtra("url", URL_ALLCP_mod);
				               		service_intentCP.putExtra("code", MY_BROADCASTCP);
				               		
				               		// This stores the picked month in session as a 1-based int,
				               		// which is the month the buttons then request.
				               		session.Month_int=month;
				               		session.Month_str=currentMonth;
				               		session.Year_str=String.valueOf(mYear);
			           		Log.d("test","2");
			           		getActivity().startService(service_intentCP); 	  

					  
			       			callWebServiceObj = new CallWebService();
		}
	    
	    /**
	     * Builds a DatePickerDialog opened on mYear, mMonth and mDay. Picking a date calls
	     * mDateSetListner.
	     */
	    private DatePickerDialog customDatePicker() {
	        final DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), 
	     	        	   mDateSetListner,
	     	        	  mYear,mMonth,mDay);
	     	try{
	     	pickerDialog.setTitle("เลือกเดือน ปี");
	     	          
	     	     // Hide the day column so only month and year can be picked
	     	     Field[] datePickerDialogFields = pickerDialog.getClass().getDeclaredFields();
	     	     for (Field datePickerDialogField : datePickerDialogFields) {
	     	    if (datePickerDialogField.getName().equals("mDatePicker")) {
	     	        datePickerDialogField.setAccessible(true);
	     	        DatePicker datePicker = (DatePicker) datePickerDialogField
	     	                .get(pickerDialog);
	     	        Field datePickerFields[] = datePickerDialogField.getType()
	     	                .getDeclaredFields();
	     	        for (Field datePickerField : datePickerFields) {
	     	            if ("mDayPicker".equals(datePickerField.getName())
	     	                    ||"mDaySpinner".equals(datePickerField.getName())) {
	     	
	     	            	datePickerField.setAccessible(true);
	     	            	Object dayPicker = new Object();
	     	            	dayPicker = datePickerField.get(datePicker);
	     	                ((View) dayPicker).setVisibility(View.GONE);
	     	            }
	     	        }
	     	    }
	     	     }
	     	     }catch(Exception ex){}
	     return pickerDialog;
	    }
	    @Override  
	    public void onAttach(Activity activity) {  
	        super.onAttach(activity);  
	    }

		/**
		 * Stores the picked date into the picker fields, with a 0-based month, and then calls
		 * updateDate, which reads them.
		 */
		DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
			}
			};
			
		 /**
		  * This id links updateDate's showDialog call with onCreateDialog.
		  */
		 static final int DATE_DIALOG_ID = 1;

	
	@Override  
    public void onDetach() {  
        super.onDetach();  
    }  
	
	/**
	 * One receiver handles every registered action. The month branches rebuild MyArrList and the
	 * list view, and the submit branch checks the server's reply text.
	 */
	private class CallWebService extends BroadcastReceiver
  {
      @Override
      public void onReceive(Context context, Intent intent)
      {
    	  // This runs first for every action, including IpsLog, and closes the dialog held in pd.
    	  pd.dismiss();
          
          if(intent.getAction().equals("GetTimeAttendanceByMonth"))
          { 
        	  try 
        	  {
        		  pd.dismiss();
  			     	  
  			     // The data extra must be the text of a JSON array of day objects. If it cannot be
  			     // parsed, the catch below shows the parser's message in a toast.
  			     JSONArray jsonArray0 = new JSONArray(intent.getStringExtra("data"));
  			     	
  			    // Each reply starts a new list, so no rows from an earlier month remain.
  			    MyArrList = new ArrayList<HashMap<String, String>>();
  			     
		         // An empty array still resets the adapter, so the list goes blank instead of
		         // keeping the previous month's rows.
		         if(jsonArray0.length()==0){
		        	  Toast.makeText(getActivity(),"No Record ", Toast.LENGTH_LONG).show();
		        	  MyArrList.clear();
		        	  ListView obj = (ListView) getActivity().findViewById(R.id.listView1);  
		        	  ImageAdapter adapter = new ImageAdapter(getActivity()) ;
		        	  obj.setAdapter(adapter);
				       registerForContextMenu(obj);
		         }
		         
		         else {
  				    for(int i=0;i<jsonArray0.length();i++)
  				    {   
  				   	             
  				    	  JSONObject e = jsonArray0.getJSONObject(i);
    				  		       HashMap<String, String> map = new HashMap<String, String>();
    				  		       // ID_EMP, SDATE, WRKTYPE, ClockInStatus, ClockOutStatus,
    				  		       // ClockInInfo and ClockOutInfo are required. If one is missing,
    				  		       // getInt or getString throws, and the loop ends in the catch
    				  		       // with only the rows parsed so far.
    				  		       map.put("ID_EMP", String.valueOf(e.getInt("ID_EMP")));
    				  		       map.put("SDATE",e.getString( "SDATE"));
    				  		       map.put("WRKTYPE", e.getString("WRKTYPE"));
    				  		       	
    				  		       // A missing CLOCKIN key is stored as "NOT STAMP". A key present
    				  		       // with a JSON null reads as the text "null" in org.json, which
    				  		       // ImageAdapter and the click listener treat as not stamped.
    				  		       try{ 
    				  		           map.put("CLOCKIN", e.getString("CLOCKIN"));
    				  		       }catch (JSONException ex){
    				  		    	   map.put("CLOCKIN", "NOT STAMP");
    				  		       }
    				  		       try{ 
    		  				  		           map.put("CLOCKOUT", e.getString("CLOCKOUT"));
    		  				  		       }catch (JSONException ex){
    		  				  		    	   map.put("CLOCKOUT", "NOT STAMP");
    		  				  		       }
    				  		           // The reply's mixed-case status keys are stored under the
    				  		           // upper-case names that ImageAdapter reads.
    				  		           map.put("CLOCKINSTATUS", e.getString("ClockInStatus"));
    				  		           map.put("CLOCKOUTSTATUS", e.getString("ClockOutStatus"));
    				  		           // An info value of JSON null is read as "null". It is
    				  		           // replaced with a holiday label, which the detail dialog
    				  		           // shows after the clock time.
    				  		           if(e.getString( "ClockInInfo").equals("null"))
    			  		        	   {
    			  		        		  map.put("ClockInInfo", " (Holiday)"); 
    			  		        	   }
    			  		        	   else
    			  		        	   {
    			  		        		   map.put("ClockInInfo", e.getString( "ClockInInfo")); 
    			  		        	   }
    				  		            
    			  		        	   if(e.getString( "ClockOutInfo").equals("null"))
    			  		        	   {
    			  		        		  map.put("ClockOutInfo", "(Holiday)");  
    			  		        	   }
    			  		        	   else
    			  		        	   {
    			  		        		   map.put("ClockOutInfo", e.getString( "ClockOutInfo"));  
    			  		        	   }
    				  		   // A missing chkHoliday becomes "0". ImageAdapter treats only "1" as
    				  		   // a holiday.
    				  		   try{		       
    				  		           map.put("chkHoliday", e.getString("chkHoliday"));
    				  			}catch (JSONException ex)
								       {
    				  		    	   map.put("chkHoliday", "0");
								     } 
  				  		     
  				    	  MyArrList.add(map);
  			    		 
  			              // The adapter is rebuilt on every pass, and it reads MyArrList live. So
  			              // the adapter set on the last pass shows every row.
  			              ListView obj = (ListView) getActivity().findViewById(R.id.listView1);  
  					       ImageAdapter adapter = new ImageAdapter(getActivity()) ;
  					       obj.setAdapter(adapter);
  					       registerForContextMenu(obj);
  					       
  					        // The builder and inflater are captured by the click listener. Every
  					        // tap reuses this same builder and gives it a new view and title.
  					        final android.app.AlertDialog.Builder imagedialog = new android.app.AlertDialog.Builder(getActivity());
  					        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  					      
  					       obj.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
  						          public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long id) { 
  						        	  
  						        	 // These session fields are set for each tap, before the
  						        	 // branch below, so TimeAttendance2 or any later screen sees
  						        	 // the tapped day.
  						        	 session.Date_str = MyArrList.get(pos).get("SDATE");
  						        	 session.In_str = MyArrList.get(pos).get("CLOCKIN");
  						        	 session.Out_str = MyArrList.get(pos).get("CLOCKOUT");
  						        	 
  						        	 // Only the text "null", from a JSON null, opens
  						        	 // TimeAttendance2. A missing key, stored as "NOT STAMP",
  						        	 // fails this test and shows the detail dialog instead.
  						        	 if(MyArrList.get(pos).get("CLOCKIN").equals("null")||MyArrList.get(pos).get("CLOCKOUT").equals("null"))
  						        	 { 
  						        		 Intent intent = new Intent(getActivity(),
  						        				TimeAttendance2.class);
  		       					startActivity(intent);
  						        	 }
  						        	 else
  						        	 {
  						        	// Pop up image full
  									 
  									    View layout = inflater.inflate(R.layout.custom_fullimage_dialog_timeatt, (ViewGroup) getActivity().findViewById(R.id.layout_root));
  									    
  									    //Img
  									    ImageView img1 = (ImageView) layout.findViewById(R.id.fullimage1);
  									    TextView txtimg1 = (TextView) layout.findViewById(R.id.txtimg1);
  									    TextView txtimg12  = (TextView) layout.findViewById(R.id.txtimg12);
  									    
  									    TextView txtimg2 = (TextView) layout.findViewById(R.id.txtimg2);
  									    TextView txtimg22 = (TextView) layout.findViewById(R.id.txtimg22);
  									    
  									    TextView txtimg31 = (TextView) layout.findViewById(R.id.txtimg31);
  									    TextView txtimg32 = (TextView) layout.findViewById(R.id.txtimg32);
  									    
  									    TextView txtimg41 = (TextView) layout.findViewById(R.id.txtimg41);
  									    TextView txtimg42 = (TextView) layout.findViewById(R.id.txtimg42);
  									    
  									    TextView txtimg51 = (TextView) layout.findViewById(R.id.txtimg51);
  									    TextView txtimg52 = (TextView) layout.findViewById(R.id.txtimg52);
  									    
  									    txtimg1.setTypeface(null, Typeface.BOLD);
  									    txtimg2.setTypeface(null, Typeface.BOLD);
  									    txtimg31.setTypeface(null, Typeface.BOLD);
  									    txtimg41.setTypeface(null, Typeface.BOLD);
  									    txtimg51.setTypeface(null, Typeface.BOLD);
  				  					      
  				  							String Date_str = getResources().getString(R.string.Date_str);
  							  		       String Type_str = getResources().getString(R.string.Type_str);
  							  		       String In_str = getResources().getString(R.string.In_str);
  							  		       String Out_str = getResources().getString(R.string.Out_str);
  							  		       String Status_str = getResources().getString(R.string.Status_str);
  							  		     
  							  		     	// setPadding takes pixels, so each value column starts
  							  		     	// 30 px in from its label.
  							  		     	txtimg12.setPadding(30,0,0,0);
  							  		   	txtimg22.setPadding(30,0,0,0);
  							  			
  							  			txtimg32.setPadding(30,0,0,0);
  							  			txtimg42.setPadding(30,0,0,0);
  							  			txtimg52.setPadding(30,0,0,0);
  					  							  		       
  					  							  		       txtimg1.setText(Date_str);
  					  							 					txtimg12.setText(MyArrList.get(pos).get("SDATE"));
  					  							 				    
  					  							 					txtimg2.setText(Type_str);
  					  							 					
  															 					// SAT shows "SAT(Holiday)" and OFF shows "Holiday".
  															 					// Every other work type shows the WorkType_str
  															 					// resource, not the raw code.
  															 					if(MyArrList.get(pos).get("WRKTYPE").equals("SAT"))
  				  									 			    	   {
  				  									 			    		 txtimg22.setText("SAT(Holiday)");
  				  									 			    	   }
  				  									 			    	   else if(MyArrList.get(pos).get("WRKTYPE").equals("OFF")){
  				  									 			    		 txtimg22.setText("Holiday");
  				  										 			    	   }
  															 					else{
  															 						txtimg22.setText(getResources().getString(R.string.WorkType_str));
  															 						}
  					  							 					
  					  							 					txtimg31.setText(In_str);
  					  							 					String par05_str = MyArrList.get(pos).get("ClockInInfo");
											  		        				 // Each of the listed prefixes is removed wherever it
											  		        				 // occurs, and then the text is cut to 10 characters.
											  		        				 // Example: "1001:Main entrance" becomes "Main
											  		        				 // entrance" and then "Main entra".
											  		        				 par05_str = par05_str.replace("1001:","");
											  		    					 par05_str = par05_str.replace("1002:","");
											  		    					 par05_str = par05_str.replace("1007:","");
											  		    					 par05_str = par05_str.replace("2001:","");
											  		    					 par05_str = par05_str.replace("2002:","");
											  		    					if(par05_str.length()>10)
  							 					        	           {
  							 					        		 par05_str = par05_str.substring(0,10);
  							 					        		
  							 					        	           }
  					  							 					// This shows the clock time followed by the trimmed
  					  							 					// info, for example "08:01 Main entra".
  					  							 					txtimg32.setText(MyArrList.get(pos).get("CLOCKIN")+ " " +par05_str);
  					  							 					
  					  							 					txtimg41.setText(Out_str);
  					  							 					
  				  							      	 				  String par06_str = MyArrList.get(pos).get("ClockOutInfo");
  				  							      	 				 par06_str = par06_str.replace("1001:","");
  							 					    				 par06_str = par06_str.replace("1002:","");
  							 					    				par06_str = par06_str.replace("1007:","");
  							 					    				par06_str = par06_str.replace("2001:","");
  							 					    				par06_str = par06_str.replace("2002:","");
  							 					    				if(par06_str.length()>10)
  							 					    		           {
  							 					    					par06_str = par06_str.substring(0,10);
  							 					    		
  							 					    		           }
  				  							      	 				  
  				  							 					txtimg42.setText(MyArrList.get(pos).get("CLOCKOUT") + " "+ par06_str);
  					  							 					
  					  							 					txtimg51.setText(Status_str);
  					  							 					
  					  							 					// The status line always shows the Normal_Status_str
  					  							 					// resource; it does not depend on the row's status
  					  							 					// values.
  					  							 					txtimg52.setText(getResources().getString(R.string.Normal_Status_str));
  					  							 					

  					  							 					// The first two characters of SDATE select the
  					  							 					// image. getIdentifier returns 0 when no drawable
  					  							 					// has that name.
  					  							 					img1.setImageResource(getResources().getIdentifier("calendar"
																			+ MyArrList.get(pos).get("SDATE").substring(0, 2), "drawable", getActivity().getPackageName()));
  					  							
  						  									   imagedialog.setIcon(android.R.drawable.btn_star_big_on);
  						  									
  						  									 imagedialog.setTitle(MyArrList.get(pos).get("SDATE"));
  						  									 
  						  									 imagedialog.setView(layout);
  						  									 
  						  									 // OK only closes the dialog; nothing else changes.
  						  									 imagedialog.setPositiveButton(android.R.string.ok, new  DialogInterface.OnClickListener() {
  												  			      
  						  									 public void onClick(DialogInterface dialog, int which) {                                     
  								  			                        dialog.dismiss();                    
  						  									            }                }); 
  						  									 
  						  									 imagedialog.create();
  						  									 imagedialog.show();
  						  									 
  						  									  
  						        	 }
  										
  						        
  						          }
  						          });
  					       
  				    }
		         
		         }
        	  } catch (JSONException e) {    
    			                  // The toast shows the JSON parser's message, and the list keeps
    			                  // whatever adapter it had when the exception was thrown.
    			                  pd.dismiss();
    			                  Toast.makeText(getActivity(), "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
    			                  e.printStackTrace();    
  			    }    
        	 
         }
          else if(intent.getAction().equals("GetTimeAttendanceByMonthOnlyNotStamp"))
          {
      
      // This branch answers the only-not-stamped request, with the same parsing flow as the
      // full-month branch above.
      try{
    	  pd.dismiss();
          JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
         
          MyArrList = new ArrayList<HashMap<String, String>>();
                    
          // An empty reply clears the list and shows a toast specific to this filter.
          if(jsonArray.length()==0){
        	  Toast.makeText(getActivity(),"No Record Not Time Stamp ", Toast.LENGTH_LONG).show();
	        	  MyArrList.clear();
	        	  ListView obj = (ListView) getActivity().findViewById(R.id.listView1);  
	        	  ImageAdapter adapter = new ImageAdapter(getActivity()) ;
	        	  obj.setAdapter(adapter);
			       registerForContextMenu(obj);
	         }
          
          else {
        	  
        	
	         for(int i=0;i<jsonArray.length();i++)
	         {   
	                        
	        	  JSONObject e = jsonArray.getJSONObject(i);
	        		       HashMap<String, String> map = new HashMap<String, String>();
	        		       map.put("ID_EMP", String.valueOf(e.getInt("ID_EMP")));
	        		       map.put("SDATE",e.getString( "SDATE"));
	        		       map.put("WRKTYPE", e.getString("WRKTYPE"));
	        		       	
	        		       try{ 
	        		           map.put("CLOCKIN", e.getString("CLOCKIN"));
	        		       }catch (JSONException ex){
	        		    	   map.put("CLOCKIN", "NOT STAMP");
	        		       }
	        		       try{ 
			  				  		           map.put("CLOCKOUT", e.getString("CLOCKOUT"));
			  				  		       }catch (JSONException ex){
			  				  		    	   map.put("CLOCKOUT", "NOT STAMP");
			  				  		       }
	        		           // This reply already uses upper-case status keys. No info keys are
	        		           // read here, so the detail dialog below shows only the clock
	        		           // values.
	        		           map.put("CLOCKOUTSTATUS", e.getString("CLOCKOUTSTATUS"));
	        		           map.put("CLOCKINSTATUS", e.getString("CLOCKINSTATUS"));
	        		   
	        		       MyArrList.add(map);
	        		 
	        	      final android.app.AlertDialog.Builder imagedialog = new android.app.AlertDialog.Builder(getActivity());
				        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              // As in the full-month branch, the adapter is replaced on every pass, and the
	              // one set on the last pass shows all rows.
	              ListView obj = (ListView) getActivity().findViewById(R.id.listView1);  
				       ImageAdapter adapter = new ImageAdapter(getActivity()) ;
				       obj.setAdapter(adapter);
				       registerForContextMenu(obj);
				       
				      
				       obj.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
					        public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long id) { 
							 session.Date_str = MyArrList.get(pos).get("SDATE");
						        	 session.In_str = MyArrList.get(pos).get("CLOCKIN");
						        	 session.Out_str = MyArrList.get(pos).get("CLOCKOUT");
					        	 // The same "null" rule applies: an unstamped time opens
					        	 // TimeAttendance2, and anything else shows the dialog.
					        	 if(MyArrList.get(pos).get("CLOCKIN").equals("null")||MyArrList.get(pos).get("CLOCKOUT").equals("null"))
					        	 { 
					        		 Intent intent = new Intent(getActivity(),
					        				TimeAttendance2.class);
					        		 startActivity(intent);
					        	 }
					        	 else
					        	 {
					        	// Pop up image full
								 
								    View layout = inflater.inflate(R.layout.custom_fullimage_dialog_timeatt, (ViewGroup) getActivity().findViewById(R.id.layout_root));
								    
								    //Img
								    ImageView img1 = (ImageView) layout.findViewById(R.id.fullimage1);
								    TextView txtimg1 = (TextView) layout.findViewById(R.id.txtimg1);
								    TextView txtimg12  = (TextView) layout.findViewById(R.id.txtimg12);
								    
								    TextView txtimg2 = (TextView) layout.findViewById(R.id.txtimg2);
								    TextView txtimg22 = (TextView) layout.findViewById(R.id.txtimg22);
								    
								    TextView txtimg31 = (TextView) layout.findViewById(R.id.txtimg31);
								    TextView txtimg32 = (TextView) layout.findViewById(R.id.txtimg32);
								    
								    TextView txtimg41 = (TextView) layout.findViewById(R.id.txtimg41);
								    TextView txtimg42 = (TextView) layout.findViewById(R.id.txtimg42);
								    
								    TextView txtimg51 = (TextView) layout.findViewById(R.id.txtimg51);
								    TextView txtimg52 = (TextView) layout.findViewById(R.id.txtimg52);
								    
								    txtimg1.setTypeface(null, Typeface.BOLD);
								    txtimg2.setTypeface(null, Typeface.BOLD);
								    txtimg31.setTypeface(null, Typeface.BOLD);
								    txtimg41.setTypeface(null, Typeface.BOLD);
								    txtimg51.setTypeface(null, Typeface.BOLD);
			  					      
			  							String Date_str = getResources().getString(R.string.Date_str);
						  		       String Type_str = getResources().getString(R.string.Type_str);
						  		       String In_str = getResources().getString(R.string.In_str);
						  		       String Out_str = getResources().getString(R.string.Out_str);
						  		       String Status_str = getResources().getString(R.string.Status_str);
						  		     
						  		     	txtimg12.setPadding(30,0,0,0);
						  		   	txtimg22.setPadding(30,0,0,0);
						  			
						  			txtimg32.setPadding(30,0,0,0);
						  			txtimg42.setPadding(30,0,0,0);
						  			txtimg52.setPadding(30,0,0,0);
				  							  		       
				  							  		       txtimg1.setText(Date_str);
				  							 					txtimg12.setText(MyArrList.get(pos).get("SDATE"));
				  							 				    
				  							 					txtimg2.setText(Type_str);
				  							 					txtimg2.setText(Type_str);
				  							 					if(MyArrList.get(pos).get("WRKTYPE").equals("SAT"))
				  									 			    	   {
				  									 			    		 txtimg22.setText("SAT(Holiday)");
				  									 			    	   }
				  									 			    	   else if(MyArrList.get(pos).get("WRKTYPE").equals("OFF")){
				  									 			    		 txtimg22.setText("Holiday");
				  										 			    	   }
				  															 					else{
				  															 						txtimg22.setText(getResources().getString(R.string.WorkType_str));
				  															 						}
				  							 					
				  							 					txtimg31.setText(In_str);
				  							 				// Unlike the full-month dialog, the clock values are
				  							 				// shown bare, with no info suffix.
				  							 				txtimg32.setText(MyArrList.get(pos).get("CLOCKIN"));
				  							 					
				  							 					txtimg41.setText(Out_str);
				  							 				txtimg42.setText(MyArrList.get(pos).get("CLOCKOUT"));
				  							 					
				  							 					txtimg51.setText(Status_str);
				  							 					
				  							 					txtimg52.setText(getResources().getString(R.string.Normal_Status_str));
				  							 					

				  							 					// The first two characters of SDATE, e.g. "05"
				  							 					// selects calendar05.
				  							 					img1.setImageResource(getResources().getIdentifier("calendar"
   																			+ MyArrList.get(pos).get("SDATE").substring(0, 2), "drawable", getActivity().getPackageName()));
				  							
					  									   imagedialog.setIcon(android.R.drawable.btn_star_big_on);
					  									
					  									 imagedialog.setTitle(MyArrList.get(pos).get("SDATE"));
					  									 
					  									 imagedialog.setView(layout);
					  									 
					  									 imagedialog.setPositiveButton(android.R.string.ok, new  DialogInterface.OnClickListener() {
								  			      
					  									 public void onClick(DialogInterface dialog, int which) {                                     
							  			                        dialog.dismiss();                    
					  									            }                }); 
					  									 
					  									 imagedialog.create();
					  									 imagedialog.show();
					  									 
					  									  
					        				}
					          
					          }
					          });
				       
	         }}
        
      } catch (JSONException e) {    
			                  Toast.makeText(getActivity(), "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			                  pd.dismiss();
			                  e.printStackTrace();    
		    }    
      
               			  }
          
          else if(intent.getAction().equals("SubmitNotTimeStampRecord"))
          {
       	  // Handles the reply to the Submit button's request.
       	  try{ 
       		  Log.d("SbmitNotTimeStampRecord", intent.getStringExtra("data")); 
       		  String Result_str = intent.getStringExtra("data");
       		  // The reply text is expected to be quoted, so characters 1 and 2 are compared with
       		  // OK. Example: "\"OK\"" gives OK. Text shorter than three characters throws
       		  // StringIndexOutOfBoundsException, which the catch below reports in a toast.
       		  Result_str = Result_str.substring(1, 3);
       		  Log.d("Result_str", Result_str); 
       		  // On success MainActivity opens with position "0" and session.IsDataUpdate is
       		  // cleared. The progress dialog is left for the timer to close.
       		  if(Result_str.equals("OK"))
       			{
       			  Intent intentMain = new Intent(getActivity(), MainActivity.class);
           		  intentMain.putExtra("position", "0");
           		  startActivity(intentMain);
           		  session.IsDataUpdate=false;
       		  
       			}
       			
       		  else{
       		  // Any other reply is shown to the user in full, as it came back.
       		  Toast.makeText(getActivity(),intent.getStringExtra("data"), Toast.LENGTH_LONG).show();
       		  
       		  pd.dismiss();
       		  }
       		 
       	  }catch(Exception e){
       		  Log.d("ReadRdaJSONFeedTask", e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage());
       		  
       		  Toast.makeText(getActivity(), "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
       		  pd.dismiss();
       	  }
          
          }
          } //onReceive
 } // class CallWebService
	
	/**
	 * Draws one row per entry of MyArrList. The row's colours, background and icon depend on the
	 * work type, the stamps and the approval status.
	 */
	public class ImageAdapter extends BaseAdapter {
		// Context
		private Context context;
 
		// Constructor
		public ImageAdapter(Context c) {
			context = c;
		}
 
		// Get Size of the list
		@Override
		public int getCount() {
			// The count is read from the field on every call, so a new MyArrList shows up once the
			// adapter is set again.
			return MyArrList.size();
		}
 
		// Get Item
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map. Callers look rows up in MyArrList by
			// position.
			return position;
		}
 
		// Get ID
		@Override
		public long getItemId(int position) {
			return position;
		}
 
		// View
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
 
			// Inflate layout
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused as it is. Every branch below therefore sets the background,
			// the text colours and the status icon again, replacing any values left from an
			// earlier row.
			View gridView = convertView;
			if (convertView == null) 
			{
				gridView = inflater.inflate(R.layout.activity_column_cal2, null);
			}
 
			// Set views in layout
			
			String Date_str = getResources().getString(R.string.Date_str);
		       String Type_str = getResources().getString(R.string.Type_str);
		       String In_str = getResources().getString(R.string.In_str);
		       String Out_str = getResources().getString(R.string.Out_str);
		       String Status_str3 = getResources().getString(R.string.Status_str);
		       
        	ImageView img = (ImageView) gridView.findViewById(R.id.ColImg);
        	
        	// Layout params are in pixels, so the day image is fixed at 120 by 120 px and the
        	// status icon below at 90 by 90 px.
        	img.getLayoutParams().height = 120;
        	img.getLayoutParams().width = 120;
        	img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	// The image is chosen the same way as in the detail dialog: "calendar" followed by the
        	// first two characters of SDATE.
        	img.setImageResource(getResources().getIdentifier("calendar"
					+ MyArrList.get(position).get("SDATE").substring(0, 2), "drawable", getActivity().getPackageName()));
       		
       		TextView CustomerNameTextColumn = (TextView) gridView.findViewById(R.id.ColDate);
					 CustomerNameTextColumn.setPadding(0, 0, 0, 0);
					 CustomerNameTextColumn.setTextColor(getResources().getColor(R.color.Black));
					 // The label resource and the raw value are joined with no separator.
					 CustomerNameTextColumn.setText(Date_str + MyArrList.get(position).get("SDATE"));
       		
       		TextView AddressTextColumn = (TextView) gridView.findViewById(R.id.ColType);
       		AddressTextColumn.setPadding(0, 0, 0, 0);
       		AddressTextColumn.setTextColor(getResources().getColor(R.color.Black));
       		AddressTextColumn.setText(Type_str + MyArrList.get(position).get("WRKTYPE"));
       		
       		TextView AmountTextColumn = (TextView) gridView.findViewById(R.id.ColIn);
       		AmountTextColumn.setPadding(0, 0, 0, 0);
       		AmountTextColumn.setText(In_str + MyArrList.get(position).get("CLOCKIN"));
       		
       		TextView ActDateTextColumn = (TextView) gridView.findViewById(R.id.ColOut);
       		ActDateTextColumn.setPadding(0, 0, 0, 0);
       		ActDateTextColumn.setText(Out_str +  MyArrList.get(position).get("CLOCKOUT"));
       		
       		ImageView imgStatus = (ImageView) gridView.findViewById(R.id.ColStatus);
        	imgStatus.getLayoutParams().height = 90;
        	imgStatus.getLayoutParams().width = 90;
        	imgStatus.setScaleType(ImageView.ScaleType.CENTER_CROP);
       		
       		// A working day starts black with the ok icon. Each later check can change the colour
       		// or icon, and the last matching check decides the icon.
       		if(MyArrList.get(position).get("WRKTYPE").equals("WRK"))
       		{
       			AddressTextColumn.setText(Type_str + getResources().getString(R.string.WorkType_str));
	       		TableLayout tl = (TableLayout) gridView.findViewById(R.id.tableLayout1);
	       		AmountTextColumn.setTextColor(getResources().getColor(R.color.Black));
	       		ActDateTextColumn.setTextColor(getResources().getColor(R.color.Black));
	       		int id = context.getResources().getIdentifier("round", "drawable", context.getPackageName());
	       		tl.setBackground(getResources().getDrawable(id));
	       		
	       		imgStatus.setImageResource(context.getResources().getIdentifier("ic_ok"
						, "drawable", context.getPackageName()));
	       		
	       		// A JSON null clock-in shows NOT STAMP in red with the null icon. A row stored as
	       		// "NOT STAMP" does not match and keeps the stored text in black.
	       		if ((MyArrList.get(position).get("CLOCKIN").equals("null"))) {
	       			AmountTextColumn.setText(In_str +" NOT STAMP");
	       			AmountTextColumn.setTextColor(getResources().getColor(R.color.Red));
	       			imgStatus.setImageResource(context.getResources().getIdentifier("ic_null"
							, "drawable", context.getPackageName()));
	       		}
	       		
	       		if ((MyArrList.get(position).get("CLOCKOUT").equals("null"))) {
	       			ActDateTextColumn.setText(Out_str +" NOT STAMP");
	       			ActDateTextColumn.setTextColor(getResources().getColor(R.color.Red));
	       			
	       			imgStatus.setImageResource(context.getResources().getIdentifier("ic_null"
							, "drawable", context.getPackageName()));
	       		}
	       		//Approve Status
	       		if(MyArrList.get(position).get("CLOCKINSTATUS").equals("PROCESS"))
	       		{
	       			AmountTextColumn.setTextColor(getResources().getColor(R.color.Red));
	       			imgStatus.setImageResource(context.getResources().getIdentifier("ic_null"
							, "drawable", context.getPackageName()));
	       		}
	       		else if(MyArrList.get(position).get("CLOCKINSTATUS").equals("APPROVED"))
	       		{
	       			AmountTextColumn.setTextColor(getResources().getColor(R.color.SeaGreen));
	       			imgStatus.setImageResource(context.getResources().getIdentifier("ic_ok"
							, "drawable", context.getPackageName()));
	       		}
	       		
	       		// Clock-out status is checked last, so it sets the final icon. An APPROVED
	       		// clock-out would show ok even while clock-in is PROCESS, which is why the nested
	       		// check below sets the null icon again.
	       		if(MyArrList.get(position).get("CLOCKOUTSTATUS").equals("PROCESS"))
	       		{
	       			ActDateTextColumn.setTextColor(getResources().getColor(R.color.Red));
       			imgStatus.setImageResource(context.getResources().getIdentifier("ic_null"
							, "drawable", context.getPackageName()));
	       		}
	       		else if(MyArrList.get(position).get("CLOCKOUTSTATUS").equals("APPROVED"))
	       		{
	       			ActDateTextColumn.setTextColor(getResources().getColor(R.color.SeaGreen));
	       			imgStatus.setImageResource(context.getResources().getIdentifier("ic_ok"
							, "drawable", context.getPackageName()));
	       			// Clock-in still in process
	       			if(MyArrList.get(position).get("CLOCKINSTATUS").equals("PROCESS"))
	       			{
	       				imgStatus.setImageResource(context.getResources().getIdentifier("ic_null"
									, "drawable", context.getPackageName()));
	       			}
	       		}
       		}
       		else if(MyArrList.get(position).get("WRKTYPE").equals("OFF"))
       		{
       			//Holiday
       			if(MyArrList.get(position).get("chkHoliday").equals("1"))
       			{
       				// For OFF rows, chkHoliday "1" marks a holiday and gets the round_holiday
       				// background. Any other value is labelled SAT/SUN and gets round_sat. Both use
       				// the cancel icon.
       				AddressTextColumn.setText(Type_str + " Holiday");
    	       		
    	       		TableLayout tl1 = (TableLayout) gridView.findViewById(R.id.tableLayout1);
    	       		int id1 = context.getResources().getIdentifier("round_holiday", "drawable", context.getPackageName());
    	       		tl1.setBackground(getResources().getDrawable(id1));
    	       		
    	       		AmountTextColumn.setTextColor(getResources().getColor(R.color.Black));
       					ActDateTextColumn.setTextColor(getResources().getColor(R.color.Black));
       					
       					imgStatus.setImageResource(context.getResources().getIdentifier("ic_cancle"
								, "drawable", context.getPackageName()));
       			}
       			else
       			{
       				AddressTextColumn.setText(Type_str + " SAT/SUN");
	       		
	       		TableLayout tl1 = (TableLayout) gridView.findViewById(R.id.tableLayout1);
	       		int id1 = context.getResources().getIdentifier("round_sat", "drawable", context.getPackageName());
	       		tl1.setBackground(getResources().getDrawable(id1));
	       		
	       		AmountTextColumn.setTextColor(getResources().getColor(R.color.Black));
	       					ActDateTextColumn.setTextColor(getResources().getColor(R.color.Black));
	       					imgStatus.setImageResource(context.getResources().getIdentifier("ic_cancle"
									, "drawable", context.getPackageName()));
	       				
	       					
       			}
       		
       		}
       		
	       	else
       		{

       			// Any work type other than WRK or OFF uses the same holiday or SAT/SUN split, but
       			// with the ok icon instead of the cancel icon.
       			if(MyArrList.get(position).get("chkHoliday").equals("1"))
       			{
       				AddressTextColumn.setText(Type_str + " Holiday");
       				
       				TableLayout tl1 = (TableLayout) gridView.findViewById(R.id.tableLayout1);
       	       		int id1 = context.getResources().getIdentifier("round_holiday", "drawable", context.getPackageName());
       	       		tl1.setBackground(getResources().getDrawable(id1));
       	       		
       	       		AmountTextColumn.setTextColor(getResources().getColor(R.color.Black));
       				ActDateTextColumn.setTextColor(getResources().getColor(R.color.Black));
       				
       				imgStatus.setImageResource(context.getResources().getIdentifier("ic_ok"
							, "drawable", context.getPackageName()));
       			}
       			else{
       				AddressTextColumn.setText(Type_str + " SAT/SUN");
       				
       				TableLayout tl1 = (TableLayout) gridView.findViewById(R.id.tableLayout1);
       	       		int id1 = context.getResources().getIdentifier("round_sat", "drawable", context.getPackageName());
       	       		tl1.setBackground(getResources().getDrawable(id1));
       	       		
       	       		AmountTextColumn.setTextColor(getResources().getColor(R.color.Black));
       						ActDateTextColumn.setTextColor(getResources().getColor(R.color.Black));
       						
       						imgStatus.setImageResource(context.getResources().getIdentifier("ic_ok"
									, "drawable", context.getPackageName()));
       			
       			}
       		
       		}
       	
			
 
			// The same view is returned whether it was inflated above or recycled.
			return gridView;
		}
 
	}
	
	


}
